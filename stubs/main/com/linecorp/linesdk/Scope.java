/*
 * Stand-in for the LINE SDK's Scope: only the profile scope, which the code asks for.
 */
package com.linecorp.linesdk;

public class Scope {
    public static final Scope PROFILE = new Scope();

    private Scope() {
    }
}
