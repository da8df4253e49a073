/*
 * Sends the SDK's account, login, binding, payment-check, role and configuration requests to the
 * backend and turns each reply into a call on a CallBack or JsonCallback. Most requests build a
 * HashMap, run it through HttpsParam.packHttpParams, and add a fixed version header and the
 * current language header before executing. Every successful login path ends in loadTokenData,
 * which trades the login code for an access token and then, on the UI thread, runs
 * excLoginSuccessFlow to store the user, record analytics, save the account and show the success
 * tip. Shared state lives mostly in KRSDKManager: the Kr token, the last LoginAccountResult, the
 * stored captcha result and the game activity. The singleton itself holds only the last
 * InitResult.
 */
package com.kr.sdk.newwork;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.independentprocess.IndependentProcessActivity;
import com.kr.libcommon.manager.GameFocusManager;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.model.GeeDidResult;
import com.kr.libcommon.model.RoleInfo;
import com.kr.libcommon.model.TokenCheckResult;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;
import com.kr.libcommon.tools.Base64Encrypt2;
import com.kr.libcommon.tools.CodeUtils;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.DeviceUtil;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.ApiService;
import com.kr.libnetwork.HeaderHolder;
import com.kr.libnetwork.JsonCallback;
import com.kr.libnetwork.PostJsonRequest;
import com.kr.libnetwork.PostRequest;
import com.kr.libnetwork.Request;
import com.kr.sdk.constans.ApiUrl;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.entity.BindStatusResult;
import com.kr.sdk.entity.CheckBindStatusResult;
import com.kr.sdk.entity.CustomerServiceRedDotRes;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.entity.IsEuropeUserResult;
import com.kr.sdk.entity.KRProtocolResult;
import com.kr.sdk.entity.LoginAccountResult;
import com.kr.sdk.entity.PayCheckResult;
import com.kr.sdk.entity.ProductListResult;
import com.kr.sdk.entity.SdkUser;
import com.kr.sdk.entity.TokenInfo;
import com.kr.sdk.feature.independentprocess.data.GeeTestParams;
import com.kr.sdk.feature.marketing.MarketingReporter;
import com.kr.sdk.overseaslibrary.SDKLogin;
import com.kr.sdk.overseaslibrary.dialog.BindDevDialog;
import com.kr.sdk.overseaslibrary.dialog.ProtocolAgeConfirmDialog;
import com.kr.sdk.overseaslibrary.persistence.SdkUserTable;
import com.kr.sdk.overseaslibrary.popwindow.LoginSucceedTip;
import com.kr.sdk.tools.GeeGuardReport;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mixes static request methods with instance methods reached through getInstance(); only init,
 * getInitResult, the device-binding, GeeGuard, token-check, red-dot and role methods need the
 * singleton.
 */
public class SDKHttpApi {

    private static final String TAG = "SDKHttpApi";
    /**
     * Login-way label used in both the success and failure events of preambleCodeLogin, always
     * paired with the login type string "21".
     */
    private static final String EVENT_LOGIN_WAY_PREAMBLE_CODE = "引继码";
    /**
     * Header name for the version header; almost every request pairs it with the fixed value
     * "1.8.0", while getToken.lg, the receipt check, the product list and fetchProtocols go out
     * without it.
     */
    private static String requestHead = "Kr-Ver";
    /**
     * Header name whose value comes from MultiLanguageUtil; fetchProtocols also sends the same
     * name and value as a query parameter.
     */
    private static String language = "Accept-Language";
    /**
     * Set only by init's success callback, so it stays null until the first successful init and
     * keeps its old value when a later init fails.
     */
    private InitResult initResult;

    /**
     * Private so that the single instance from InstanceHolder is the only one.
     */
    private SDKHttpApi() {
    }

    public static SDKHttpApi getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization guarantees that exactly one is built even under concurrent first calls.
     */
    private static final class InstanceHolder {
        private static final SDKHttpApi instance = new SDKHttpApi();
    }

    /**
     * Returns null before init has succeeded, and also after a success whose parsed body was null,
     * because init stores the body without checking it.
     */
    public InitResult
    getInitResult() {
        return initResult;
    }

