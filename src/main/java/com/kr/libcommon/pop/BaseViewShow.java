/*
 * Holds the listener lists and animation flags shared by pops. Subclasses supply showing,
 * dismissing and data refresh, and call showListener or dismissListener where they choose. The add
 * methods return this cast to T so calls can be chained, for example
 * pop.addOnShowListener(a).addOnDismissListener(b).
 */
package com.kr.libcommon.pop;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a pop shown inside an activity's content. T is the subclass itself, so listeners
 * receive it typed. Show and dismiss listeners run in the order they were added.
 */
public abstract class BaseViewShow<T> {

    /**
     * One listener for show or dismiss. The returned boolean is not used by this class.
     */
    public interface OnPopListener<T> {
        boolean onPop(T pop);
    }

    /**
     * Flags for subclasses to track running enter and exit animations; this class only sets them
     * to false at start.
     */
    protected boolean isStartAnimRunning = false;
    protected boolean isEndAnimRunning = false;

    /**
     * Duplicates are kept, so a listener added twice runs twice.
     */
    private final List<OnPopListener<T>> showListeners = new ArrayList<>();
    private final List<OnPopListener<T>> dismissListeners = new ArrayList<>();

    public abstract void refreshData();

    public abstract void popShow();

    public abstract void popDismiss();

    public abstract T showWithAnim();

    public abstract T dismissWithAnim();

    public abstract boolean isShowing();

    /**
     * A FrameLayout that fills its parent, used as the inflation root of a pop's layout.
     */
    public static FrameLayout emptyMatchParent(Context context) {
        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return frameLayout;
    }

    /**
     * The unchecked cast is right only when T is the subclass itself; null listeners are ignored.
     */
    @SuppressWarnings("unchecked")
    public T addOnShowListener(OnPopListener<T> listener) {
        if (listener != null) {
            showListeners.add(listener);
        }
        return (T) this;
    }

    @SuppressWarnings("unchecked")
    public T addOnDismissListener(OnPopListener<T> listener) {
        if (listener != null) {
            dismissListeners.add(listener);
        }
        return (T) this;
    }

    /**
     * A pop can only be attached to an activity that is neither finishing nor destroyed.
     */
    protected boolean checkAct(Activity act) {
        // Checks null first, so a null activity simply returns false.
        return act != null && !act.isFinishing() && !act.isDestroyed();
    }

    @SuppressWarnings("unchecked")
    protected void showListener() {
        // Copied, so a listener may add another without breaking the loop.
        for (OnPopListener<T> listener : new ArrayList<>(showListeners)) {
            listener.onPop((T) this);
        }
    }

    @SuppressWarnings("unchecked")
    protected void dismissListener() {
        // Iterates over a copy, as for show, so a listener may add another one; the new one runs
        // from the next dismiss on.
        for (OnPopListener<T> listener : new ArrayList<>(dismissListeners)) {
            listener.onPop((T) this);
        }
    }
}
