/*
 * Describes a centred pop whose main view grows from 0.8 to full scale while fading in over 200
 * ms, and plays the reverse when it is dismissed.
 */
package com.kr.libcommon.pop.style;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;

/**
 * Centred pop. It scales in from 0.8 while fading in, and scales and fades out the same way.
 */
public class CenterScareStyle extends BaseStyle {
    private static final long ANIM_DURATION = 200L;

    public CenterScareStyle() {
        // gravity is inherited from BaseStyle, and setting it here is what centres the pop.
        gravity = Gravity.CENTER;
    }

    @Override
    public Animator getStartAnim(View mainView) {
        return scale(mainView, 0.8f, 1f, 0f, 1f);
    }

    @Override
    public Animator getEndAnim(View mainView) {
        return scale(mainView, 1f, 0.8f, 1f, 0f);
    }

    /**
     * All three animators run together for ANIM_DURATION. With the default accelerate-decelerate
     * timing, the start animation is at scale 0.9 and alpha 0.5 halfway through, at 100 ms.
     */
    private static Animator scale(View view, float fromScale, float toScale, float fromAlpha, float toAlpha) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale),
                ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale),
                ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha));
        set.setDuration(ANIM_DURATION);
        return set;
    }
}
