/*
 * Handles only FUN_EUROPE_PRIVACY_AGREE by calling setConsent(true) and answering SUCCESS. The
 * message text is ignored, and no path in this class withdraws consent.
 */
package com.kr.sdk.web.chain;

import android.text.TextUtils;
import android.util.Pair;

import com.kr.sdk.tools.EuropePrivacyHelper;
import com.kr.sdk.web.chain.base.WebBaseChain;

/**
 * The user agreed on the page to share data with the marketing SDKs; the consent is stored and
 * passed on to them.
 */
public class EuropePrivacyAgreeFun extends WebBaseChain<Pair<String, String>, String> {

    public static final String FUN_EUROPE_PRIVACY_AGREE = "FUN_EUROPE_PRIVACY_AGREE";

    @Override
    protected String process(Pair<String, String> data) {
        if (!TextUtils.equals(data.first, FUN_EUROPE_PRIVACY_AGREE)) {
            return null;
        }
        EuropePrivacyHelper.setConsent(true);
        return "SUCCESS";
    }
}
