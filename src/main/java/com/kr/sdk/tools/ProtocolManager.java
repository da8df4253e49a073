/*
 * Fetches the agreement documents from the server and keeps them in a static field, also persisted
 * in local storage under a game and channel key. It calls back once the user has agreed, and shows
 * an agreement dialog otherwise. fetchProtocols checks the agree flag after a valid response, or
 * falls back to the cached copy or a retry-or-exit warning on failure. showAgreementDialog first
 * asks the server for the user's region to pick the dialog variant. The list getters build
 * language-adjusted links from the same cached result, restoring it from storage on first use.
 */
package com.kr.sdk.tools;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.pluginbridge.callback.AgreementCallback;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.PluginUtils;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.entity.IsEuropeUserResult;
import com.kr.sdk.entity.KRProtocolResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.dialog.AgreementDialog;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialog;

import java.util.ArrayList;
import java.util.List;

public class ProtocolManager {
    /**
     * Null until a successful fetch sets it, or until getProtocolResult restores it from storage.
     */
    private static KRProtocolResult protocolResult;

    public static final String SERVICE_USER = "terms_of_service";//用户服务协议
    public static final String SERVICE_PRIVACY_POLICY = "privacy_policy";//隐私政策

    public static void fetchProtocols(Activity activity, AgreementCallback callback) {
        SDKHttpApi.fetchProtocols(new SDKHttpApi.CallBack<KRProtocolResult>() {
            @Override
            public void onSuccess(KRProtocolResult krProtocolResult) {
                // A response counts as valid only when its init list is non-empty; any other
                // response takes the same path as a network error.
                if (krProtocolResult != null && krProtocolResult.init != null && !krProtocolResult.init.isEmpty()) {
                    setProtocolResult(krProtocolResult);
                    // Stored under the game and channel key so that a later failed request can
                    // still fall back to this copy.
                    SpUtils.putValue(getProtocolKey(), krProtocolResult.toString());
                    LogUtil.d("本地缓存协议数据： " + krProtocolResult);
                    boolean isAgree = PluginUtils.getInstance().getIsAgreeProtocol(activity);
                    if (isAgree) {
                        callback.onAgree();
                    } else {
                        showAgreementDialog(activity, callback);
                    }
                } else {
                    handleProtocolError(activity, callback);
                }
            }

            @Override
            public void onError(String message) {
                handleProtocolError(activity, callback);
            }
        });
    }

