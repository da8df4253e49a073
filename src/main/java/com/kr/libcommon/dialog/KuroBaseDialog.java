/*
 * Base dialog on KrLifeDialog that locks cancellation, adjusts display density and language,
 * builds its content and captures the window's decor view in onCreate. onStart plays the show
 * animation, and the static hasPreviousDialog flag, shared by every instance, delays it by 240 ms.
 * dismiss hops to the UI thread, stops the show animation, restores density, disables every child
 * view while recording its enabled state, then plays the exit animation. The animation's end
 * restores those states before the real dismiss. cancel ends both animators and clears the whole
 * ViewStack.
 */
package com.kr.libcommon.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.TouchDelegate;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.Toast;

import com.kr.base.dialog.KrLifeDialog;
import com.kr.languagelib.MultiLanguageUtil;
import com.kr.libcommon.manager.FontHelper;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.DensityDpiUtil;
import com.kr.libcommon.tools.FullScreenHelper;
import com.kr.libcommon.tools.PixUtils;
import com.kr.libcommon.tools.ResourcesUtil;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libcommon.tools.ToastUitl;
import com.kr.libcommon.tools.ViewHelper;
import com.kr.libcommon.view.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base dialog. It cannot be cancelled by touch or back, adjusts density on create, slides and
 * fades in on start and out on dismiss. The real dismiss happens when the exit animation ends
 * (at once for a dialog that was never shown).
 */
public abstract class KuroBaseDialog extends KrLifeDialog {
  /**
   * Resolved from getContext at construction; it is passed to FullScreenHelper when the window
   * attaches.
   */
  protected Activity mActivity;
  public String TAG = "[KRSDK]";
  /**
   * Unlike CommonPop, the density read in onCreate is kept even when the default is not applied,
   * so dismiss writes the same value back.
   */
  private int mOriginDensity = DensityDpiUtil.UNKNOWN;
  private LoadingDialog loadingDialog;
  protected View mDecorView;
  /**
   * A single instance is held so that stopShowAnimator can remove the delayed post made in
   * onStart.
   */
  private Runnable mShowAnimatorRunnable = this::showAnimator;
  private AnimatorSet mShowAnimator;
  private AnimatorSet mDismissAnimator;
  /**
   * Views disabled during the exit animation; the map below holds each one's prior enabled flag,
   * keyed by hashCode.
   */
  private final List<View> mDoEnableChildViews = new ArrayList<>();
  private Map<Integer, Boolean> mViewOriginEnableMap = new HashMap<>();
  /**
   * Static, so setting it affects every dialog started afterwards until it is reset.
   */
  protected static boolean hasPreviousDialog = false;

  public KuroBaseDialog(Context context) {
    super(context);
    init();
  }

  public KuroBaseDialog(Context context, int themeResId) {
    super(context, themeResId);
    init();
  }

  public KuroBaseDialog addStack() {
    ViewStack.addView(this);
    return this;
  }

  private void init() {
    mActivity = ContextUtil.getActivityFromContext(getContext());
  }

  /**
   * 获取视图布局id
   */
  abstract protected int getLayoutId();

  abstract protected void initView();

