/*
 * Stand-in for the Facebook SDK's LoginManager. Signing in opens the stand-in sign-in screen for
 * a result; the result comes back through the activity's onActivityResult to the CallbackManager
 * the callback was registered with. Confirming makes the current AccessToken
 * "facebook:<account name>" and calls onSuccess; cancelling calls onCancel. logOut forgets the token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import stub.standin.SignInActivity;
import stub.standin.StandIn;

public class LoginManager {
    private static final int REQUEST_CODE = 64206;
    private static final LoginManager instance = new LoginManager();

    private Set<String> permissions = new LinkedHashSet<>();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String account = data == null ? null : data.getStringExtra(SignInActivity.EXTRA_ACCOUNT);
            if (resultCode != Activity.RESULT_OK || account == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(data.getStringExtra(SignInActivity.EXTRA_TOKEN),
                    String.valueOf(StandIn.numberOf("facebook:" + account)));
            AccessToken.setCurrentAccessToken(token);
            callback.onSuccess(new LoginResult(token, permissions));
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        this.permissions = new LinkedHashSet<>(permissions);
        Intent intent = SignInActivity.intent(activity, "facebook", null);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
