/*
 * Called when the user agrees to the terms; there is no refusal method.
 */
package com.kr.libcommon.listener;

public interface IProtocolListener {
    void onAgree();
}
