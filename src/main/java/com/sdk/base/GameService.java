/*
 * Static entry point the game calls: it forwards each activity lifecycle event, and each JSON
 * request, to PluginService. Init must run first because it loads the plugin table; lifecycle
 * calls made before it reach no plugin, since the enabled-plugin list is still empty. Events with
 * several arguments are packed into an Object[], so a receiving plugin method must declare an
 * Object[] parameter. A request string that fails to parse is printed and dropped rather than
 * thrown.
 */
package com.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class GameService {
	// activity lifecycle
	
	/**
	 * sdk初始化
	 */
	public static void Init(Activity act, Bundle bundle) {
		PluginService.init(act); // 初始化组件的类
		// Each enabled plugin gets a method named activity_create, called with the activity and
		// bundle together in one array.
		PluginService.doWithLifeCycleMethod("activity_create", new Object[]{act, bundle});
	}
	
	public static void onBackPressed() {
		PluginService.doWithLifeCycleMethod("onBackPressed", null);
	}
	
	public static void onWindowFocusChanged(boolean hasFocus) {
		// The flag is boxed to Boolean, and MsgService then looks up a plugin method that takes a
		// primitive boolean.
		PluginService.doWithLifeCycleMethod("onWindowFocusChanged", hasFocus);
	}
	
	public static void onStart() {
		PluginService.doWithLifeCycleMethod("onStart", null);
	}
	
	public static void onResume() {
		PluginService.doWithLifeCycleMethod("onResume", null);
	}
	
	public static void onRestart() {
		PluginService.doWithLifeCycleMethod("onRestart", null);
	}
	
	public static void onPause() {
		PluginService.doWithLifeCycleMethod("onPause", null);
	}
	
	public static void onStop() {
		PluginService.doWithLifeCycleMethod("onStop", null);
	}
	
	public static void onDestroy() {
		PluginService.doWithLifeCycleMethod("onDestroy", null);
	}
	
	public static void onConfigurationChanged(Configuration newConfig) {
		PluginService.doWithLifeCycleMethod("onConfigurationChanged", newConfig);
	}
	
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PluginService.doWithLifeCycleMethod("onRequestPermissionsResult", new Object[]{requestCode, permissions, grantResults});
	}
	
	public static void onNewIntent(Intent intent) {
		PluginService.doWithLifeCycleMethod("onNewIntent", intent);
	}
	
	public static void onSaveInstanceState(Bundle outState) {
		PluginService.doWithLifeCycleMethod("onSaveInstanceState", outState);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		PluginService.doWithLifeCycleMethod("onActivityResult", new Object[]{requestCode, resultCode, data});
	}

	/**
	 * 与游戏交互,不需要返回值
	 * 
	 * @param jsonstr:   <code> { "type": "" } </code> 字典
	 */
	public static void gameSendMsgToSDKBy(String jsonstr){
		// A null callback means the plugin method is looked up with a single String parameter
		// instead of (String, Object).
		gameSendMsgToSDKBy(jsonstr, null);
	}
	
	/**
	 * 与游戏交互,可用于异步
	 * 
	 * @param jsonstr:   <code> { "type": "" } </code> 字典
	 * @param callback: 当处理完成之后回调的函数
	 */
	public static void gameSendMsgToSDKBy(String jsonstr, GameRequectCallback callback) {
		try {
			PluginService.doWithGameRequest(new JSONObject(jsonstr), callback);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 与游戏交互, 同步返回
	 * 
	 * @param jsonstr:   <code> { "type": "" } </code> 字典
	 * @return 字符串返回值
	 */
	public static String gameSendMsgToSDKBackString(String jsonstr) {
		try {
			// Null comes back here when parsing fails, when no plugin matches, or when the plugin
			// method returns something other than a String.
			return PluginService.doWithGameRequestBackString(new JSONObject(jsonstr));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
