/*
 * Drives Naver OAuth for both sign-in and account binding, using static state shared by every
 * method. initNaverLoginCallback must run before naverLogin so that the SDK has a callback.
 * setActivity must supply the activity first, because naverLogin and the callbacks use sActivity
 * rather than their argument. In the sign-in flow the callback calls onNaverAuthSuccess or
 * onNaverAuthFailed directly; otherwise it sends a package-limited broadcast that the receivers
 * registered in naverLogin route back to the same handlers. Success then calls the server login or
 * bind API, and failure shows a toast chosen by the error code.
 */
package com.kr.sdk.feature.naver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;

import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;
import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthErrorCode;
import com.navercorp.nid.oauth.OAuthLoginCallback;

/**
 * description: Naver登陆回调处理
 */
public class NaverLogin {

    private final static String TAG = "NaverLogin";

    /**
     * True while a sign-in (not bind) flow is running. It chooses direct handling or a broadcast
     * in the callback, and the login or bind API on success. It is reset to false after each
     * handled success or failure.
     */
    private static boolean mIsNaverLogin = false;

    private static OAuthLoginCallback mNaverOauthLoginCallback;

    /**
     * The activity used for the loading dialog, receiver registration, broadcasts and toasts; it
     * is set only through setActivity.
     */
    private static Activity sActivity;

    private static NaverAuthSuccessReceiver sNaverAuthSuccessReceiver;

    private static NaverAuthFailedReceiver sNaverAuthFailedReceiver;

    /**
     * Delay passed to ThreadManager.runOnUiThread before the cancel or failure toast appears.
     */
    private static final long DELAY_NAVER_TOAST = 1000;

    public static void naverLogin(Activity activity, boolean isNaverLogin) {
        // Uses sActivity, so setActivity must already have stored a live activity.
        KuroLoginManger.showLoading(sActivity);
        mIsNaverLogin = isNaverLogin;
        // Receivers are registered only for the bind flow, and only once: the null checks stop
        // repeated calls from registering duplicates, and setActivity(null) unregisters them.
        if (!mIsNaverLogin) {
            if (sNaverAuthSuccessReceiver == null) {
                sNaverAuthSuccessReceiver = new NaverAuthSuccessReceiver(true);
                // From Android 13 (API 33), the not-exported flag lets only broadcasts from this
                // app reach the receiver.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    sActivity.registerReceiver(sNaverAuthSuccessReceiver,
                            new IntentFilter(NaverAuthSuccessReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    sActivity.registerReceiver(sNaverAuthSuccessReceiver,
                            new IntentFilter(NaverAuthSuccessReceiver.ACTION));
                }
            }
            if (sNaverAuthFailedReceiver == null) {
                sNaverAuthFailedReceiver = new NaverAuthFailedReceiver(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    sActivity.registerReceiver(sNaverAuthFailedReceiver,
                            new IntentFilter(NaverAuthFailedReceiver.ACTION), Context.RECEIVER_NOT_EXPORTED);
                } else {
                    sActivity.registerReceiver(sNaverAuthFailedReceiver,
                            new IntentFilter(NaverAuthFailedReceiver.ACTION));
                }
            }
        }
        // Authentication runs on the UI thread. A throwable there clears the sign-in flag and
        // closes the loading dialog, so the dialog opened above does not stay up.
        ThreadManager.runOnUiThread(() -> {
            try {
                LogUtil.d(TAG, "Naver authenticate");
                NaverIdLoginSDK.INSTANCE.authenticate(sActivity, mNaverOauthLoginCallback);
            } catch (Throwable tr) {
                mIsNaverLogin = false;
                KuroLoginManger.closeLoading();
                CpLogger.e(TAG, tr.getMessage());
            }
        });
    }

