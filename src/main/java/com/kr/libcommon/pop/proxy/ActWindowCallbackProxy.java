/*
 * Wraps an activity window's Window.Callback so that key events reach a pop's interceptor before
 * they reach the activity. Construction records the window's current callback as origin, installs
 * the proxy in its place and registers it with ViewBackPressManager, whose pop later restores or
 * relinks origin. Only dispatchKeyEvent consults the interceptor. Every other callback goes
 * straight to origin, and the answer is false or null when origin is null.
 */
package com.kr.libcommon.pop.proxy;

import android.app.Activity;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import com.kr.libcommon.pop.manager.ViewBackPressManager;

import java.util.List;

/**
 * Stands in front of an activity window's callback so a pop sees key events first. It installs
 * itself when created; ViewBackPressManager.pop takes it out of the chain again. Everything the
 * interceptor does not consume goes on to the callback it replaced.
 */
public class ActWindowCallbackProxy implements Window.Callback {

    /**
     * Asked first for every key event. Returning true consumes the event.
     */
    public interface KeyEventInterceptor {
        boolean onKeyEvent(KeyEvent event);
    }

    /**
     * May be null, in which case key events go straight to origin.
     */
    private final KeyEventInterceptor interceptor;
    /**
     * Not final, because ViewBackPressManager.pop rewrites it when the proxy below this one is
     * removed.
     */
    private Window.Callback origin;

    public ActWindowCallbackProxy(Activity act, KeyEventInterceptor interceptor) {
        this.interceptor = interceptor;
        // With a null activity or window, nothing is installed or registered. Origin stays null,
        // so every callback answers false or null, and no window ever routes events through this
        // proxy.
        Window window = act == null ? null : act.getWindow();
        if (window != null) {
            // Read before setCallback so that the proxy wraps whatever was installed, including an
            // earlier proxy. This keeps the wrapping order the same as the stack order.
            origin = window.getCallback();
            window.setCallback(this);
            // Pushed after setCallback so that the top of the stack is always the window's current
            // callback, which pop relies on.
            ViewBackPressManager.push(act, this);
        }
    }

    /**
     * The callback this proxy hands events on to.
     */
    public Window.Callback getOrigin() {
        return origin;
    }

    /**
     * Relinks the chain when the proxy this one wrapped is taken out.
     */
    public void setOrigin(Window.Callback origin) {
        this.origin = origin;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The interceptor sees both down and up events. Returning true consumes the event here, so
        // origin, and the activity behind it, never sees it.
        if (interceptor != null && interceptor.onKeyEvent(event)) {
            return true;
        }
        // Example: the interceptor returns false for a back key, so the event goes to origin.
        // Origin may be another proxy, whose own interceptor then gets the next chance.
        return origin != null && origin.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchKeyShortcutEvent(KeyEvent event) {
        // Shortcut key events skip the interceptor and go straight to origin.
        return origin != null && origin.dispatchKeyShortcutEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return origin != null && origin.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        return origin != null && origin.dispatchTrackballEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        return origin != null && origin.dispatchGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
        return origin != null && origin.dispatchPopulateAccessibilityEvent(event);
    }

    @Override
    public View onCreatePanelView(int featureId) {
        // This method and the two action-mode factories return null when there is no origin.
        return origin == null ? null : origin.onCreatePanelView(featureId);
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        return origin != null && origin.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        return origin != null && origin.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        return origin != null && origin.onMenuOpened(featureId, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        return origin != null && origin.onMenuItemSelected(featureId, item);
    }

    @Override
    public void onWindowAttributesChanged(WindowManager.LayoutParams attrs) {
        if (origin != null) {
            origin.onWindowAttributesChanged(attrs);
        }
    }

    @Override
    public void onContentChanged() {
        if (origin != null) {
            origin.onContentChanged();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (origin != null) {
            origin.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    public void onAttachedToWindow() {
        if (origin != null) {
            origin.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (origin != null) {
            origin.onDetachedFromWindow();
        }
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        if (origin != null) {
            origin.onPanelClosed(featureId, menu);
        }
    }

    @Override
    public boolean onSearchRequested() {
        return origin != null && origin.onSearchRequested();
    }

    @Override
    public boolean onSearchRequested(SearchEvent searchEvent) {
        return origin != null && origin.onSearchRequested(searchEvent);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
        return origin == null ? null : origin.onWindowStartingActionMode(callback);
    }

    @Override
    public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int type) {
        return origin == null ? null : origin.onWindowStartingActionMode(callback, type);
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (origin != null) {
            origin.onActionModeStarted(mode);
        }
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        if (origin != null) {
            origin.onActionModeFinished(mode);
        }
    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {
        if (origin != null) {
            origin.onProvideKeyboardShortcuts(data, menu, deviceId);
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        if (origin != null) {
            origin.onPointerCaptureChanged(hasCapture);
        }
    }
}
