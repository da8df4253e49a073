/*
 * Handles only FUN_CANCEL_ACCOUNT. It removes the saved user row for the current puid, clears the
 * stored last-login puid and answers SUCCESS. Other function names get null.
 */
package com.kr.sdk.web.chain;

import android.text.TextUtils;
import android.util.Pair;

import com.kr.sdk.overseaslibrary.SDKLogin;
import com.kr.sdk.overseaslibrary.persistence.SdkUserTable;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.web.chain.base.WebBaseChain;

/**
 * The page deleted the logged-in account: it is forgotten on this device, so neither auto-login
 * nor the saved-account list offers it again. The logout itself follows as FUN_WEB_LOG_OUT.
 */
public class CancelAccountFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_CANCEL_ACCOUNT = "FUN_CANCEL_ACCOUNT";

    @Override
    protected String process(Pair<String, String> data) {
        if (!TextUtils.equals(data.first, FUN_CANCEL_ACCOUNT)) {
            return null;
        }
        // Read before the logout clears the login result.
        int puid = KRSDKManager.getInstance().getPuid();
        // A puid of 0 skips the removal, but the last-login puid is still cleared.
        if (puid != 0) {
            SdkUserTable.getInstance(null).removeSdkUserByPUid(String.valueOf(puid));
        }
        SDKLogin.getInstance().setLastLoginPUid("");
        return "SUCCESS";
    }
}
