/*
 * Keeps, for each activity, the order in which ActWindowCallbackProxy instances were installed on
 * its window, so that any one of them can be removed without breaking the chain. Proxies push
 * themselves when they are constructed. pop then relinks either the window or the next proxy up,
 * depending on where the removed proxy sits in the stack.
 */
package com.kr.libcommon.pop.manager;

import android.app.Activity;
import android.view.Window;

import com.kr.libcommon.pop.proxy.ActWindowCallbackProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per activity, the stack of window-callback proxies that pops have installed, oldest first. Each
 * proxy wraps the one below it, and the top one is the window's callback. Used on the UI thread.
 */
public class ViewBackPressManager {
    /**
     * Keyed by the activity object itself. An entry exists only while its list is non-empty,
     * because pop removes lists that become empty.
     */
    private static final Map<Activity, List<ActWindowCallbackProxy>> stacks = new HashMap<>();

    public static void push(Activity act, ActWindowCallbackProxy proxy) {
        if (act == null || proxy == null) {
            return;
        }
        List<ActWindowCallbackProxy> stack = stacks.get(act);
        if (stack == null) {
            stack = new ArrayList<>();
            stacks.put(act, stack);
        }
        stack.add(proxy);
    }

    /**
     * Takes the proxy out of the activity's chain: the top one hands the window back to the
     * callback it replaced, one lower down is skipped by the proxy above it. A proxy that is not
     * in the stack (already popped, or dropped by clear) is left alone.
     */
    public static void pop(Activity act, ActWindowCallbackProxy proxy) {
        List<ActWindowCallbackProxy> stack = stacks.get(act);
        if (stack == null || proxy == null) {
            return;
        }
        int index = stack.indexOf(proxy);
        if (index < 0) {
            return;
        }
        // The window's callback is restored only while the window still points at this proxy. If
        // something else has replaced the callback since, it is left in place.
        if (index == stack.size() - 1) {
            Window window = act.getWindow();
            if (window != null && window.getCallback() == proxy) {
                window.setCallback(proxy.getOrigin());
            }
        } else {
            // Example: stack [A, B, C] with C installed, C wrapping B and B wrapping A. Popping B
            // sets C's origin to A, which leaves [A, C] with C wrapping A.
            stack.get(index + 1).setOrigin(proxy.getOrigin());
        }
        stack.remove(index);
        if (stack.isEmpty()) {
            stacks.remove(act);
        }
    }

    /**
     * Drops every stack, for when a pop's activity is gone. Proxies still installed in a live
     * window stay there and only pass events on once their pop is detached.
     */
    public static void clear() {
        stacks.clear();
    }
}
