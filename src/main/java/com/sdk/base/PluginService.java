/*
 * Loads a routing table once from the asset BaseFunc.json, then sends game requests and lifecycle
 * events to classes in com.sdk.plugin through MsgService's reflection calls. Every plugin's
 * numeric method ids go into one shared id-to-method map, and the smallest and largest id of each
 * plugin form its range. A request's numeric "type" selects the first plugin whose range contains
 * it, then the method mapped to that id. Only plugins whose class loaded receive calls.
 */
package com.sdk.base;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginService {

	/**
	 * Shared by all plugins: if two plugins use the same id, the one read last keeps it.
	 */
	private static HashMap<Integer, String> _pluginsMethod = new HashMap<Integer, String>();
	/**
	 * Ranges are not checked for overlap; where ranges overlap, HashMap iteration order decides
	 * which plugin a type reaches.
	 */
	private static HashMap<String, PluginLimitMapItem> _pluginsLimit = new HashMap<String, PluginLimitMapItem>();
	/**
	 * Lifecycle events go to these class names in the order they were added.
	 */
	private static List<String> _enablePlugins = new ArrayList<String>();
	private static Context _context;
	private static boolean _isInit = false;

	public static void init(Context context) {
		if (_isInit) {
			return;
		}

		_context = context;
		readPluginsConfig();
		// Set even when the table failed to load, so later init calls never retry or switch
		// context.
		_isInit = true;
	}

	private static void readPluginsConfig() {
		if (_context == null) {
			return;
		}

		android.util.Log.e(MsgService.LOG_TAG, "开始读取映射表");
		String result = "";

		// 读取组件的映射表
		try {
			// Expected layout: root keys are plugin names, each holding objects that map numeric
			// id strings to method names, e.g. {"Login": {"tags": {"1001": "login"}}}; the middle
			// key name is not used.
			InputStream is = _context.getAssets().open("BaseFunc.json");
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);

			String line = "";
			while ((line = br.readLine()) != null) {
				result += line;
			}
			br.close();
		} catch (IOException e) {
			android.util.Log.e(MsgService.LOG_TAG, "读取映射表失败");
			e.printStackTrace();
		}

		if (result == "") {
			android.util.Log.e(MsgService.LOG_TAG, "读取映射表失败");
			return;
		}

		// 分析组件的映射关系
		JSONObject json;
		try {
			json = new JSONObject(result);

			// 遍历所有根节点，也就是组件名称节点
			Iterator it = json.keys();
			while (it.hasNext()) {
				String key = (String) it.next();
				handlePluginInfo(key, (JSONObject) json.get(key));
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 处理单个组件子集内容
	private static void handlePluginInfo(String pluginName, JSONObject json) {
		String pluginClassName = getPluginFullClassName(pluginName);

		try {
			// A plugin whose class is missing stays out of _enablePlugins, but its ids are still
			// registered, so requests for it are routed and then rejected with a log.
			Class cls = Class.forName(pluginClassName);

			if (cls != null) {
				_enablePlugins.add(pluginClassName);
			}
		} catch (ClassNotFoundException e) {
			android.util.Log.e("SDK",  ": ClassNotFoundException");
			e.printStackTrace();
		}

		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				handlePluginsTagInfo(pluginName, (JSONObject) json.get(key));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 处理单个组件的标签内容
	private static void handlePluginsTagInfo(String pluginName, JSONObject json) {
		Iterator it = json.keys();
		while (it.hasNext()) {
			String key = (String) it.next();
			try {
				String method = (String) json.get(key);
				int methodId = Integer.parseInt(key);

				_pluginsMethod.put(methodId, method);
				handlePluginLimit(pluginName, methodId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	// 建立 组件 - “限制范围” 的映射
	private static void handlePluginLimit(String pluginName, int methodId) {
		PluginLimitMapItem limitItem;
		if (!_pluginsLimit.containsKey(pluginName)) {
			limitItem = new PluginLimitMapItem();
			// Starting from the opposite extremes makes the first id both min and max; ids 1001
			// then 1005 give the range 1001..1005.
			limitItem.min = Integer.MAX_VALUE;
			limitItem.max = Integer.MIN_VALUE;
			_pluginsLimit.put(pluginName, limitItem);
		} else {
			limitItem = _pluginsLimit.get(pluginName);
		}

		if (methodId < limitItem.min) {
			limitItem.min = methodId;
		}
		if (methodId > limitItem.max) {
			limitItem.max = methodId;
		}
	}

	public static void doWithGameRequest(JSONObject requestObject, Object callback) throws JSONException {
		if (requestObject == null || requestObject.toString() == null) {
			android.util.Log.e(MsgService.LOG_TAG, "无法处理游戏请求, 请求参数为空");
			return;
		}

		if (!requestObject.has("type")) {
			return;
		}

		// 获取type 并确定组件
		String pluginName = "";

		// A non-numeric type throws NumberFormatException, which reaches the caller.
		int methodType = Integer.parseInt(requestObject.getString("type"));

		// Matching is by range only: with ranges 1001..1005 and 2001..2003, type 1003 picks the
		// first plugin even when no method is mapped to 1003, leaving methodName null, and the
		// reflective call then does nothing.
		for (Map.Entry<String, PluginLimitMapItem> entry : _pluginsLimit.entrySet()) {
			PluginLimitMapItem range = entry.getValue();
			if (methodType >= range.min && methodType <= range.max) {
				pluginName = entry.getKey();
				break;
			}
		}

		// Stays empty when no range contains the type, and the request is then dropped without a
		// log.
		if (pluginName != "") {
			String methodName = _pluginsMethod.get(methodType);
			String classFullName = getPluginFullClassName(pluginName);

			if (_enablePlugins.contains(classFullName)) {
				// The request goes as JSON text, with the callback as the second argument, so the
				// plugin method takes (String, Object), or (String) when the callback is null.
				MsgService.selector(classFullName, methodName, requestObject.toString(), callback);
			} else {
				android.util.Log.e(MsgService.LOG_TAG, "找不到组件类型，请检查是否聚合相关类型组件:" + pluginName);
			}
		}
	}
	
	public static String doWithGameRequestBackString(JSONObject requestObject) throws JSONException {
		if (requestObject == null || requestObject.toString() == null) {
			android.util.Log.e(MsgService.LOG_TAG, "无法处理游戏请求, 请求参数为空");
			return null;
		}

		if (!requestObject.has("type")) {
			return null;
		}

		// 获取type 并确定组件
		String pluginName = "";

		int methodType = Integer.parseInt(requestObject.getString("type"));

		for (Map.Entry<String, PluginLimitMapItem> entry : _pluginsLimit.entrySet()) {
			PluginLimitMapItem range = entry.getValue();
			if (methodType >= range.min && methodType <= range.max) {
				pluginName = entry.getKey();
				break;
			}
		}

		if (pluginName != "") {
			String methodName = _pluginsMethod.get(methodType);
			String classFullName = getPluginFullClassName(pluginName);

			if (_enablePlugins.contains(classFullName)) {
				// No callback is passed, so the plugin method must take a single String and return
				// a String.
				return MsgService.selectorBackString(classFullName, methodName, requestObject.toString());
			} else {
				android.util.Log.e(MsgService.LOG_TAG, "找不到组件类型，请检查是否聚合相关类型组件:" + pluginName);
			}
		}

		return null;
	}

	public static void doWithLifeCycleMethod(String methodName, Object param) {
		// Every enabled plugin gets the same name and argument; one lacking the method only causes
		// a log entry.
		for (String classFullName : _enablePlugins) {
			MsgService.selector(classFullName, methodName, param);
		}
	}

	// 拷贝PluginName生存新的PluginName全称
	public static String getPluginFullClassName(String pluginName) {
		return "com.sdk.plugin." + pluginName;
	}

	// 根据组件名称和方法名称获取方法代码
	public static String getPluginMethodID(String pluginName, String methodName) {
		// Returns "" for an unknown plugin or for a name not mapped inside its range; otherwise
		// returns the id as a string.
		if (!_pluginsLimit.containsKey(pluginName)) {
			return "";
		}

		PluginLimitMapItem range = _pluginsLimit.get(pluginName);

		String result = "";
		// Scans the whole map; if the name appears under several ids in the range, HashMap order
		// decides which one is returned.
		for (Map.Entry<Integer, String> entry : _pluginsMethod.entrySet()) {
			String name = entry.getValue();
			int id = entry.getKey();
			if (id >= range.min && id <= range.max && name.equals(methodName)) {
				result = "" + id;
				break;
			}
		}

		return result;
	}

	public final static class PluginLimitMapItem {
		public int min;
		public int max;
	}
}
