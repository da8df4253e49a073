/*
 * Payment result: both outcomes carry the game's cpOrderId, and success also carries the SDK order
 * id.
 */
package com.kr.libcommon.listener;

public interface IPayListener {
    void onFailed(String cpOrderId, String msg);

    void onSuccess(String sdkOrderId, String cpOrderId, String msg);
}
