/*
 * Shows a brief banner at the top of the screen after login. The constructor applies the language
 * configuration, lowers the display density when a smaller default exists, and builds a
 * full-screen, non-focusable window view from a layout. show() adds that view through the
 * activity's window manager and slides the content down from one measured height above. When the
 * slide-in ends, it schedules the token refresh loop and the automatic dismissal. dismiss() stops
 * the loop, slides the content back up, removes the view and calls onFinish unless the switch
 * button already did that work, then restores the original density.
 */
package com.kr.sdk.overseaslibrary.popwindow;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.manager.FontHelper;
import com.kr.libcommon.tools.CommonHttpApi;
import com.kr.libcommon.tools.DensityDpiUtil;
import com.kr.libcommon.tools.EventsReportedUtil;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.sdk.entity.SdkUser;
import com.kr.sdk.tools.AvatarHelper;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.tools.UsernameUtil;

public class LoginSucceedTip {
    /**
     * Delay in ms from the end of the slide-in until dismiss() is called; the banner stays fully
     * shown for about this long.
     */
    public static final long LOGIN_SUCCEED_SHOW_INTERVAL = 1000;
    public static final long ANIMATION_DURATION = 1000;

    /**
     * Matches a "1" followed by exactly ten digits, eleven in all; String.matches needs the whole
     * string to fit.
     */
    static final String PHONE_PATTERN = "^1[0-9]{10}$";

    /**
     * validPhone returns index 1 on failure; index 0 is not read in this class.
     */
    static final String[] PHONECODE_ERROR = { "请输入收到的短信验证码。", "请输入11位有效手机号。" };

    /**
     * Bound to the looper of the constructing thread; it carries both the refresh loop and the
     * delayed dismissal.
     */
    private Handler mHandler = new Handler();

    private View mViewFloat;
    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mLayoutParams;
    private Activity mContext;
    /**
     * Becomes false only when the switch button is pressed with a callback set; the slide-out end
     * then skips removeView and onFinish, because the click handler already removed the view.
     */
    private boolean isChange = true;

    private TextView txtTip;
    private Button btnChange;
    private ImageView imgHead;
    private View layoutContent;

    private SdkUser sdkUser;

    /**
     * Density read before the override; -999 is kept as the no-value marker, which makes
     * resetDensity do nothing.
     */
    private int mOriginDensity = -999;

    private PopOnCall popOnCall;

    /**
     * Host callback: onClick fires on the switch button, and onFinish fires after the slide-out
     * has removed the banner.
     */
    public interface PopOnCall {
        public void onClick(View v);
        public void onFinish();
    }

    public LoginSucceedTip(Activity activity) {
        // The language configuration is applied before inflating, so the layout's text resolves in
        // the chosen language.
        MultiLanguageUtil.getInstance().setConfiguration(activity);
        this.mContext = activity;

        // The density is overridden before initView, so the layout is inflated and measured at the
        // default density.
        setDefaultDensity();
        initView();
    }

    /**
     * Applies the default display density only when it is known and not larger than the current
     * one. For example, current 480 with default 420 applies 420, while a default of 560 leaves
     * 480.
     */
    private void setDefaultDensity() {
        mOriginDensity = DensityDpiUtil.getDensityDpi(mContext);
        if (mOriginDensity != -999 && mOriginDensity > 0) {
            int defaultDensity = DensityDpiUtil.getDefaultDisplayDensity();
            if (defaultDensity != -999 && defaultDensity <= mOriginDensity) {
                DensityDpiUtil.setDefaultDisplay(mContext, defaultDensity);
            }
        }
    }

    /**
     * Restores the density saved by setDefaultDensity; it is called at the end of the slide-out.
     */
    private void resetDensity() {
        if (mOriginDensity != -999 && mOriginDensity > 0) {
            DensityDpiUtil.setDefaultDisplay(mContext, mOriginDensity);
        }
    }

