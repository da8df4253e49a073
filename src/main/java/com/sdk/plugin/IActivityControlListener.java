/*
 * Lets a listener see key and generic motion events first; returning true marks an event handled.
 */
package com.sdk.plugin;

import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Activity控制监听器接口，主要监听Activity接收的键盘事件和触摸Event事件。
 */
public interface IActivityControlListener {

    boolean dispatchKeyEvent(KeyEvent keyEvent);

    boolean dispatchGenericMotionEvent(MotionEvent genericMotionEvent);
}
