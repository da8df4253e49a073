/*
 * Tracks whether the game window has focus and, while the client switch is on and focus is not
 * locked, sends the state to KrListenerManager as JSON with status "1" or "0". onPause, onResume
 * and onWindowFocusChanged all feed notify. After the first report, notify drops calls that repeat
 * the last state.
 */
package com.kr.libcommon.manager

import android.app.Activity
import android.content.Context

import com.kr.libcommon.tools.ContextUtil
import com.kr.libcommon.tools.LogUtil

import org.json.JSONObject

/**
 * 游戏窗口焦点管理
 */
object GameFocusManager {

    private const val TAG = "GameFocusManager"

    private const val STATUS_FOCUS = "1"
    private const val STATUS_NOT_FOCUS = "0"
    private const val KEY_STATUS = "status"

    //是否需要把焦点分发给客户端
    @JvmStatic
    var clientFocusSwitch: Boolean = false

    //服务侧游戏窗口聚焦 状态
    private var gameCurrentHasFocus = false
    /**
     * The first call passing the switch and lock is sent even if it matches the initial false.
     */
    private var isFirstTime = true

    /**
     * While locked, changes are dropped without updating gameCurrentHasFocus.
     */
    private var focusLock = false


    @JvmStatic
    fun onPause() {
        notify(false)
    }

    @JvmStatic
    fun onResume(context: Context) {
        val activity: Activity? = ContextUtil.getActivityFromContext(context)
        // Nothing is sent on resume unless the window already has focus.
        if (activity?.hasWindowFocus() == true) {
            notify(true)
        }
    }

    @JvmStatic
    fun onWindowFocusChanged(hasFocus: Boolean) {
        notify(hasFocus)
    }

    @JvmStatic
    fun notify(hasFocus: Boolean) {
        if (!clientFocusSwitch) {
            return
        }

        if (focusLock) {
            return
        }

        // For example, after notify(true) a second notify(true) returns here, while notify(false)
        // goes on.
        if (!isFirstTime && gameCurrentHasFocus == hasFocus) {
            return
        }
        // Set before sending, so a state whose send throws is not retried.
        gameCurrentHasFocus = hasFocus
        try {
            val jsonObj = JSONObject()
            jsonObj.put(KEY_STATUS, if (hasFocus) STATUS_FOCUS else STATUS_NOT_FOCUS)
            KrListenerManager.getInstance().notifyGameWindowStatusChanged(jsonObj.toString())
        } catch (e: Exception) {
            LogUtil.e(TAG, e.toString())
        }
        isFirstTime = false
    }

    /**
     * 锁定焦点
     */
    @JvmStatic
    fun lockFocus() {
        this.focusLock = true
    }

    /**
     * 释放焦点
     */
    @JvmStatic
    fun releaseFocus() {
        this.focusLock = false
    }
}
