/*
 * Stand-in for the LINE SDK's LineLoginApi. The login intent opens the stand-in sign-in screen; the
 * result read from its result intent is SUCCESS with the access token "line:<account name>", or
 * CANCEL when the user cancelled.
 */
package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiError;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;

import stub.standin.SignInActivity;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static Intent getLoginIntent(Context context, String channelId, LineAuthenticationParams params) {
        return SignInActivity.intent(context, "line", null);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent intent) {
        if (intent == null) {
            return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, new LineApiError("no result intent"));
        }
        if (intent.getStringExtra(SignInActivity.EXTRA_ACCOUNT) == null) {
            return new LineLoginResult(LineApiResponseCode.CANCEL, null, new LineApiError("user cancelled"));
        }
        LineAccessToken token = new LineAccessToken(intent.getStringExtra(SignInActivity.EXTRA_TOKEN));
        return new LineLoginResult(LineApiResponseCode.SUCCESS, new LineCredential(token), null);
    }
}
