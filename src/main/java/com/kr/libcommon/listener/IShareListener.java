/*
 * Game-facing share result, keyed by platform, with a message on error.
 */
package com.kr.libcommon.listener;

public interface IShareListener {
    void onSuccess(int platform);

    void onError(int platform, String msg);
}
