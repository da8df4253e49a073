/*
 * Account-center page: a KRWebView that overrides setupJavascriptInterface to register the SDK's
 * own KrJavascriptInterface under BRIDGE_NAME. That bridge is given the page's https parameters
 * for its bind and bind-status requests.
 */
package com.kr.sdk.web.ui;

import android.app.Activity;

import com.kr.libcommon.web.KRWebView;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;

import java.util.HashMap;

/**
 * The account-center page (INTENT_TYPE_PERSONAL). Its bridge can also bind third-party accounts
 * and read their bind status; httpsParams (may be null) are the common request parameters the
 * main process packed for those requests.
 */
public class PersonalCenterDialog extends KRWebView {
    /**
     * Kept only to hand to the bridge in setupJavascriptInterface. A null value is passed on as it
     * is.
     */
    private final HashMap<String, Object> mHttpsParams;

    public PersonalCenterDialog(Activity activity, HashMap<String, Object> httpsParams) {
        super(activity);
        mHttpsParams = httpsParams;
    }

    @Override
    protected void setupJavascriptInterface() {
        mKrJavascriptInterface = new KrJavascriptInterface(wb_agreement.getCallbacks(), wb_agreement,
                this, "", mHttpsParams);
        wb_agreement.addJavascriptInterface(mKrJavascriptInterface, BRIDGE_NAME);
    }
}
