/*
 * Base class for channel code that receives Activity callbacks. Most hooks only log and are meant
 * to be overridden. The final array entry points unpack an Object[] and call the typed protected
 * overloads, which subclasses override. onCreate stores the Activity in the static mainActivity,
 * which GetMainStringXMLData reads, so activity_create must run before any resource lookup. The
 * tryGetJsonValue helpers read a string from a JSON object and fall back to a default or to an
 * empty string.
 */
package com.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 渠道调用基类，用于同Activity交互
 */
public class PluginChannelBase {

    // 当前Activity
    protected static Activity mainActivity;

    // 日志TAG
    protected static String TAG = "DemoPlugin";

    /**
     * args[0] must be the Activity, and an empty array throws on that index. The Bundle is passed
     * only when there are at least two entries and the second is non-null. For example, [activity]
     * gives onCreate(activity, null).
     */
    public final void activity_create(Object[] args) {
        Log.d(TAG, "activity_create: " + args);
        if (args.length >= 2 && args[1] != null) {
            this.onCreate((Activity) args[0], (Bundle) args[1]);
        } else {
            this.onCreate((Activity) args[0], null);
        }
    }

    /**
     * The default hooks below only log, so a subclass gets no behaviour from them unless it
     * overrides them.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "onWindowFocusChanged: ");
    }

    public void onConfigurationChanged(Configuration newConfig) {
        Log.d(TAG, "onConfigurationChanged: ");
    }

    /**
     * Expects args as [Integer requestCode, String[] permissions, int[] grantResults]. A null
     * first entry throws on unboxing.
     */
    public void onRequestPermissionsResult(Object[] args) {
        // The typed overload is called virtually, so a subclass override runs before this log
        // line.
        this.onRequestPermissionsResult((Integer) args[0], (String[]) args[1], (int[]) args[2]);
        Log.d(TAG, "onRequestPermissionsResult: ");
    }

    public void onNewIntent(Intent intent) {
        Log.d(TAG, "onNewIntent: ");
    }

    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState: ");
    }

    /**
     * Activity结果回调
     *
     * @param args [requestCode, resultCode, data]
     */
    public final void onActivityResult(Object[] args) {
        // Expects args as [Integer requestCode, Integer resultCode, Intent data]. Null codes throw
        // on unboxing.
        onActivityResult((Integer) args[0], (Integer) args[1], (Intent) args[2]);
        Log.d(TAG, "onActivityResult: ");
    }
    /**
     * Activity的onCreate方法
     *
     * @param activity           Activity
     * @param savedInstanceState Bundle
     */
    protected void onCreate(Activity activity, Bundle savedInstanceState) {
        // The field is static and shared by every instance, so the most recent onCreate call
        // decides which Activity the resource lookup uses.
        mainActivity = activity;
        Log.d(TAG, "onCreate: ");
    }

    /**
     * Back
     */
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
    }

    public void onStart() {
        Log.d(TAG, "onStart: ");
    }

    public void onResume() {
        Log.d(TAG, "onResume: ");
    }
    public void onRestart() {
        Log.d(TAG, "onRestart: ");
    }

    public void onPause() {
        Log.d(TAG, "onPause: ");
    }

    public void onStop() {
        Log.d(TAG, "onStop: ");
    }

    public void onDestroy() {
        Log.d(TAG, "onDestroy: ");
    }

    /**
     * 权限申请结果回调
     *
     * @param requestCode  申请传递的requestCode
     * @param permissions  申请的权限列表
     * @param grantResults 申请权限的结果：授权、拒绝等
     */
    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult: ");
    }

    /**
     * Activity结果回调
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        Intent
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
    }

    /**
     * 根据资源名称，获取应用字符串资源中的值
     *
     * @param name 字符串资源的名称
     * @return String，找不到应用时返回空字符串
     */
    protected String GetMainStringXMLData(String name) {
        // This throws NullPointerException if onCreate has not yet set mainActivity.
        String packageName = mainActivity.getPackageName();
        String value = "";
        try {
            Resources resources = mainActivity.getPackageManager().getResourcesForApplication(packageName);
            // An unknown name makes getIdentifier return 0, and getString(0) then throws
            // Resources.NotFoundException to the caller. Only NameNotFoundException is caught,
            // which leaves the value as "".
            value = resources.getString(resources.getIdentifier(name, "string", packageName));

        } catch (PackageManager.NameNotFoundException ex) {
            ex.printStackTrace();
        }

        return value;
    }

    /**
     * 根据key去解析json对象中的某个值
     *
     * @param jsonObject   json对象
     * @param key          json的key
     * @param defaultValue 取不到值时返回的默认值，为null时返回空字符串
     * @return 字符串值
     */
    protected String tryGetJsonValue(JSONObject jsonObject, String key, String defaultValue) {
        // If getString throws, the exception is logged and the fallback below is used. For
        // example, with {"a":"x"}, key "a" returns "x", and key "b" with a null default returns
        // "".
        if (jsonObject.has(key)) {
            try {
                return jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (defaultValue != null) {
            return defaultValue;
        }
        return "";
    }

    /**
     * Passes a null default, so a missing key gives "".
     */
    protected String tryGetJsonValue(JSONObject jsonObject, String key) {
        return tryGetJsonValue(jsonObject, key, null);
    }
}
