/*
 * Bound-only service that returns the same WebViewBinder, created with the service, to every
 * client. All bindings therefore share one binder.
 */
package com.kr.sdk.web.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.kr.sdk.web.aidl.WebViewBinder;

/**
 * Main-process end of the web pages: KRWebViewActivity binds it and sends every page event through
 * the WebViewBinder it returns.
 */
public class WebAidlService extends Service {

    private final WebViewBinder binder = new WebViewBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
