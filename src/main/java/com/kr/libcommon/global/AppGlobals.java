/*
 * getApplication returns null if called before KrApplication.onCreate has run; each process has
 * its own copy of the field.
 */
package com.kr.libcommon.global;

import android.app.Application;

/**
 * Hands out the Application to code that has no context of its own. KrApplication sets it at
 * process start, in every process.
 */
public class AppGlobals {
    private static Application sApplication;

    public static void setApplication(Application application) {
        sApplication = application;
    }

    public static Application getApplication() {
        return sApplication;
    }
}
