package com.kr.sdk.overseaslibrary.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.listener.IProtocolListener;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.constans.Constants;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialogCreator;
import com.kr.sdk.tools.EuropePrivacyHelper;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.ProtocolManager;

import java.util.List;

/**
 * The terms agreement asked for at first launch: links to the terms of service and the privacy
 * policy, and for European users a choice about sharing data with the marketing SDKs. Agree stores
 * the agreement and tells the game before the dialog closes; refuse asks whether to leave the game.
 */
public class AgreementDialog extends KuroBaseDialog {
    private static final String TAG = "AgreementDialog";

    private final boolean mIsEuUser;
    private String mTermsUrl = "";
    private String mPrivacyUrl = "";
    private CheckBox mConsentCb;
    /** A second tap during the closing animation must not tell the game twice. */
    private boolean mAgreed = false;

    public AgreementDialog(Context context, boolean isEuUser) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
        mIsEuUser = isEuUser;
    }

    /**
     * Shows the dialog and returns it; the caller learns the answer from the stored agreement once
     * the dialog is dismissed.
     */
    public static Dialog showAgreementAffirmDialog(Activity activity, boolean isEuUser) {
        AgreementDialog dialog = new AgreementDialog(activity, isEuUser);
        dialog.show();
        return dialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_agreement");
    }

    @Override
    protected void initData() {
        List<String> initProtocols = ProtocolManager.getInitProtocols();
        if (!initProtocols.isEmpty()) {
            mTermsUrl = initProtocols.get(0);
        }
        List<String> privacyProtocols = ProtocolManager.getPrivacyProtocols();
        if (!privacyProtocols.isEmpty()) {
            mPrivacyUrl = privacyProtocols.get(0);
        }
    }

    @Override
    protected void initView() {
        setupLink(findViewByIdRes("tv_agreement_terms"), mTermsUrl);
        setupLink(findViewByIdRes("tv_agreement_privacy"), mPrivacyUrl);

        mConsentCb = findViewByIdRes("cb_agreement_consent");
        mConsentCb.setVisibility(mIsEuUser ? View.VISIBLE : View.GONE);

        findViewByIdRes("btn_agreement_agree").setOnClickListener(v -> agree());
        findViewByIdRes("btn_agreement_refuse").setOnClickListener(v ->
                WarningDialogCreator.showAgreementRejectTipsDialog(getContext(),
                        ResourcesUtil.getString(getContext(), "kr_agreement_reject_dialog_msg")));
    }

    /**
     * A link without a URL is not shown.
     */
    private void setupLink(TextView linkTv, String url) {
        if (TextUtils.isEmpty(url)) {
            linkTv.setVisibility(View.GONE);
            return;
        }
        linkTv.setOnClickListener(v ->
                OpenKrWebViewUtil.openAgreementNormalKrWebView(getContext(), url, linkTv.getText().toString()));
    }

    private void agree() {
        if (mAgreed) {
            return;
        }
        mAgreed = true;
        SpUtils.putValue(Constants.getAgreeProtocolKeyV2(), true);
        EuropePrivacyHelper.setEuropeUser(mIsEuUser);
        if (mIsEuUser) {
            EuropePrivacyHelper.setConsent(mConsentCb.isChecked());
        }

        CpLogger.i(TAG, "callback cp protocol agree");
        synchronized (KRSDKManager.getInstance().getProtocolListenerLock()) {
            IProtocolListener protocolListener = KRSDKManager.getInstance().getProtocolListener();
            if (protocolListener != null) {
                protocolListener.onAgree();
            }
        }
        dismiss();
    }
}
