/*
 * Stores two flags in SpUtils, the European-region answer and the marketing consent, and turns
 * them into consent settings for Firebase Analytics and AppsFlyer. setConsent writes the consent
 * and, once init has a client switch, pushes it to each SDK that switch turns on. The two update
 * methods can also be called on their own, and they always read the stored flags as they are at
 * that moment. A user who was never stored as non-European counts as European, so for such a user
 * only a stored consent grants anything.
 */
package com.kr.sdk.tools;

import com.appsflyer.AppsFlyerConsent;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.overseaslibrary.SDKInit;

import java.util.EnumMap;
import java.util.Map;

/**
 * The user's region (European or not) and, for European users, their choice about sharing data
 * with the marketing SDKs. Both are kept in SpUtils, so a later launch, which skips the agreement
 * dialog, still knows them. The marketing SDKs get them through the two update methods.
 */
public class EuropePrivacyHelper {
    /**
     * Keys in SpUtils. Renaming them would stop this code from finding the values stored by
     * earlier launches.
     */
    private static final String SP_KEY_IS_EUROPE_USER = "SP_KEY_IS_EUROPE_USER";
    private static final String SP_KEY_MARKETING_CONSENT = "SP_KEY_MARKETING_CONSENT";

    /**
     * As answered by the region lookup when the agreement dialog was shown. Before any answer the
     * user counts as European, as ProtocolManager does when the lookup fails.
     */
    public static boolean isEuropeUser() {
        return SpUtils.getBoolean(SP_KEY_IS_EUROPE_USER, true);
    }

    /**
     * AgreementDialog stores the region it was shown for.
     */
    public static void setEuropeUser(boolean isEuropeUser) {
        SpUtils.putValue(SP_KEY_IS_EUROPE_USER, isEuropeUser);
    }

    /**
     * Stores the user's consent (AgreementDialog, the web's privacy agreement) and passes it on at
     * once to the marketing SDKs that init has already started.
     */
    public static void setConsent(boolean granted) {
        SpUtils.putValue(SP_KEY_MARKETING_CONSENT, granted);

        // Nothing is pushed before the libcommon plugins are initialised, or while init has no
        // result or client switch. The stored consent is still read whenever an update method runs
        // later.
        InitResult initResult = SDKInit.getInstance().getInitResult();
        if (!PluginUtils.getInstance().isInitialed() || initResult == null || initResult.data == null
                || initResult.data.clientSwitch == null) {
            return;
        }
        // Only the SDKs whose marketing switch is on are told.
        if (initResult.data.clientSwitch.marketFirebase) {
            updateFirebaseConsent();
        }
        if (initResult.data.clientSwitch.marketAppsFlyer) {
            updateAppsFlyerConsent();
        }
    }

    /**
     * Users outside Europe need no consent; a European user has given it only by choosing so.
     */
    private static boolean hasConsent() {
        // Example: a stored region of false gives true whatever the consent says. A region of true
        // with no consent stored gives false.
        return !isEuropeUser() || SpUtils.getBoolean(SP_KEY_MARKETING_CONSENT, false);
    }

    /**
     * Sets all four Firebase consent types to the single status that hasConsent gives. Any
     * throwable is logged and dropped, so a consent update never breaks its caller.
     */
    public static void updateFirebaseConsent() {
        try {
            FirebaseAnalytics.ConsentStatus status = hasConsent()
                    ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED;
            // An EnumMap keyed by consent type, because setConsent takes a map from type to
            // status.
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent =
                    new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consent.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, status);
            consent.put(FirebaseAnalytics.ConsentType.AD_STORAGE, status);
            consent.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, status);
            consent.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, status);
            FirebaseAnalytics.getInstance(AppGlobals.getApplication()).setConsent(consent);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * European users get a consent marked as subject to GDPR, with the data-usage and
     * ad-personalization flags both equal to hasConsent. Other users get a non-GDPR consent with
     * both flags left null.
     */
    public static void updateAppsFlyerConsent() {
        try {
            if (isEuropeUser()) {
                boolean granted = hasConsent();
                AppsFlyerLib.getInstance().setConsentData(new AppsFlyerConsent(true, granted, granted));
            } else {
                AppsFlyerLib.getInstance().setConsentData(new AppsFlyerConsent(false, null, null));
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }
}
