/*
 * Flattens a view tree into a list.
 */
package com.kr.libcommon.tools;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ViewHelper {

    /**
     * Every descendant of root (not root itself), parents before their children.
     */
    public static List<View> getAllChildViews(View root) {
        List<View> views = new ArrayList<>();
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                views.add(child);
                // Depth-first: a root holding A (which holds A1) and then B gives [A, A1, B]; a
                // root that is not a ViewGroup gives an empty list.
                views.addAll(getAllChildViews(child));
            }
        }
        return views;
    }
}
