/*
 * Stand-in for Twitter Kit's TwitterAuthClient. authorize opens the stand-in sign-in screen for a
 * result with request code 140. Confirming answers RESULT_OK with the extras "tk" (the token
 * "twitter:<account name>"), "ts" (a secret), "user_id" (a long) and "screen_name" (the account
 * name) — the app reads these itself — and, once the result is passed to onActivityResult, calls
 * success with that session. Cancelling answers RESULT_CANCELED with "auth_error" and calls failure.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

import stub.standin.SignInActivity;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> pending;

    public TwitterAuthClient() {
        if (!Twitter.isInitialized()) {
            throw new IllegalStateException("Must initialize Twitter before using TwitterAuthClient");
        }
    }

    public void cancelAuthorize() {
        pending = null;
    }

    /**
     * No null checks here; Twitter Kit's authorize throws IllegalArgumentException for a null
     * activity or callback.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(SignInActivity.intent(activity, "twitter", null), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("tk") != null) {
            // The "tk" and "ts" values stay out of the session, unlike Twitter Kit's, which keeps
            // the token.
            callback.success(new Result<>(new TwitterSession(data.getLongExtra("user_id", 0),
                    data.getStringExtra("screen_name"))));
        } else {
            String error = data == null ? null : data.getStringExtra("auth_error");
            callback.failure(new TwitterException(error != null ? error : "Authorization failed."));
        }
    }
}
