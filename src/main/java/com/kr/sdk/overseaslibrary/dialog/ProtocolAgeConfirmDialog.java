/*
 * Shows the login agreement dialog, where the user must accept the terms of service and the
 * privacy policy and, when the init data asks for it, confirm a minimum age. setProtocols fills
 * the two URL fields that setViews later reads to decide which protocol rows get text and are made
 * visible. The accept-all box and the separate rows keep each other in step: ticking accept-all
 * sets every row, and every row click recomputes accept-all through checkNeedCheckAll. Agree
 * succeeds only while accept-all is ticked, then calls the AgreeListener and dismisses. Close or
 * Refuse opens a reject warning instead.
 */
package com.kr.sdk.overseaslibrary.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.OpenKrWebViewUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.SkinUtil;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.view.KrCheckBox;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.dialog.warning.WarningDialogCreator;
import com.kr.sdk.tools.ProtocolManager;
import com.kr.sdk.video.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>包名</b>：com.kr.sdk.overseaslibrary.dialog
 * <p>
 * <b>类描述</b>：协议、年龄弹窗
 */
public class ProtocolAgeConfirmDialog extends KuroBaseDialog implements View.OnClickListener {

    private TextView tvRefuse;
    private TextView tvAgree;
    private KrCheckBox cbAcceptAll;
    private KrCheckBox cbAcceptServiceUser;
    private KrCheckBox cbAcceptServicePrivacyPolicy;
    private KrCheckBox cbConfirmAge;
    /**
     * Both URLs stay "" unless setProtocols finds a valid one. An empty value keeps setViews from
     * filling and showing that row, and keeps checkNeedCheckAll from requiring it.
     */
    private String serviceUserUrl = "";
    private String servicePrivacyPolicyUrl = "";
    private RelativeLayout topBarContainer;
    private View btnClose;
    private ScrollView scrollView;
    /**
     * Set by callers after the dialog is shown. It may be null, which onClick allows for.
     */
    private AgreeListener agreeListener;

    public ProtocolAgeConfirmDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    /**
     * Calls addStack before show and then reports the agreement-shown event. The returned instance
     * is where a caller attaches the AgreeListener, after the dialog is already on screen.
     */
    public static ProtocolAgeConfirmDialog showProtocolAgeConfirmDialog(Context context) {
        ProtocolAgeConfirmDialog protocolAgeConfirmDialog = new ProtocolAgeConfirmDialog(context);
        protocolAgeConfirmDialog.addStack();
        protocolAgeConfirmDialog.show();
        EventsReportedUtil.getInstance().loginAgreementShow();
        return protocolAgeConfirmDialog;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_protocol_age_confirm");
    }

    @Override
    protected void initData() {
        setProtocols();
    }

