/*
 * Shows a white full-screen logo, waits one second, then asks PluginBridge for the terms agreement
 * and hands control to the subclass through onSplashStop. The delayed askAgreement runs on the
 * main looper. It does nothing if the activity is finishing or destroyed by then. mStopped keeps a
 * repeated onAgree from calling onSplashStop a second time.
 */
package com.kr.libcommon;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.kr.libcommon.deeplink.DeeplinkHelper;
import com.kr.libcommon.pluginbridge.PluginBridge;
import com.kr.libcommon.pluginbridge.callback.AgreementCallback;
import com.kr.libcommon.tools.ResourcesUtil;

/**
 * The launcher's base: keeps the deep link the app was opened with, shows the splash, then asks for the terms agreement through PluginBridge
 * and, once it is agreed (now or at an earlier launch), calls onSplashStop exactly once.
 */
public abstract class SdkSplashActivity extends Activity {
    /**
     * Delay in milliseconds between showing the logo and asking for agreement.
     */
    private static final long SPLASH_MILLIS = 1000L;

    private boolean mStopped;

    public abstract void onSplashStop();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The app is opened here, so a deep link arrives with this activity's intent.
        DeeplinkHelper.setIntent(getIntent());
        ImageView logo = new ImageView(this);
        // The drawable is named "sdk_logo" and is resolved through ResourcesUtil at run time.
        logo.setImageResource(ResourcesUtil.getDrawableId(this, "sdk_logo"));
        logo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        root.addView(logo, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        // The posted task is never removed, so the isFinishing/isDestroyed check in askAgreement
        // is what keeps it off a closed activity.
        new Handler(Looper.getMainLooper()).postDelayed(this::askAgreement, SPLASH_MILLIS);
    }

    private void askAgreement() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        PluginBridge.getInstance().showAgreementDialog(this, new AgreementCallback() {
            @Override
            public void onAgree() {
                if (!mStopped) {
                    // The flag is set before the call, so an onAgree arriving again during or
                    // after onSplashStop returns at once.
                    mStopped = true;
                    onSplashStop();
                }
            }

            @Override
            public void onShow() {
            }
        });
    }
}
