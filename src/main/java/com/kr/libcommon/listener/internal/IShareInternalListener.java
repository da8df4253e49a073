/*
 * Internal share result that carries a numeric error code beside the message, which the
 * game-facing listener does not have.
 */
package com.kr.libcommon.listener.internal;

/**
 * Share results inside the SDK, before KrListenerManager turns them into the game's IShareListener
 * calls. errorCode 102 means the platform's app is not installed.
 */
public interface IShareInternalListener {
    void onSuccess(int platform);

    void onError(int platform, int errorCode, String errorMsg);
}
