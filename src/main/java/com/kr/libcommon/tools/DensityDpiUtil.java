/*
 * Reads the density a context's resources use now and the device's stable density, and can rewrite
 * a context's resources to a given density, so a caller can switch to the device default and later
 * pass the saved value back. Both getters turn a missing or non-positive density into UNKNOWN, and
 * setDefaultDisplay ignores that value, so a saved UNKNOWN restores nothing.
 */
package com.kr.libcommon.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Lets the SDK's views inflate at the device's default density when the game has raised the
 * density of its own resources. -999 means "unknown".
 */
public class DensityDpiUtil {
    public static final int UNKNOWN = -999;

    /**
     * The density the context's resources use now.
     */
    public static int getDensityDpi(Context context) {
        if (context == null) {
            return UNKNOWN;
        }
        int dpi = context.getResources().getDisplayMetrics().densityDpi;
        return dpi > 0 ? dpi : UNKNOWN;
    }

    /**
     * The device's own (stable) density, whatever the display size setting or the app set.
     */
    public static int getDefaultDisplayDensity() {
        int dpi = DisplayMetrics.DENSITY_DEVICE_STABLE;
        return dpi > 0 ? dpi : UNKNOWN;
    }

    /**
     * Makes the context's resources use densityDpi from now on (also used to put the original
     * back).
     */
    public static void setDefaultDisplay(Context context, int densityDpi) {
        if (context == null || densityDpi <= 0) {
            return;
        }
        Resources res = context.getResources();
        // The copy is edited and only reaches the resources through updateConfiguration, so the
        // live configuration object is not changed before then.
        Configuration config = new Configuration(res.getConfiguration());
        DisplayMetrics metrics = res.getDisplayMetrics();
        config.densityDpi = densityDpi;
        metrics.densityDpi = densityDpi;
        // Example: 480 dpi over the 160 baseline gives density 3.0, and with fontScale 1.15
        // scaledDensity becomes 3.45.
        metrics.density = densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT;
        metrics.scaledDensity = metrics.density * config.fontScale;
        res.updateConfiguration(config, metrics);
    }
}
