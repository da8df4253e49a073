/*
 * Works out the SDK's language from the game's setting or else the device locale, and applies it
 * to Android resources. getLanguage is the only place the language is worked out: getLocale,
 * setConfiguration and attachBaseContext all build on it. A later setLanguage therefore affects
 * only resources and contexts configured after it.
 */
package com.kr.languagelib;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The SDK's UI language: the one the game sets, or the device's when the game sets none. Only
 * the languages of LanguageType are used ("en", "zh-Hans", "zh-Hant", "ja", "ko", "de", "fr",
 * "es"); any other becomes "en". getLanguage() is the code that requests send as
 * Accept-Language.
 */
public class MultiLanguageUtil {
    private static final String DEFAULT_LANGUAGE = "en";
    /**
     * "zh" is left out on purpose, because toSupported handles Chinese first and picks zh-Hans or
     * zh-Hant.
     */
    private static final List<String> SUPPORTED = Arrays.asList("en", "ja", "ko", "de", "fr", "es");
    private static final MultiLanguageUtil INSTANCE = new MultiLanguageUtil();

    /**
     * Volatile, so a value set on one thread is seen by getLanguage on any other; null or empty
     * means follow the device.
     */
    private volatile String mGameLanguage;

    public static MultiLanguageUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The game's language (e.g. "ja", "zh-Hant", "pt_BR"); null or "" goes back to the device's.
     * Held for this run only: the game sets it at every start.
     */
    public void setLanguage(String language) {
        mGameLanguage = language;
    }

    public String getLanguage() {
        String language = mGameLanguage;
        // Underscores become hyphens so tags like "pt_BR" parse: "pt-BR" gives language "pt",
        // which is not supported and so ends up "en".
        Locale locale = TextUtils.isEmpty(language)
                ? Locale.getDefault() : Locale.forLanguageTag(language.trim().replace('_', '-'));
        return toSupported(locale);
    }

    private static String toSupported(Locale locale) {
        String lang = locale.getLanguage();
        if ("zh".equals(lang)) {
            String country = locale.getCountry();
            // Traditional Chinese is picked by script Hant or region TW, HK or MO; "zh-TW" gives
            // zh-Hant, while "zh-CN" and bare "zh" give zh-Hans.
            boolean traditional = "Hant".equals(locale.getScript())
                    || "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
            return traditional ? "zh-Hant" : "zh-Hans";
        }
        return SUPPORTED.contains(lang) ? lang : DEFAULT_LANGUAGE;
    }

    /**
     * Goes through getLanguage, so resources only ever get one of the eight codes; "zh-Hant"
     * parses back into a locale with script Hant.
     */
    private Locale getLocale() {
        return Locale.forLanguageTag(getLanguage());
    }

    /**
     * Puts the SDK's language into the context's resources, so what is inflated or looked up
     * through them afterwards comes in that language.
     */
    public void setConfiguration(Context context) {
        if (context == null) {
            return;
        }
        Resources res = context.getResources();
        // A copy is edited and then applied whole through updateConfiguration.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(getLocale());
        res.updateConfiguration(config, res.getDisplayMetrics());
    }

    /**
     * A context over base whose resources use the SDK's language (for attachBaseContext).
     */
    public static Context attachBaseContext(Context base) {
        if (base == null) {
            return null;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(INSTANCE.getLocale());
        // The returned context has its own resources in the SDK language; base keeps its old
        // configuration.
        return base.createConfigurationContext(config);
    }
}
