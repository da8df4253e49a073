package com.kr.sdk.overseaslibrary.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.FastClickChecker;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.sdk.entity.BaseResult;
import com.kr.sdk.entity.CheckBindStatusResult;
import com.kr.sdk.newwork.SDKHttpApi;

/**
 * Offers to bind this device to the signed-in account. showBind asks the server first and shows
 * the offer only when the device is not bound yet. It is not put on the ViewStack, so it neither
 * hides nor is closed with the login dialogs.
 */
public class BindDevDialog extends KuroBaseDialog implements View.OnClickListener {
    private View mBtnConfirm;
    private View mBtnCancel;

    public BindDevDialog(Activity activity) {
        super(activity, ResourcesUtil.getStyleId(activity, "kr_DialogTheme"));
    }

    public void showBind() {
        SDKHttpApi.getInstance().bindDeviceStatus(new SDKHttpApi.CallBack<CheckBindStatusResult>() {
            @Override
            public void onSuccess(CheckBindStatusResult result) {
                if (result == null || result.code == null || result.code != 0 || result.data == null
                        || result.data.bound) {
                    return;
                }
                ThreadManager.runOnUiThread(() -> {
                    if (!ContextUtil.checkActivityDead(getContext())) {
                        show();
                    }
                });
            }

            @Override
            public void onError(String msg) {
                CpLogger.e(TAG, "bind status failed: " + msg);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kuro_dialog_bind_dev");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewByIdRes("titleTv");
        titleTv.setText(ResourcesUtil.getString(getContext(), "kr_bind_dev_title"));
        mBtnConfirm = findViewByIdRes("btnBindConfirm");
        mBtnConfirm.setOnClickListener(this);
        mBtnCancel = findViewByIdRes("btnBindCancel");
        mBtnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (FastClickChecker.isFast("KEY_BTN_BIND_DEV_DIALOG")) {
            return;
        }
        if (v == mBtnCancel) {
            dismiss();
        } else if (v == mBtnConfirm) {
            showLoadingView();
            SDKHttpApi.getInstance().bindDevice(new SDKHttpApi.CallBack<BaseResult>() {
                @Override
                public void onSuccess(BaseResult result) {
                    boolean bound = result != null && result.code != null && result.code == 0;
                    String msg = bound ? ResourcesUtil.getString(getContext(), "kr_bind_dev_success")
                            : (result == null || TextUtils.isEmpty(result.msg)
                            ? getNetworkConnectionFailureTips() : result.msg);
                    ThreadManager.runOnUiThread(() -> {
                        ToastUitl.showShort(msg);
                        dismiss();
                    });
                }

                @Override
                public void onError(String msg) {
                    ThreadManager.runOnUiThread(() -> {
                        ToastUitl.showShort(TextUtils.isEmpty(msg) ? getNetworkConnectionFailureTips() : msg);
                        dismiss();
                    });
                }
            });
        }
    }
}
