/*
 * Single-method callback contract that hands the page's reply to the caller as raw text.
 */
package com.kr.libcommon.widget.jsbridge;

/**
 * Receives the page's answer to a BridgeWebView.callHandler call, on the UI thread.
 */
public interface OnBridgeCallback {
    void onCallBack(String data);
}
