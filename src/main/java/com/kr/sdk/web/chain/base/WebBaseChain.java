/*
 * Shared base for the web-message handlers. Its helper builds life-event uids by joining a
 * function name and a page type with IWebViewBinderCall.splitStr.
 */
package com.kr.sdk.web.chain.base;

import com.kr.libcommon.aidl.IWebViewBinderCall;

/**
 * Base of the handlers behind WebViewBinder. Each gets the (uid, msg) pair a web page sent.
 */
public abstract class WebBaseChain<T, R> extends BaseChain<T, R> {

    /**
     * The uid of a life event of one page type, "NAME,TYPE", e.g. "FUN_WEB_DISMISS,INTENT_TYPE_PAY".
     * The life handlers split it on the comma again.
     */
    public static String getLifeFuncStr(String funcName, String type) {
        return funcName + IWebViewBinderCall.splitStr + type;
    }
}