    /**
     * Exceptions from measuring, adding or animating are only logged. The text and avatar are set
     * after the try block either way.
     */
    public void show(SdkUser user) {
        this.sdkUser = user;
        try {
            // Measuring with unspecified specs gives layoutContent a measured height, and that
            // height is the slide distance.
            mViewFloat.measure(0, 0);
            mWindowManager.addView(mViewFloat, mLayoutParams);

            // Starts the content one full height above its place; a 200 px banner moves from -200
            // to 0.
            ObjectAnimator animator = ObjectAnimator.ofFloat(layoutContent, "translationY", -layoutContent.getMeasuredHeight(), 0);
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setDuration(ANIMATION_DURATION);
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Starts the refresh loop half a second after the slide-in; the loop reposts
                    // itself until dismiss removes it.
                    mHandler.postDelayed(updateRunnable, 500L);
                    mHandler.postDelayed(notifyRunnable, LOGIN_SUCCEED_SHOW_INTERVAL);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        } catch (Exception e) {
            LogUtil.d("添加浮标出错");
        }

        String userName = UsernameUtil.getUsernameForShow(user);
        txtTip.setText(userName);
        // The icon is picked by login type; a type with no match leaves the layout's image in
        // place.
        AvatarHelper.setLoginAvatar(imgHead, user.loginType);
    }

    private Runnable notifyRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };

    // Re-attaches the floating view to the activity's current window token every 500 ms
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                View rootView = mContext.getWindow().getDecorView();
                if (rootView != null) {
                    mLayoutParams.token = rootView.getWindowToken();
                }
                mWindowManager.updateViewLayout(mViewFloat, mLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The loop reschedules even after an exception, so only removeCallbacks in dismiss
            // ends it.
            mHandler.postDelayed(updateRunnable, 500L);
        }
    };

    /**
     * Posts its work to the SDK main handler, so the animation and window removal run on the main
     * thread whatever thread calls dismiss.
     */
    private void dismiss() {
        KRSDKManager.getInstance().getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // The loop is stopped first so it cannot update the layout of a view that is
                    // about to be removed.
                    mHandler.removeCallbacks(updateRunnable);

                    if (mWindowManager == null) return;

                    // Reverses the slide-in, from 0 to minus the measured height.
                    ObjectAnimator animator = ObjectAnimator.ofFloat(layoutContent, "translationY", 0, -layoutContent.getMeasuredHeight());
                    animator.setInterpolator(new DecelerateInterpolator());
                    animator.setDuration(ANIMATION_DURATION);
                    animator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (isChange) {
                                if (mViewFloat != null) {
                                    try {
                                        mWindowManager.removeView(mViewFloat);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                if (popOnCall != null) popOnCall.onFinish();
                            }
                            // The density is restored whether or not the view was removed here.
                            resetDensity();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    animator.start();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * The generic return type spares a cast at each call site.
     */
    private <T extends View> T findViewById(View view, int id) {
        return view.findViewById(id);
    }

    private void initView() {
        // The layout and view ids are resolved by name at runtime through ResourcesUtil.
        mViewFloat = View.inflate(mContext, ResourcesUtil.getLayoutId(mContext, "kr_layout_auto_login"), null);
        layoutContent = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "layoutContent"));
        imgHead = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "imgHead"));
        txtTip = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "txtTip"));
        btnChange = findViewById(mViewFloat, ResourcesUtil.getIdId(mContext, "btnChange"));

        FontHelper.applyFont(mViewFloat);

        // A press reports the account-switch event, clears the user id on the shared HTTP API and
        // removes the view at once. The delayed dismissal still runs later, which is why isChange
        // is cleared.
        btnChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popOnCall != null) {
                    popOnCall.onClick(view);
                    isChange = false;
                }

                EventsReportedUtil.getInstance().account_switch();

                CommonHttpApi.getInstance().setUser_id("");

                mWindowManager.removeView(mViewFloat);
            }
        });

        mWindowManager = mContext.getWindowManager();
        // A full-screen application window; FLAG_NOT_TOUCH_MODAL and FLAG_NOT_FOCUSABLE let
        // outside touches and key input reach the activity beneath.
        mLayoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_APPLICATION, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSPARENT);
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // On API 28 and later the window may extend into a display cutout on the short edges, so
        // the banner can reach the very top.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            mLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
    }

    public LoginSucceedTip setPopOnCall(PopOnCall popOnCall) {
        this.popOnCall = popOnCall;
        return this;
    }

    /**
     * Trims the input, then requires it to be non-null, non-empty and match PHONE_PATTERN. It
     * returns (true, null) on success and (false, PHONECODE_ERROR[1]) otherwise. For example, "
     * 12345678901 " passes after trimming, while null, "" and "2345678901" fail.
     */
    public static Pair<Boolean, String> validPhone(String phone) {
        if (phone != null)
            phone = phone.trim();

        boolean success;
        String err = null;
        if (phone != null && !phone.isEmpty() && phone.matches(PHONE_PATTERN)) {
            success = true;
        } else {
            success = false;
            err = PHONECODE_ERROR[1];
        }
        return new Pair<>(success, err);
    }
}
