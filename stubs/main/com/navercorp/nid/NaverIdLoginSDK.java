/*
 * Stand-in for the Naver Login SDK's NaverIdLoginSDK (a Kotlin object, hence INSTANCE).
 * authenticate fails with NO_APP_FOR_AUTHENTICATION when the Naver app is not installed; otherwise
 * it opens the stand-in sign-in screen: confirming gives the access token "naver:<account name>"
 * and onSuccess, cancelling gives CLIENT_USER_CANCEL through onFailure. The access token and last
 * error follow the last authentication; logout forgets the token.
 */
package com.navercorp.nid;

import android.content.Context;
import android.content.pm.PackageManager;

import com.navercorp.nid.oauth.NidOAuthErrorCode;
import com.navercorp.nid.oauth.OAuthLoginCallback;

import stub.standin.SignInActivity;

public class NaverIdLoginSDK {
    public static final NaverIdLoginSDK INSTANCE = new NaverIdLoginSDK();

    private static final String NAVER_APP_PACKAGE = "com.nhn.android.search";

    private OAuthLoginCallback oauthLoginCallback;
    private String accessToken;
    private NidOAuthErrorCode lastErrorCode = NidOAuthErrorCode.NONE;
    private String lastErrorDescription;

    private NaverIdLoginSDK() {
    }

    public void initialize(Context context, String clientId, String clientSecret, String clientName) {
    }

    public void setOauthLoginCallback(OAuthLoginCallback callback) {
        oauthLoginCallback = callback;
    }

    public void authenticate(Context context, OAuthLoginCallback callback) {
        OAuthLoginCallback target = callback != null ? callback : oauthLoginCallback;
        try {
            context.getPackageManager().getPackageInfo(NAVER_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            fail(target, NidOAuthErrorCode.NO_APP_FOR_AUTHENTICATION, "Naver app is not installed");
            return;
        }
        SignInActivity.start(context, "naver", account -> {
            if (account == null) {
                fail(target, NidOAuthErrorCode.CLIENT_USER_CANCEL, "user cancelled");
                return;
            }
            accessToken = "naver:" + account;
            lastErrorCode = NidOAuthErrorCode.NONE;
            lastErrorDescription = null;
            if (target != null) {
                target.onSuccess();
            }
        });
    }

    private void fail(OAuthLoginCallback target, NidOAuthErrorCode code, String description) {
        accessToken = null;
        lastErrorCode = code;
        lastErrorDescription = description;
        if (target != null) {
            target.onFailure(-1, description);
        }
    }

    public String getAccessToken() {
        return accessToken;
    }

    public NidOAuthErrorCode getLastErrorCode() {
        return lastErrorCode;
    }

    public String getLastErrorDescription() {
        return lastErrorDescription;
    }

    public void logout() {
        accessToken = null;
    }
}
