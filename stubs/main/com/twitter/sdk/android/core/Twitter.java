/*
 * Stand-in for Twitter Kit's Twitter: keeps the configuration it is initialised with.
 */
package com.twitter.sdk.android.core;

public final class Twitter {
    private static TwitterConfig config;

    private Twitter() {
    }

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    /** Whether initialize has run; the auth client needs it, as Twitter Kit's does. */
    public static boolean isInitialized() {
        return config != null;
    }
}
