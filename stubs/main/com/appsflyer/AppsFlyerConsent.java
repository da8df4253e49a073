/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerConsent: a user's consent as sent to setConsentData.
 */
package com.appsflyer;

public class AppsFlyerConsent {
    private final boolean isGDPR;
    private final Boolean hasConsentForDataUsage;
    private final Boolean hasConsentForAdsPersonalization;

    public AppsFlyerConsent(boolean isGDPR, Boolean hasConsentForDataUsage, Boolean hasConsentForAdsPersonalization) {
        this.isGDPR = isGDPR;
        this.hasConsentForDataUsage = hasConsentForDataUsage;
        this.hasConsentForAdsPersonalization = hasConsentForAdsPersonalization;
    }

    @Override
    public String toString() {
        return "{isGDPR=" + isGDPR + ", hasConsentForDataUsage=" + hasConsentForDataUsage
                + ", hasConsentForAdsPersonalization=" + hasConsentForAdsPersonalization + "}";
    }
}
