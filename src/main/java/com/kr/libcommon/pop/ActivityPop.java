/*
 * Shows a custom view as an overlay inside an activity's content, over a full-screen backdrop,
 * without a separate window. The view comes from BaseStyle and is placed in a match-parent
 * ParentView. popShow attaches that backdrop with addContentView and popDismiss removes it, both
 * on the UI thread, while the show flag tracks state. Back presses reach the popup through an
 * ActWindowCallbackProxy, and the animated variants run the style's animators around these calls.
 */
package com.kr.libcommon.pop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.kr.libcommon.pop.manager.ViewBackPressManager;
import com.kr.libcommon.pop.proxy.ActWindowCallbackProxy;
import com.kr.libcommon.pop.style.BaseStyle;
import com.kr.libcommon.tools.ThreadManager;

/**
 * @des 弹窗
 */
public class ActivityPop extends BaseViewShow<ActivityPop> {
    private final BaseStyle baseStyle;
    private final View mainView;
    private boolean show = false;
    private final Activity act;
    private final ParentView parentView;
    private final ActWindowCallbackProxy proxy;

    public ActivityPop(Activity act, BaseStyle baseStyle) {
        this.act = act;
        this.baseStyle = baseStyle;
        mainView = baseStyle.customView;
        parentView = new ParentView(act);
        parentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parentView.setOnClickListener(v -> {
            if (baseStyle.clickOutSideDismiss) {
                popDismiss();
            }
        });
        // Adding the view first makes FrameLayout give it FrameLayout params, which the cast below
        // needs. customView must be non-null and must not already have a parent.
        parentView.addView(mainView);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainView.getLayoutParams();
        params.gravity = baseStyle.gravity;
        mainView.setLayoutParams(params);
        // The empty listener makes the content consume its own taps, so they never reach the
        // backdrop listener and close the popup.
        mainView.setOnClickListener(v -> {
            //拦截点击事件
        });

        // Consumes only the first back press while the popup is showing and attached, and
        // dismisses unless interruptBackKey is set. Other keys, repeats and the detached case pass
        // through.
        proxy = new ActWindowCallbackProxy(act, event -> {
            if (event == null) {
                return false;
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                if (!(parentView.getParent() instanceof ViewGroup)) {
                    return false;
                }
                if (isShowing()) {
                    if (!baseStyle.interruptBackKey) {
                        popDismiss();
                    }
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void popShow() {
        // Runs through ThreadManager.runOnUiThread, so isShowing changes only when this task
        // executes; repeated calls are absorbed by the isShowing check.
        ThreadManager.runOnUiThread(() -> {
            try {
                if (!checkAct(act)) {
                    return;
                }
                if (isShowing()) {
                    return;
                }
                // A view can have only one parent, so any earlier parent is dropped before
                // addContentView attaches the backdrop with its match-parent params.
                if (parentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) parentView.getParent()).removeView(parentView);
                }
                show = true;
                mainView.setVisibility(View.VISIBLE);
                act.addContentView(parentView, parentView.getLayoutParams());
                showListener();
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
        });
    }

    @Override
    public void popDismiss() {
        ThreadManager.runOnUiThread(() -> {
            try {
                if (!checkAct(act)) {
                    // If checkAct rejects the activity, ViewBackPressManager is cleared instead
                    // and nothing is removed.
                    ViewBackPressManager.clear();
                    return;
                }
                if (!isShowing()) {
                    return;
                }
                // Clearing the flag before removal makes the popDismiss that ParentView triggers
                // on detach return early.
                show = false;
                if (parentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) parentView.getParent()).removeView(parentView);
                }
                dismissListener();
                if (baseStyle.needBackAction) {
                    ViewBackPressManager.pop(act, proxy);
                }
            } catch (Throwable ignore) {

            }
        });
    }

    @Override
    public ActivityPop showWithAnim() {
        // Returns at once while a start animation runs or the popup is shown, so rapid calls start
        // only one animation.
        if (isStartAnimRunning || isShowing()) {
            return this;
        }
        if (!checkAct(act)) {
            return this;
        }
        isStartAnimRunning = true;
        parentView.setBackgroundColor(baseStyle.backgroundColor);
        Animator animator = baseStyle.getStartAnim(mainView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isStartAnimRunning = false;
            }
        });
        popShow();
        animator.start();
        return this;
    }

    @Override
    public ActivityPop dismissWithAnim() {
        if (isEndAnimRunning) {
            return this;
        }
        if (!isShowing()) {
            return this;
        }
        if (!checkAct(act)) {
            return this;
        }
        // The popup stays attached until the end animation finishes, then popDismiss removes it.
        // Meanwhile the flag blocks overlapping dismiss animations.
        isEndAnimRunning = true;
        Animator animator = baseStyle.getEndAnim(mainView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                isEndAnimRunning = false;
                popDismiss();
            }
        });
        animator.start();
        return this;
    }

    @Override
    public boolean isShowing() {
        return show;
    }

    /**
     * Backdrop container that calls popDismiss whenever it leaves the window for any reason, so
     * the show flag is reset.
     */
    private class ParentView extends FrameLayout {
        public ParentView(Context context) {
            super(context);
        }

        @Override
        protected void onDetachedFromWindow() {
            super.onDetachedFromWindow();
            popDismiss();
        }
    }
}
