/*
 * The Application class the game extends. It fills both Application holders and only then starts
 * the SDK, so anything KrImp's startup reaches through AppGlobals or AppUtil already finds the
 * Application.
 */
package com.kr.libcommon.api;

import android.app.Application;

import com.kr.languagelib.AppUtil;
import com.kr.libcommon.global.AppGlobals;

/**
 * The game's Application base: hands the Application to the SDK's holders and starts the SDK
 * (config, network, login SDKs) in every process, so that the game's own onCreate may call KrImp
 * right after super.onCreate().
 */
public class KrApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AppGlobals.setApplication(this);
        AppUtil.setApplication(this);
        KrImp.getInstance().onApplicationCreate(this);
    }
}
