/*
 * Walks a view tree depth-first and sets FontManager's loaded Typeface on every TextView,
 * recursing into each ViewGroup's children. applyFont checks the conditions once at the top, and
 * apply does the recursion without checking again.
 */
package com.kr.libcommon.manager;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Puts FontManager's font on the SDK's views.
 */
public class FontHelper {

    /**
     * Gives every TextView in the tree under root (root included) the font, keeping each view's
     * bold/italic style. Does nothing for a null root or when no font is set.
     */
    public static void applyFont(View root) {
        Typeface typeface = FontManager.getTypeface();
        if (root == null || typeface == null) {
            return;
        }
        apply(root, typeface);
    }

    private static void apply(View view, Typeface typeface) {
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            Typeface current = textView.getTypeface();
            // Passing the old style keeps the weight, so a bold label stays bold in the new font;
            // a TextView without a typeface gets NORMAL.
            textView.setTypeface(typeface, current == null ? Typeface.NORMAL : current.getStyle());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                apply(group.getChildAt(i), typeface);
            }
        }
    }
}
