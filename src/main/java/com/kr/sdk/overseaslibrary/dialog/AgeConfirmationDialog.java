package com.kr.sdk.overseaslibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.SDKLogin;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialog;
import com.kr.sdk.tools.KRSDKManager;

/**
 * The SDK's own age confirmation: the user enters a date of birth (yyyy-MM-dd), which goes to the
 * server; the server decides. A refused date shows the server's message and the dialog stays.
 * Closing asks first, as the web age page does: switch account, or continue.
 */
public class AgeConfirmationDialog extends KuroBaseDialog implements View.OnClickListener {
    private EditText mEdtBirthday;
    private View mBtnConfirm;
    private View mBtnClose;

    public AgeConfirmationDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    public static void showAgeConfirmationDialog(Activity activity) {
        try {
            AgeConfirmationDialog dialog = new AgeConfirmationDialog(activity);
            dialog.addStack();
            dialog.show();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_age_confirmation");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewByIdRes("titleTv");
        titleTv.setText(ResourcesUtil.getString(getContext(), "kr_age_confirmation"));
        mBtnClose = findViewByIdRes("iv_close");
        mBtnClose.setOnClickListener(this);
        mEdtBirthday = findViewByIdRes("edtBirthday");
        mBtnConfirm = findViewByIdRes("btnConfirm");
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (FastClickChecker.isFast("KEY_BTN_AGE_CONFIRMATION_DIALOG")) {
            return;
        }
        if (v == mBtnClose) {
            showCloseWarning();
        } else if (v == mBtnConfirm) {
            String birthday = mEdtBirthday.getText().toString().trim();
            if (TextUtils.isEmpty(birthday)) {
                ToastUitl.showShort(ResourcesUtil.getString(getContext(), "kr_hint_birthday"));
                return;
            }
            showLoadingView();
            SDKHttpApi.sdkRealName(new SDKHttpApi.CallBack<String>() {
                @Override
                public void onSuccess(String msg) {
                    ThreadManager.runOnUiThread(() -> {
                        dismissLoadingView();
                        ToastUitl.showShort(TextUtils.isEmpty(msg)
                                ? ResourcesUtil.getString(getContext(), "kr_age_confirmation_done") : msg);
                        closeDialog();
                    });
                }

                @Override
                public void onError(String msg) {
                    ThreadManager.runOnUiThread(() -> {
                        dismissLoadingView();
                        ToastUitl.showShort(TextUtils.isEmpty(msg) ? getNetworkConnectionFailureTips() : msg);
                    });
                }
            }, birthday);
        }
    }

    private void showCloseWarning() {
        new WarningDialog(getContext())
                .setTitleResId("kr_tips")
                .setMessageResId("kr_confirm_birthday_warning")
                .setNegativeBtnResId("kr_switch_account")
                .setPositiveBtnResId("kr_continue_confirm")
                .setOnBtnClickListener(new WarningDialog.OnBtnClickListener() {
                    @Override
                    public void onNegativeBtnClick(KuroBaseDialog dialog) {
                        // Same as the web page's switch account: log out, then the login dialog.
                        dialog.dismiss();
                        closeDialog();
                        SDKLogin.getInstance().setLastLoginPUid("");
                        Activity activity = KRSDKManager.getInstance().getGameActivity();
                        KrImp.getInstance().logout(activity);
                        if (activity != null) {
                            SDKLogin.getInstance().login(activity);
                        }
                    }

                    @Override
                    public void onPositiveBtnClick(KuroBaseDialog dialog) {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