    /**
     * With no cached data and a null activity, this returns without any dialog and the callback is
     * never called.
     */
    private static void handleProtocolError(Activity activity, AgreementCallback callback) {
        //请求失败时，如果有缓存协议，使用缓存协议，否则提示用户
        ThreadManager.runOnUiThread(() -> {
            KRProtocolResult protocolResult = ProtocolManager.getProtocolResult();
            if (protocolResult != null) {
                showAgreementDialog(activity, callback);
            } else {
                if (activity == null)
                    return;
                WarningDialog warningDialog = new WarningDialog(activity);
                warningDialog.setTitleResId("kr_tips");
                warningDialog.setMessageResId("kr_network_connection_failure");
                warningDialog.setNegativeBtnResId("kr_init_erro_bt_exit");
                warningDialog.setPositiveBtnResId("kr_init_erro_bt_try_again");
                warningDialog.setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                            @Override
                            public void onNegativeBtnClick(KuroBaseDialog krWarningDialog) {
                                krWarningDialog.dismiss();
                                // Exit ends the whole process instead of calling back.
                                System.exit(0);
                            }

                            @Override
                            public void onPositiveBtnClick(KuroBaseDialog krWarningDialog) {
                                krWarningDialog.dismiss();
                                // Retry reruns the full fetch, so repeated failures come back to
                                // this same dialog each time.
                                fetchProtocols(activity, callback);
                            }
                        })
                        .show();
            }
        });
    }

    public static void setProtocolResult(KRProtocolResult krProtocolResult) {
        protocolResult = krProtocolResult;
    }

    /**
     * Reads storage only while the field is null; once loaded, the stored copy is not read again.
     * A missing or empty stored value leaves the result null.
     */
    public static KRProtocolResult getProtocolResult() {
        if (protocolResult == null) {
            //本地存储取
            String protocolJson = SpUtils.getString(getProtocolKey(), "");
            LogUtil.d("使用地缓存协议数据： " + protocolJson);
            if (!TextUtils.isEmpty(protocolJson)) {
                setProtocolResult(JSON.parseObject(protocolJson, KRProtocolResult.class));
            }
        }
        return protocolResult;
    }

    public static String getProtocolKey() {
        ConfingInfo config = CommonUtils.getConfig();
        String key = "";
        if (config != null) {
            // For example, game id 12 and channel id 3 give the key "12_3"; without a config, an
            // empty key is returned.
            key = config.getKr_game_id() + "_" + config.getKr_channel_id();
        }
        return key;
    }

    /**
     * If the region request fails, the user is treated as an EU user.
     */
    public static void showAgreementDialog(Activity activity, AgreementCallback callback) {
        SDKHttpApi.fetchRegion(new SDKHttpApi.CallBack<IsEuropeUserResult>() {

            @Override
            public void onSuccess(IsEuropeUserResult isEuropeUserResult) {
                boolean isEuUser = isEuropeUserResult.getData();
                showAgreementDialog(activity, isEuUser, callback);
            }

            @Override
            public void onError(String message) {
                showAgreementDialog(activity, true, callback);
            }
        });
    }

    /**
     * Calls getProtocolResult for its side effect of restoring the cache, then reads the field
     * directly. Entries lacking a title or link are skipped.
     */
    public static List<String> getInitProtocols() {
        List<String> list = new ArrayList<>();
        getProtocolResult();
        if (protocolResult != null && protocolResult.init != null) {
            for (int i = 0; i < protocolResult.init.size(); i++) {
                KRProtocolResult.InitBean bean = protocolResult.init.get(i);
                if (bean != null && !TextUtils.isEmpty(bean.title) && !TextUtils.isEmpty(bean.link)) {
                    // 当协议地址中包含 language 需要替换使用时也需要保留
                    String language = MultiLanguageUtil.getInstance().getLanguage();
                    String url;
                    // With language fr, ".../language_en/terms" becomes ".../language_fr/terms". A
                    // link containing "language" but not "language_en" is returned unchanged, and
                    // any link without "language" gets "?language=fr" appended.
                    if (bean.link.contains("language")) {
                        url = bean.link.replace("language_en", "language_" + language);
                    } else {
                        url = bean.link + "?language=" + language;
                    }

                    list.add(url);
                }
            }
        }
        return list;
    }

    /**
     * Applies the same filtering and language rewrite as getInitProtocols, but to the login list.
     */
    public static List<String> getLoginProtocols() {
        List<String> list = new ArrayList<>();
        getProtocolResult();
        if (protocolResult != null && protocolResult.login != null) {
            for (int i = 0; i < protocolResult.login.size(); i++) {
                KRProtocolResult.LoginBean bean = protocolResult.login.get(i);
                if (bean != null && !TextUtils.isEmpty(bean.title) && !TextUtils.isEmpty(bean.link)) {
                    // 当协议地址中包含 language 需要替换使用时也需要保留
                    String language = MultiLanguageUtil.getInstance().getLanguage();
                    String url;
                    if (bean.link.contains("language")) {
                        url = bean.link.replace("language_en", "language_" + language);
                    } else {
                        url = bean.link + "?language=" + language;
                    }
                    list.add(url);
                }
            }
        }
        return list;
    }

    /**
     * Applies the same filtering and language rewrite as getInitProtocols, but to the privacy
     * list.
     */
    public static List<String> getPrivacyProtocols() {
        List<String> list = new ArrayList<>();
        getProtocolResult();
        if (protocolResult != null && protocolResult.privacy != null) {
            for (int i = 0; i < protocolResult.privacy.size(); i++) {
                KRProtocolResult.PrivacyBean bean = protocolResult.privacy.get(i);
                if (bean != null && !TextUtils.isEmpty(bean.title) && !TextUtils.isEmpty(bean.link)) {
                    // 当协议地址中包含 language 需要替换使用时也需要保留
                    String language = MultiLanguageUtil.getInstance().getLanguage();
                    String url;
                    if (bean.link.contains("language")) {
                        url = bean.link.replace("language_en", "language_" + language);
                    } else {
                        url = bean.link + "?language=" + language;
                    }
                    list.add(url);
                }
            }
        }
        return list;
    }

    /**
     * onShow fires as soon as the dialog is created. onAgree fires only when the dialog is
     * dismissed with the agree flag already set, so dismissing without agreeing calls nothing
     * further.
     */
    public static void showAgreementDialog(Activity activity, boolean isEuUser, AgreementCallback callback) {
        ThreadManager.runOnUiThread(() -> {
            Dialog alertDialog = AgreementDialog.showAgreementAffirmDialog(activity, isEuUser);
            if (callback != null) {
                callback.onShow();
            }
            alertDialog.setOnDismissListener(dialog -> {
                // The flag is read at dismissal time, so it must already have been recorded by
                // then for onAgree to run.
                boolean isAgree = PluginUtils.getInstance().getIsAgreeProtocol(activity);
                if (isAgree && callback != null) {
                    callback.onAgree();
                }
            });
        });
    }
}