    public void init(SDKHttpApi.CallBack<InitResult> callBack) {
        // Changes the timeout through a static ApiService setter before this request is built, so
        // the value is not tied to this one call.
        ApiService.setTimeout(10);
        HashMap<String, Object> params = new HashMap<>();
        // The packed map replaces the empty one, so the init request carries only what
        // packHttpParams returns.
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.INIT).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<InitResult>() {
                    @Override
                    public void onSuccess(ApiResponse<InitResult> response) {
                        super.onSuccess(response);
                        // Stored before the caller is told, so getInitResult already returns this
                        // body inside the caller's onSuccess.
                        initResult  = response.body;
                        if (callBack != null) {
                            callBack.onSuccess(initResult);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<InitResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            // Passes the raw transport message on; the login methods substitute
                            // the generic network-failure tip instead.
                            callBack.onError(response.message);
                        }
                    }
                });
    }

    /**
     * Second step shared by every login: takes the authorization code from a successful login
     * reply, exchanges it at getToken.lg for a TokenInfo, and on codes == 0 finishes the login
     * through excLoginSuccessFlow. Callers must pass a result whose getData() is non-null, because
     * code, username and cuid are read before any request. Manual logins (isAutoLogin false) show
     * the protocol and age dialog first, while auto and auto-guest logins finish at once. The
     * caller's onSuccess gets the TokenInfo, not the login result.
     */
    public static void loadTokenData(final CallBack callBackInfo, final LoginAccountResult loginAccountResult,
                                     String loginType, boolean isAutoLogin) {
        // getData() is dereferenced here without a check; every caller tests getData() != null
        // before calling.
        String code = loginAccountResult.getData().getCode();
        final String userName = loginAccountResult.getData().getUsername();
        final String uid = loginAccountResult.getData().getCuid();
        //获取到了玩家的code，可以拿此去获取token
        HashMap<String, Object> params = new HashMap<>();
        params.put("client_id", ConfigManager.GetInstance().getProductKey());
        // Fixed redirect value, the same one guestLogin sends.
        params.put("redirect_uri", "1");
        params.put("client_secret", ConfigManager.GetInstance().getAppSecretKey());
        params.put("code", code);
        params.put("grant_type", "authorization_code");
        // Packing runs after all fields are put, whereas requestCheckToken, setRoleInfo and
        // sdkRealName add their fields after packing.
        params = HttpsParam.packHttpParams(params);
        // Sent with only the language header; the version header is not added to the token
        // exchange.
        ApiService.post("/sdkcom/v2/auth/getToken.lg").addParam(params)
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<TokenInfo>() {
                    @Override
                    public void onSuccess(final ApiResponse<TokenInfo> response) {
                        super.onSuccess(response);
                        // Moved to the UI thread because the dialog, toasts and the success tip
                        // built in excLoginSuccessFlow create views.
                        ThreadManager.runOnUiThread(() -> {
                            //获取到玩家的的token和resfreshToken
                            if (response.body != null && response.body.getCodes() == 0
                                    && loginAccountResult.getData() != null) {
                                // Manual logins pass false, so the login is completed only when
                                // the user accepts the dialog; autoLogin passes true and
                                // guestLogin passes its own flag.
                                if (!isAutoLogin) {
                                    ProtocolAgeConfirmDialog
                                            .showProtocolAgeConfirmDialog(KRSDKManager
                                                    .getInstance().getGameActivity())
                                            .setAgreeListener(() -> {
                                                excLoginSuccessFlow(response.body.getAccess_token(), userName, uid,
                                                        loginType, loginAccountResult);
                                                ToastUitl.showShort(ResourcesUtil.getString(
                                                        KRSDKManager.getInstance().getGameActivity(), "kr_sign_in_complete"));
                                            });
                                } else {
                                    excLoginSuccessFlow(response.body.getAccess_token(), userName, uid,
                                                        loginType, loginAccountResult);
                                    ToastUitl.showShort(ResourcesUtil.getString(
                                            KRSDKManager.getInstance().getGameActivity(), "kr_sign_in_complete"));
                                }
                                // Runs right after the branch above, not after the dialog is
                                // accepted, so for manual logins the caller hears success before
                                // the user is stored or the Kr token is set.
                                if (callBackInfo != null) {
                                    callBackInfo.onSuccess(response.body);
                                }
                            } else {
                                // Starts from the generic network tip and switches to the server's
                                // error_description only when the body has a non-empty one.
                                String errorMessage = CommonUtils.getNetworkConnectionFailureTips();
                                if (response.body != null
                                        && !TextUtils.isEmpty(response.body.getError_description())) {
                                    errorMessage = response.body.getError_description();
                                }
                                if (callBackInfo != null) {
                                    callBackInfo.onError(errorMessage);
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(ApiResponse<TokenInfo> response) {
                        super.onError(response);
                        // The main handler is used because the toast must be shown on the UI
                        // thread.
                        CommonManager.getInstance().getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (callBackInfo != null) {
                                    callBackInfo.onError(CommonUtils.getNetworkConnectionFailureTips());
                                }
                                ToastUitl.showShort(CommonUtils.getNetworkConnectionFailureTips());
                            }
                        });
                    }
                });
    }

    /**
     * Finishes a login once a token exists, in a fixed order: store UserInfo, run onLoginSuccess
     * (ids, analytics, DB save), set the Kr token, build the success tip, fill an SdkUser, clear
     * the view stack, show the tip and lock focus. The game's login listener is told of success
     * only when the tip is closed through onFinish; the switch-account path logs out instead and
     * never reports this login as successful.
     */
    private static void excLoginSuccessFlow(String token, String userName, String uid,
                                            String loginType, LoginAccountResult loginAccountResult) {
        //保存UserInfo
        UserInfo userInfo = new UserInfo();
        userInfo.setUserName(userName);
        userInfo.setUid(uid);
        userInfo.setToken(token);
        userInfo.setLoginType(loginType);
        // firstLgn equal to 1 marks a first login; onLoginSuccess uses the same test to choose a
        // registration report over a login report.
        userInfo.setFirstLogin(loginAccountResult.getData().firstLgn == 1);
        KuroLoginManger.setUserInfo(userInfo);
        onLoginSuccess(loginAccountResult);
        KRSDKManager.getInstance().setKrToken(token);

        LoginSucceedTip loginSucceedTip = new LoginSucceedTip(KRSDKManager.getInstance().getGameActivity());
        // The tip has two exits, switch account and close, and both undo the focus lock applied
        // after show().
        loginSucceedTip.setPopOnCall(new LoginSucceedTip.PopOnCall() {
            @Override
            public void onClick(View v) {
                //点击切换账号
                GameFocusManager.releaseFocus();
                GameFocusManager.notify(true);
                // Clears all SDK views before logging out, so the login UI that login(activity)
                // opens does not stack on the old tip.
                ViewStack.removeAll();

                // Logs out and reopens login only when the game activity is still available; with
                // no activity the user is simply logged out.
                KuroLoginManger.logout();
                Activity activity = KRSDKManager.getInstance().getGameActivity();
                if (activity != null) {
                    SDKLogin.getInstance().login(activity);
                }
            }

            @Override
            public void onFinish() {
                //点击叉号关闭对话框
                GameFocusManager.releaseFocus();
                GameFocusManager.notify(true);

                // The game's login success listener fires here, so a game that waits for it gets
                // nothing until the tip is closed.
                KuroLoginManger.ILoginListenerOnSuccess();
                // The login reply names the age check this account still needs ("SDK", "bizsiren" or none)
                KuroLoginManger.doRealName(loginAccountResult.getData().getRealNameWay());
                Activity activity = KRSDKManager.getInstance().getGameActivity();
                if (activity != null) {
                    // After the real-name step starts, the device-binding prompt is shown,
                    // provided the game activity is still available.
                    new BindDevDialog(activity).showBind();
                }
            }
        });
        // Same DataDTO as getData() above; the final local only shortens the field reads below.
        final LoginAccountResult.DataDTO data = loginAccountResult.getData();
        //填充用户信息
        SdkUser user = new SdkUser();
        user.id = data.getId();
        // idStr is the decimal form of the numeric id, e.g. id 123456 gives "123456"; it is what
        // setLastLoginPUid records, and it matches the puid string onLoginSuccess sends to
        // ThinkingData.
        user.idStr = String.valueOf(user.id);
        user.loginType = data.getLoginType();
        user.loginName = data.getUsername();
        user.cuid = data.getCuid();
        String thirdNickName = data.getThirdNickName();
        // Optional fields are copied only when non-empty, so an empty third-party nickname or
        // email leaves the SdkUser default in place.
        if (!TextUtils.isEmpty(thirdNickName)) {
            user.thirdNickName = thirdNickName;
        }
        String email = data.getEmail();
        if (!TextUtils.isEmpty(email)) {
            user.email = email;
        }
        // Clears every SDK view so the success tip is the only one on screen.
        ViewStack.removeAll();
        loginSucceedTip.show(user);
        // Focus is handed to the tip while it is visible; both tip handlers call releaseFocus and
        // notify(true) to give it back.
        GameFocusManager.notify(false);
        GameFocusManager.lockFocus();
        SDKLogin.getInstance().setLastLoginPUid(user.idStr);
    }

    /**
     * Third-party login template shared by the Line, Twitter, Facebook, Google and Naver methods:
     * post the provider credential to its endpoint; on code 0 with data, start loadTokenData under
     * the platform name, store the login result on KRSDKManager and send a success event with the
     * provider's type code ("14" here, matching getLoginPlatform). On a server-side failure the
     * game's fail listener is told and the caller still gets onSuccess with the failed result, so
     * callers must check getCode themselves.
     */
    public static void lineLogin(final CallBack callBack, String accessToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", accessToken);
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_LINE).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        LoginAccountResult loginAccountResult = response.body;
                        //成功
                        if (response.body != null && response.body.getCode() != null
                                && response.body.getCode() == 0
                                && response.body.getData() != null) {
                            loadTokenData(callBack, response.body, "Line", false);
                            // Stored on KRSDKManager while the token exchange is still running;
                            // later readers such as reportGeeGuardIdWhenLogin take the account
                            // data from there.
                            KRSDKManager.getInstance().setLoginAccountResult(response.body);
                            EventsReportedUtil.getInstance().login_succ("14", "Line登录",
                                    "" + response.body.getData().getId(),
                                    loginAccountResult.getData().firstLgn);
                        } else {
                            // Server-side refusal: the game's login listener gets the server
                            // message directly, separate from the caller's callback.
                            KuroLoginManger.ILoginListenerOnFail(response.body.getMsg());
                            // A null code is reported as "-1", so the event never carries the text
                            // "null" from this branch.
                            EventsReportedUtil.getInstance().login_fail(response.body.getCode() == null ?
                                    "-1" : "" + response.body.getCode(), "" + response.body.getMsg(), "14", "Line登录");
                            if (callBack != null) {
                                callBack.onSuccess(loginAccountResult);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                        // Transport failures carry no server code, so the event uses "-1" and an
                        // empty message.
                        EventsReportedUtil.getInstance().login_fail("-1", "", "14", "Line登录");
                    }
                });
    }

    /**
     * Same template as lineLogin with type code "17"; the provider's user id and user name are
     * sent along with the OAuth token and its secret.
     */
    public static void twitterLogin(final CallBack callBack, String oauthToken, String oauthTokenSecret, long userId, String userName) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("oauthToken", oauthToken);
        params.put("oauthTokenSecret", oauthTokenSecret);
        params.put("userId", userId);
        params.put("userName", userName);

        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_TWITTER).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        LoginAccountResult loginAccountResult = response.body;
                        //成功
                        if (response.body.getCode() != null
                                && response.body.getCode() == 0
                                && response.body.getData() != null) {
                            loadTokenData(callBack, response.body, "Twitter", false);
                            KRSDKManager.getInstance().setLoginAccountResult(response.body);
                            EventsReportedUtil.getInstance().login_succ("17", "Twitter登录",
                                    "" + response.body.getData().getId(),
                                    loginAccountResult.getData().firstLgn);
                        } else {
                            KuroLoginManger.ILoginListenerOnFail(response.body.getMsg());
                            EventsReportedUtil.getInstance().login_fail(response.body.getCode() == null ?
                                    "-1" : "" + response.body.getCode(), "" + response.body.getMsg(), "17", "Twitter登录");
                            if (callBack != null) {
                                callBack.onSuccess(loginAccountResult);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                        EventsReportedUtil.getInstance().login_fail("-1", "", "17", "Twitter登录");
                    }
                });
    }

    /**
     * Same template as lineLogin with type code "16", sending the provider token and uid.
     */
    public static void faceboolLogin(final CallBack callBack, String token, String uid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);
        params.put("uid", uid);

        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_FACEBOOK).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        LoginAccountResult loginAccountResult = response.body;
                        //成功
                        if (response.body.getCode() != null
                                && response.body.getCode() == 0
                                && response.body.getData() != null) {
                            loadTokenData(callBack, response.body, "Facebook", false);
                            KRSDKManager.getInstance().setLoginAccountResult(response.body);
                            EventsReportedUtil.getInstance().login_succ("16", "Facebook登录",
                                    "" + response.body.getData().getId(),
                                    loginAccountResult.getData().firstLgn);
                        } else {
                            KuroLoginManger.ILoginListenerOnFail(response.body.getMsg());
                            EventsReportedUtil.getInstance().login_fail(response.body.getCode() == null ?
                                    "-1" : "" + response.body.getCode(), "" + response.body.getMsg(), "16", "Facebook登录");
                            if (callBack != null) {
                                callBack.onSuccess(loginAccountResult);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                        EventsReportedUtil.getInstance().login_fail("-1", "", "16", "Facebook登录");
                    }
                });
    }

    /**
     * Same template as lineLogin with type code "18", sending the Google ID token. Unlike the
     * other providers, both failure paths also call KuroLoginManger.googleLogout, and the
     * transport-error path also toasts the raw response message.
     */
    public static void GoogleLogin(final CallBack callBack, String idToken) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("idToken", idToken);

        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_GOOGLE).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        LoginAccountResult loginAccountResult = response.body;
                        //成功
                        if (response.body.getCode() != null
                                && response.body.getCode() == 0
                                && response.body.getData() != null) {
                            loadTokenData(callBack, response.body, "Google", false);
                            KRSDKManager.getInstance().setLoginAccountResult(response.body);
                            EventsReportedUtil.getInstance().login_succ("18", "Google登录",
                                    "" + response.body.getData().getId(),
                                    loginAccountResult.getData().firstLgn);
                        } else {
                            KuroLoginManger.ILoginListenerOnFail(loginAccountResult.getMsg());
                            EventsReportedUtil.getInstance().login_fail(response.body.getCode() == null ?
                                    "-1" : "" + response.body.getCode(), "" + response.body.getMsg(), "18", "Google登录");
                            KuroLoginManger.googleLogout();
                            if (callBack != null) {
                                callBack.onSuccess(loginAccountResult);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                        if (response != null && response.message != null) {
                            ToastUitl.showShort(response.message);
                        }
                        EventsReportedUtil.getInstance().login_fail("-1", "", "18", "Google登录");
                        KuroLoginManger.googleLogout();
                    }
                });
    }

    /**
     * Same template as lineLogin with type code "20", sending the Naver token.
     */
    public static void naverLogin(final CallBack callBack, String token) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", token);

        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_NAVER).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        LoginAccountResult loginAccountResult = response.body;
                        //成功
                        if (response.body != null
                                && response.body.getCode() != null
                                && response.body.getCode() == 0
                                && response.body.getData() != null) {
                            loadTokenData(callBack, response.body, "Naver", false);
                            KRSDKManager.getInstance().setLoginAccountResult(response.body);
                            EventsReportedUtil.getInstance().login_succ("20", "Naver登录"
                                    , "" + response.body.getData().getId(),
                                    loginAccountResult.getData().firstLgn);
                        } else {
                            KuroLoginManger.ILoginListenerOnFail(response.body.getMsg());
                            EventsReportedUtil.getInstance().login_fail(response.body.getCode() == null ?
                                    "-1" : "" + response.body.getCode(), "" + response.body.getMsg(), "20", "Naver登录");
                            if (callBack != null) {
                                callBack.onSuccess(loginAccountResult);
                            }
                        }
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                        EventsReportedUtil.getInstance().login_fail("-1", "", "20", "Naver登录");
                    }
                });
    }

    /**
     * Email and password login, with optional captcha fields copied from geeTestResult. Code 0
     * with data hands off to loadTokenData as "Email" and then calls
     * GeeGuardReport.reportWhenLogin. Code 41000 opens the captcha (scene 7) and gives the caller
     * neither onSuccess nor onError, since the flow continues in the captcha activity. Both 41000
     * and other codes still log a login failure event.
     */
    public static void emailLogin(final CallBack callBack, final String email, final String password,
                                  String geeTestResult) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", email);
        params.put("password", password);
        putGeeTestParams(geeTestResult, params);
        // The email is saved under the key "eamil_name", spelled as it stands, so any reader must
        // use the same key.
        SpUtils.putValue("eamil_name", email);
        // The password is not kept; this clears one that an earlier version stored.
        SpUtils.putValue("emailPsd", "");
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_EMAIL).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        Integer code = response.body.getCode();
                        //成功
                        if (code != null && code == 0 && response.body.getData() != null) {
                            loadTokenData(callBack, response.body, "Email", false);
                            KRSDKManager.getInstance().setLoginAccountResult(response.body);
                            EventsReportedUtil.getInstance().login_succ("3",
                                    "邮箱登录", "" + response.body.getData().getId(),
                                    response.body.getData().firstLgn);
                            // Called only after setLoginAccountResult, so the account data is
                            // already on KRSDKManager when the GeeGuard report starts.
                            GeeGuardReport.reportWhenLogin();
                            // Returns so the failure event below is sent only for codes other than
                            // 0 or for a missing data block.
                            return;
                        } else if (code != null && code == 41000) {
                            showGeeTestCapture(7);
                        } else {
                            if (callBack != null) {
                                String errorMessage = response.body.getMsg();
                                if (TextUtils.isEmpty(errorMessage)) {
                                    errorMessage = CommonUtils.getNetworkConnectionFailureTips();
                                }
                                callBack.onError(errorMessage);
                            }
                        }
                        // A null code goes through String.valueOf(Object) and is reported as the
                        // text "null", not "-1" as in the other logins.
                        EventsReportedUtil.getInstance().login_fail(String.valueOf(code),
                                response.body.getMsg(), "3", "邮箱登录");
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        // Skips super.onError, unlike most transport-error handlers in this class,
                        // and reports the failure before telling the caller.
                        EventsReportedUtil.getInstance().login_fail("-1", "", "3", "邮箱登录");
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                    }
                });
    }

    /**
     * Opens the captcha in IndependentProcessActivity: the scene number (7 from emailLogin, 8 from
     * preambleCodeLogin) is wrapped in GeeTestParams and sent as a fastjson string with task name
     * "TASK_SHOW_GEE_TEST". It does nothing when the game activity is dead, and the caller is
     * never told.
     */
    private static void showGeeTestCapture(int scene) {
        Activity activity = KRSDKManager.getInstance().getGameActivity();
        if (ContextUtil.checkActivityDead(activity)) {
            return;
        }
        GeeTestParams geeTestParams = new GeeTestParams();
        geeTestParams.setScene(scene);
        IndependentProcessActivity.start(activity, "TASK_SHOW_GEE_TEST",
                JSON.toJSONString(geeTestParams));
    }

    /**
     * Guest login that asks the server for an authorization code with autoReg "0" and
     * response_type "code", then continues through loadTokenData as "Guest". isAutoLogin is passed
     * on unchanged, so an automatic guest login skips the protocol dialog. Success is reported
     * with type "3", the code getLoginPlatform maps to Guest.
     */
    public static void guestLogin(final CallBack callBack, boolean isAutoLogin) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("client_id", ConfigManager.GetInstance().getProductKey());
        params.put("redirect_uri", "1");
        params.put("autoReg", "0");
        params.put("response_type", "code");
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_TOURIST).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        if (response.body.getCode() != null && response.body.getCode() == 0 && response.body.getData() != null) {
                            loadTokenData(callBack, response.body, "Guest", isAutoLogin);
                            KRSDKManager.getInstance().setLoginAccountResult(response.body);
                            EventsReportedUtil.getInstance().login_succ("3", "游客登录",
                                    "" + response.body.getData().getId(),
                                    response.body.getData().firstLgn);
                        } else {
                            if (response.body.getCode() == null) {
                                // Writes -1 into the response body itself, so the failure event
                                // shows "-1" rather than "null".
                                response.body.setCode(-1);
                            }
                            EventsReportedUtil.getInstance().login_fail("" + response.body.getCode(),
                                    response.body.getMsg(), "3", "游客登录");
                            //登录失败
                            String errorMsg = response.body.getMsg();
                            if (callBack != null) {
                                callBack.onError(errorMsg);
                            }
                            // The server message is both passed to the caller and logged through
                            // CpLogger; on transport errors only the logged text is the raw
                            // response message.
                            CpLogger.e(TAG, errorMsg);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        //登录失败
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                        EventsReportedUtil.getInstance().login_fail("-1", "", "3", "游客登录");
                        CpLogger.e(TAG, response.message);
                    }
                });
    }

    /**
     * 校验google交易数据的合法性
     *
     * @param purchaseToken
     * @param productId
     * @param currentDistrict
     * @param currentCurrence
     * @param currentPrice
     */
    public static void checkPayInfo(final String purchaseToken,
                                    final String productId, final String currentDistrict, final String currentCurrence,
                                    final String currentPrice, final SDKHttpApi.CallBack callBack) {

        //获取token
        String krToken = KRSDKManager.getInstance().getKrToken();
        // The purchase token, product id and Kr token are required; if any is null or empty the
        // caller gets "null of params" and no request is sent. District, currency and price are
        // optional and are left out of the map when null or empty.
        if (purchaseToken == null || purchaseToken.isEmpty() ||
                productId == null || productId.isEmpty() ||
                krToken == null || krToken.isEmpty()) {
            if (callBack != null) {
                callBack.onError("null of params");
            }
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        //构建请求参数
        try {
            // Everything is inside a try so that any exception while reading the game id reaches
            // the caller as onError with the exception message instead of being thrown.
            params.put("purchaseToken", purchaseToken);
            params.put("gameId", ConfigManager.GetInstance().getGameID());
            params.put("googleProductId", productId);
            if (currentDistrict != null && !currentDistrict.isEmpty()) {
                params.put("currentDistrict", currentDistrict);
            }
            if (currentCurrence != null && !currentCurrence.isEmpty()) {
                params.put("currentCurrence", currentCurrence);
            }
            if (currentPrice != null && !currentPrice.isEmpty()) {
                params.put("currentPrice", currentPrice);
            }
        } catch (Exception ex) {
            if (callBack != null) {
                callBack.onError(ex.getMessage());
            }
            return;
        }

        // The Kr token goes in an accessToken header instead of the body, and the map is sent
        // without packHttpParams and without the version header.
        Request request = ((PostRequest) ApiService.post("/sdk/trade/v1/receipt/google/receive").addHeader("accessToken", krToken))
                .addParam(params)
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage());

        if (request == null) {
            if (callBack != null) {
                callBack.onError("error of request");
            }
            return;
        }
        request.execute(new JsonCallback<PayCheckResult>() {
            @Override
            public void onSuccess(ApiResponse<PayCheckResult> response) {
                super.onSuccess(response);

                //通知订单详情校验的结果
                if (callBack != null) {
                    // Any parsed PayCheckResult counts as success here; whether the receipt was
                    // accepted is left to the caller, which must read the body's own fields.
                    if (response != null && response.body != null) {
                        callBack.onSuccess(response.body);
                    } else {
                        callBack.onError("null of response");
                    }
                }
            }

            @Override
            public void onError(ApiResponse<PayCheckResult> response) {
                super.onError(response);
                // Transport failures give the fixed text "error", not the network-failure tip used
                // elsewhere.
                if (callBack != null) {
                    //网络异常
                    callBack.onError("error");
                }
            }
        });
    }

    /**
     * Binding template shared by all bind methods: the current Kr token goes in access_token next
     * to the provider credentials. When the caller passes its own params, they are merged in with
     * putAll, replace any same-named key (a caller "token" would overwrite the Facebook token) and
     * skip packHttpParams; with null params the map is packed instead. Any parsed BaseResult is
     * passed on without checking its code.
     */
    public static void facebookBind(final CallBack callBack, String token, String uid, HashMap<String, Object> params) {
        HashMap<String, Object> paramsTmp = new HashMap<>();
        paramsTmp.put("access_token", KRSDKManager.getInstance().getKrToken());
        paramsTmp.put("token", token);
        paramsTmp.put("uid", uid);
        if (params == null) {
            paramsTmp = HttpsParam.packHttpParams(paramsTmp);
        } else {
            paramsTmp.putAll(params);
        }
        ApiService.post(ApiUrl.BIND_FACEBOOK).addParam(paramsTmp)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BaseResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BaseResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                    }
                });
    }

    /**
     * Same binding template as facebookBind, sending the Google ID token under idToken.
     */
    public static void googleBind(final CallBack callBack, String token, HashMap<String, Object> params) {
        HashMap<String, Object> paramsTmp = new HashMap<>();
        paramsTmp.put("idToken", token);
        paramsTmp.put("access_token", KRSDKManager.getInstance().getKrToken());
        if (params == null) {
            paramsTmp = HttpsParam.packHttpParams(paramsTmp);
        } else {
            paramsTmp.putAll(params);
        }
        ApiService.post(ApiUrl.BIND_GOOGLE).addParam(paramsTmp)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BaseResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BaseResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                    }
                });
    }

    /**
     * Same binding template; note that accessToken holds the LINE token while access_token holds
     * the Kr token.
     */
    public static void lineBind(final CallBack callBack, String token, HashMap<String, Object> params) {
        HashMap<String, Object> paramsTmp = new HashMap<>();
        paramsTmp.put("accessToken", token);
        paramsTmp.put("access_token", KRSDKManager.getInstance().getKrToken());
        if (params == null) {
            paramsTmp = HttpsParam.packHttpParams(paramsTmp);
        } else {
            paramsTmp.putAll(params);
        }
        ApiService.post(ApiUrl.BIND_LINE).addParam(paramsTmp)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BaseResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BaseResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                    }
                });
    }

    /**
     * Same binding template, carrying the Twitter OAuth token, its secret, the numeric user id and
     * the user name.
     */
    public static void twitterBind(final CallBack callBack, String oauthToken, String oauthTokenSecret,
                                   long userId, String userName, HashMap<String, Object> params) {
        HashMap<String, Object> paramsTmp = new HashMap<>();
        paramsTmp.put("access_token", KRSDKManager.getInstance().getKrToken());
        paramsTmp.put("oauthToken", oauthToken);
        paramsTmp.put("oauthTokenSecret", oauthTokenSecret);
        paramsTmp.put("userId", userId);
        paramsTmp.put("userName", userName);
        if (params == null) {
            paramsTmp = HttpsParam.packHttpParams(paramsTmp);
        } else {
            paramsTmp.putAll(params);
        }
        ApiService.post(ApiUrl.BIND_TWITTER).addParam(paramsTmp)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BaseResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BaseResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                    }
                });
    }

    /**
     * Same binding template, sending the Naver token under token.
     */
    public static void naverBind(final CallBack callBack, String token, HashMap<String, Object> params) {
        HashMap<String, Object> paramsTmp = new HashMap<>();
        paramsTmp.put("access_token", KRSDKManager.getInstance().getKrToken());
        paramsTmp.put("token", token);
        if (params == null) {
            paramsTmp = HttpsParam.packHttpParams(paramsTmp);
        } else {
            paramsTmp.putAll(params);
        }
        ApiService.post(ApiUrl.BIND_NAVER).addParam(paramsTmp)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BaseResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BaseResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                    }
                });
    }

    /**
     * Queries binding state with only the Kr token, plus the caller's params when given, using the
     * same merge-or-pack rule as the bind methods.
     */
    public static void bindStatus(final CallBack callBack, HashMap<String, Object> params) {
        HashMap<String, Object> paramsTmp = new HashMap<>();
        paramsTmp.put("access_token", KRSDKManager.getInstance().getKrToken());
        if (params == null) {
            paramsTmp = HttpsParam.packHttpParams(paramsTmp);
        } else {
            paramsTmp.putAll(params);
        }
        ApiService.post(ApiUrl.BIND_STATUS).addParam(paramsTmp)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BindStatusResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BindStatusResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BindStatusResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(CommonUtils.getNetworkConnectionFailureTips());
                        }
                    }
                });
    }

    /**
     * Returns -1 at once, without calling the callback, when there is no Kr token or the JSON body
     * cannot be built; otherwise sends the request and returns 0, with the product list arriving
     * later through the callback. The body is JSON built with org.json, and the token goes in an
     * accessToken header.
     */
    public static int readProductInfo(final CallBack callBack) {
        //获取token
        String krToken = KRSDKManager.getInstance().getKrToken();
        if (krToken == null || krToken.isEmpty()) {
            return -1;
        }

        //构建请求参数
        org.json.JSONObject jsonObject = new org.json.JSONObject();
        try {
            String productId = ConfigManager.GetInstance().getPackageID();
            String gameId = ConfigManager.GetInstance().getGameID();
            jsonObject.put("appId", productId);
            jsonObject.put("channelId", ConfigManager.GetInstance().getChannelID());
            jsonObject.put("devId", DeviceUtil.getDeviceID());
            jsonObject.put("gameId", gameId);
            jsonObject.put("sdkVersion", CommonManager.getInstance().getVERSION_NAME());
            jsonObject.put("os", "est");
        } catch (JSONException e) {
            Log.e("[KR]", "request order error : " + e.getMessage());
            return -1;
        }

        Request request = ((PostJsonRequest) ApiService.postJson("/sdk/trade/v1/product/list").addHeader("accessToken", krToken))
                .addParam(jsonObject)
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage());
        request.execute(new JsonCallback<ProductListResult>() {
            @Override
            public void onSuccess(ApiResponse<ProductListResult> response) {
                super.onSuccess(response);
                if (response == null || response.body == null || response.body.data == null) {
                    if (callBack != null) {
                        callBack.onError("null of response");
                    }
                    return;
                }

                // Success here is the string code "1", not the integer 0 that login replies use.
                if (response.body.code.equals("1")) {
                    if (callBack != null) {
                        callBack.onSuccess(response.body);
                    }
                } else {
                    if (callBack != null) {
                        // Prefers the server's desc and falls back to the transport message when
                        // desc is null.
                        String errorMsg = response.body.desc != null ?
                                response.body.desc : response.message;
                        callBack.onError(errorMsg);
                    }
                }
            }

            @Override
            public void onError(ApiResponse<ProductListResult> response) {
                super.onError(response);
                if (callBack != null) {
                    // A transport error can still carry a parsed body; its desc is preferred when
                    // present.
                    if (response.body != null) {
                        String errorMsg = response.body.desc != null ?
                                response.body.desc : response.message;
                        callBack.onError(errorMsg);
                    } else {
                        callBack.onError(response.message);
                    }
                }
            }
        });

        return 0;
    }

    /**
     * Binds the current device to the logged-in account using only the Kr token. Any parsed body
     * counts as success, and errors pass the raw transport message rather than the network tip.
     */
    public void bindDevice(final CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", KRSDKManager.getInstance().getKrToken());
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.BIND_DEVICE).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BaseResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BaseResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(response.message);
                        }
                    }
                });
    }

    /**
     * Same request shape as bindDevice against the device-binding status endpoint; the
     * CheckBindStatusResult is passed on unchecked.
     */
    public void bindDeviceStatus(final CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("access_token", KRSDKManager.getInstance().getKrToken());
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.BIND_DEVICE_STATUS).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<CheckBindStatusResult>() {
                    @Override
                    public void onSuccess(ApiResponse<CheckBindStatusResult> response) {
                        super.onSuccess(response);
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<CheckBindStatusResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(response.message);
                        }
                    }
                });
    }

    /**
     * Reports the GeeGuard token at init time with neither a language header nor a Kr token; the
     * handlers skip the super calls and pass the body or transport message straight through.
     */
    public void reportGeeGuardIdWhenInit(String geeToken, final CallBack<GeeDidResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("geeToken", geeToken);
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.GEE_GUARD_DEVICE).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .execute(new JsonCallback<GeeDidResult>() {
                    @Override
                    public void onSuccess(ApiResponse<GeeDidResult> response) {
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<GeeDidResult> response) {
                        if (callBack != null) {
                            callBack.onError(response.message);
                        }
                    }
                });
    }

    /**
     * Reports the GeeGuard token for the logged-in account, using the login result stored on
     * KRSDKManager. Only login type 13 adds userIdType 1 and the account email as userId; for any
     * other type, e.g. 18, those keys are missing, so the caller gets "loginType no match." and
     * nothing is sent. A missing login result or data block stops earlier with its own message.
     */
    public void reportGeeGuardIdWhenLogin(String geeToken, final CallBack<GeeDidResult> callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("geeToken", geeToken);
        // The app's package name is sent with the device token so the report names the installed
        // package.
        params.put("pkg", AppGlobals.getApplication().getPackageName());
        LoginAccountResult loginAccountResult = KRSDKManager.getInstance()
                .getLoginAccountResult();
        if (loginAccountResult == null || loginAccountResult.getData() == null) {
            callBack.onError("LoginAccountResult is null.");
            return;
        }
        LoginAccountResult.DataDTO dataDTO = loginAccountResult.getData();
        params.put("uid", dataDTO.getCuid());
        if (dataDTO.getLoginType() == 13) {
            params.put("userIdType", 1);
            params.put("userId", dataDTO.getEmail());
        }
        // This key check is the only gate for unsupported login types; adding a type means putting
        // both keys in a branch above.
        if (!params.containsKey("userIdType") || !params.containsKey("userId")) {
            callBack.onError("loginType no match.");
            return;
        }
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.GEE_GUARD_ACCOUNT_DEVICE).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .execute(new JsonCallback<GeeDidResult>() {
                    @Override
                    public void onSuccess(ApiResponse<GeeDidResult> response) {
                        if (callBack != null) {
                            callBack.onSuccess(response.body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<GeeDidResult> response) {
                        if (callBack != null) {
                            callBack.onError(response.message);
                        }
                    }
                });
    }

    //这个地方是认为玩家登录成功了进行的统计工作
    private static void onLoginSuccess(LoginAccountResult loginAccountResult) {
        // Records a login only when the data block has a positive id; an id of 0 or less skips
        // everything here, including the DB save. The numeric id becomes CommonManager's puid, the
        // cuid becomes CommonHttpApi's user id, and the id's decimal string is the ThinkingData
        // login id.
        if (loginAccountResult != null && loginAccountResult.getData() != null && loginAccountResult.getData().getId() > 0) {
            String sdkUserPUid = String.valueOf(loginAccountResult.getData().getId());
            CommonManager.getInstance().setPuid(loginAccountResult.getData().getId());
            CommonHttpApi.getInstance().setUser_id(loginAccountResult.getData().getCuid());
            //刷新公共参数
            EventsReportedUtil.getInstance().refreshSuperProperties();
            //登陆成功的话，相关统计入口默认登陆用户id作为用户唯一标识
            ThinkingDataHelper.getInstance().loginSuccess(sdkUserPUid);
            // firstLgn 1 sends the registration marketing event, any other value the login event,
            // so each login produces exactly one of the two.
            if (loginAccountResult.getData().getFirstLgn() == 1) {
                //上报注册成功
                MarketingReporter.report("sdk_registration");
            } else {
                //上报登陆成功
                MarketingReporter.report("sdk_login");
            }
            // Saves the account through SDKLogin, which is what later auto logins read their saved
            // token and puid from in this flow.
            SDKLogin.getInstance().saveDB(loginAccountResult);
        }
    }

    //校验token，以便于是否失效
    public void requestCheckToken(final JsonCallback<TokenCheckResult> callback) {
        // Sends the current Kr token to the token-check endpoint and forwards the whole
        // ApiResponse, success or error, to the caller's JsonCallback without super calls or
        // parsing.
        HashMap<String, Object> params = new HashMap<>();
        params = HttpsParam.packHttpParams(params);
        // Added after packing, so the token is in the sent map whatever packHttpParams returns.
        params.put("access_token", KRSDKManager.getInstance().getKrToken());
        ApiService.post(ApiUrl.TOKEN_CHECK).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .execute(new JsonCallback<TokenCheckResult>() {
                    @Override
                    public void onSuccess(ApiResponse<TokenCheckResult> response) {
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<TokenCheckResult> response) {
                        if (callback != null) {
                            callback.onError(response);
                        }
                    }
                });
    }

    /**
     * GET to the full URL from ApiUrl.getCustomServiceRedDot with the Kr token and game id as
     * parameters; the caller's JsonCallback is passed directly, and no packing or language header
     * is added.
     */
    public void requestCustomerServiceRedDot(final JsonCallback<CustomerServiceRedDotRes> callback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("accessToken", KRSDKManager.getInstance().getKrToken());
        params.put("gameId", ConfigManager.GetInstance().getGameID());
        ApiService.notHostget(ApiUrl.getCustomServiceRedDot())
                .addParam(params)
                .addHeader(requestHead, "1.8.0")
                .execute(callback);
    }

    /**
     * Uploads the current role: returns silently without a Kr token or with null info. The role
     * fields, package id and, when logged in, uid and login name are written to a JSON object; the
     * text is encoded with Base64Encrypt2 into r_role, and r_sign is the uppercase hex MD5 of the
     * same plain text between a fixed prefix and suffix. The server reply is only logged, and any
     * exception is caught and logged.
     */
    public void setRoleInfo(RoleInfo info) {
        try {
            String token = KRSDKManager.getInstance().getKrToken();
            if (TextUtils.isEmpty(token)) {
                return;
            }

            if (info == null) {
                //判断参数合法性拦截
                return;
            }

            //拼接json字符换，并加密
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("roleId", info.getRoleId());
            jsonObject.put("serverId", info.getServerId());
            jsonObject.put("roleName", info.getRoleName());
            jsonObject.put("roleLevel", info.getRoleLevel());
            jsonObject.put("serverName", info.getServerName());
            jsonObject.put("productId", ConfigManager.GetInstance().getPackageID());
            UserInfo userInfo = KuroLoginManger.getUserInfo();
            if (userInfo != null) {
                jsonObject.put("uid", userInfo.getUid());
                jsonObject.put("loginName", userInfo.getUserName());
            }
            //生成加密后的数据
            String jsonText = jsonObject.toString();
            // getBytes uses the platform default charset, which is UTF-8 on Android, so non-ASCII
            // role names are encoded as UTF-8 before Base64Encrypt2 runs.
            String enText = new String(Base64Encrypt2.encodeBase64_Role(jsonText.getBytes()));
            // The signature covers the plain JSON text, not r_role, so any change to the fields
            // above changes both values together.
            String md5Content = CodeUtils.encodeHexMd5("rOLe" + jsonText + "jar").toUpperCase();

            //拼接参数
            HashMap<String, Object> params = new HashMap<>();
            // The role fields are added after packing, like requestCheckToken, so they are always
            // in the sent map.
            params = HttpsParam.packHttpParams(params);
            params.put("access_token", KRSDKManager.getInstance().getKrToken());
            params.put("r_role", enText);
            params.put("r_sign", md5Content);
            ApiService.post(ApiUrl.ROLE_INFO).addParam(params)
                    .addHeader(requestHead, "1.8.0")
                    .execute(new JsonCallback<BaseResult>() {
                        @Override
                        public void onSuccess(ApiResponse<BaseResult> response) {
                            BaseResult body = response.body;
                            if (body.code != null && body.code == 0) {
                                LogUtil.d("setRole success: ");
                            } else {
                                LogUtil.d("setRole failed: " + body.msg);
                            }
                        }

                        @Override
                        public void onError(ApiResponse<BaseResult> response) {
                            LogUtil.e(response.message);
                        }
                    });

        } catch (Exception ex) {
            LogUtil.e(ex);
        }
    }

    //自动登录
    public static void autoLogin(int loginType, String tokenId, String puid, CallBack callBack) {
        // Logs in with a saved token for the account whose puid is given. On success it continues
        // through loadTokenData with isAutoLogin true, so no protocol dialog appears, and the
        // platform name comes from getLoginPlatform (e.g. 18 gives "Google"). On codes 10001 or
        // 20000 the saved account is deleted and the auto token is marked invalid. Every failure
        // reports the server message, or the network tip when there is none.
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", tokenId);
        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.AUTO_LOGIN).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        final LoginAccountResult responeBody = response.body;
                        if (responeBody == null || responeBody.getCode() == null
                                || responeBody.getCode() != 0 || responeBody.getData() == null) {
                            //令牌失效时移除本地保存的该账号
                            if (responeBody != null && responeBody.getCode() != null
                                    && (responeBody.getCode() == 10001 || responeBody.getCode() == 20000)) {
                                // The saved-account removal runs on a worker thread because it is
                                // a database write; the invalid-token flag is set in the same
                                // task, after the removal.
                                ThreadManager.runOnWorkThread(() -> {
                                    SdkUserTable sdkUserTable = SdkUserTable.
                                            getInstance(KRSDKManager.getInstance().getGameActivity());
                                    sdkUserTable.removeSdkUserByPUid(puid);
                                    SDKLogin.getInstance().setAutoTokenInvalid(true);
                                });
                            }
                            //得到错误提示
                            String errorMsg = CommonUtils.getNetworkConnectionFailureTips();
                            if (responeBody != null && !TextUtils.isEmpty(responeBody.getMsg())) {
                                errorMsg = responeBody.getMsg();
                            }
                            if (callBack != null) {
                                callBack.onError(errorMsg);
                            }
                            // The event code is "-1" when there is no body or no code, and the
                            // login type is sent as its decimal string, e.g. "13".
                            EventsReportedUtil.getInstance().login_fail(responeBody == null || responeBody.getCode() == null ?
                                    "-1" : "" + responeBody.getCode(), errorMsg, String.valueOf(loginType), "自动登录");
                            return;
                        }
                        //成功
                        loadTokenData(callBack, response.body, getLoginPlatform(loginType), true);
                        KRSDKManager.getInstance().setLoginAccountResult(response.body);
                        EventsReportedUtil.getInstance().login_succ("" + loginType, "自动登录", "" + response.body.getData().getId(),
                                responeBody.getData().firstLgn);
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        super.onError(response);
                        if (callBack != null) {
                            callBack.onError(response.message);
                        }
                        // Transport errors report the HTTP status as the failure code, and the
                        // caller gets the raw transport message.
                        EventsReportedUtil.getInstance().login_fail(String.valueOf(response.status),
                                response.message, String.valueOf(loginType), "自动登录");
                    }
                });
    }

    /**
     * GET with the game id as parameter; only a parsed body with code 0 counts as success.
     * Otherwise the caller gets the server message, even an empty one, and the network tip only
     * when no body was parsed.
     */
    public static void fetchRegion(CallBack<IsEuropeUserResult> callBack) {
        ApiService.get(ApiUrl.IS_EUROPE_USER)
                .addParam("gameId", ConfigManager.GetInstance().getGameID())
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<IsEuropeUserResult>() {
                    @Override
                    public void onSuccess(ApiResponse<IsEuropeUserResult> response) {
                        final IsEuropeUserResult responeBody = response.body;
                        if (responeBody == null || responeBody.getCode() != 0) {
                            String errorMsg = CommonUtils.getNetworkConnectionFailureTips();
                            if (responeBody != null) {
                                errorMsg = responeBody.getMsg();
                            }
                            if (callBack != null) {
                                callBack.onError(errorMsg);
                            }
                            return;
                        }
                        if (callBack != null) {
                            callBack.onSuccess(responeBody);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<IsEuropeUserResult> response) {
                        if (callBack != null) {
                            callBack.onError(response.message);
                        }
                    }
                });
    }

    /**
     * Copies the captcha result into request fields: each of the four JSON keys, when present, is
     * put under a renamed geetest key, so {"lot_number":"a","pass_token":"b"} adds only
     * geetestLotNumber=a and geetestPassToken=b. A null or empty result adds nothing; malformed
     * JSON is printed and ignored, and the request goes on without captcha fields.
     */
    private static void putGeeTestParams(String geeTestResult, HashMap<String, Object> params) {
        if (geeTestResult == null || geeTestResult.isEmpty()) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(geeTestResult);
            if (jsonObject.has("lot_number")) {
                params.put("geetestLotNumber", jsonObject.getString("lot_number"));
            }
            if (jsonObject.has("captcha_output")) {
                params.put("geetestCaptchaOutput", jsonObject.getString("captcha_output"));
            }
            if (jsonObject.has("pass_token")) {
                params.put("geetestPassToken", jsonObject.getString("pass_token"));
            }
            if (jsonObject.has("gen_time")) {
                params.put("geetestGenTime", jsonObject.getString("gen_time"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits a birthday for the SDK age check, adding the Kr token and the captcha fields from
     * the result stored on KRSDKManager after packing. Code 0 gives a success event and onSuccess
     * with the server message string. Any other code gives onError with the server message when
     * non-empty, or the localized network-failure string with event code -1.
     */
    public static void sdkRealName(CallBack callBack, String birthday) {
        HashMap<String, Object> params = new HashMap<>();
        params = HttpsParam.packHttpParams(params);

        String geeTestResult = KRSDKManager.getInstance().getGeeTestResult();
        putGeeTestParams(geeTestResult, params);

        params.put("access_token", KRSDKManager.getInstance().getKrToken());
        params.put("birthday", birthday);
        ApiService.post(ApiUrl.SDK_REAL_NAME).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<BaseResult>() {
                    @Override
                    public void onSuccess(ApiResponse<BaseResult> response) {
                        BaseResult body = response.body;
                        if (body.code != null && body.code == 0) {
                            LogUtil.d("sdkRealName success: ");
                            EventsReportedUtil.getInstance().age_show_succ();
                            // The callback gets the server message String, not the BaseResult,
                            // unlike the bind methods.
                            callBack.onSuccess(body.msg);
                        } else if (!TextUtils.isEmpty(body.msg)) {
                            LogUtil.d("sdkRealName failed: " + body.msg);
                            EventsReportedUtil.getInstance().age_show_fail(body.code, body.msg);
                            callBack.onError(body.msg);
                        } else {
                            String errorStr = ResourcesUtil.getString(KRSDKManager.getInstance().getGameActivity(),
                                    "kr_network_connection_failure");
                            LogUtil.d("sdkRealName failed: " + errorStr);
                            EventsReportedUtil.getInstance().age_show_fail(-1, errorStr);
                            callBack.onError(errorStr);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<BaseResult> response) {
                        LogUtil.e(response.message);
                        EventsReportedUtil.getInstance().age_show_fail(response.status, response.message);
                        callBack.onError(response.message);
                    }
                });
    }

    /**
     * Login with a preamble code and password, plus optional captcha fields. Code 0 with data
     * continues through loadTokenData as "Idcode" with type "21", the code getLoginPlatform maps
     * to Idcode, and then starts the GeeGuard report. Code 41000 opens the captcha with scene 8
     * and returns with no callback and no failure event, unlike emailLogin. Code 0 without data
     * falls through to the error path.
     */
    public static void preambleCodeLogin(String appCode, String password,
                                         String geeTestResult, CallBack callBack) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("preambleCode", appCode);
        params.put("password", password);
        putGeeTestParams(geeTestResult, params);

        params = HttpsParam.packHttpParams(params);
        ApiService.post(ApiUrl.LOGIN_PREAMBLE_CODE).addParam(params)
                .addHeader(requestHead, "1.8.0")
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<LoginAccountResult>() {
                    @Override
                    public void onSuccess(ApiResponse<LoginAccountResult> response) {
                        super.onSuccess(response);
                        Integer code = response.body.getCode();
                        //成功
                        if (code != null) {
                            if (code == 0) {
                                if (response.body != null && response.body.getData() != null) {
                                    LoginAccountResult loginAccountResult = response.body;
                                    LoginAccountResult.DataDTO dataDTO = loginAccountResult.getData();
                                    loadTokenData(callBack, response.body, "Idcode", false);
                                    KRSDKManager.getInstance().setLoginAccountResult(loginAccountResult);
                                    EventsReportedUtil.getInstance().login_succ(String.valueOf(21),
                                            EVENT_LOGIN_WAY_PREAMBLE_CODE, String.valueOf(dataDTO.getId()),
                                            dataDTO.firstLgn);
                                    GeeGuardReport.reportWhenLogin();
                                    return;
                                }
                            } else if (code == 41000) {
                                showGeeTestCapture(8);
                                return;
                            }
                        }
                        // Default error is the network tip, replaced by the server message when
                        // one is present; the same text goes to the caller and the failure event.
                        String errorMsg = CommonUtils.getNetworkConnectionFailureTips();
                        if (response.body != null && !TextUtils.isEmpty(response.body.getMsg())) {
                            errorMsg = response.body.getMsg();
                        }
                        if (callBack != null) {
                            callBack.onError(errorMsg);
                        }
                        // A null code is reported as "-1" here, while emailLogin reports "null".
                        EventsReportedUtil.getInstance().login_fail(String.valueOf(code == null ? -1 : code),
                                errorMsg, String.valueOf(21),
                                EVENT_LOGIN_WAY_PREAMBLE_CODE);
                    }

                    @Override
                    public void onError(ApiResponse<LoginAccountResult> response) {
                        String errorMsg = CommonUtils.getNetworkConnectionFailureTips();
                        // A transport error may still carry a parsed body; its code and message
                        // are used when present, otherwise -1 and the network tip.
                        int code = -1;
                        if (response.body != null) {
                            code = response.body.getCode() == null ? -1 : response.body.getCode();
                            if (!TextUtils.isEmpty(response.body.getMsg())) {
                                errorMsg = response.body.getMsg();
                            }
                        }
                        EventsReportedUtil.getInstance().login_fail(String.valueOf(code),
                                errorMsg,
                                String.valueOf(21), EVENT_LOGIN_WAY_PREAMBLE_CODE);
                        if (callBack != null) {
                            callBack.onError(errorMsg);
                        }
                    }
                });
    }

    /**
     * Loads the protocol document from a static path: the privacy host from the config when set,
     * else a built-in default, plus "/<game id>/<channel id>/agreement.json", e.g. ids 5 and 7
     * give "/5/7/agreement.json". A null config returns without calling back. The language is sent
     * both as a header and as a parameter, and any body is passed on unchecked.
     */
    public static void fetchProtocols(CallBack<KRProtocolResult> callBack) {
        ConfingInfo config = CommonUtils.getConfig();
        if (config == null) {
            return;
        }

        // The shared headers are initialized before this request because it is sent with
        // notHostget and only the language header is added here.
        HeaderHolder.initPublicHeader();
        String baseUrl = !TextUtils.isEmpty(config.getKrPrivacyHost())
                ? config.getKrPrivacyHost() : "https://sdk-cdn.example/pro";
        String path = String.format("/%s/%s/agreement.json", config.getKr_game_id(),
                config.getKr_channel_id());
        ApiService.notHostget(baseUrl + path)
                .addHeader(language, MultiLanguageUtil.getInstance().getLanguage())
                .addParam(language, MultiLanguageUtil.getInstance().getLanguage())
                .execute(new JsonCallback<KRProtocolResult>() {
                    @Override
                    public void onSuccess(ApiResponse<KRProtocolResult> response) {
                        KRProtocolResult body = response.body;
                        if (callBack != null) {
                            callBack.onSuccess(body);
                        }
                    }

                    @Override
                    public void onError(ApiResponse<KRProtocolResult> response) {
                        if (callBack != null) {
                            callBack.onError(response.message);
                        }
                    }
                });
    }

    /**
     * Maps a numeric login type to the platform name that loadTokenData stores as the UserInfo
     * login type. The names match the ones the manual login methods pass, so an auto login records
     * the same type as the original login. Unknown types, e.g. 99, give an empty string.
     */
    public static String getLoginPlatform(int loginType) {
        String loginPlatform;
        switch (loginType) {
            case 3:
                loginPlatform = "Guest";
                break;
            case 13:
                loginPlatform = "Email";
                break;
            case 16:
                loginPlatform = "Facebook";
                break;
            case 18:
                loginPlatform = "Google";
                break;
            case 17:
                loginPlatform = "Twitter";
                break;
            case 14:
                loginPlatform = "Line";
                break;
            case 20:
                loginPlatform = "Naver";
                break;
            case 21:
                loginPlatform = "Idcode";
                break;
            default:
                loginPlatform = "";
                break;
        }
        return loginPlatform;
    }

    /**
     * Result type varies by call: loadTokenData delivers a TokenInfo, failed third-party logins a
     * LoginAccountResult, the bind calls a BaseResult and sdkRealName a String, so raw-typed
     * callers must know which call they made. onError receives a server message, the network tip
     * or a fixed text such as "null of params".
     */
    public interface CallBack<T> {
        void onSuccess(T result);

        void onError(String msg);
    }
}
