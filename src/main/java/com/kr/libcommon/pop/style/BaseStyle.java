/*
 * Mutable settings that ActivityPop reads: placement, content view, backdrop color, tap and
 * back-key behavior, and the open and close animators. Setters return this for chaining, and build
 * returns the same object.
 */
package com.kr.libcommon.pop.style;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;

public class BaseStyle {

    public BaseStyle() {
    }

    public int gravity = Gravity.BOTTOM;

    public boolean clickOutSideDismiss = true;

    public View customView = null;

    /**
     * ARGB black at alpha 0x80, which gives a half-transparent backdrop.
     */
    public int backgroundColor = 0x80000000;

    public boolean interruptBackKey = false;

    public boolean needBackAction = true;

    public Animator getStartAnim(View mainView) {
        // A single-value ValueAnimator that changes nothing, so ActivityPop still gets
        // onAnimationEnd and can dismiss. Subclasses override these methods to animate the view.
        return ValueAnimator.ofInt(0);
    }

    public Animator getEndAnim(View mainView) {
        return ValueAnimator.ofInt(0);
    }

    public BaseStyle setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public BaseStyle setCustomView(View view) {
        // A null view is ignored, and the previous view is kept.
        if (view != null) {
            customView = view;
        }
        return this;
    }

    public BaseStyle setClickOutSideDismiss(boolean clickOutSideDismiss) {
        this.clickOutSideDismiss = clickOutSideDismiss;
        return this;
    }

    public BaseStyle setInterruptBackKey(boolean interruptBackKey) {
        this.interruptBackKey = interruptBackKey;
        return this;
    }

    public BaseStyle setBackgroundColor(int color) {
        backgroundColor = color;
        return this;
    }

    public BaseStyle setNeedBackAction(boolean need) {
        needBackAction = need;
        return this;
    }

    public BaseStyle build() {
        return this;
    }
}
