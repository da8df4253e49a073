/*
 * Stand-in for the AppsFlyer SDK's DeepLink: the deep-link value the app was opened with.
 */
package com.appsflyer.deeplink;

public class DeepLink {
    private final String deepLinkValue;

    public DeepLink(String deepLinkValue) {
        this.deepLinkValue = deepLinkValue;
    }

    public String getDeepLinkValue() {
        return deepLinkValue;
    }

    @Override
    public String toString() {
        return "DeepLink{deep_link_value=" + deepLinkValue + "}";
    }
}