    /**
     * 设置协议
     */
    private void setProtocols() {
        // Position 0 is taken as the terms-of-service URL and position 1 as the privacy-policy
        // URL, and an entry failing isValidUrl leaves its field empty. The size check guards
        // get(1): a list holding one valid URL fills serviceUserUrl and leaves
        // servicePrivacyPolicyUrl as "".
        List<String> loginProtocolUrls = ProtocolManager.getLoginProtocols();
        if (!loginProtocolUrls.isEmpty()) {
            if (CommonUtils.isValidUrl(loginProtocolUrls.get(0))) {
                this.serviceUserUrl = loginProtocolUrls.get(0);
            }
            if ((loginProtocolUrls.size() > 1) && CommonUtils.isValidUrl(loginProtocolUrls.get(1))){
                this.servicePrivacyPolicyUrl = loginProtocolUrls.get(1);
            }
        }
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewByIdRes("titleTv");
        titleTv.setText(ResourcesUtil.getString(getContext(), "kr_title_dialog_tips"));

        btnClose = findViewByIdRes("iv_close");
        btnClose.setOnClickListener(this);

        // Only the "default" skin makes the top bar transparent. Other skins keep the layout's
        // background, and topBarContainer stays null for them.
        if (SkinUtil.getSkinStyle().equals("default")) {
            topBarContainer = findViewByIdRes("topBar");
            topBarContainer.setBackgroundColor(Color.TRANSPARENT);
        }

        scrollView = findViewByIdRes("scrollView");

        cbAcceptAll = findViewByIdRes("cb_accept_all");
        cbAcceptServiceUser = findViewByIdRes("cb_accept_service_user");
        cbAcceptServicePrivacyPolicy = findViewByIdRes("cb_accept_privacy_policy");
        cbConfirmAge = findViewByIdRes("cb_confirm_age");
        View btnContainer = findViewByIdRes("btnContainer");
        tvRefuse = findViewByIdRes("tv_refuse");
        tvAgree = findViewByIdRes("tv_agree");
        setViews();
        setListener();
        // Posted so it runs after the views have been laid out and have real heights. If the
        // content fits, the buttons are moved to sit just below the scroll view instead of pinned
        // to the bottom, and the scroll view drops its ABOVE rule. For example, a 500 px scroll
        // view holding a 300 px child gives canScroll false, so the relayout runs.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (canScroll()) return;
            RelativeLayout.LayoutParams btnParams = (RelativeLayout.LayoutParams) btnContainer.getLayoutParams();
            btnParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            btnParams.addRule(RelativeLayout.BELOW, scrollView.getId());
            btnContainer.setLayoutParams(btnParams);
            RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            scrollParams.removeRule(RelativeLayout.ABOVE);
            scrollView.setLayoutParams(scrollParams);
        });
    }

    public void setViews() {
        // The stored init result decides whether the age row appears and which minimum age its
        // text shows.
        InitResult.DataBean dataBean = SDKHttpApi.getInstance().getInitResult().data;

        // 全选
        cbAcceptAll.setText(ResourcesUtil.getString(getContext(), "kr_protocol_age_accept_all"));
        cbAcceptAll.invalidate();

        // 服务条款
        if (!TextUtils.isEmpty(serviceUserUrl)) {
            String serviceUserName = ResourcesUtil.getString(getContext(), "kr_terms_of_service_user");
            // Both protocol rows share one format string whose placeholder takes the protocol
            // name. That same name is paired with the URL as the row's ProtocolLink.
            String text = String.format(ResourcesUtil.getString(getContext(), "kr_protocol_age_accept"), serviceUserName);
            List<KrCheckBox.ProtocolLink> protocolLinks = new ArrayList<>();
            protocolLinks.add(new KrCheckBox.ProtocolLink(serviceUserName, serviceUserUrl));
            cbAcceptServiceUser.setProtocolText(text, protocolLinks);
            cbAcceptServiceUser.setVisibility(View.VISIBLE);
        }

        // 隐私政策
        if (!TextUtils.isEmpty(servicePrivacyPolicyUrl)) {
            String servicePrivacyPolicyName = ResourcesUtil.getString(getContext(), "kr_terms_of_service_privacy_policy");
            String text = String.format(ResourcesUtil.getString(getContext(), "kr_protocol_age_accept"), servicePrivacyPolicyName);
            List<KrCheckBox.ProtocolLink> protocolLinks = new ArrayList<>();
            protocolLinks.add(new KrCheckBox.ProtocolLink(servicePrivacyPolicyName, servicePrivacyPolicyUrl));
            cbAcceptServicePrivacyPolicy.setProtocolText(text, protocolLinks);
            cbAcceptServicePrivacyPolicy.setVisibility(View.VISIBLE);
        }

        // 年龄
        if (dataBean.ageCheckBox) {
            String text = String.format(ResourcesUtil.getString(getContext(), "kr_protocol_age_confirm_age"), dataBean.regionMinAge);
            cbConfirmAge.setText(text);
            cbConfirmAge.setVisibility(View.VISIBLE);
        } else {
            cbConfirmAge.setVisibility(View.GONE);
        }
    }

    private void setListener() {
        // Accept-all reports its new state and pushes it to every row. Row clicks flow back the
        // other way through checkNeedCheckAll.
        cbAcceptAll.setCheckBoxClickListener(isChecked -> {
            EventsReportedUtil.getInstance().protocolCheck(isChecked, 1);
            setCheckAll(isChecked);
        });

        cbAcceptServiceUser.setOnProtocolClickListener(new KrCheckBox.OnProtocolClickListener() {
            @Override
            public void onProtocolClick(String text, String url) {
                // 播放视频
                VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(),"video_f"));
                OpenKrWebViewUtil.openAgreementNormalKrWebView(getContext(), url, text);
            }

            @Override
            public void onCheckBoxClick(boolean isChecked) {
                checkNeedCheckAll();
            }
        });

        cbAcceptServicePrivacyPolicy.setOnProtocolClickListener(new KrCheckBox.OnProtocolClickListener() {
            @Override
            public void onProtocolClick(String text, String url) {
                // 播放视频
                VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(),"video_f"));
                OpenKrWebViewUtil.openAgreementNormalKrWebView(getContext(), url, text);
            }

            @Override
            public void onCheckBoxClick(boolean isChecked) {
                checkNeedCheckAll();
            }
        });

        cbConfirmAge.setCheckBoxClickListener(isChecked -> checkNeedCheckAll());
        tvRefuse.setOnClickListener(this);
        tvAgree.setOnClickListener(this);
    }

    /**
     * 设置全选
     *
     * @param checkAll 是否全选
     */
    private void setCheckAll(boolean checkAll) {
        // All three rows receive the same state, whether or not setViews made them visible.
        if (checkAll) {
            cbAcceptServiceUser.setChecked(true);
            cbAcceptServicePrivacyPolicy.setChecked(true);
            if (cbConfirmAge != null)
                cbConfirmAge.setChecked(true);
        } else {
            cbAcceptServiceUser.setChecked(false);
            cbAcceptServicePrivacyPolicy.setChecked(false);
            if (cbConfirmAge != null)
                cbConfirmAge.setChecked(false);
        }
    }

    /**
     * 检查是否需要全选
     */
    private void checkNeedCheckAll() {
        // A protocol row counts only when its URL was set, so rows left empty never block "accept
        // all". The age box counts only while it is shown.
        boolean needCheckAll = true;
        // 协议
        if (!TextUtils.isEmpty(serviceUserUrl) && !cbAcceptServiceUser.isChecked())
            needCheckAll = false;
        if (!TextUtils.isEmpty(servicePrivacyPolicyUrl) && !cbAcceptServicePrivacyPolicy.isChecked()) {
            needCheckAll = false;
        }
        // 年龄
        if (cbConfirmAge != null && cbConfirmAge.getVisibility() == View.VISIBLE && !cbConfirmAge.isChecked())
            needCheckAll = false;
        // Accept-all is reported and changed only when its state actually differs. Repeated row
        // clicks that leave the result unchanged therefore send no extra protocolCheck event.
        if (needCheckAll != cbAcceptAll.isChecked()) {
            EventsReportedUtil.getInstance().protocolCheck(needCheckAll, 1);
            cbAcceptAll.setChecked(needCheckAll);
        }
    }

    @Override
    public void onClick(View v) {
        // Close, Refuse and Agree share one fast-click key, so a tap that isFast reports as too
        // soon after a previous one is dropped.
        if (FastClickChecker.isFast("KEY_BTN_PROTOCOL_AGE_CONFIRM_DIALOG")) {
            return;
        }
        // Close and Refuse behave the same: this dialog stays open, the reject warning is shown
        // over it, and the video_b clip plays.
        if (v == btnClose || v == tvRefuse) {
            // 播放视频_b
            showRejectTipsDialog();
            VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(),"video_b"));
            EventsReportedUtil.getInstance().loginAgreementClose();
        } else if (v == tvAgree) {
            // Only accept-all is checked here, so Agree depends on checkNeedCheckAll having ticked
            // it. Both outcomes are reported, with true or false.
            if (cbAcceptAll.isChecked()) {
                EventsReportedUtil.getInstance().loginAgreementAccept(true);
                if (agreeListener != null) {
                    agreeListener.onAgreeAll();
                }
                dismiss();
            } else {
                EventsReportedUtil.getInstance().loginAgreementAccept(false);
                ToastUitl.showShort(ResourcesUtil.getString(getContext(), "kr_protocol_age_toast"));
            }
        }
    }

    private void showRejectTipsDialog(){
        String msg = ResourcesUtil.getString(getContext(), "kr_protocol_age_tips");
        // If the user confirms refusing in the warning, its callback runs showPrevious on this
        // dialog.
        WarningDialogCreator.showProtocolAgeRejectTipsDialog(getContext(), msg, unused -> showPrevious());
    }

    /**
     * Compares heights: a 500 px scroll view with a 620 px child returns true. Before layout both
     * heights are 0, and 0 < 0 gives false, which is why initView posts its check.
     */
    public boolean canScroll() {
        View childView = this.scrollView.getChildAt(0);
        if (childView != null) {
            int childHeight = childView.getHeight();
            return this.scrollView.getHeight() < childHeight;
        }
        return false;
    }

    public void setAgreeListener(AgreeListener agreeListener) {
        this.agreeListener = agreeListener;
    }

    /**
     * 同意协议监听
     */
    public interface AgreeListener {
        void onAgreeAll();
    }
}
