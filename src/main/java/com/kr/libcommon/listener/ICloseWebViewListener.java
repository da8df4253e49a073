/*
 * Callback the SDK calls when a web view closes; it has no arguments.
 */
package com.kr.libcommon.listener;

public interface ICloseWebViewListener {
    void onWebViewCloseCB();
}
