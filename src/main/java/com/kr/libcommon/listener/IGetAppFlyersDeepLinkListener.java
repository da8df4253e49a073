/*
 * Callback that delivers the deep-link value as one string.
 */
package com.kr.libcommon.listener;

public interface IGetAppFlyersDeepLinkListener {
    void onResult(String deepLinkValue);
}
