/*
 * Turns a raw HTTP answer into exactly one onSuccess or onError call. Request.execute calls
 * deliver on its worker thread. deliver parses the text with the type argument recovered by
 * reflection from the subclass, decides success from the status and the parse result, fills in a
 * fallback message, and then dispatches.
 */
package com.kr.libnetwork;

import com.alibaba.fastjson.JSON;
import com.kr.libcommon.tools.LogUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Answer of a request, parsed with fastjson into T, the type argument the (anonymous) subclass
 * gives: new JsonCallback<InitResult>() { ... }. A T of String gets the text as it came.
 * onSuccess comes only for an HTTP 2xx whose body parsed into a non-null T; everything else comes
 * to onError with the status and message, and with the body when an error body parsed into T.
 */
public abstract class JsonCallback<T> {

    public void onSuccess(ApiResponse<T> response) {
    }

    public void onError(ApiResponse<T> response) {
    }

    /**
     * T as the subclass chain gives it; Object (parsed as a JSON object) when no class names it.
     */
    private Type getResponseType() {
        Class<?> clazz = getClass();
        // Walks up to the direct child of JsonCallback, whose generic superclass carries T; for B
        // extends A and A extends JsonCallback<Foo>, the walk stops at A.
        while (clazz != null && clazz.getSuperclass() != JsonCallback.class) {
            clazz = clazz.getSuperclass();
        }
        if (clazz != null && clazz.getGenericSuperclass() instanceof ParameterizedType) {
            Type type = ((ParameterizedType) clazz.getGenericSuperclass()).getActualTypeArguments()[0];
            // A type variable or wildcard, as when a subclass leaves T generic, falls through to
            // Object.
            if (type instanceof Class || type instanceof ParameterizedType) {
                return type;
            }
        }
        return Object.class;
    }

    @SuppressWarnings("unchecked")
    private T parse(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        Type type = getResponseType();
        if (type == String.class) {
            return (T) text;
        }
        return JSON.parseObject(text, type);
    }

    /**
     * Called on the request's worker thread with the raw answer (text null when none was read).
     */
    void deliver(ApiResponse<T> response, String text) {
        // Success is tentatively the 2xx range; a parse failure or an empty body can still turn it
        // into an error below.
        boolean answered = response.status >= 200 && response.status < 300;
        try {
            response.body = parse(text);
        } catch (RuntimeException e) {
            LogUtil.e("unparseable answer (HTTP " + response.status + "): " + e);
            // For a non-2xx status the server's message is kept; only a 2xx answer is downgraded
            // and given the parse message.
            if (answered) {
                response.message = "unparseable answer: " + e.getMessage();
                answered = false;
            }
        }
        if (answered && response.body == null) {
            response.message = "empty answer";
            answered = false;
        }
        // Example: a 500 with no status text ends with the message "HTTP 500"; a network failure
        // arrives with status -1 and already carries its own message.
        if (!answered && (response.message == null || response.message.isEmpty())) {
            response.message = "HTTP " + response.status;
        }
        // Exceptions thrown by the hooks are logged and do not propagate out of deliver into the
        // worker task.
        try {
            if (answered) {
                onSuccess(response);
            } else {
                onError(response);
            }
        } catch (RuntimeException e) {
            LogUtil.e(e);
        }
    }
}
