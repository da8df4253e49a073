/*
 * Converts dp to pixels and gives the screen width and height from the system display metrics.
 */
package com.kr.libcommon.tools;

import android.content.res.Resources;

/**
 * Sizes from the system's display metrics (no context needed, not changed by DensityDpiUtil).
 */
public class PixUtils {

    public static int dp2px(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
