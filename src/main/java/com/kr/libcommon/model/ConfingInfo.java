/*
 * Holds the SDK's configuration values as plain fields, each with a getter and a setter, and no
 * checks or logic of its own.
 */
package com.kr.libcommon.model;

public class ConfingInfo {
    /**
     * The fields from here through krStandByHost are public and start as empty strings, so callers
     * may read or write them directly as well as through the accessors.
     */
    public String kr_game_id = "";
    public String kr_pkg_id = "";
    public String kr_product_key = "";
    public String kr_package_key = "";
    public String kr_app_secretkey = "";
    public String kr_channel_id = "";
    public String kr_channel_op = "";
    public String kr_host = "";
    public String krStandByHost = "";
    /**
     * Private from here down. The fields through krGeeGuardAppId start as empty strings, except
     * kr_te_debug_enable, which starts as false.
     */
    private String kr_te_host = "";
    private String kr_te_appid = "";
    private boolean kr_te_debug_enable = false;
    private String krPrivacyHost = "";
    private String krGeeGuardAppId = "";
    /**
     * No initializer from here to the end, so each of these reads as null until its setter runs.
     */
    private String krShareSdkAppKey;
    private String krShareSdkAppSecret;
    private String krTwitterAppKey;
    private String krTwitterAppSecret;
    private String krKaKaoNativeAppKey;
    private String krTikTokAppKey;
    private String krAppFlyersAppId;
    private String krLineChannelId;
    private String krGoogleToken;
    private String krQiYuAppKey;
    private String krNaverClientId;
    private String krNaverClientSecret;
    private String krJiYanCaptchaId;
    private String krOneStoreLicenseKey;

    public String getKr_game_id() {
        return kr_game_id;
    }

    public void setKr_game_id(String kr_game_id) {
        // Setters do no checks; passing null replaces the empty default, so getKr_game_id can then
        // return null.
        this.kr_game_id = kr_game_id;
    }

    public String getKr_pkg_id() {
        return kr_pkg_id;
    }

    public void setKr_pkg_id(String kr_pkg_id) {
        this.kr_pkg_id = kr_pkg_id;
    }

    public String getKr_product_key() {
        return kr_product_key;
    }

    public void setKr_product_key(String kr_product_key) {
        this.kr_product_key = kr_product_key;
    }

    public String getKr_package_key() {
        return kr_package_key;
    }

    public void setKr_package_key(String kr_package_key) {
        this.kr_package_key = kr_package_key;
    }

    public String getKr_app_secretkey() {
        return kr_app_secretkey;
    }

    public void setKr_app_secretkey(String kr_app_secretkey) {
        this.kr_app_secretkey = kr_app_secretkey;
    }

    public String getKr_channel_id() {
        return kr_channel_id;
    }

    public void setKr_channel_id(String kr_channel_id) {
        this.kr_channel_id = kr_channel_id;
    }

    public void setKr_channel_op(String kr_channel_op) {
        this.kr_channel_op = kr_channel_op;
    }

    public String getKr_channel_op() {
        return kr_channel_op;
    }


    public String getKr_host() {
        // Returns the same field that callers may also set directly, so a direct write shows up
        // here.
        return kr_host;
    }

    public void setKr_host(String kr_host) {
        this.kr_host = kr_host;
    }

    public String getKrStandByHost() {
        return krStandByHost;
    }

    public void setKrStandByHost(String krStandByHost) {
        this.krStandByHost = krStandByHost;
    }

    public String getKr_te_host() {
        return kr_te_host;
    }

    public void setKr_te_host(String kr_te_host) {
        this.kr_te_host = kr_te_host;
    }

    public String getKr_te_appid() {
        return kr_te_appid;
    }

    public void setKr_te_appid(String kr_te_appid) {
        this.kr_te_appid = kr_te_appid;
    }

    public boolean isKr_te_debug_enable() {
        // False until setKr_te_debug_enable(true) is called.
        return kr_te_debug_enable;
    }

    public void setKr_te_debug_enable(boolean kr_te_debug_enable) {
        this.kr_te_debug_enable = kr_te_debug_enable;
    }