  abstract protected void initData();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Language, cancel flags and density are all set before super.onCreate and setContentView, so
    // the layout is inflated under them.
    MultiLanguageUtil.getInstance().setConfiguration(getContext());
    setCancelable(false);
    setCanceledOnTouchOutside(false);
    setDefaultDensity();
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(getLayoutId());
    FullScreenHelper.setFullScreen(getWindow());
    loadingDialog = new LoadingDialog(getContext());
    // initData runs before initView, both after setContentView so views can be found.
    initData();
    initView();
    // mDecorView must be captured here: the font, the animations and the view disabling all read
    // it.
    getDecorView();
    applyFont();
  }

  private void getDecorView() {
    Window window = getWindow();
    if (window == null) {
      return;
    }
    mDecorView = window.getDecorView();
  }

  private void applyFont() {
    FontHelper.applyFont(mDecorView);
  }

  private void setDefaultDensity() {
    mOriginDensity = DensityDpiUtil.getDensityDpi(getContext());
    if (mOriginDensity == DensityDpiUtil.UNKNOWN || mOriginDensity <= 0) {
      return;
    }
    int defaultDensity = DensityDpiUtil.getDefaultDisplayDensity();
    // Example: a current density of 480 with a default of 420 switches to 420. A default of 560
    // leaves 480 in place.
    if (defaultDensity == DensityDpiUtil.UNKNOWN || defaultDensity > mOriginDensity || mOriginDensity <= 0) {
      //保持当前密度
    } else {
      //设置默认值
      DensityDpiUtil.setDefaultDisplay(getContext(), defaultDensity);
    }
  }

  @Override
  protected void onStart() {
    super.onStart();
    // With a previous dialog, the decor view is made transparent and the show animation waits 240
    // ms. If mDecorView is null, nothing is scheduled.
    if (hasPreviousDialog) {
      if (mDecorView != null) {
        mDecorView.setAlpha(0);
        mDecorView.postDelayed(mShowAnimatorRunnable, 240L);
      }
    } else {
      showAnimator();
    }
  }

  @Override
  public void dismiss() {
    // Posted to the UI thread because it touches views and animators, so callers on any thread may
    // use it. super.dismiss runs later, from the exit animation's end (at once when never shown).
    ThreadManager.runOnUiThread(() -> {
      //停止显现动画
      stopShowAnimator();
      // Density is restored before the exit animation runs, not when it ends.
      if (mOriginDensity != DensityDpiUtil.UNKNOWN && mOriginDensity > 0) {
        DensityDpiUtil.setDefaultDisplay(getContext(), mOriginDensity);
      }
      // Taps during the 100 ms exit animation reach disabled views; their states come back in the
      // animation's end listener.
      setViewDisable();
      dismissLoadingView();
      dismissAnimator();
    });
  }

  @Override
  public void cancel() {
    // Dialog.cancel calls dismiss, so the overridden dismiss above is entered too. Ending a
    // running dismiss animator fires its end listener, which restores the views and dismisses.
    super.cancel();
    stopShowAnimator();
    stopDismissAnimator();
    closeDialog();
  }

  /**
   * end() jumps to the final values, alpha 1 and translation 0, instead of leaving the view
   * halfway.
   */
  private void stopShowAnimator() {
    if (mShowAnimator != null && mShowAnimator.isRunning()) {
      mShowAnimator.end();
    }
    if (mDecorView != null) {
      mDecorView.removeCallbacks(mShowAnimatorRunnable);
    }
  }

  private void stopDismissAnimator() {
    if (mDismissAnimator != null && mDismissAnimator.isRunning()) {
      mDismissAnimator.end();
    }
  }

  public void closeDialog() {
    ViewStack.removeAll();
  }

  public void showPrevious() {
    ViewStack.showPrevious();
  }

  /**
   * loadingDialog is created in onCreate, so before that this does nothing.
   */
  public void showLoadingView() {
    ThreadManager.runOnUiThread(() -> {
      if (loadingDialog == null) {
        return;
      }
      if (loadingDialog.isShowing()) {
        return;
      }
      loadingDialog.show();
    });
  }

  public void dismissLoadingView() {
    ThreadManager.runOnUiThread(() -> {
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    });
  }

  public LoadingDialog getLoadingDialog() {
    return loadingDialog;
  }

  /**
   * 扩大view的触摸区域，让view的可触摸区域超过view自身的大小
   *
   * @param view  需要被扩大的view
   * @param top   向上扩大的大小
   * @param right 向右扩大的大小
   */
  public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
      final int left, final int right) {

    ((View) view.getParent()).post(new Runnable() {
      @Override
      public void run() {
        // Posting to the parent delays the hit-rect read until after layout. Example: a rect of
        // 100,100,200,150 with 10 on each side becomes 90,90,210,160. The view is enabled first,
        // and the new delegate replaces any the parent already had.
        Rect bounds = new Rect();
        view.setEnabled(true);
        view.getHitRect(bounds);
        bounds.top -= top;
        bounds.bottom += bottom;
        bounds.left -= left;
        bounds.right += right;

        TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

        if (View.class.isInstance(view.getParent())) {
          ((View) view.getParent()).setTouchDelegate(touchDelegate);
        }
      }
    });
  }

  public void showShort(String text) {
    ToastUitl.showShort(text);
  }

  public static void jumpUriToBrowser(Context ctx, String url) {
    if (url.startsWith("www.")) {
      url = "http://" + url;
    }
    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      Toast.makeText(ctx, "网址错误", Toast.LENGTH_SHORT).show();
      return;
    }
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(url));
    ctx.startActivity(intent);
  }

  /**
   * 设置全屏
   */

  public void settingFullscreen() {
    getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
        WindowManager.LayoutParams.MATCH_PARENT);
    // From API 28 on, the window draws into the short-edge cutout; earlier versions use
    // FLAG_FULLSCREEN instead. Both paths then hide the navigation bar and lay out full screen.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams params = getWindow().getAttributes();
      params.layoutInDisplayCutoutMode =
          WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
      getWindow().setAttributes(params);
    } else {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
          WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
    getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
  }

  public String getNetworkConnectionFailureTips() {
    return CommonUtils.getNetworkConnectionFailureTips();
  }

  protected <T extends View> T findViewByIdRes(String idName) {
    // The id is looked up by name at runtime through ResourcesUtil.
    return this.findViewById(ResourcesUtil.getIdId(getContext(), idName));
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    FullScreenHelper.initNotchHeight(mActivity);
  }

  public static void setHasPreviousDialog(boolean hasPreviousDialog) {
    KuroBaseDialog.hasPreviousDialog = hasPreviousDialog;
  }

  private void setShowAnimation() {
    if (mDecorView == null) {
      return;
    }
    // Starts transparent and 28 dp below its place. The slide up takes 200 ms and the fade in 100
    // ms, both accelerating.
    mDecorView.setAlpha(0);
    mDecorView.setTranslationY(PixUtils.dp2px(28));
    //dialog view tanslationY 向上移动
    ObjectAnimator animatorY =
        ObjectAnimator.ofFloat(mDecorView, "translationY", 0);
    animatorY.setDuration(200);

    ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(mDecorView, "alpha", 1);
    animatorAlpha.setDuration(100);
    mShowAnimator = new AnimatorSet();

    mShowAnimator.playTogether(animatorY, animatorAlpha);
    mShowAnimator.setInterpolator(new AccelerateInterpolator());
  }

  private void setDismissAnimation() {
    if (mDecorView == null) {
      return;
    }
    // Alpha is forced to 1 so the fade always starts from fully visible. The view drops 18 dp and
    // fades out in 100 ms.
    mDecorView.setAlpha(1);
    //dialog view tanslationY 向下移动
    ObjectAnimator animatorY =
        ObjectAnimator.ofFloat(mDecorView, "translationY", PixUtils.dp2px(18));
    ObjectAnimator animatorAlpha =
        ObjectAnimator.ofFloat(mDecorView, "alpha", 0);
    mDismissAnimator = new AnimatorSet();
    mDismissAnimator.playTogether(animatorY, animatorAlpha);
    mDismissAnimator.setDuration(100);
    mDismissAnimator.setInterpolator(new AccelerateInterpolator());
    // This end callback is the only place the exit animation leads to the real dismiss.
    mDismissAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        //恢复上次可以操作的view以及状态
        recoverViewEnable(mViewOriginEnableMap);
        // The dialog is actually dismissed here, after the views are re-enabled.
        KuroBaseDialog.super.dismiss();
      }
    });
  }

  /**
   * Built on first use and reused for later shows.
   */
  private void showAnimator() {
    if (mShowAnimator != null) {
      mShowAnimator.start();
    } else {
      setShowAnimation();
      mShowAnimator.start();
    }
  }

  /**
   * The exit animation is built once and replayed on later dismisses.
   */
  private void dismissAnimator() {
    if (mDismissAnimator != null) {
      mDismissAnimator.start();
    } else {
      setDismissAnimation();
      if (mDismissAnimator == null) {
        // Never shown, so there is no view to animate: dismiss at once.
        super.dismiss();
        return;
      }
      mDismissAnimator.start();
    }
  }

  private void setViewDisable() {
    if (mDecorView == null) {
      return;
    }
    try {
      List<View> childViews = ViewHelper.getAllChildViews(mDecorView);
      if (childViews.isEmpty()) {
        return;
      }
      // The list is refilled from the current view tree. The map gains entries without being
      // cleared here and is emptied only after the states are restored.
      mDoEnableChildViews.clear();
      mDoEnableChildViews.addAll(childViews);
      for (View childView : mDoEnableChildViews) {
        mViewOriginEnableMap.put(childView.hashCode(), childView.isEnabled());
        childView.setEnabled(false);
      }
    } catch (Exception ignored) {
    }

  }

  private void recoverViewEnable(Map<Integer, Boolean> recoverEnableMap) {
    if (mDecorView == null) {
      return;
    }
    try {
      if (mDoEnableChildViews.isEmpty()) {
        return;
      }
      if (mViewOriginEnableMap.isEmpty()) {
        return;
      }
      for (View childView : mDoEnableChildViews) {
        // Views with no recorded state are skipped. Because keys are hashCodes, views sharing a
        // hash share one recorded value.
        Boolean originEnabled = recoverEnableMap.get(childView.hashCode());
        if (originEnabled == null) {
          continue;
        }
        childView.setEnabled(originEnabled);
      }
      //恢复列表
      mDoEnableChildViews.clear();
      //恢复状态
      mViewOriginEnableMap.clear();
    } catch (Exception ignored) {
    }
  }


  /**
   * Empty hooks that subclasses may override.
   */
  public void onKrResume() {
  }
  public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
  }
}
