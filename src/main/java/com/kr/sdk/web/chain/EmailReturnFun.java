/*
 * Handles only the function named after this class. It forwards the page's text to
 * EmailReturnFromWebListenerHelper and answers SUCCESS or FAIL depending on its result. Other
 * names get null.
 */
package com.kr.sdk.web.chain;

import android.text.TextUtils;
import android.util.Pair;

import com.kr.sdk.overseaslibrary.listener.EmailReturnFromWebListenerHelper;
import com.kr.sdk.web.chain.base.WebBaseChain;

/**
 * An email the register or forgot-password page hands back; it goes to the login dialog's email
 * field through the listener that dialog registered.
 */
public class EmailReturnFun extends WebBaseChain<Pair<String, String>, String> {

    /**
     * KRWebViewActivity.onEmailReturn sends the class name as the uid.
     */
    public static final String FUN_EMAIL_RETURN = "EmailReturnFun";

    @Override
    protected String process(Pair<String, String> data) {
        // TextUtils.equals also accepts a null name, which simply does not match.
        if (!TextUtils.equals(data.first, FUN_EMAIL_RETURN)) {
            return null;
        }
        // "FAIL" when no login dialog is waiting for it.
        return EmailReturnFromWebListenerHelper.notifyEmailReturn(data.second) ? "SUCCESS" : "FAIL";
    }
}
