/*
 * Bridges plugins and the game in both directions. The sendMsgToGame overloads push a string to a
 * Unity GameObject method through UnityPlayer.UnitySendMessage, using a default target unless both
 * an object and a method are given. The selector methods call a plugin method by class and method
 * name through reflection, choosing parameter types from the argument's runtime type. One instance
 * per class is created and reused, so plugin state persists across lifecycle events and requests.
 */
package com.sdk.base;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgService {
	public static final String LOG_TAG = "SDKPlugin"; // 唯一调试标签
	/**
	 * Public and mutable; when true, only the JSONObject overload of sendMsgToGame logs the
	 * outgoing message.
	 */
	public static boolean isDebug = true; // 调试模式

	private static final String UNITY_RECIVE_OBJ = "XSDKReceive"; // 默认接受消息的物体
	private static final String UNITY_RECIVE_METHOD = "SDKtoGameMessage"; // 默认接受消息的方法
	/**
	 * Holds one instance per class name, built with the no-argument constructor on first use and
	 * never removed.
	 */
	private static HashMap<String, Object> _classInstanceMap = new HashMap<String, Object>();

	/**
	 * 推送消息给游戏的方法
	 * 
	 * @param args
	 * @throws JSONException
	 */
	public static void sendMsgToGame(JSONObject args) throws JSONException {
		if (args == null) {
			android.util.Log.e(LOG_TAG, "sdk 调试日志，发送消息标签消息为空，不可以发送");
		} else {
			if ( isDebug ) 
				android.util.Log.d(LOG_TAG, "SDK发送给游戏：" + args.toString());
			SendMsgToUnity(UNITY_RECIVE_OBJ, UNITY_RECIVE_METHOD, args.toString());
		}
	}
	
	public static void sendMsgToGame(String args) {
		if (args == null) {
			android.util.Log.e(LOG_TAG, "sdk 调试日志，发送消息标签消息为空，不可以发送");
		} else {
			SendMsgToUnity(UNITY_RECIVE_OBJ, UNITY_RECIVE_METHOD, args);
		}
	}

	/**
	 * 推送消息给游戏定制物体的方法
	 * 
	 * @param objName
	 * @param methodName
	 * @param args
	 * @throws JSONException
	 */
	public static void sendMsgToGame(String objName, String methodName, JSONObject args) throws JSONException {
		if (args == null) {
			android.util.Log.e(LOG_TAG, "sdk 调试日志，发送消息标签消息为空，不可以发送");
		} else {
			if ( objName == null ) {
				android.util.Log.e(LOG_TAG, "sdk 调试日志，发送消息标签消息为空，目标为空，不可以发送");
			} else {
				if ( methodName == null ) {
					android.util.Log.e(LOG_TAG, "sdk 调试日志，发送消息标签消息为空，method为空，不可以发送");
				} else {
					SendMsgToUnity(objName, methodName, args.toString());
				}
			}
		}
	}

	/**
	 * Every sendMsgToGame overload ends in this call.
	 */
	public static void SendMsgToUnity(String objName, String methodName, String message) {
		UnityPlayer.UnitySendMessage(objName, methodName, message);
	}

	/**
	 * 反射
	 * 
	 * @param className
	 * @param methodName
	 * @param arg
	 */
	public static void selector(String className, String methodName, Object arg) {
		CallReflection(className, methodName, arg);
	}

	public static void selector(String className, String methodName, Object arg, Object arg1) {
		CallReflection(className, methodName, arg, arg1);
	}

	/**
	 * 反射
	 * 
	 * @param className
	 * @param methodName
	 * @param arg
	 * @return
	 */
	public static String selectorBackString(String className, String methodName, String arg) {
		// A method that returns void or a non-String value gives null here, the same as a failed
		// call.
		Object result = CallReflection(className, methodName, arg);

		if (result instanceof String) {
			return (String) result;
		}

		return null;
	}
	
	public static Boolean selectorBackBool(String className, String methodName, String arg) {
		Object result = CallReflection(className, methodName, arg);

		if (result instanceof Boolean) {
			return (Boolean) result;
		}

		return null;
	}

	private static Object CallReflection(String className, String methodName, Object param) {
		return CallReflection(className, methodName, param, null);
	}
	
	private static Object CallReflection(String className, String methodName, Object param, Object param1) {
		// Null names return null before any class is loaded.
		if (className == null || methodName == null || className == "" || methodName == "") {
			return null;
		}

		Object callResult = null;

		try {

			Object classInstance = null;

			// Only the first call for a class loads and instantiates it; later calls, for any
			// method name, reuse that instance.
			if (!_classInstanceMap.containsKey(className)) {
				classInstance = Class.forName(className).newInstance();
				_classInstanceMap.put(className, classInstance);
			} else {
				classInstance = _classInstanceMap.get(className);
			}

			// With no argument, only a public method of that name with no parameters can match.
			if (param == null) {
				Method m = classInstance.getClass().getMethod(methodName);
				if (m != null) {
					callResult = m.invoke(classInstance);
				} else {
					android.util.Log.e(LOG_TAG, "反射 getMethod faild className=" + className + " methodName=" + methodName + " noparam");
					return null;
				}
				
			} else {
				// Parameter types come from the argument's runtime type: Integer and Boolean map
				// to primitive int and boolean, Float and Double stay boxed, and a String with a
				// second argument looks up (String, Object). For example, an argument of 5 needs
				// name(int), but 1.5f needs name(Float). Any other type must equal the declared
				// parameter class exactly, so an Object[] argument needs a method taking Object[].
				Method m;
				
				// 非正常反射的处理方式
				if ( param instanceof Integer ) {
					m = classInstance.getClass().getMethod(methodName, int.class);
				} else if (param instanceof Float) {
					m = classInstance.getClass().getMethod(methodName, Float.class);
				} else if (param instanceof Double) {
					m = classInstance.getClass().getMethod(methodName, Double.class);
				} else if (param instanceof String) { // 如果是字符串，检查是否有额外参数
					if ( param1 != null ) {
						m = classInstance.getClass().getMethod(methodName, String.class, Object.class);
					} else {
						m = classInstance.getClass().getMethod(methodName, String.class);
					}
				} else if (param instanceof Boolean) {
					m = classInstance.getClass().getMethod(methodName, boolean.class);
				} else {
					// 正常的反射方法, 有可能还存在其它奇怪的类型
					m = classInstance.getClass().getMethod(methodName, param.getClass());
				}

				if (m != null) {
					// The second argument is passed only when it is non-null, so a null callback
					// selects the one-parameter form found above.
					if ( param1 != null ) {
						callResult = m.invoke(classInstance, param, param1);
					} else {
						callResult = m.invoke(classInstance, param);
					}
				} else {
					android.util.Log.e(LOG_TAG, "反射 getMethod faild className=" + className + " methodName=" + methodName + " paramType=" + param.getClass());
					return null;
				}
			}
		} catch (ClassNotFoundException e) {
			android.util.Log.e(LOG_TAG, "反射调用出错：找不到类" + className);
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			android.util.Log.e(LOG_TAG, "反射调用出错：原因：" + e.getTargetException());
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			
			// A missing method with one of these two names is not logged; every other missing
			// method is.
			if ( methodName.equals("activity_onWindowFocusChanged") || methodName.equals("activity_onSaveInstanceState") ) {
				
			} else {
				android.util.Log.e(LOG_TAG, "反射调用出错：找不到函数" + methodName + "在类" + className);
				e.printStackTrace();
			}
			
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (NoClassDefFoundError e) {
			e.printStackTrace();
		}

		// Holds null after any caught exception, and also when the invoked method returns null or
		// is void.
		return callResult;
	}

}
