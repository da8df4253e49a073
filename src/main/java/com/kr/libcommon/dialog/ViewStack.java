/*
 * Tracks open KuroBaseDialog objects on one shared static stack so that only the newest stays
 * visible and back navigation can return to the one below. addView pushes a dialog and has the one
 * beneath it dismissed once the new one shows. showPrevious pops the top and shows the next one
 * again. removeAll and removeAllView empty the stack or drop one activity's dialogs.
 */
package com.kr.libcommon.dialog;

import android.app.Activity;
import android.content.Context;

import com.kr.libcommon.tools.ContextUtil;

import java.util.Stack;

public class ViewStack {

    /**
     * Public, so code elsewhere can change it without the dismiss setup that addView does.
     */
    public static Stack<KuroBaseDialog> viewStack = new Stack<>();


    public static KuroBaseDialog getCurDialog() {
        if (viewStack.isEmpty()) {
            return null;
        }
        return viewStack.peek();
    }

    public static void addView(KuroBaseDialog dialog) {
        if (dialog == null) {
            return;
        }
        KuroBaseDialog hasShowViewDialog = null;
        if (!viewStack.isEmpty()) {
            hasShowViewDialog = viewStack.peek();
        }
        // The static flag on KuroBaseDialog becomes true when a dialog was already on the stack
        // before this push, and false when the stack was empty.
        KuroBaseDialog.setHasPreviousDialog(hasShowViewDialog != null);
        final KuroBaseDialog previousDialog = hasShowViewDialog;
        // The dialog below is dismissed only after the new one shows, so nothing leaves the screen
        // before its replacement appears.
        dialog.setOnShowListener(shownDialog -> {
            if (previousDialog != null) {
                previousDialog.dismiss();
            }

        });
        viewStack.add(dialog);
    }

    /**
     * removeAll dismiss all dialog.
     */
    public static void removeAll() {
        if (!viewStack.isEmpty()) {
            // Only the top is dismissed here; lower entries pushed through addView were dismissed
            // when the dialog above them was shown.
            KuroBaseDialog currentPage = viewStack.peek();
            if (currentPage != null) {
                currentPage.dismiss();
            }
        }

        viewStack.clear();
    }

    /**
     * The pop up page takes Activity as the dimension
     *
     * @param activity
     */
    public static void removeAllView(Activity activity) {
        // Only dialogs whose context resolves to this activity are dismissed and taken off the
        // stack. Entries that belong to other activities stay.
        if (!viewStack.isEmpty()) {
            // Walks downward so that remove(i) shifts only entries that were already visited.
            for (int i = viewStack.size() - 1; i >= 0; i--) {
                KuroBaseDialog dialog = viewStack.get(i);
                if (dialog != null) {
                    Context context = dialog.getContext();
                    if (ContextUtil.getActivityFromContext(context) == activity) {
                        dialog.dismiss();
                        viewStack.remove(i);
                    }
                }
            }
        }
    }

    public static void showPrevious() {
        if (!viewStack.isEmpty()) {
            KuroBaseDialog currentDialog = viewStack.peek();
            if (currentDialog != null) {
                // Removed first so that the next peek yields the dialog underneath.
                viewStack.remove(currentDialog);
            }
            if (!viewStack.isEmpty()) {
                KuroBaseDialog preDialog = viewStack.peek();
                if (preDialog != null) {
                    // The previous dialog is shown before the current one is dismissed, leaving no
                    // moment with neither on screen.
                    preDialog.show();
                }
            }
            if (currentDialog != null) {
                currentDialog.dismiss();
            }
        }
    }

    /**
     * Can Android return keys and return to the previous page
     *
     * @return boolean
     */
    public static boolean canGoBack(KuroBaseDialog dialog) {
        if (viewStack.isEmpty()) {
            return false;
        }
        if (viewStack.size() == 1) {
            // Example: a stack holding only A gives false for canGoBack(A) and true for
            // canGoBack(B). Two or more entries always give true.
            return viewStack.peek() != dialog;
        }
        return true;
    }

    public static int getSize() {
        if (viewStack.isEmpty()) {
            return 0;
        }
        return viewStack.size();
    }
}