    public static void initNaverLoginCallback() {
        // The SDK keeps this callback, and naverLogin passes the same object to authenticate
        // again.
        mNaverOauthLoginCallback = new OAuthLoginCallback() {
            @Override
            public void onSuccess() {
                LogUtil.d(TAG, "Naver auth success");
                String accessToken = NaverIdLoginSDK.INSTANCE.getAccessToken();
                // The flag picks the route. Sign-in handles the token here; binding broadcasts it
                // to NaverAuthSuccessReceiver, which calls onNaverAuthSuccess.
                if (mIsNaverLogin) {
                    onNaverAuthSuccess(accessToken);
                } else {
                    // 非登录流程，将授权成功的结果通过广播发送
                    Intent intent = new Intent(NaverAuthSuccessReceiver.ACTION);
                    intent.setPackage(sActivity.getPackageName());
                    intent.putExtra(NaverAuthSuccessReceiver.EXT_NAVER_TOKEN, accessToken);
                    sActivity.sendBroadcast(intent);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "Naver auth onFailure");
                // The code and description come from the SDK's last-error state, not from the
                // callback arguments.
                String code = NaverIdLoginSDK.INSTANCE.getLastErrorCode().getCode();
                String description = NaverIdLoginSDK.INSTANCE.getLastErrorDescription();
                if (mIsNaverLogin) {
                    onNaverAuthFailed(code, description);
                } else {
                    // 非登录流程，将授权失败的结果通过广播发送
                    Intent intent = new Intent(NaverAuthFailedReceiver.ACTION);
                    intent.setPackage(sActivity.getPackageName());
                    intent.putExtra(NaverAuthFailedReceiver.EXT_ERROR_CODE, code);
                    intent.putExtra(NaverAuthFailedReceiver.EXT_ERROR_DESC, description);
                    sActivity.sendBroadcast(intent);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                LogUtil.d(TAG, "Naver auth onError");
                // Errors take the same path as failures, including the broadcast in the bind flow.
                onFailure(errorCode, errorMessage);
            }
        };

        NaverIdLoginSDK.INSTANCE.setOauthLoginCallback(mNaverOauthLoginCallback);
    }

    /**
     * 处理Naver登陆成功后的逻辑
     * @param naverToken Naver用户授权令牌
     */
    public static void onNaverAuthSuccess(String naverToken) {
        // Returns early when sActivity is dead, leaving mIsNaverLogin as it was.
        if (ContextUtil.checkActivityDead(sActivity)) {
            return;
        }
        LogUtil.d(TAG, "Naver OauthLoginCallback onSuccess");
        // This is read before the reset below. In the bind flow naverLogin already set it to
        // false, so a broadcast token goes to naverBindApi.
        if (mIsNaverLogin) {
            // 登录流程，调用naver登陆接口
            naverLoginApi(naverToken);
        } else {
            // 绑定流程，调用naver绑定接口
            naverBindApi(naverToken);
        }
        // 设为默认值
        mIsNaverLogin = false;
    }

    /**
     * 处理Naver登陆授权失败后的逻辑
     * @param code 错误码
     * @param description 错误描述
     */
    public static void onNaverAuthFailed(String code, String description) {
        if (ContextUtil.checkActivityDead(sActivity)) {
            return;
        }
        // 登陆失败
        KuroLoginManger.closeLoading();
        // code must be non-null here. A missing app shows a formatted not-installed toast at once.
        // A user cancel shows the cancel toast after DELAY_NAVER_TOAST, and any other code shows
        // the generic failure toast after the same delay.
        if (code.equals(NidOAuthErrorCode.NO_APP_FOR_AUTHENTICATION.getCode())) {
            String notInstall = ResourcesUtil.getString(sActivity, "kr_not_install_application");
            // The resource text is used as a format string with "Naver" as its only argument.
            String showToast = String.format(notInstall, "Naver");
            ToastUitl.showShort(showToast);
        } else {
            if (TextUtils.equals(code, NidOAuthErrorCode.CLIENT_USER_CANCEL.getCode())) {
                ThreadManager.runOnUiThread(() -> {
                    ToastUitl.showShortByRes(sActivity, "kr_login_cancel");
                }, DELAY_NAVER_TOAST);
            } else {
                ThreadManager.runOnUiThread(() -> {
                    ToastUitl.showShortByRes(sActivity, "kr_binding_login_failed");
                }, DELAY_NAVER_TOAST);
            }
        }
        CpLogger.e(TAG, "Naver OauthLoginCallback onFailure errorCode: " + code
                + " , errorDescription: " + description);
        // 设为默认值
        mIsNaverLogin = false;
    }

    /**
     * 将naverToken 传递到服务器进行登录
     * @param naverToken Naver用户授权令牌
     */
    public static void naverLoginApi(String naverToken) {
        // On success only the loading dialog is closed here. On error the login listener is told
        // of the failure and a failure toast is shown. Both return early if sActivity is dead.
        SDKHttpApi.naverLogin(new SDKHttpApi.CallBack() {
            @Override
            public void onSuccess(Object o) {
                if (ContextUtil.checkActivityDead(sActivity)) {
                    return;
                }
                KuroLoginManger.closeLoading();
            }

            @Override
            public void onError(String msg) {
                if (ContextUtil.checkActivityDead(sActivity)) {
                    return;
                }
                KuroLoginManger.closeLoading();
                KuroLoginManger.ILoginListenerOnFail(msg);
                ToastUitl.showShort(
                        ResourcesUtil.getString(sActivity, "kr_binding_login_failed"));

            }
        }, naverToken);
    }


    /**
     * 将naverToken 传递到服务器进行绑定
     * @param naverToken Naver用户授权令牌
     */
    public static void naverBindApi(String naverToken) {
        // Both outcomes reach KrJavascriptInterface.handleBind. An error is wrapped as a
        // BaseResult with code -1 and the message, so the bind caller gets a result either way.
        SDKHttpApi.naverBind(new SDKHttpApi.CallBack<BaseResult>() {
                                 @Override
                                 public void onSuccess(BaseResult baseResult) {
                                     KrJavascriptInterface.handleBind(baseResult);
                                     KuroLoginManger.closeLoading();
                                 }

                                 @Override
                                 public void onError(String msg) {
                                     KuroLoginManger.closeLoading();
                                     BaseResult baseResult = new BaseResult();
                                     baseResult.code = -1;
                                     baseResult.msg = msg;
                                     KrJavascriptInterface.handleBind(baseResult);
                                 }

                             }
                , naverToken, null);
    }

    /**
     * Passing null unregisters both receivers from the stored activity before it is replaced.
     * Receivers must be unregistered from the same context that registered them, which is why this
     * comes first. An exception is logged, and the new activity is still stored.
     */
    public static void setActivity(Activity activity) {
        try {
            if (activity == null) {
                if (sNaverAuthSuccessReceiver != null && sActivity != null) {
                    sActivity.unregisterReceiver(sNaverAuthSuccessReceiver);
                    sNaverAuthSuccessReceiver = null;
                }
                if (sNaverAuthFailedReceiver != null && sActivity != null) {
                    sActivity.unregisterReceiver(sNaverAuthFailedReceiver);
                    sNaverAuthFailedReceiver = null;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

        sActivity = activity;
    }
}
