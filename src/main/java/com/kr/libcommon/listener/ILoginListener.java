/*
 * Login outcome: a UserInfo on success, a message on failure, or a cancel.
 */
package com.kr.libcommon.listener;

import com.kr.libcommon.model.UserInfo;

public interface ILoginListener {
    void onFailed(String msg);

    void onCancel();

    void onSuccess(UserInfo userInfo);
}
