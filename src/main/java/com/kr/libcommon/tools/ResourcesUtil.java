/*
 * Turns a resource name and type into an id in the app's own package through
 * Resources.getIdentifier, so SDK code can reach its resources by name at run time. Every public
 * method goes through getId with a fixed type string.
 */
package com.kr.libcommon.tools;

import android.content.Context;

import com.kr.libcommon.global.AppGlobals;

/**
 * Looks the SDK's resources up by name in the app's package. A null context falls back to the
 * Application; a missing resource gives id 0 (and "" for a string).
 */
public class ResourcesUtil {

    private static int getId(Context context, String name, String type) {
        Context ctx = context != null ? context : AppGlobals.getApplication();
        if (ctx == null) {
            return 0;
        }
        // The lookup runs at run time in the context's own package, so the name must exist there;
        // for example getLayoutId(ctx, name) searches only the layout resources.
        return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
    }

    public static int getIdId(Context context, String name) {
        return getId(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getId(context, name, "layout");
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getRawId(Context context, String name) {
        return getId(context, name, "raw");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }

    public static String getString(Context context, String name) {
        Context ctx = context != null ? context : AppGlobals.getApplication();
        int id = getId(ctx, name, "string");
        // When both the given context and the Application are null, getId has already returned 0,
        // so ctx.getString is never reached with a null ctx.
        return id == 0 ? "" : ctx.getString(id);
    }
}
