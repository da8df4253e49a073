/*
 * Picks the first non-empty value from this list: the email (only for login type 13), the
 * third-party nickname, the login name, and the id string. If none of these is set, it falls back
 * to the numeric id.
 */
package com.kr.sdk.tools;

import android.text.TextUtils;

import com.kr.sdk.entity.SdkUser;

/**
 * The name the login tip shows for an account.
 */
public class UsernameUtil {

    /**
     * Email accounts (loginType 13) show their email, third-party accounts their nickname there.
     * Otherwise, and when that value is empty, the login name, then the account id.
     */
    public static String getUsernameForShow(SdkUser user) {
        if (user == null) {
            return "";
        }
        if (user.loginType == 13 && !TextUtils.isEmpty(user.email)) {
            return user.email;
        }
        if (!TextUtils.isEmpty(user.thirdNickName)) {
            return user.thirdNickName;
        }
        if (!TextUtils.isEmpty(user.loginName)) {
            return user.loginName;
        }
        // An empty idStr is still returned; only a null idStr falls back to the number.
        return user.idStr != null ? user.idStr : String.valueOf(user.id);
    }
}
