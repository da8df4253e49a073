/*
 * SDK initialization result: onSuccess, or onFailed with a reason.
 */
package com.kr.libcommon.listener;

public interface IInitListener {
    void onFailed(String msg);

    void onSuccess();
}
