/*
 * Keeps the game's chosen font in volatile statics: the path and its type as given, and the
 * Typeface loaded from them. setFontPath loads at once and replaces all three together.
 * getTypeface serves FontHelper, while getFontPath and getFontPathType give back the raw settings,
 * not the Typeface.
 */
package com.kr.libcommon.manager;

import android.graphics.Typeface;
import android.text.TextUtils;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.LogUtil;

/**
 * Holds the font the game hands the SDK, for the SDK's own views. The type says where the path
 * points: TYPE_FILE (0) a font file on the device, TYPE_ASSET (1) a file in the app's assets.
 */
public class FontManager {
    private static final String TAG = "FontManager";
    public static final int TYPE_FILE = 0;
    public static final int TYPE_ASSET = 1;

    /**
     * TYPE_FILE is the default, and it is reported even if no path was ever set.
     */
    private static volatile int sFontPathType = TYPE_FILE;
    private static volatile String sFontPath;
    private static volatile Typeface sTypeface;

    /**
     * Loads the font at once. A path that gives no font (missing file, unknown type) leaves the
     * SDK on the system font.
     */
    public static void setFontPath(int type, String path) {
        sFontPathType = type;
        sFontPath = path;
        // A failed load stores null over any earlier font, so a bad path switches the custom font
        // off instead of keeping the old one.
        sTypeface = load(type, path);
    }

    private static Typeface load(int type, String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        try {
            if (type == TYPE_FILE) {
                return Typeface.createFromFile(path);
            }
            // Assets need the Application's AssetManager. Before AppGlobals is set, or for a type
            // other than 0 or 1, no font loads.
            if (type == TYPE_ASSET && AppGlobals.getApplication() != null) {
                return Typeface.createFromAsset(AppGlobals.getApplication().getAssets(), path);
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "font not loaded: " + path + " " + e);
        }
        return null;
    }

    /**
     * The loaded font, or null when none is set.
     */
    public static Typeface getTypeface() {
        return sTypeface;
    }

    /**
     * The path and type as the game set them, to hand on to another process.
     */
    public static String getFontPath() {
        return sFontPath;
    }

    public static int getFontPathType() {
        return sFontPathType;
    }
}
