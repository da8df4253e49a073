/*
 * Base for popups whose content view is inflated once in the constructor and shown through an
 * ActivityPop with a centered style. Each showDialog call builds a new pop and registers show
 * listeners that lower the display density, apply the font, then run initView and initData. It
 * also registers dismiss listeners that restore the density, notify the external dismiss listener
 * and hide the loading dialog. The last pop shown is kept so dismissDialog can close it. Clicks on
 * views that subclasses wire to this class are forwarded to the listener given through
 * setOnClickListener.
 */
package com.kr.libcommon.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.kr.libcommon.manager.FontHelper;
import com.kr.libcommon.pop.ActivityPop;
import com.kr.libcommon.pop.BaseViewShow;
import com.kr.libcommon.pop.IActivity;
import com.kr.libcommon.pop.style.CenterScareStyle;
import com.kr.libcommon.tools.ContextUtil;
import com.kr.libcommon.tools.DensityDpiUtil;
import com.kr.libcommon.view.LoadingDialog;

public abstract class CommonPop implements View.OnClickListener, IActivity {
  public String TAG = "";
  final public Activity mActivity;
  /**
   * Density read when the pop is shown; onDismiss writes it back only when it is positive and not
   * UNKNOWN.
   */
  private int mOriginDensity = DensityDpiUtil.UNKNOWN;
  protected final Context context;
  protected final DisplayMetrics displayMetrics;
  private final LoadingDialog loadingDialog;
  private DialogInterface.OnDismissListener lastDismissListener;
  protected View.OnClickListener onClickListener;
  private final ViewGroup mainView;
  private BaseViewShow baseViewShow;

  public CommonPop(Context context) {
    this.context = context;
    this.mActivity = ContextUtil.getActivityFromContext(context);
    this.displayMetrics = this.context.getResources().getDisplayMetrics();
    this.loadingDialog = new LoadingDialog(context);
    // getLayoutId and viewLayout are called from this base constructor, before a subclass's own
    // fields are assigned, so overrides must not depend on those fields. The parent is used only
    // for layout params, since the view is not attached.
    this.mainView =
        (ViewGroup) LayoutInflater.from(this.context).inflate(this.getLayoutId(), viewLayout(), false);
  }

  public CommonPop setOnClickListener(View.OnClickListener onClickListener) {
    this.onClickListener = onClickListener;
    return this;
  }

  protected <T extends View> T findViewById(int id) {
    return mainView.findViewById(id);
  }

  protected abstract FrameLayout viewLayout();

  abstract protected int getLayoutId();

  abstract protected void initView();

  abstract protected void initData();

  /**
   * Example: a current density of 480 with a default of 420 switches to 420 and keeps 480 for
   * restoring on dismiss. With a default of 560 nothing changes and the field is reset to UNKNOWN,
   * so onDismiss restores nothing.
   */
  private void setDefaultDensity() {
    mOriginDensity = DensityDpiUtil.getDensityDpi(context);
    if (mOriginDensity == DensityDpiUtil.UNKNOWN || mOriginDensity <= 0) {
      return;
    }
    int defaultDensity = DensityDpiUtil.getDefaultDisplayDensity();
    if (defaultDensity != DensityDpiUtil.UNKNOWN && defaultDensity <= mOriginDensity && mOriginDensity > 0) {
      DensityDpiUtil.setDefaultDisplay(context, defaultDensity);
    } else {
      mOriginDensity = DensityDpiUtil.UNKNOWN;
    }
  }

  protected Activity getContext() {
    return mActivity;
  }

  public void showLoading(String viewString) {
    try {
      // mActivity is null when no Activity is found for the context; every error here is
      // swallowed.
      if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
        return;
      }
      // When the dialog is already showing only the title changes, so show is never called twice.
      if (loadingDialog.isShowing()) {
        loadingDialog.setTitle(viewString);
      } else {
        loadingDialog.show();
        loadingDialog.setTitle(viewString);
      }
    } catch (Throwable e) {
    }
  }

  public void showLoading() {
    showLoading("");
  }

  public LoadingDialog getChannelLoadingDialog() {
    return loadingDialog;
  }

  public void dismissLoading() {
    try {
      if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
        return;
      }
      if (loadingDialog != null && loadingDialog.isShowing()) {
        loadingDialog.dismiss();
      }
    } catch (Throwable e) {
    }
  }

  public String getString(int id) {
    return context.getString(id);
  }

  /**
   * No DialogInterface exists here, so the external listener receives null as its argument.
   */
  protected boolean onDismissListener(ActivityPop basePpwShow) {
    if (lastDismissListener != null) {
      lastDismissListener.onDismiss(null);
    }
    dismissLoading();
    return true;
  }

  public void showShort(String text) {
    Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
  }

  protected boolean onShowListener(ActivityPop basePpwShow) {
    return true;
  }

  @Override
  public void onActivityResult(Context context, int requestCode, int resultCode, Intent data) {
  }

  @Override
  public void onClick(View view) {
    if (this.onClickListener != null) {
      this.onClickListener.onClick(view);
    }
  }

  /**
   * A new ActivityPop is built on each call. initView and initData run on every show rather than
   * once, after the density change and the font are applied.
   */
  public CommonPop showDialog() {
    ActivityPop basePpwShow = new ActivityPop(this.mActivity, new CenterScareStyle()
        .setCustomView(mainView)
        .setBackgroundColor(Color.TRANSPARENT)
        .build());
    basePpwShow.addOnShowListener(pop -> {
      setDefaultDensity();
      FontHelper.applyFont(mainView);
      initView();
      initData();
      return true;
    });
    // Density is restored from this listener; the external listener and the loading dismissal run
    // from onDismissListener, which is registered later.
    basePpwShow.addOnDismissListener(pop -> {
      onDismiss();
      return true;
    });
    basePpwShow.addOnShowListener(this::onShowListener);
    basePpwShow.addOnDismissListener(this::onDismissListener);
    basePpwShow.popShow();
    baseViewShow = basePpwShow;
    return this;
  }

  /**
   * Clearing the reference makes a second call do nothing.
   */
  public void dismissDialog() {
    if (baseViewShow != null) {
      baseViewShow.popDismiss();
      baseViewShow = null;
    }
  }

  public void setOnDismissListener(DialogInterface.OnDismissListener lastDismissListener) {
    this.lastDismissListener = lastDismissListener;
  }

  private void onDismiss() {
    if (mOriginDensity != DensityDpiUtil.UNKNOWN && mOriginDensity > 0) {
      DensityDpiUtil.setDefaultDisplay(context, mOriginDensity);
    }
  }

  public String getTAG() {
    return TAG;
  }

  public CommonPop setTAG(String TAG) {
    this.TAG = TAG;
    return this;
  }

}
