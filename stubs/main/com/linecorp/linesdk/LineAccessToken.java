/*
 * Stand-in for the LINE SDK's LineAccessToken: "line:<account name>" for a stand-in sign-in.
 */
package com.linecorp.linesdk;

public class LineAccessToken {
    private final String tokenString;

    public LineAccessToken(String tokenString) {
        this.tokenString = tokenString;
    }

    public String getTokenString() {
        return tokenString;
    }
}
