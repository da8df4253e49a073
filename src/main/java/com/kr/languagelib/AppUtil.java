/*
 * Keeps the Application in a static field for languagelib code that has no context; getApplication
 * returns null until setApplication has run.
 */
package com.kr.languagelib;

import android.app.Application;

/**
 * languagelib's own holder of the Application, set by KrApplication at process start.
 */
public class AppUtil {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
