/*
 * Shows the dialog where a user logs in with a numeric preamble code and a password, and hands the
 * login itself to PreambleCodePresenter. Clicks on close, back and login are routed through
 * onClick by comparing the clicked view with the fields set in initView. Input is checked locally
 * first; only then is a loading view shown, and the presenter later closes it through
 * closeLoading. The attach and detach hooks forward to the presenter, which joins and leaves its
 * event channel with them, so mPresenter must already exist by the time the window attaches.
 */
package com.kr.sdk.feature.preamblecode.view;

import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.EditTextWithDel;
import com.kr.sdk.feature.preamblecode.PreambleCodeContract;
import com.kr.sdk.feature.preamblecode.presenter.PreambleCodePresenter;

public class PreambleCodeDialog extends KuroBaseDialog implements View.OnClickListener, PreambleCodeContract.View {
    /**
     * Character limits applied in initView: 15 for the code field, 30 for the password field.
     */
    private static final int MAX_COUNT_PREAMBLE_CODE = 15;
    private static final int MAX_COUNT_PASSWORD = 30;

    private EditTextWithDel mEdtPreambleCode;
    private EditTextWithDel mEdtPassword;
    private View mBtnClose;
    private View mBtnBack;
    private View mBtnLogin;

    private PreambleCodePresenter mPresenter;

    /**
     * The dialog is added with addStack before showing; the back button later calls showPrevious.
     */
    public static void show(Context context) {
        new PreambleCodeDialog(context).addStack().show();
    }

    public PreambleCodeDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_preamble_code");
    }

    @Override
    protected void initData() {
        // The attach hooks and onLoginClick call the presenter without a null check, so it must be
        // created here.
        mPresenter = new PreambleCodePresenter(this);

        EventsReportedUtil.getInstance().preamble_code_show();
    }

    @Override
    protected void initView() {
        // title
        TextView titleTv = findViewByIdRes("titleTv");
        titleTv.setText(ResourcesUtil.getString(getContext(), "kr_title_dialog_preamble_code_login"));

        mBtnClose = findViewByIdRes("iv_close");
        mBtnClose.setOnClickListener(this);

        mBtnBack = findViewByIdRes("iv_goback");
        // The back button is made visible here and wired to showPrevious in onClick.
        mBtnBack.setVisibility(View.VISIBLE);
        mBtnBack.setOnClickListener(this);

        // text
        mEdtPreambleCode = findViewByIdRes("edtPreambleCode");
        mEdtPreambleCode.setMaxLength(MAX_COUNT_PREAMBLE_CODE);
        // Restricts the code field to a number keyboard.
        mEdtPreambleCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        String preambleCodeHint = ResourcesUtil.getString(getContext(), "kr_hint_preamble_code");
        mEdtPreambleCode.setHint(preambleCodeHint);

        mEdtPassword = findViewByIdRes("edtPassword");
        mEdtPassword.setMaxLength(MAX_COUNT_PASSWORD);
        // Puts the password field into password-entry mode.
        mEdtPassword.setPswEditing(true);
        String passwordHint = ResourcesUtil.getString(getContext(), "kr_hint_password");
        mEdtPassword.setHint(passwordHint);

        // button
        mBtnLogin = findViewByIdRes("btnLogin");
        mBtnLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the fields assigned in initView; clicks on any
        // other view do nothing.
        if (v == mBtnClose) {
            closeDialog();
        } else if (v == mBtnBack) {
            showPrevious();
        } else if (v == mBtnLogin) {
            onLoginClick();
        }
    }

    private void onLoginClick() {
        // Taps that FastClickChecker counts as too quick under KEY_LOGIN are dropped, so rapid
        // taps do not send duplicate login requests.
        if (FastClickChecker.isFast("KEY_LOGIN")) {
            return;
        }

        // login by preamble code
        EventsReportedUtil.getInstance().preamble_code_show_login();

        // The login event above is reported before these checks, so it also counts taps that fail
        // validation. An empty code shows its hint as a toast and stops; the password check below
        // works the same way.
        String preambleCode = mEdtPreambleCode.getText();
        if (TextUtils.isEmpty(preambleCode)) {
            ToastUitl.showShortByRes("kr_hint_preamble_code");
            return;
        }

        String password = mEdtPassword.getText();
        if (TextUtils.isEmpty(password)) {
            ToastUitl.showShortByRes("kr_hint_password");
            return;
        }

        // The loading view stays up until the presenter calls closeLoading after an error, a
        // success, or a failed verification result.
        showLoadingView();
        mPresenter.login(preambleCode, password);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers the presenter for verification results only while the dialog is attached; the
        // detach hook below removes it again.
        mPresenter.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mPresenter.onDetachedFromWindow();
    }

    @Override
    public void closeLoading() {
        // Called by the presenter to end the loading state started in onLoginClick.
        dismissLoadingView();
    }
}
