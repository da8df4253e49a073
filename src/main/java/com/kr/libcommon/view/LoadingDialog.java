/*
 * Builds a modal progress dialog in code: a vertical, centered column holding a ProgressBar and a
 * hidden line of white text.
 */
package com.kr.libcommon.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kr.libcommon.tools.ResourcesUtil;

/**
 * A spinner with an optional line of text under it, on a transparent no-title window. It cannot
 * be cancelled unless setCancelable(true) is called.
 */
public class LoadingDialog extends android.app.Dialog {
    private final TextView mTitleView;

    public LoadingDialog(Context context) {
        // The theme is looked up by name; if "kr_DialogTheme" is missing the id is 0, and Dialog
        // then uses the context's default dialog theme.
        super(context, ResourcesUtil.getStyleId(context, "kr_DialogTheme"));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(new ProgressBar(context));
        mTitleView = new TextView(context);
        mTitleView.setGravity(Gravity.CENTER);
        mTitleView.setTextColor(Color.WHITE);
        mTitleView.setVisibility(View.GONE);
        content.addView(mTitleView);
        setContentView(content);
        setCancelable(false);
        // With both off, neither Back nor a touch outside closes the dialog; only a dismiss call
        // does.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the text under the spinner; empty text hides the line.
     */
    @Override
    public void setTitle(CharSequence title) {
        // super.setTitle is not called, so the window's own title stays unset and only this line
        // shows the text.
        mTitleView.setText(title);
        mTitleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }
}
