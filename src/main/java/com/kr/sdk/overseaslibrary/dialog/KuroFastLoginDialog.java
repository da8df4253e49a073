package com.kr.sdk.overseaslibrary.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.dialog.ViewStack;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.feature.preamblecode.view.PreambleCodeDialog;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.adapter.EmailLoginDialogFastLoginAdapter;
import com.kr.sdk.tools.KuroLoginManger;
import com.kr.sdk.video.VideoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The "more" page of the login dialog: every login way the init reply enables, each started the
 * same way as from the login dialog's row.
 */
public class KuroFastLoginDialog extends KuroBaseDialog implements View.OnClickListener {
    private static final int SPAN_COUNT = 4;

    private View mBackBtn;
    private View mCloseBtn;

    public KuroFastLoginDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    public static void showKuroFastLoginDialog(Activity activity) {
        try {
            KuroFastLoginDialog dialog = new KuroFastLoginDialog(activity);
            dialog.addStack();
            dialog.show();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_fast_login");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewByIdRes("titleTv");
        titleTv.setText(ResourcesUtil.getString(getContext(), "kr_title_more_login"));

        mCloseBtn = findViewByIdRes("iv_close");
        mCloseBtn.setOnClickListener(this);
        mBackBtn = findViewByIdRes("iv_goback");
        if (ViewStack.canGoBack(this)) {
            mBackBtn.setVisibility(View.VISIBLE);
            mBackBtn.setOnClickListener(this);
        } else {
            mBackBtn.setVisibility(View.GONE);
        }

        RecyclerView fastLoginRlv = findViewByIdRes("fastLoginRlv");
        List<Integer> types = enabledTypes();
        if (types.isEmpty()) {
            fastLoginRlv.setVisibility(View.GONE);
            return;
        }
        EmailLoginDialogFastLoginAdapter adapter = new EmailLoginDialogFastLoginAdapter(types);
        adapter.setOnItemClickListener(this::onItemClick);
        fastLoginRlv.setLayoutManager(new GridLayoutManager(getContext(), Math.min(SPAN_COUNT, types.size())));
        fastLoginRlv.setAdapter(adapter);
    }

    /**
     * Same checks and order as the login dialog's row, without the cut at four.
     */
    private static List<Integer> enabledTypes() {
        List<Integer> types = new ArrayList<>();
        InitResult initResult = SDKHttpApi.getInstance().getInitResult();
        if (initResult == null || initResult.data == null || initResult.data.thirdLogin == null) {
            return types;
        }
        InitResult.DataBean.ThirdLoginBean bean = initResult.data.thirdLogin;
        if (bean.preambleCodeLogin != null && bean.preambleCodeLogin.enabled == 1) {
            types.add(21);
        }
        if (bean.googleLogin != null && bean.googleLogin.enabled == 1) {
            types.add(18);
        }
        if (bean.fbLogin != null && bean.fbLogin.enabled == 1) {
            types.add(16);
        }
        if (bean.twitterLogin != null && bean.twitterLogin.enabled == 1) {
            types.add(17);
        }
        if (bean.lineLogin != null && bean.lineLogin.enabled == 1) {
            types.add(14);
        }
        if (bean.naverLogin != null && bean.naverLogin.enabled == 1) {
            types.add(20);
        }
        if (bean.tourist != null && bean.tourist.enabled == 1) {
            types.add(3);
        }
        return types;
    }

    @Override
    public void onClick(View v) {
        if (v == mCloseBtn) {
            VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(), "video_b"));
            closeDialog();
        } else if (v == mBackBtn) {
            showPrevious();
        }
    }

    private void onItemClick(int type) {
        if (FastClickChecker.isFast("KEY_BTN_EMAIL_LOGIN_DIALOG")) {
            return;
        }
        EventsReportedUtil.getInstance().login_method_click(String.valueOf(type));
        if (type == 18) {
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
        }
        VideoUtils.playVideo(getContext(), ResourcesUtil.getRawId(getContext(), "video_f"));
    }

    private void onGoogleLoginClick() {
        try {
            int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getContext());
            if (result != ConnectionResult.SUCCESS) {
                ToastUitl.showShort("Google Play services are not supported");
                return;
            }
            KuroLoginManger.googleLogin(mActivity, true);
        } catch (Throwable e) {
            CpLogger.e(TAG, e.getMessage());
        }
    }
}
