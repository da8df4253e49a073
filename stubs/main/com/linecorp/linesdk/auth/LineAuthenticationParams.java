/*
 * Stand-in for the LINE SDK's LineAuthenticationParams and its Builder. The stand-in sign-in gives
 * the same token whatever scopes were asked for, so the params hold nothing.
 */
package com.linecorp.linesdk.auth;

import com.linecorp.linesdk.Scope;

import java.util.List;

public class LineAuthenticationParams {
    private LineAuthenticationParams() {
    }

    public static final class Builder {
        public Builder scopes(List<Scope> scopes) {
            return this;
        }

        public LineAuthenticationParams build() {
            return new LineAuthenticationParams();
        }
    }
}
