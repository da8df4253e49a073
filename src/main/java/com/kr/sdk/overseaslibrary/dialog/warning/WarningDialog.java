package com.kr.sdk.overseaslibrary.dialog.warning;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.kr.libcommon.dialog.KuroBaseDialog;
import com.kr.libcommon.tools.ResourcesUtil;

/**
 * A title, a message and up to two buttons. The setters take string resource names and may be
 * chained before show(). The buttons only call the listener: closing the dialog is the listener's
 * call. It is not put on the ViewStack, so the SDK dialog under it stays where it is.
 */
public class WarningDialog extends KuroBaseDialog {
    private String mTitleResName;
    private String mMessageResName;
    private String mMessageText;
    private String mNegativeBtnResName;
    private String mPositiveBtnResName;
    private boolean mHideNegativeBtn = false;
    private OnBtnClickListener mOnBtnClickListener;

    public WarningDialog(Context context) {
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
    }

    public WarningDialog setTitleResId(String resName) {
        mTitleResName = resName;
        return this;
    }

    public WarningDialog setMessageResId(String resName) {
        mMessageResName = resName;
        return this;
    }

    /**
     * Takes the place of the message resource.
     */
    public WarningDialog setMessageText(String text) {
        mMessageText = text;
        return this;
    }

    public WarningDialog setNegativeBtnResId(String resName) {
        mNegativeBtnResName = resName;
        return this;
    }

    public WarningDialog setPositiveBtnResId(String resName) {
        mPositiveBtnResName = resName;
        return this;
    }

    public WarningDialog hideNegativeBtn() {
        mHideNegativeBtn = true;
        return this;
    }

    public WarningDialog setOnBtnClickListener(OnBtnClickListener listener) {
        mOnBtnClickListener = listener;
        return this;
    }

    @Override
    protected int getLayoutId() {
        return ResourcesUtil.getLayoutId(getContext(), "kr_dialog_warning");
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        TextView titleTv = findViewByIdRes("titleTv");
        TextView messageTv = findViewByIdRes("tv_warning_message");
        TextView negativeBtn = findViewByIdRes("btn_warning_negative");
        TextView positiveBtn = findViewByIdRes("btn_warning_positive");

        if (!TextUtils.isEmpty(mTitleResName)) {
            titleTv.setText(ResourcesUtil.getString(getContext(), mTitleResName));
        }
        if (mMessageText != null) {
            messageTv.setText(mMessageText);
        } else if (!TextUtils.isEmpty(mMessageResName)) {
            messageTv.setText(ResourcesUtil.getString(getContext(), mMessageResName));
        }
        if (!TextUtils.isEmpty(mNegativeBtnResName)) {
            negativeBtn.setText(ResourcesUtil.getString(getContext(), mNegativeBtnResName));
        }
        if (!TextUtils.isEmpty(mPositiveBtnResName)) {
            positiveBtn.setText(ResourcesUtil.getString(getContext(), mPositiveBtnResName));
        }
        negativeBtn.setVisibility(mHideNegativeBtn ? View.GONE : View.VISIBLE);
        positiveBtn.setVisibility(TextUtils.isEmpty(mPositiveBtnResName) ? View.GONE : View.VISIBLE);

        negativeBtn.setOnClickListener(v -> {
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onNegativeBtnClick(this);
            }
        });
        positiveBtn.setOnClickListener(v -> {
            if (mOnBtnClickListener != null) {
                mOnBtnClickListener.onPositiveBtnClick(this);
            }
        });
    }

    public interface OnBtnClickListener {
        void onNegativeBtnClick(KuroBaseDialog dialog);

        void onPositiveBtnClick(KuroBaseDialog dialog);
    }
}
