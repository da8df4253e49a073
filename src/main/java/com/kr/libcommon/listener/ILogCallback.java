/*
 * Lets the game send the SDK's log output into its own logging.
 */
package com.kr.libcommon.listener;

public interface ILogCallback {
    /**
     * Receives every line the SDK logs for the game (CpLogger), with its level and tag.
     */
    void onLog(String level, String tag, String msg);
}
