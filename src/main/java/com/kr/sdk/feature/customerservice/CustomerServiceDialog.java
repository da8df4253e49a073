/*
 * A KRWebView subclass whose setters return this so calls can chain. setCustomerServiceParams
 * rewrites the URL already set by appending the login state, the origin, the role and the server
 * as query parameters.
 */
package com.kr.sdk.feature.customerservice;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.kr.libcommon.model.KRWebViewConfig;
import com.kr.libcommon.model.WebCustomerServiceParams;
import com.kr.libcommon.web.KRWebView;

/**
 * The customer-service page in the web process.
 */
public class CustomerServiceDialog extends KRWebView {
    private KRWebViewConfig mKRWebViewConfig;

    public CustomerServiceDialog(Context context) {
        super(context);
    }

    /**
     * Tells the page who asks and from where, as query parameters of its URL; so it must come after
     * setUrl and before showDialog. Null (the game gave no params) leaves the URL as it is.
     */
    public CustomerServiceDialog setCustomerServiceParams(WebCustomerServiceParams params) {
        if (params != null && !TextUtils.isEmpty(getUrl())) {
            // Example: url "p" with isLogin true, from 2, roleId null and serverId "s1" becomes
            // "p?isLogin=true&from=2&roleId=&serverId=s1". A null role id or server id is sent as
            // an empty value rather than dropped, and the existing query stays in front.
            setUrl(Uri.parse(getUrl()).buildUpon()
                    .appendQueryParameter("isLogin", String.valueOf(params.getmIsLogin()))
                    .appendQueryParameter("from", String.valueOf(params.getmFrom()))
                    .appendQueryParameter("roleId", params.getmRoleId() == null ? "" : params.getmRoleId())
                    .appendQueryParameter("serverId", params.getmServerId() == null ? "" : params.getmServerId())
                    .build().toString());
        }
        return this;
    }

    public CustomerServiceDialog setKRWebViewConfig(KRWebViewConfig config) {
        mKRWebViewConfig = config;
        return this;
    }
}
