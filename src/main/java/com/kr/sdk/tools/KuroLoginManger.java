/*
 * Runs third-party sign-in (Google, Facebook, Twitter, LINE, Naver) alongside guest, email and
 * automatic login, and also handles age confirmation and logout. initLoginApplicationSDK reads
 * provider keys from config and skips any provider whose key is empty. initLoginOnCreateSDK then
 * stores the Activity and rebuilds the Google client from the options built earlier. Each
 * provider's login method shows the shared loading dialog, stores a static flag that chooses
 * between a login and an account bind, and starts the provider flow. The host must forward
 * activity results to onActivityResult, which routes by request code to the matching server login
 * or bind call. Server failures go to ILoginListenerOnFail, which notifies the registered listener
 * on the UI thread.
 */
package com.kr.sdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.listener.ILoginListener;
import com.kr.libcommon.model.UserInfo;
import com.kr.libcommon.pay.KrPayHelper;
import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.CommonManager;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SkinUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.LoadingDialog;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.entity.SdkUser;
import com.kr.sdk.entity.TokenInfo;
import com.kr.sdk.feature.customerservice.CustomerServiceCacheManager;
import com.kr.sdk.feature.naver.NaverLogin;
import com.kr.sdk.newwork.HttpsParam;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.SDKInit;
import com.kr.sdk.overseaslibrary.SDKLogin;
import com.kr.sdk.overseaslibrary.dialog.AgeConfirmationDialog;
import com.kr.sdk.widget.jsbridge.KrJavascriptInterface;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.navercorp.nid.NaverIdLoginSDK;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Holds only static state, so there is one login flow per process. A new launch for a provider
 * overwrites that provider's flag, client and callback manager, and the shared dialog, before the
 * earlier result arrives.
 */
public class KuroLoginManger {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult. The
     * fields are public and not final, so the launch and the routing both read whatever value is
     * current. Facebook has its own code field, but onActivityResult never compares against it:
     * any code other than the LINE, Google and Twitter ones goes to the Facebook callback manager.
     */
    public static int mFaceBookRequestCode = 10000;
    public static int mGoogleRequestCode = 10011;
    public static int mTwitterRequestCode = 140;
    public static int mLineRequestCode = 10086;
    /**
     * Per-provider mode flags. Each is set by its launch method and read later when the result
     * comes back. True sends the provider token to the matching *LoginApi method; false sends it
     * to the SDKHttpApi bind call, and the outcome goes to KrJavascriptInterface.handleBind.
     */
    private static boolean mIsFbLogin = true;
    private static boolean mIsGoogleLogin = true;
    private static boolean mIsTwitterLogin = true;
    private static boolean mIsLineLogin = true;
    private static final String TAG = "KuroLoginManger";

    /**
     * Passed to the listener's onSuccess in ILoginListenerOnSuccess. It is only filled in by
     * setUserInfo, so it stays null until that is called.
     */
    private static UserInfo userinfo;
    /**
     * Built by initGoogleSDK and rebuilt by initLoginOnCreateSDK. It stays null when no Google
     * token is configured, and googleLogout then does nothing.
     */
    private static GoogleSignInClient mGoogleSignInClient;
    /**
     * Sign-in options from initGoogleSDK. It remains null when the configured Google token is
     * empty.
     */
    private static GoogleSignInOptions gso;

    /**
     * Created anew by each facebookLogin call. onActivityResult feeds it every result whose
     * request code matches none of the other providers.
     */
    private static CallbackManager mCallbackManager;
    /**
     * Created on each twitterLogin. The Twitter branch of onActivityResult treats a null client as
     * a failed login.
     */
    private static TwitterAuthClient mTwitterAuthClient;

    /**
     * The Activity used for toasts, string lookups, Naver login and the age dialogs. It is set by
     * initLoginOnCreateSDK and setActivity, and is null until one of them runs.
     */
    private static Activity mActivity;

