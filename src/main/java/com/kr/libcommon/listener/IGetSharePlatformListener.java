/*
 * Share-platform query callback: data on success, error text otherwise.
 */
package com.kr.libcommon.listener;

public interface IGetSharePlatformListener {
    void onSuccess(String data);

    void onError(String error);
}
