/*
 * Builds and starts intents that carry web page settings for several page kinds: normal, SDK
 * normal, agreement, announcement, pay, customer service, personal and real-name. Each opener
 * resolves an Activity from the context and returns silently if there is none. It then hands
 * HardwareAccHelper.pickActivity a callback that receives an intent, fills in a WebViewInfo, an
 * INTENT_TYPE tag and any kind-specific extras, and starts it. Only the normal and real-name paths
 * send the URL through addParams, which appends SDK and user query parameters when the URL's host
 * matches a whitelist entry from CommonManager. Throwables raised inside the callback go to the
 * caller's errorHandler, except on the agreement path, which drops them.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.arch.core.util.Function;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.model.CustomerServiceParams;
import com.kr.libcommon.model.KRWebViewConfig;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.model.WebCustomerServiceParams;
import com.kr.libcommon.model.WebPayResult;
import com.kr.libcommon.model.WebViewInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class OpenKrWebViewUtil {
    /**
     * Routes through the general overload below, so the URL gets addParams treatment and the login
     * flag is read from KrImp.
     */
    public static void openNormalKrWebView(Context context, String url, String title) {
        // Defaults are head visibility 0, orientation 0 and no other params. A failure is only logged.
        openNormalKrWebView(context, 0, 0, title, url, "", "INTENT_TYPE_NORMAL" ,(Throwable e) -> {
            // The Boolean returned here is never read; apply is called only for its logging side
            // effect.
            Log.e("krsdk", "?? " + Log.getStackTraceString(e));
            return true;
        });
    }

    /**
     * Same defaults and logging as openNormalKrWebView(context, url, title); the only difference
     * is the INTENT_TYPE_SDK_NORMAL tag.
     */
    public static void openNormalSdkKrWebView(Context context, String url, String title) {
        openNormalKrWebView(context, 0, 0, title, url, "", "INTENT_TYPE_SDK_NORMAL" ,(Throwable e) -> {
            Log.e("krsdk", "?? " + Log.getStackTraceString(e));
            return true;
        });
    }

    /**
     * A null context, or one with no Activity behind it, returns without calling errorHandler, so
     * the caller gets no signal in those cases.
     */
    public static void openNormalKrWebView(Context context, int headVisibility, int orientation, String pageTitle, String pageUrl, String otherParamsJson, String intentType, Function<Throwable, Boolean> errorHandler) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                // addParams runs inside the try, so a failure while reading the whitelist or
                // config values also reaches errorHandler. The login flag is read when the
                // callback runs, not when this method is called.
                WebViewInfo webViewInfo = new WebViewInfo(headVisibility, orientation, pageTitle, addParams(pageUrl), otherParamsJson, KrImp.getInstance().isLogined());
                intent.putExtra("INTENT_TYPE", intentType);
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                context.startActivity(intent);
            } catch (Throwable e) {
                errorHandler.apply(e);
            }
        });
    }

    /**
     * Same as the overload above, except that the caller supplies the login flag instead of it
     * being read from KrImp. Note that isLogin comes before intentType in the parameter list.
     */
    public static void openNormalKrWebView(Context context, int headVisibility, int orientation, String pageTitle, String pageUrl, String otherParamsJson,boolean isLogin,  String intentType, Function<Throwable, Boolean> errorHandler) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                WebViewInfo webViewInfo = new WebViewInfo(headVisibility, orientation, pageTitle, addParams(pageUrl),otherParamsJson,isLogin );
                intent.putExtra("INTENT_TYPE", intentType);
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                context.startActivity(intent);
            } catch (Throwable e) {
                errorHandler.apply(e);
            }
        });
    }

    /**
     * The URL is passed unchanged, with no addParams. Head visibility and orientation are fixed at
     * 0.
     */
    public static void openAgreementNormalKrWebView(Context context, String pageUrl, String pageTitle) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                WebViewInfo webViewInfo = new WebViewInfo(0, 0, pageTitle, pageUrl,"", KrImp.getInstance().isLogined());
                intent.putExtra("INTENT_TYPE","INTENT_TYPE_AGREEMENT");
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                context.startActivity(intent);
            } catch (Throwable e) {
            }
        });
    }

    // Appends SDK/user query parameters to URLs matching the web view whitelist
    private static String addParams(String url) {
        // A null or empty whitelist leaves the URL unchanged.
        List<String> whiteList = CommonManager.getInstance().getWebViewUrlWhiteList();
        UserInfo userInfo = CommonManager.getInstance().getUserInfo();
        if (whiteList!=null&&whiteList.size()>0){
            for (int i = 0; i < whiteList.size() ; i++) {
                // An empty URL never matches. Entries are tried in list order, and the first match
                // wins.
                if (!TextUtils.isEmpty(url) && matchesWhiteListEntry(url, whiteList.get(i))){
                    String sGameId = ConfigManager.GetInstance().getGameID();
                    String sChannelId = ConfigManager.GetInstance().getChannelID();
                    String sPkgId = ConfigManager.GetInstance().getPackageID();
                    String did = DeviceUtil.getDeviceID();
                    String version_name = CommonManager.getInstance().getVERSION_NAME();

                    String language = MultiLanguageUtil.getInstance().getLanguage();
                    HashMap<String, Object> params = new HashMap<>();
                    // token and uid are added only when CommonManager holds a user. The six SDK
                    // values below are added in every case.
                    if (userInfo!=null){
                        params.put("token", userInfo.getToken());
                        params.put("uid",userInfo.getUid()) ;
                    }

                    params.put("gameid", sGameId);
                    params.put("channelid", sChannelId);
                    params.put("pkgid", sPkgId);
                    params.put("did", did);
                    params.put("sdk_version", version_name);
                    params.put("language", language);

                    // params is a HashMap, so the order of the appended pairs is not fixed.
                    String paramsUrl = CommonUtils.paramsToUrl(params);

                    // A URL that already has a query string, such as one ending in "?a=1", gets
                    // "&" plus the params; one without a query gets "?" instead.
                    if (url.contains("?")){
                        url = url+"&"+paramsUrl;
                    }else {
                        url = url+"?"+paramsUrl;
                    }
                    // Stops after the first matching entry, so the params are appended only once
                    // even when several entries match.
                    break;
                }
            }
        }
        return url;
    }

    // A URL matches an entry when its host is the entry's host (or a subdomain of it) and it contains the entry
    private static boolean matchesWhiteListEntry(String url, String entry) {
        // Two checks must both pass: the entry's text must appear somewhere in the URL, and the
        // host test below must succeed.
        if (TextUtils.isEmpty(entry) || !url.contains(entry)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        String entryHost = Uri.parse(entry.contains("://") ? entry : "https://" + entry).getHost();
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(entryHost)) {
            return false;
        }
        // Lowercasing with Locale.ROOT makes the comparison case-insensitive and keeps it
        // independent of the device language.
        host = host.toLowerCase(Locale.ROOT);
        entryHost = entryHost.toLowerCase(Locale.ROOT);
        // Leading dots are stripped, so ".b.c" is treated as "b.c". An entry made only of dots
        // ends up empty and is rejected just below.
        while (entryHost.startsWith(".")) {
            entryHost = entryHost.substring(1);
        }
        if (entryHost.isEmpty()) {
            return false;
        }
        // With entry host "b.c", the hosts "b.c" and "x.b.c" match, but "ab.c" does not, because
        // it neither equals "b.c" nor ends with ".b.c".
        return host.equals(entryHost) || host.endsWith("." + entryHost);
    }



    /**
     * The URL is passed unchanged, and the intent is tagged INTENT_TYPE_ANNOUNCEMENT.
     */
    public static void openAnnouncementKrWebView(Context context, int headVisibility, int orientation, String pageTitle, String pageUrl, String otherParamsJson, Function<Throwable, Boolean> errorHandler) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                WebViewInfo webViewInfo = new WebViewInfo(headVisibility, orientation, pageTitle, pageUrl,otherParamsJson, KrImp.getInstance().isLogined());
                intent.putExtra("INTENT_TYPE","INTENT_TYPE_ANNOUNCEMENT");
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                context.startActivity(intent);
            } catch (Throwable e) {
                errorHandler.apply(e);
            }
        });
    }

    /**
     * The URL is passed unchanged. webPayParams is attached under INTENT_WEB_PAY as given, null
     * included.
     */
    public static void openPayKrWebView(Context context, int headVisibility, int orientation, String pageTitle, String pageUrl, String otherParamsJson , WebPayResult webPayParams, Function<Throwable, Boolean> errorHandler) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                WebViewInfo webViewInfo = new WebViewInfo(headVisibility, orientation, pageTitle, pageUrl,otherParamsJson,  KrImp.getInstance().isLogined());
                intent.putExtra("INTENT_TYPE","INTENT_TYPE_PAY");
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                intent.putExtra("INTENT_WEB_PAY",webPayParams);
                context.startActivity(intent);
            } catch (Throwable e) {
                errorHandler.apply(e);
            }
        });
    }

    /**
     * The URL is passed unchanged. config is attached under INTENT_WEB_CONFIG even when it is
     * null.
     */
    public static void openCustomerKrWebView(Context context, int headVisibility, int orientation, String pageTitle, String pageUrl, String otherParamsJson, CustomerServiceParams customerServiceParams, KRWebViewConfig config, Function<Throwable, Boolean> errorHandler) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                WebViewInfo webViewInfo = new WebViewInfo(headVisibility, orientation, pageTitle, pageUrl,otherParamsJson, KrImp.getInstance().isLogined());
                intent.putExtra("INTENT_TYPE","INTENT_TYPE_CUSTOM");
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                if (customerServiceParams!=null){
                    // The custom extra is built only when customerServiceParams is non-null.
                    // Missing role info becomes empty strings for both the role ID and the server
                    // ID.
                    intent.putExtra("INTENT_WEB_CUSTOM",new WebCustomerServiceParams(customerServiceParams.getIsLogin(),customerServiceParams.getFrom(),customerServiceParams.getRoleInfo()== null? "":customerServiceParams.getRoleInfo().getRoleId(),customerServiceParams.getRoleInfo()!=null? customerServiceParams.getRoleInfo().getServerId():""));
                }
                intent.putExtra("INTENT_WEB_CONFIG", config);
                context.startActivity(intent);
            } catch (Throwable e) {
                errorHandler.apply(e);
            }
        });
    }

    /**
     * The URL is passed unchanged. map and accessToken are attached under their own keys as given.
     */
    public static void openPersonalKrWebView(Context context, int headVisibility, int orientation, String pageTitle, String pageUrl, String otherParamsJson, HashMap<String, Object> map, String accessToken, Function<Throwable, Boolean> errorHandler) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                WebViewInfo webViewInfo = new WebViewInfo(headVisibility, orientation, pageTitle, pageUrl,otherParamsJson, KrImp.getInstance().isLogined());
                intent.putExtra("INTENT_TYPE","INTENT_TYPE_PERSONAL");
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                intent.putExtra("INTENT_HTTP_INFO",map);
                intent.putExtra("INTENT_ACCESS_TOKEN_INFO",accessToken);
                context.startActivity(intent);
            } catch (Throwable e) {
                errorHandler.apply(e);
            }
        });
    }

    public static void openRealNameKrWebView(Context context, int headVisibility, int orientation, String pageTitle, String pageUrl, String otherParamsJson, Function<Throwable, Boolean> errorHandler) {
        if (context == null) {
            return;
        }
        Activity activity = ContextUtil.getActivityFromContext(context);
        if (activity == null) {
            return;
        }
        HardwareAccHelper.pickActivity(activity, (intent) -> {
            try {
                // Besides the normal overloads, this is the only opener whose URL goes through
                // addParams.
                WebViewInfo webViewInfo = new WebViewInfo(headVisibility, orientation, pageTitle, addParams(pageUrl),otherParamsJson, KrImp.getInstance().isLogined());
                intent.putExtra("INTENT_TYPE","INTENT_TYPE_REAL_NAME");
                intent.putExtra("INTENT_WEB_INFO", webViewInfo);
                context.startActivity(intent);
            } catch (Throwable e) {
                errorHandler.apply(e);
            }
        });
    }
}
