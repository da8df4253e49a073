/*
 * Focus-change callback for the game window, delivered as JSON text.
 */
package com.kr.libcommon.listener;

public interface IGameWindowStatusListener {
    /**
     * json is {"status":"1"} when the game window has the focus, {"status":"0"} when it lost it.
     */
    void onChanged(String json);
}
