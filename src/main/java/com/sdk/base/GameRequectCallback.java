/*
 * Single-method callback through which a plugin hands back its result string.
 */
package com.sdk.base;

// result: 组件处理结果
public interface GameRequectCallback {
	void callback(String result);
}
