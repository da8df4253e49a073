/*
 * Stand-in for Google Sign-In's GoogleSignIn. The sign-in intent opens the stand-in sign-in screen;
 * its result intent gives the account "google:<account name>" as id token, or, when cancelled,
 * an ApiException with status 12501.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import stub.standin.SignInActivity;

public final class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    /** The account signed in last; the sign-in screen starts with it until the client signs out. */
    static String signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String account = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT);
        if (account == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED, SIGN_IN_CANCELLED + ": sign in cancelled"));
        }
        signedInAccount = account;
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(SignInActivity.EXTRA_TOKEN)), null);
    }
}
