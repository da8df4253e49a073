/*
 * Resolves the Activity behind a Context by unwrapping ContextWrapper layers, and reports whether
 * that activity is still usable.
 */
package com.kr.libcommon.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

public class ContextUtil {

    /**
     * True when there is no live activity behind the context: null, not an activity, finishing or
     * destroyed.
     */
    public static boolean checkActivityDead(Context context) {
        Activity activity = getActivityFromContext(context);
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * The activity a context belongs to, unwrapping ContextWrappers (dialog contexts); null when
     * there is none.
     */
    public static Activity getActivityFromContext(Context context) {
        // Example: a ContextThemeWrapper around an activity unwraps once to the activity. An
        // Application unwraps to its base context, which is not a wrapper, so the result is null.
        while (context != null) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            if (!(context instanceof ContextWrapper)) {
                return null;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
