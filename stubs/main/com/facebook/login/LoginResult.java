/*
 * Stand-in for the Facebook SDK's LoginResult: the token of a sign-in and the permissions granted.
 */
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

public class LoginResult {
    private final AccessToken accessToken;
    private final Set<String> permissions;

    LoginResult(AccessToken accessToken, Set<String> permissions) {
        this.accessToken = accessToken;
        this.permissions = permissions;
    }

    @Override
    public String toString() {
        return "LoginResult{userId=" + accessToken.getUserId() + ", permissions=" + permissions + "}";
    }
}