    public String getKrPrivacyHost() {
        // Returns an empty string unless a setter stored another value.
        return krPrivacyHost;
    }

    public void setKrPrivacyHost(String krPrivacyHost) {
        this.krPrivacyHost = krPrivacyHost;
    }

    public String getKrGeeGuardAppId() {
        return krGeeGuardAppId;
    }

    public void setKrGeeGuardAppId(String krGeeGuardAppId) {
        this.krGeeGuardAppId = krGeeGuardAppId;
    }

    public String getKrShareSdkAppKey() {
        // Null until setKrShareSdkAppKey is called.
        return krShareSdkAppKey;
    }

    public void setKrShareSdkAppKey(String krShareSdkAppKey) {
        this.krShareSdkAppKey = krShareSdkAppKey;
    }

    public String getKrShareSdkAppSecret() {
        // Stored apart from the key above; nothing checks that both of the pair are set.
        return krShareSdkAppSecret;
    }

    public void setKrShareSdkAppSecret(String krShareSdkAppSecret) {
        this.krShareSdkAppSecret = krShareSdkAppSecret;
    }

    public String getKrTwitterAppKey() {
        return krTwitterAppKey;
    }

    public void setKrTwitterAppKey(String krTwitterAppKey) {
        this.krTwitterAppKey = krTwitterAppKey;
    }

    public String getKrTwitterAppSecret() {
        // Null until setKrTwitterAppSecret is called, independent of the Twitter key.
        return krTwitterAppSecret;
    }

    public void setKrTwitterAppSecret(String krTwitterAppSecret) {
        this.krTwitterAppSecret = krTwitterAppSecret;
    }

    public String getKrKaKaoNativeAppKey() {
        // Null until set, like every field from krShareSdkAppKey down.
        return krKaKaoNativeAppKey;
    }

    public void setKrKaKaoNativeAppKey(String krKaKaoNativeAppKey) {
        this.krKaKaoNativeAppKey = krKaKaoNativeAppKey;
    }

    public String getKrTikTokAppKey() {
        return krTikTokAppKey;
    }

    public void setKrTikTokAppKey(String krTikTokAppKey) {
        this.krTikTokAppKey = krTikTokAppKey;
    }

    public String getKrAppFlyersAppId() {
        return krAppFlyersAppId;
    }

    public void setKrAppFlyersAppId(String krAppFlyersAppId) {
        this.krAppFlyersAppId = krAppFlyersAppId;
    }

    public String getKrLineChannelId() {
        // Null until setKrLineChannelId is called.
        return krLineChannelId;
    }

    public void setKrLineChannelId(String krLineChannelId) {
        this.krLineChannelId = krLineChannelId;
    }

    public String getKrGoogleToken() {
        return krGoogleToken;
    }

    public void setKrGoogleToken(String krGoogleToken) {
        this.krGoogleToken = krGoogleToken;
    }

    public String getKrQiYuAppKey() {
        return krQiYuAppKey;
    }

    public void setKrQiYuAppKey(String krQiYuAppKey) {
        this.krQiYuAppKey = krQiYuAppKey;
    }

    public String getKrNaverClientId() {
        // Null until set; the Naver id and secret are set separately.
        return krNaverClientId;
    }

    public void setKrNaverClientId(String krNaverClientId) {
        this.krNaverClientId = krNaverClientId;
    }

    public String getKrNaverClientSecret() {
        return krNaverClientSecret;
    }

    public void setKrNaverClientSecret(String krNaverClientSecret) {
        this.krNaverClientSecret = krNaverClientSecret;
    }

    public void setKrJiYanCaptchaId(String krJiYanCaptchaId) {
        this.krJiYanCaptchaId = krJiYanCaptchaId;
    }

    public String getKrJiYanCaptchaId() {
        // Null until setKrJiYanCaptchaId is called.
        return krJiYanCaptchaId;
    }

    public void setKrOneStoreLicenseKey(String krOneStoreLicenseKey) {
        this.krOneStoreLicenseKey = krOneStoreLicenseKey;
    }

    public String getKrOneStoreLicenseKey() {
        // Null until setKrOneStoreLicenseKey is called.
        return krOneStoreLicenseKey;
    }
}
