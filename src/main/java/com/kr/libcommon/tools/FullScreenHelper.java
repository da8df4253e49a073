/*
 * Applies system-UI flags that hide the status and navigation bars on a window. On Android P and
 * later it also measures the cutout of an activity's window into a static field.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Immersive full screen for the SDK's dialogs and web activity, and the size of the display
 * cutout (notch).
 */
public class FullScreenHelper {
    private static volatile int sNotchHeight;

    /**
     * Hides the status and navigation bars; they come back only for a swipe, briefly.
     */
    public static void setFullScreen(Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The LAYOUT_ flags let content lay out behind the bars, so it does not move when a swipe
        // brings them back over it.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * Records the notch height of the activity's window (its largest safe inset); 0 when there is
     * no cutout, no activity or the window is not attached yet.
     */
    public static void initNotchHeight(Activity activity) {
        // Below P, or with no activity, the stored height keeps its previous value, which is 0
        // until first set.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        Window window = activity.getWindow();
        WindowInsets insets = window == null ? null : window.getDecorView().getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout == null) {
            sNotchHeight = 0;
            return;
        }
        // Taking the largest side makes the value the same in either orientation: a notch of 80 px
        // gives 80 whether it sits on the top inset or the left one.
        sNotchHeight = Math.max(Math.max(cutout.getSafeInsetTop(), cutout.getSafeInsetBottom()),
                Math.max(cutout.getSafeInsetLeft(), cutout.getSafeInsetRight()));
        LogUtil.d("notch height: " + sNotchHeight);
    }
}
