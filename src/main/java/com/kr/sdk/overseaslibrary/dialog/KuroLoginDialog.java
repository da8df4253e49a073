/*
 * Shows the email-and-password login dialog, with a row of quick third-party login buttons built
 * from the SDK's init result. Clicks pass through one shared fast-click guard and then to
 * KuroLoginManger or to follow-up dialogs. Register and forgot-password open a web page and
 * install a listener that writes the returned email back into the email field. While the dialog is
 * attached it is registered for "TASK_SHOW_GEE_TEST" results; a successful result retries the
 * email login with its token. Listeners set here are cleared when the window detaches.
 */
package com.kr.sdk.overseaslibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ConfigManager;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.EditTextWithDel;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.feature.independentprocess.IndependentProcessEventListener;
import com.kr.sdk.feature.independentprocess.IndependentProcessEventManager;
import com.kr.sdk.feature.independentprocess.data.GeeTestResult;
import com.kr.sdk.feature.preamblecode.view.PreambleCodeDialog;
import com.kr.sdk.newwork.H5ParamGen;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.SDKInit;
import com.kr.sdk.overseaslibrary.adapter.EmailLoginDialogFastLoginAdapter;
import com.kr.sdk.overseaslibrary.listener.EmailReturnFromWebListenerHelper;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.tools.Md5Code;
import com.kr.sdk.video.VideoUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KuroLoginDialog extends KuroBaseDialog implements View.OnClickListener, IndependentProcessEventListener {
    /**
     * Maximum number of characters the password field accepts, applied in initView.
     */
    private static final int MAX_COUNT_PASSWORD = 30;
    /**
     * Passed as the "follow" query parameter to the email web page to select its register flow.
     */
    private static final String FOLLOW_REGISTER = "register";
    private static final String FOLLOW_RETRIEVE = "retrieve";
    private EditTextWithDel mEditTextEmail, mEditTextPsw;
    private TextView mBtnLogin;

    private RecyclerView mFastLoginRlv;
    private View mForgotPswBtn, mRegisterBtn;
    private View mBackBtn;
    private ImageView mIvClose;

    private int ivCloseId;
    private int btnLoginId;

    private Context mContext;
    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_login");
    }

    private EmailReturnFromWebListenerHelper.EmailReturnFromWebListener mEmailReturnFromWebListener;

    private Activity mActivity;

    /**
     * The activity is resolved from the context once here and is later handed to the Twitter,
     * Facebook, Line and Google login calls.
     */
    public KuroLoginDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
        mContext=context;
        mActivity = ContextUtil.getActivityFromContext(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The show event is reported before the dialog is built, so it is counted even if construction
     * fails. addStack places the dialog on the ViewStack before it is shown. Any exception is only
     * logged, and no dialog appears.
     */
    public static void showKuroLoginDialog(Context context) {
        EventsReportedUtil.getInstance().account_show();
        try {
            KuroLoginDialog dialog = new KuroLoginDialog(context);
            dialog.addStack();
            dialog.show();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected void initView() {
        ivCloseId = ResourcesUtil.getIdId(getContext(), "iv_close");
        btnLoginId = ResourcesUtil.getIdId(getContext(), "btn_login");



        mIvClose = findViewById(ivCloseId);
        mEditTextEmail = findViewByIdRes("editEmail");
        mEditTextPsw = findViewByIdRes("editPsw");
        mBtnLogin = findViewById(btnLoginId);
        String enterEmailHint = ResourcesUtil.getString(getContext(), "kr_email_login_enter_email");
        mEditTextEmail.setHint(enterEmailHint);
        mEditTextEmail.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        String enterPswHint = ResourcesUtil.getString(getContext(), "kr_email_login_enter_password");
        mEditTextPsw.setHint(enterPswHint);
        mEditTextPsw.setPswEditing(true);
        mEditTextPsw.setMaxLength(MAX_COUNT_PASSWORD);

        mForgotPswBtn = findViewByIdRes("forgotPswBtn");
        mRegisterBtn = findViewByIdRes("registerBtn");

        mBackBtn = findViewByIdRes("iv_goback");
        mFastLoginRlv = findViewByIdRes("fastLoginRlv");

        // The back arrow is shown, and given a listener, only when ViewStack has an earlier view
        // to return to; otherwise it stays gone and never receives clicks.
        if (ViewStack.canGoBack(this)) {
            mBackBtn.setVisibility(View.VISIBLE);
            mBackBtn.setOnClickListener(this);
        } else {
            mBackBtn.setVisibility(View.GONE);
        }

        mIvClose.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mForgotPswBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
        // Runs last, so the register button and the fast-login list already exist when init-result
        // settings are applied.
        refreshUI();
    }

    @Override
    protected void initData() {

    }

    private InitResult.DataBean.ThirdLoginBean mThirdLoginBean;
    /**
     * Returns early if the init result, its data, or its thirdLogin block is missing. In that case
     * the register button keeps its layout visibility and the fast-login list is never built. A
     * null emailReg also leaves the register button untouched, while the fast-login list is still
     * built.
     */
    private void refreshUI() {
        if (SDKHttpApi.getInstance().getInitResult() == null || SDKHttpApi.getInstance().getInitResult().data == null) {
            return;
        }
        // 更新第三方登录按钮
        mThirdLoginBean = SDKHttpApi.getInstance().getInitResult().data.thirdLogin;
        if (mThirdLoginBean == null) {
            return;
        }
        // 更新注册按钮显示状态
        if (mThirdLoginBean.emailReg != null) {
            mRegisterBtn.setVisibility(mThirdLoginBean.emailReg.enabled == 1 ? View.VISIBLE : View.GONE);
        }
        initFastLoginList();

    }

    @Override
    public void onClick(View v) {
        // The same key guards fast-login item clicks, so a tap on either kind of button blocks the
        // other for the throttle window.
        if (FastClickChecker.isFast("KEY_BTN_EMAIL_LOGIN_DIALOG")) {
            return;
        }
        if (v.getId() == ivCloseId) {
            VideoUtils.playVideo(mContext, ResourcesUtil.getRawId(getContext(), "video_b"));
            closeDialog();
        } else if (v.getId() == mBackBtn.getId()) {
            ViewStack.showPrevious();
        } else if (v.getId() == btnLoginId) {
            EventsReportedUtil.getInstance().login_method_click("13");
            // An empty email returns without any message, unlike an empty password, which shows
            // the password hint as a toast.
            if (TextUtils.isEmpty(mEditTextEmail.getText())) {
                return;
            }
            if (TextUtils.isEmpty(mEditTextPsw.getText())) {
                ToastUitl.showShort(ResourcesUtil.getString(getContext(), "kr_email_login_enter_password"));
                return;
            }
            VideoUtils.playVideo(mContext, ResourcesUtil.getRawId(getContext(), "video_g"));
            // The first attempt passes an empty verification result; onIndependentProcessResult
            // later repeats the call with a real token.
            doEmailLogin("");
        } else if (v == mForgotPswBtn) {
            onForgotPswBtn();
        } else if (v == mRegisterBtn) {
            onRegisterBtnClick();
        }
    }

    private void doEmailLogin(String geeTestResult) {
        String email = mEditTextEmail.getText();
        // The password is sent only after passing through Md5Code.encodePassword, never as typed.
        String pswMD5 = Md5Code.encodePassword(mEditTextPsw.getText());
        KuroLoginManger.emailLogin(email, pswMD5, geeTestResult);
    }

    private void onRegisterBtnClick() {
        EventsReportedUtil.getInstance().registerEmailClick();
        openWebView(ResourcesUtil.getString(getContext(), "kr_title_register_now"), FOLLOW_REGISTER );
    }

    private void onForgotPswBtn() {
        EventsReportedUtil.getInstance().forgetPasswordClick();
        openWebView(ResourcesUtil.getString(getContext(), "kr_title_forgot_password"), FOLLOW_RETRIEVE);
    }

    /**
     * Does nothing when no client URL or email system URL is configured. The return listener is
     * installed before the page opens, so an email sent back from it is placed in the email field.
     * Focus then moves to the password field, and both steps are posted to the UI thread. Example
     * URL: emailSystemUrl plus "?" plus follow=register, the config IDs, isSDK=1, lang and the
     * public H5 parameters.
     */
    private void openWebView(String title, String follow) {
        InitResult.DataBean.ClientUrl clientUrl = SDKInit.getInstance().getClientUrl();
        if (clientUrl == null) {
            return;
        }
        String emailSystemUrl = clientUrl.emailSystemUrl;
        if (TextUtils.isEmpty(emailSystemUrl)) {
            return;
        }
        // 设置监听
        mEmailReturnFromWebListener = email -> {
            ThreadManager.runOnUiThread(() -> {
                mEditTextEmail.setText(email);
                mEditTextPsw.requestFocus();
            });
        };
        EmailReturnFromWebListenerHelper.setEmailReturnFromWebListener(mEmailReturnFromWebListener);
        // 拼装参数
        HashMap<String, Object> map = new HashMap<>();
        map.put("follow", follow);
        map.put("clientId", ConfigManager.GetInstance().getProductKey());
        map.put("productId", ConfigManager.GetInstance().getPackageID());
        map.put("projectId", ConfigManager.GetInstance().getGameID());
        map.put("channelId", ConfigManager.GetInstance().getChannelID());
        map.put("isSDK", 1);
        map.put("lang", MultiLanguageUtil.getInstance().getLanguage());
        H5ParamGen.addPublicParams(map);
        final String url = emailSystemUrl + "?" + CommonUtils.paramsToUrl(map);
        // 开始加载WebView
        OpenKrWebViewUtil.openNormalSdkKrWebView(getContext(), url, title);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On touch-down outside the focused EditText, the soft keyboard is hidden before normal
        // dispatch continues. Every other action skips the dialog's own dispatch: it goes straight
        // to the window, and falls back to onTouchEvent if the window does not consume it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * Uses the field's position in its window and its size; a touch on or beyond any edge counts
     * as outside. Returns false when nothing is focused or the focused view is not an EditText.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // 点击位置在输入框之外时隐藏键盘
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * With six or more enabled login types, only the first four are kept and a "more" entry is
     * appended, so the row shows at most five buttons.
     */
    private static final int COUNT_SHOW_MORE_BTN = 6, COUNT_SHOW_THIRD_LOGIN_TYPE = COUNT_SHOW_MORE_BTN - 2;

    /**
     * Marks the "more" entry in the fast-login list; the click handler routes it to the full
     * fast-login dialog.
     */
    public static final int TYPE_FLAG_MORE_BTN = 99999;

    /**
     * The order of the checks below sets the button order, from preamble code first to guest last.
     */
    public void initFastLoginList() {
        if (mThirdLoginBean == null) {
            return;
        }
        List<Integer> fastLoginList = new ArrayList<>();
        if (mThirdLoginBean.preambleCodeLogin != null && mThirdLoginBean.preambleCodeLogin.enabled == 1) {
            fastLoginList.add(21);
        }
        if (mThirdLoginBean.googleLogin != null && mThirdLoginBean.googleLogin.enabled == 1) {
            fastLoginList.add(18);
        }
        if (mThirdLoginBean.fbLogin != null && mThirdLoginBean.fbLogin.enabled == 1) {
            fastLoginList.add(16);
        }
        if (mThirdLoginBean.twitterLogin != null && mThirdLoginBean.twitterLogin.enabled == 1) {
            fastLoginList.add(17);
        }
        if (mThirdLoginBean.lineLogin != null && mThirdLoginBean.lineLogin.enabled == 1) {
            fastLoginList.add(14);
        }
        if (mThirdLoginBean.naverLogin != null && mThirdLoginBean.naverLogin.enabled == 1) {
            fastLoginList.add(20);
        }
        if (mThirdLoginBean.tourist != null && mThirdLoginBean.tourist.enabled == 1) {
            fastLoginList.add(3);
        }

        // 超过最大显示的数量,添加"更多"按钮,显示其余的第三方登录类型
        if (fastLoginList.size() >= COUNT_SHOW_MORE_BTN) {
            // 多余的加入"更多"按钮
            fastLoginList = fastLoginList.subList(0, COUNT_SHOW_THIRD_LOGIN_TYPE);
            fastLoginList.add(TYPE_FLAG_MORE_BTN);
        }
        // 设置快速登录按钮列表
        if (fastLoginList.isEmpty()) {
            mFastLoginRlv.setVisibility(View.GONE);
            return;
        }

        EmailLoginDialogFastLoginAdapter thirdLoginAdapter = new EmailLoginDialogFastLoginAdapter(fastLoginList);
        thirdLoginAdapter.setOnItemClickListener(this::onHandleFastLoginItemClick);
        mFastLoginRlv.setVisibility(View.VISIBLE);
        // The span count equals the item count, so every button sits in a single row.
        mFastLoginRlv.setLayoutManager(new GridLayoutManager(getContext(), fastLoginList.size()));
        mFastLoginRlv.setAdapter(thirdLoginAdapter);
    }

    private void onHandleFastLoginItemClick(int type) {
        if (FastClickChecker.isFast("KEY_BTN_EMAIL_LOGIN_DIALOG")) {
            return;
        }
        // The "more" entry is not reported as a login method; every real type is reported by its
        // numeric code.
        if (type != TYPE_FLAG_MORE_BTN) {
            EventsReportedUtil.getInstance().login_method_click(String.valueOf(type));
        }
        if (type == 18) {
            // 检查谷歌登录的渠道是不是可用
            onGoogleLoginClick();
        } else if (type == 17) {
            KuroLoginManger.twitterLogin(mActivity, true);
        } else if (type == 16) {
            KuroLoginManger.facebookLogin(mActivity, true);
        } else if (type == 3) {
            KuroLoginManger.guestLogin(false);
        } else if (type == 14) {
            KuroLoginManger.lineLogin(mActivity, true);
        } else if (type == 20) {
            KuroLoginManger.naverLogin(true);
        } else if (type == 21) {
            EventsReportedUtil.getInstance().preamble_code_click();
            PreambleCodeDialog.show(getContext());
        } else {
            // Reached by TYPE_FLAG_MORE_BTN and by any other unmatched type.
            KuroFastLoginDialog.showKuroFastLoginDialog(mActivity);
        }


        // Plays after every item click that passes the throttle, including "more" and a Google
        // click that Play services rejects.
        VideoUtils.playVideo(mContext, ResourcesUtil.getRawId(getContext(), "video_f"));

    }

    /**
     * Stops with a toast unless Play services reports SUCCESS. Any Throwable from the check or the
     * login call is logged rather than thrown.
     */
    private void onGoogleLoginClick() {
        try {
            GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
            int result = googleApiAvailability.isGooglePlayServicesAvailable(getContext());
            if (result != ConnectionResult.SUCCESS) {
                ToastUitl.showShort("Google Play services are not supported");
                return;
            }
            KuroLoginManger.googleLogin(mActivity, true);
        } catch (Throwable e) {
            CpLogger.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        // 注册极验验证结果监听
        IndependentProcessEventManager.getInstance().register("TASK_SHOW_GEE_TEST", this);
    }

    @Override
    public void onDetachedFromWindow() {
        // The helper is cleared only if this dialog installed a listener through openWebView.
        if (mEmailReturnFromWebListener != null) {
            EmailReturnFromWebListenerHelper.setEmailReturnFromWebListener(null);
        }
        // 取消极验验证结果监听
        IndependentProcessEventManager.getInstance().unregister("TASK_SHOW_GEE_TEST", this);
    }

    @Override
    public void onIndependentProcessResult(String message) {
        // The message is parsed as GeeTestResult JSON. On success, the token is stored in
        // KRSDKManager and the email login is sent again with it. On failure, only the loading
        // indicator is closed, leaving the dialog open for another try.
        GeeTestResult geeTestResult = JSON.parseObject(message, GeeTestResult.class);
        if (geeTestResult.isSuccess()) {
            String token = geeTestResult.getResult();
            KRSDKManager.getInstance().setGeeTestResult(token);
            doEmailLogin(token);
        } else {
            // 取消登录Loading
            KuroLoginManger.closeLoading();
        }
    }
}