    /**
     * Must run after initLoginApplicationSDK, so that gso already holds the options. The context
     * must be an Activity; otherwise the cast throws, the Throwable is logged, and mActivity keeps
     * its earlier value.
     */
    public static void initLoginOnCreateSDK(Context context) {

        try {
            LogUtil.openLog("initLoginOnCreateSDK: " + context);
            mActivity = (Activity) context;

            LogUtil.openLog("initLoginOnCreateSDK: " + gso);
            LogUtil.openLog("initLoginOnCreateSDK: " + mGoogleSignInClient);
            // Rebinds the Google client to this Activity, reusing the options built at application
            // start.
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

            NaverLogin.setActivity(mActivity);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Each provider init catches its own Throwable, so one misconfigured or failing provider does
     * not stop the ones after it.
     */
    public static void initLoginApplicationSDK(Context context){
        initGoogleSDK(context);
        initLineSDK(context);
        initTwitterSDK(context);
        initFacebookSDK(context);
        initNaverSDK(context);
    }

    private static void initGoogleSDK(Context context){

        try {
            String ggToken = CommonUtils.getConfig().getKrGoogleToken();
            LogUtil.openLog("initLoginApplicationSDK: ggToken" + ggToken);
            // With no token, gso and mGoogleSignInClient stay as they were. A later googleLogin
            // then fails inside its try block.
            if (ggToken == null || ggToken.isEmpty()) {
                return;
            }
            // Requests the email and an ID token for the configured server client; googleLoginApi
            // and googleBind send that ID token to the server.
            gso = (new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)).requestEmail().requestIdToken(ggToken).build();
            mGoogleSignInClient = GoogleSignIn.getClient(context, gso);

        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }
    private static void initTwitterSDK(Context context){
        try{
            String consumerKey =  CommonUtils.getConfig().getKrTwitterAppKey();
            String consumerSecret = CommonUtils.getConfig().getKrTwitterAppSecret();
            // The key and the secret are both required. If either one is null or empty, the
            // Twitter SDK is never initialized.
            if(consumerKey == null || consumerKey.isEmpty()){
                return;
            }
            if(consumerSecret == null || consumerSecret.isEmpty()){
                return;
            }

            TwitterConfig config = new TwitterConfig.Builder(context)
                    .twitterAuthConfig(new TwitterAuthConfig(consumerKey, consumerSecret))
                    .debug(true)
                    .build();
            Twitter.initialize(config);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private static void initFacebookSDK(Context context){
        try {
            String facebookAppid = ConfigManager.GetInstance().getFacebookID();
            if(facebookAppid == null || facebookAppid.isEmpty()){
                return;
            }
            // The application id is set before sdkInitialize, so initialization uses the
            // configured id.
            FacebookSdk.setApplicationId(facebookAppid);
            FacebookSdk.sdkInitialize(context);
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    private static void initLineSDK(Context context){
        try{
            // With no channel id the LINE client is not built. lineLogin reads the id again at
            // launch time.
            String lineChannelId = CommonUtils.getConfig().getKrLineChannelId();
            if(lineChannelId == null || lineChannelId.isEmpty()){
                return;
            }
            LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(context, lineChannelId);

            apiClientBuilder.build();

        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public static void initNaverSDK(Context context) {
        try {
            String naverClientId = CommonUtils.getConfig().getKrNaverClientId();
            String naverClientSecret = CommonUtils.getConfig().getKrNaverClientSecret();

            // The Naver SDK is initialized only when both the client id and the secret are
            // present. The login callback is registered in both cases.
            if (!TextUtils.isEmpty(naverClientId) && !TextUtils.isEmpty(naverClientSecret)) {
                String clientName = CommonUtils.getAppName();
                NaverIdLoginSDK.INSTANCE.initialize(context, naverClientId, naverClientSecret, clientName);
            }

            NaverLogin.initNaverLoginCallback();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * The result arrives in onActivityResult under mGoogleRequestCode. If the client was never
     * built, the null dereference is caught here: the dialog closes and the failure toast shows.
     */
    public static void googleLogin(Activity activity,boolean isGoogleLogin) {

        try{
            showLoading(activity);
            mIsGoogleLogin = isGoogleLogin;
            LogUtil.openLog("===============>"+mIsGoogleLogin);
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            activity.startActivityForResult(signInIntent, mGoogleRequestCode);
        } catch (Throwable e) {
            LogUtil.e(e);
            closeLoading();
            ToastUitl.showShortByRes(activity, "kr_binding_login_failed");
        }
    }

    public static void googleLogout() {

        // Nothing to sign out of when no Google client was ever built.
        if (mGoogleSignInClient == null) return;
        mGoogleSignInClient.signOut();
    }

    /**
     * Intent extra keys that the Twitter branch of onActivityResult reads from the result data:
     * token, token secret, user id and screen name.
     */
    public static String EXTRA_TOKEN = "tk";
    public static String EXTRA_TOKEN_SECRET = "ts";
    public static String EXTRA_USER_ID = "user_id";
    public static String EXTRA_SCREEN_NAME = "screen_name";
    public static String EXTRA_AUTH_ERROR = "auth_error";

    private static final String TWITTER_PACKAGE_NAME = "com.twitter.android";
    /**
     * Needs the Twitter app installed. Otherwise the not-installed string is formatted with "X" as
     * its argument and shown, and no dialog is opened. The success callback only logs. The login
     * or bind request is made in onActivityResult, which reads the result extras itself before
     * passing the result on to the auth client.
     */
    public static void twitterLogin(Activity activity,boolean isTwitterLogin) {
        if (!CommonUtils.isAppInstall(TWITTER_PACKAGE_NAME)) {
            String twitter = "X";
            ToastUitl.showShort(String.format(ResourcesUtil.getString(mActivity, "kr_not_install_application"), twitter));
            return;
        }
        showLoading(activity);
        mIsTwitterLogin = isTwitterLogin;
        ThreadManager.runOnUiThread(()->
        {
            try {
                mTwitterAuthClient = new TwitterAuthClient();
                // Drops any authorization still pending from an earlier attempt, so the new
                // authorize call can start.
                mTwitterAuthClient.cancelAuthorize();
                mTwitterAuthClient.authorize(activity, new Callback<TwitterSession>() {
                    @Override
                    public void success(Result<TwitterSession> twitterSessionResult) {
                        String userName = twitterSessionResult.data.getUserName();
                        long userId = twitterSessionResult.data.getUserId();
                        Log.i("userName", userName);
                        Log.i("userId", userId + "");
                    }

                    @Override
                    public void failure(TwitterException e) {
                        // A failed authorization only logs and closes the dialog. No toast or
                        // listener callback comes from this path.
                        CpLogger.e(TAG,"twwiter error : " + e.getMessage());
                        closeLoading();
                    }

                });
            } catch (Throwable e) {
                CpLogger.e(TAG,e.getMessage());
            }
        });
    }


    /**
     * Login without extra parameters; httpsParams is only used when binding.
     */
    public static void facebookLogin(Activity activity, boolean isFbLogin) {
        facebookLogin(activity, isFbLogin, null);
    }
    /**
     * A fresh CallbackManager is created before the UI-thread work, so the callback registered
     * below is attached to the manager that onActivityResult will feed.
     */
    public static void facebookLogin(Activity activity, boolean isFbLogin,HashMap<String,Object> httpsParams) {
        showLoading(activity);
        mIsFbLogin = isFbLogin;
        mCallbackManager = CallbackManager.Factory.create();
        ThreadManager.runOnUiThread(()->
        {
            try{
                // Clears the current Facebook access token, so the flow asks for credentials again
                // instead of reusing a cached session.
                LoginManager.getInstance().logOut();
                LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        LogUtil.d("FacebookCallback onSuccess:" + loginResult.toString());
                        if(mIsFbLogin){
                            // Reads the token and user id from the current AccessToken, which the
                            // Facebook SDK sets after a successful login.
                            facebookLoginApi(AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getUserId());
                        }else{
                            // Bind mode. A server success is passed straight to handleBind. A
                            // server error is wrapped in a BaseResult with code -1 and the error
                            // text, so the bridge always receives one result shape.
                            SDKHttpApi.facebookBind(new SDKHttpApi.CallBack<BaseResult>() {
                                @Override
                                public void onSuccess(BaseResult baseResult) {

                                    KrJavascriptInterface.handleBind(baseResult);

                                    closeLoading();
                                }

                                @Override
                                public void onError(String error) {
                                    closeLoading();

                                    BaseResult baseResult = new BaseResult();
                                    baseResult.code = -1;
                                    baseResult.msg = error;
                                    KrJavascriptInterface.handleBind(baseResult);
                                }
                            },AccessToken.getCurrentAccessToken().getToken(), AccessToken.getCurrentAccessToken().getUserId(), httpsParams);
                        }
                    }

                    @Override
                    public void onCancel() {
                        CpLogger.i(TAG,"Facebook auth cancel.");
                        KuroLoginManger.closeLoading();
                        // Cancelling only closes the dialog and shows a toast; the login listener
                        // is not told.
                        ToastUitl.showShortByRes(mActivity, "kr_login_cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        KuroLoginManger.closeLoading();
                        CpLogger.e(TAG,"Facebook auth failed: "+exception.toString());

                        // Only login attempts show the failure toast and report a login_fail
                        // event. A failed bind just closes the dialog and logs.
                        if(mIsFbLogin){
                            ToastUitl.showShortByRes(mActivity, "kr_binding_login_failed");
                            EventsReportedUtil.getInstance().login_fail("-1",""+exception.toString(),"16","Facebook\u767b\u5f55");
                        }
                    }
                });
                // Asks for the public_profile and email read permissions; the result comes back
                // through onActivityResult into mCallbackManager.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
            } catch (Throwable e) {
                CpLogger.e(TAG,e.getMessage());
            }
        });
    }


    private static final String NAVER_PACKAGE_NAME = "com.nhn.android.search";


    /**
     * Needs the Naver app installed, and mActivity set beforehand. It uses mActivity, not a passed
     * Activity, for both the toast and the login.
     */
    public static void naverLogin(final boolean isNaverLogin) {

        if (!CommonUtils.isAppInstall(NAVER_PACKAGE_NAME)) {

            String naver = "Naver";
            ToastUitl.showShort(String.format(ResourcesUtil.getString(mActivity, "kr_not_install_application"), naver));
            return;
        }
        NaverLogin.naverLogin(mActivity, isNaverLogin);
    }


    public static void naverLogout() {
        try {
            // A logout failure is logged and not passed on.
            NaverIdLoginSDK.INSTANCE.logout();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * The result comes back to onActivityResult under mLineRequestCode, where mIsLineLogin picks
     * between login and bind.
     */
    public static void lineLogin(final Activity activity,boolean isLineLogin) {
        showLoading(activity);
        mIsLineLogin = isLineLogin;
        ThreadManager.runOnUiThread(()->
        {
            try{
                // The channel id is read again at call time. If it is empty, nothing is launched
                // and the loading closes.
                String lineChannelId = CommonUtils.getConfig().getKrLineChannelId();
                if(lineChannelId == null || lineChannelId.isEmpty()){
                    closeLoading();
                    return;
                }
                // Requests only the PROFILE scope. The access token from the result is all that
                // lineLoginApi and lineBind send.
                Intent loginIntent = LineLoginApi.getLoginIntent(activity, lineChannelId,
                        new LineAuthenticationParams.Builder()
                                .scopes(Arrays.asList(Scope.PROFILE))

                                .build());
                activity.startActivityForResult(loginIntent, mLineRequestCode);
            } catch (Throwable e) {
                CpLogger.e(TAG,e.getMessage());
            }
        });

    }

    /**
     * isAutoLogin is passed to the server call and also controls the fallback on failure. Success
     * only closes the dialog here.
     */
    public static void guestLogin(boolean isAutoLogin) {
        showLoading(KRSDKManager.getInstance().getGameActivity());
        SDKHttpApi.guestLogin(new SDKHttpApi.CallBack<TokenInfo>() {
            @Override
            public void onSuccess(TokenInfo tokenInfo) {
                closeLoading();
            }

            @Override
            public void onError(String error) {
                closeLoading();
                ILoginListenerOnFail(error);
                String errorHint = ResourcesUtil.getString(mActivity, "kr_binding_login_failed");
                // Shows the server message, or the generic failure string when the message is
                // empty.
                ToastUitl.showShort(TextUtils.isEmpty(error)?errorHint:error);
                // A failed automatic guest login falls back to the login screen
                if (isAutoLogin) {
                    // Clears the remembered uid before reopening the login screen with mActivity.
                    SDKLogin.getInstance().setLastLoginPUid("");
                    SDKLogin.getInstance().login(mActivity);
                }
            }
        }, isAutoLogin);
    }

    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        // Result forwarding without extra bind parameters.
        onActivityResult(context,requestCode,resultCode,data,null);
    }
    /**
     * Routes by request code: the LINE, Google and Twitter codes are handled here, and anything
     * else goes to the Facebook callback manager. otherParams only reaches the bind calls. Any
     * Throwable, such as one from null result data, is caught at the end and only logged.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data,HashMap<String,Object> otherParams) {
        CpLogger.i(TAG,"\u7b2c\u4e09\u65b9\u767b\u5f55\u56de\u8c03---"+"requestCode:"+requestCode+"-----resultCode:"+resultCode);
        try {
            if (requestCode == mLineRequestCode) {
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                Log.e("onActivityResult\u56de\u6765",result.getResponseCode() + "");
                switch (result.getResponseCode()) {
                    case SUCCESS:
                        // The LINE access token is what both lineLoginApi and lineBind send.
                        String access_token =  result.getLineCredential().getAccessToken().getTokenString();
                        if(mIsLineLogin)
                        {
                            lineLoginApi(access_token);
                        }else{
                            SDKHttpApi.lineBind(new SDKHttpApi.CallBack<BaseResult>() {
                                @Override
                                public void onSuccess(BaseResult baseResult) {

                                    KrJavascriptInterface.handleBind(baseResult);
                                    closeLoading();
                                }

                                @Override
                                public void onError(String error) {
                                    closeLoading();

                                    BaseResult baseResult = new BaseResult();
                                    baseResult.code = -1;
                                    baseResult.msg = error;
                                    KrJavascriptInterface.handleBind(baseResult);
                                    Log.e("line\u7ed1\u5b9a", error);
                                }
                            },access_token,otherParams);
                        }
                        break;
                    // Cancellation closes the dialog and toasts in both login and bind mode,
                    // without notifying the login listener.
                    case CANCEL:
                        KuroLoginManger.closeLoading();
                        MultiLanguageUtil.getInstance().setConfiguration(mActivity);
                        ToastUitl.showShortByRes(mActivity, "kr_login_cancel");

                        CpLogger.e(TAG,"LINE Login Canceled by user.");
                        break;
                    default:
                        KuroLoginManger.closeLoading();

                        CpLogger.e(TAG,"Line Login FAILED:" + result);
                        // Only login attempts show the failure toast and report the event; bind
                        // failures only close the dialog and log.
                        if(mIsLineLogin){
                            MultiLanguageUtil.getInstance().setConfiguration(mActivity);
                            ToastUitl.showShortByRes(mActivity, "kr_binding_login_failed");
                            EventsReportedUtil.getInstance().login_fail("-1",""+result.getErrorData(),"14","Line\u767b\u5f55");
                        }


                }
            } else if (requestCode == mGoogleRequestCode) {
                // The result is read only when both the field and the literal equal 10011. With
                // the default field value the two checks agree.
                if (requestCode == 10011) {
                    Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        // getResult throws ApiException when sign-in did not succeed, which sends
                        // control to the catch block below instead of the server calls.
                        GoogleSignInAccount account = task.getResult(ApiException.class);
                        LogUtil.openLog("------>"+mIsGoogleLogin);
                        if(mIsGoogleLogin){
                            googleLoginApi(account.getIdToken());
                        }else{
                            SDKHttpApi.googleBind(new SDKHttpApi.CallBack<BaseResult>() {
                                @Override
                                public void onSuccess(BaseResult baseResult) {

                                    KrJavascriptInterface.handleBind(baseResult);
                                    closeLoading();
                                }

                                @Override
                                public void onError(String error) {
                                    closeLoading();

                                    BaseResult baseResult = new BaseResult();
                                    baseResult.code = -1;
                                    baseResult.msg = error;
                                    KrJavascriptInterface.handleBind(baseResult);
                                    Log.e("\u7ed1\u5b9agoogle", error);
                                }
                            },account.getIdToken(),otherParams);
                        }
                    } catch (ApiException e) {
                        KuroLoginManger.closeLoading();

                        // 12501: sign-in cancelled by the user
                        if (e.getStatusCode() == 12501) {
                            CpLogger.e(TAG,"google login cancel:" + e.getStatusCode());
                            ToastUitl.showShortByRes(mActivity, "kr_login_cancel");
                        } else {
                            CpLogger.e(TAG,"google login failed code=" + e.getStatusCode());
                            ToastUitl.showShortByRes(mActivity, "kr_binding_login_failed");
                        }


                        // The login_fail event is reported only in login mode, whatever the status
                        // code. A bind failure only closes the dialog and shows a toast.
                        if(mIsGoogleLogin){
                            EventsReportedUtil.getInstance().login_fail(e.getStatusCode()+"","google\u767b\u5f55\u5931\u8d25:"+e.getMessage(),"18","Google\u767b\u5f55");
                        }
                    }
                }
            } else if (requestCode == mTwitterRequestCode) {
                // The client is null when twitterLogin never ran in this process. That case is
                // reported like a failed login.
                if(mTwitterAuthClient != null){
                    if (resultCode == Activity.RESULT_OK) {
                        String token = data.getStringExtra(EXTRA_TOKEN);
                        String tokenSecret = data.getStringExtra(EXTRA_TOKEN_SECRET);
                        String userName = data.getStringExtra(EXTRA_SCREEN_NAME);
                        // A missing user id extra defaults to 0.
                        long userId = data.getLongExtra(EXTRA_USER_ID,0);
                        if(mIsTwitterLogin){
                            twitterLoginApi(token, tokenSecret, userId, userName);
                        }else{
                            // Bind mode sends the same four values as twitterLoginApi, plus
                            // otherParams.
                            SDKHttpApi.twitterBind(new SDKHttpApi.CallBack<BaseResult>() {
                                @Override
                                public void onSuccess(BaseResult baseResult) {

                                    KrJavascriptInterface.handleBind(baseResult);
                                    closeLoading();
                                }

                                @Override
                                public void onError(String error) {
                                    closeLoading();

                                    BaseResult baseResult = new BaseResult();
                                    baseResult.code = -1;
                                    baseResult.msg = error;
                                    KrJavascriptInterface.handleBind(baseResult);
                                }
                            },token, tokenSecret, userId, userName,otherParams);
                        }
                    } else {
                        CpLogger.e(TAG,"\u63a8\u7279\u767b\u5f55\u5931\u8d25:"+resultCode);
                        if(mIsTwitterLogin){
                            ToastUitl.showShortByRes(mActivity, "kr_binding_login_failed");
                            EventsReportedUtil.getInstance().login_fail("-1","Twitter\u767b\u5f55\u5931\u8d25","17","Twitter\u767b\u5f55");
                        }
                        closeLoading();
                    }
                    // The result is passed to the Twitter client after the token has been read
                    // here, which drives the callbacks registered in twitterLogin.
                    mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
                }else{
                    closeLoading();
                    CpLogger.e(TAG,"mTwitterAuthClient is null");
                    if(mIsTwitterLogin){
                        ToastUitl.showShortByRes(mActivity, "kr_binding_login_failed");
                        EventsReportedUtil.getInstance().login_fail("-1","Twitter\u767b\u5f55\u5931\u8d25","17","Twitter\u767b\u5f55");
                    }

                }

            } else {
                // Any request code other than the three above reaches the Facebook
                // CallbackManager. That includes RESULT_CANCELED results, which come out as
                // onCancel. Nothing happens when facebookLogin has not run.
                if(mCallbackManager != null){
                    mCallbackManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (Throwable e) {
            CpLogger.e(TAG,e.toString());
        }
    }

    /**
     * The dialog is shown on mActivity. code is passed through unchanged with the account and
     * password. Success only closes the dialog, and failure notifies the listener.
     */
    public static void emailLogin(final String account, final String password, final String code) {
        showLoading(mActivity);
        SDKHttpApi.emailLogin(new SDKHttpApi.CallBack<Object>() {
            @Override
            public void onSuccess(Object o) {
                closeLoading();

            }

            @Override
            public void onError(String error) {
                closeLoading();
                ILoginListenerOnFail(error);
            }
        }, account, password, code);
    }

    /**
     * Sends the Google ID token. A failure notifies the listener and also toasts the server
     * message, or the generic string when the message is empty.
     */
    public static void googleLoginApi(final String idToken) {
        SDKHttpApi.GoogleLogin(new SDKHttpApi.CallBack() {
            @Override
            public void onSuccess(Object o) {
                closeLoading();
            }

            @Override
            public void onError(String error) {
                closeLoading();
                ILoginListenerOnFail(error);
                String errorHint = ResourcesUtil.getString(mActivity, "kr_binding_login_failed");
                ToastUitl.showShort(TextUtils.isEmpty(error)?errorHint:error);
            }
        }, idToken);
    }

    /**
     * Sends the Facebook access token and user id; errors are handled the same way as in
     * googleLoginApi.
     */
    public static void facebookLoginApi(String accessToken, String id) {
        SDKHttpApi.faceboolLogin(new SDKHttpApi.CallBack() {
            @Override
            public void onSuccess(Object o) {
                closeLoading();
            }

            @Override
            public void onError(String error) {
                closeLoading();
                ILoginListenerOnFail(error);
                String errorHint = ResourcesUtil.getString(mActivity, "kr_binding_login_failed");
                ToastUitl.showShort(TextUtils.isEmpty(error)?errorHint:error);
            }
        }, accessToken, id);
    }

    /**
     * Sends the Twitter token, secret, numeric user id and screen name; errors are handled the
     * same way as in googleLoginApi.
     */
    public static void twitterLoginApi(String token, String tokenSecret, long userId, String screenName) {
        SDKHttpApi.twitterLogin(new SDKHttpApi.CallBack() {
            @Override
            public void onSuccess(Object o) {
                closeLoading();
            }

            @Override
            public void onError(String error) {
                closeLoading();
                ILoginListenerOnFail(error);
                String errorHint = ResourcesUtil.getString(mActivity, "kr_binding_login_failed");
                ToastUitl.showShort(TextUtils.isEmpty(error)?errorHint:error);
            }
        }, token, tokenSecret, userId, screenName);
    }

    /**
     * Sends the LINE access token; errors are handled the same way as in googleLoginApi.
     */
    public static void lineLoginApi(String token) {
        SDKHttpApi.lineLogin(new SDKHttpApi.CallBack() {
            @Override
            public void onSuccess(Object o) {
                closeLoading();
            }

            @Override
            public void onError(String error) {
                closeLoading();
                ILoginListenerOnFail(error);
                String errorHint = ResourcesUtil.getString(mActivity, "kr_binding_login_failed");
                ToastUitl.showShort(TextUtils.isEmpty(error)?errorHint:error);
            }
        }, token);
    }

    /**
     * loginType 3 goes to guestLogin(true), and every other type goes to the server with the
     * stored account and password. For example, loginType 18 that fails also signs out of Google
     * before the login screen reopens. The auto_login event is reported only for non-guest types,
     * because the guest path returns first.
     */
    public static void autoLogin(final Activity activity, final int loginType, final String account, final String password) {
        if (loginType == 3) {
            guestLogin(true);
            return;
        } else {
            showLoading(activity);
            SDKHttpApi.autoLogin(loginType, account, password, new SDKHttpApi.CallBack() {
                @Override
                public void onSuccess(Object o) {
                    closeLoading();
                }

                @Override
                public void onError(String error) {
                    closeLoading();
                    ToastUitl.showShort(error);
                    if(loginType == 18)
                    {
                        googleLogout();
                    }
                    // Fall back to the login screen
                    SDKLogin.getInstance().setLastLoginPUid("");
                    SDKLogin.getInstance().login(activity);
                }
            });
        }

        // Reached only for loginType values other than 3.
        EventsReportedUtil.getInstance().auto_login();
    }


    /**
     * Posted to the main handler, where these steps run in order. Login is marked true and token
     * checking starts before the listener hears of it. The listener is read and called under the
     * SDK's listener lock, so it cannot be swapped mid-call. It receives the userinfo stored by
     * setUserInfo, which is null if that was never called.
     */
    public static void ILoginListenerOnSuccess() {
        KRSDKManager.getInstance().getMainHandler().post(() -> {
            KRSDKManager.getInstance().setLogin(true);
            TokenChecker.getInstance().startCheck();

            QiYuSdkManager.setUserInfo();
            QiYuSdkManager.addUnreadCountChangeListener(true);

            CpLogger.i(TAG, "callback cp login success");
            synchronized (KRSDKManager.getInstance().getLoginListenerLock()) {
                ILoginListener iLoginListener = KRSDKManager.getInstance().getiLoginListener();
                if (iLoginListener != null) {
                    iLoginListener.onSuccess(userinfo);
                }
            }
            EventsReportedUtil.getInstance().loginsucc_callback();

            KrPayHelper.INSTANCE.onSdkLoginSuccess();
        });
    }

    /**
     * A null or empty message is replaced by the network-failure tip. For example, "" becomes that
     * tip, which is then passed to the listener and toasted.
     */
    public static void ILoginListenerOnFail(final String msg) {
        String error_msg = msg;
        if(TextUtils.isEmpty(msg)){
            error_msg = CommonUtils.getNetworkConnectionFailureTips();
        }
        final String reason = error_msg;
        // The listener call, the toast and setLogin(false) all run on the UI thread, in that
        // order.
        ThreadManager.runOnUiThread(() -> {
            CpLogger.i(TAG, "callback cp login failed:" + reason);
            synchronized (KRSDKManager.getInstance().getLoginListenerLock()) {
                ILoginListener iLoginListener = KRSDKManager.getInstance().getiLoginListener();
                if (iLoginListener != null) {
                    iLoginListener.onFailed(reason);
                }
            }
            ToastUitl.showShort(reason);
            KRSDKManager.getInstance().setLogin(false);
        });
    }

    /**
     * One dialog shared by every flow. showLoading replaces it and closeLoading dismisses it,
     * without clearing the reference.
     */
    private static LoadingDialog loadingDialog;

    /**
     * Does nothing for a null, finishing or destroyed Activity. Otherwise it dismisses any dialog
     * already showing before creating a new one, so at most one tracked dialog is visible.
     */
    public static void showLoading(Activity act) {
        ThreadManager.runOnUiThread(() -> {
            if(act != null && !act.isFinishing() && !act.isDestroyed()){
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                loadingDialog = new LoadingDialog(act);
                loadingDialog.show();
            }
        });
    }

    /**
     * Posted to the main handler, so it runs after UI work that is already queued. Repeated calls
     * dismiss the same dialog again.
     */
    public static void closeLoading() {
        KRSDKManager.getInstance().getMainHandler().post(() -> {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Stores the user in CommonManager and locally; the local copy is what ILoginListenerOnSuccess
     * hands to the listener.
     */
    public static void setUserInfo(UserInfo info) {
        CommonManager.getInstance().setUserInfo(info);
        userinfo = info;
    }

    public static UserInfo getUserInfo() {
        return userinfo;
    }


    /**
     * Starts the age confirmation flow for the given way ("SDK" or "bizsiren").
     *
     * @param way
     */
    public static void doRealName(String way) {
        // Null or empty input and any value other than the two names are ignored. The comparison
        // is case-sensitive.
        if (TextUtils.isEmpty(way)) return;
        if (way.equals("SDK")) {
            doSdkRealName();
            return;
        }
        if (way.equals("bizsiren")) {
            doBizsirenRealName();
            return;
        }
    }

    private static void doSdkRealName() {
        ThreadManager.runOnUiThread(() -> {
            // Shows the SDK's own age confirmation dialog on mActivity, from the UI thread.
            AgeConfirmationDialog.showAgeConfirmationDialog(mActivity);
        });
    }

    private static void doBizsirenRealName() {
        ThreadManager.runOnUiThread(() -> {
            String url = SDKInit.getInstance().getClientUrl().bizsiren;
            // The style defaults to 1. For example, skin "default" gives style=1, "aki" gives
            // style=2, and any other skin keeps 1.
            int style = 1;
            String skinStyle = SkinUtil.getSkinStyle();
            switch (skinStyle) {
                case "default":
                    style = 1;
                    break;
                case "aki":
                    style = 2;
                    break;
            }
            HashMap<String, Object> params = new HashMap<>();
            params.put("lang", MultiLanguageUtil.getInstance().getLanguage());
            params.put("style", style);
            params.put("krVersion", "1.8.0");
            String paramsUrl = CommonUtils.paramsToUrl(params);
            // The query string is appended to the configured bizsiren URL; it carries the current
            // language, the style and krVersion.
            url = url + "?" + paramsUrl;

            // The extend JSON holds the packed common request parameters, the GeeTest result and
            // the current access token, all passed to the web view.
            HashMap<String, Object> map = HttpsParam.packHttpParams(new HashMap<String, Object>());
            HttpsParam.putGeeTestParams(KRSDKManager.getInstance().getGeeTestResult(), map);
            map.put("access_token", KRSDKManager.getInstance().getKrToken());
            String extend = new JSONObject(map).toString();
            // A web view error is logged with its stack trace, and the handler returns true.
            OpenKrWebViewUtil.openRealNameKrWebView(mActivity, 0, 1, ResourcesUtil.getString(mActivity, "kr_age_confirmation"), url, extend, e -> {
                Log.e("krsdk", "?? " + Log.getStackTraceString(e));
                return true;
            });
        });
    }

    /**
     * Clears role, puid, token, the login flag and the saved account result before the
     * customer-service and token-check teardown. Provider sign-out depends on the stored login
     * type: 18 signs out of Google, 20 logs out of Naver, and other types skip both. The reporting
     * user id and super properties are reset last.
     */
    public static void logout() {
        CommonManager.getInstance().setRoleInfo(null);
        CommonManager.getInstance().setPuid(0);
        KRSDKManager.getInstance().setRoleInfo(null);
        KRSDKManager.getInstance().cleanKrToken();
        KRSDKManager.getInstance().setLogin(false);
        KRSDKManager.getInstance().setLoginAccountResult(null);

        QiYuSdkManager.logout();
        CustomerServiceCacheManager.getInstance().onLogoutSuccess();
        TokenChecker.getInstance().stop();
        SDKLogin.getInstance().setLastLoginPUid("");

        SdkUser sdkUser = SDKLogin.getInstance().getSdkUser();
        if (sdkUser != null && sdkUser.loginType == 18) {
            googleLogout();
        }
        if (sdkUser != null && sdkUser.loginType == 20) {
            naverLogout();
        }

        CommonHttpApi.getInstance().setUser_id("");

        EventsReportedUtil.getInstance().refreshSuperProperties();
        ThinkingDataHelper.getInstance().logout();
    }

    /**
     * Also passes the Activity to the Naver helper, so Naver login and toasts use the same
     * Activity.
     */
    public static void setActivity(Activity activity) {
        mActivity = activity;
        NaverLogin.setActivity(mActivity);
    }
}
