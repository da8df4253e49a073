/*
 * Logout result callback: onSuccess, or onFailed with a message.
 */
package com.kr.libcommon.listener;

public interface ILogoutListener {
    void onFailed(String msg);

    void onSuccess();
}
