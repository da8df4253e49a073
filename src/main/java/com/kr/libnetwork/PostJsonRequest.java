/*
 * Request variant that serializes all params into one JSON object body, so nested values keep
 * their structure instead of being turned into strings as form or query encoding does.
 */
package com.kr.libnetwork;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON POST: the params as one JSON object (a null value is sent as JSON null, maps and lists as
 * JSON objects and arrays).
 */
public class PostJsonRequest extends Request {

    PostJsonRequest(String url) {
        super(url);
    }

    /**
     * Takes every key of the object as a param.
     */
    public Request addParam(JSONObject json) {
        if (json != null) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // opt keeps the raw value, including JSONObject.NULL and nested JSONObject or
                // JSONArray values, which wrap later passes through unchanged.
                mParams.put(key, json.opt(key));
            }
        }
        return this;
    }

    @Override
    protected String method() {
        return "POST";
    }

    @Override
    protected String contentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    protected byte[] body() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            try {
                // put with a plain null would remove the key, so it is wrap's conversion of null
                // to JSONObject.NULL that keeps null params in the body.
                json.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
            } catch (JSONException ignored) {
                // a NaN or infinite number has no JSON form; it is left out
            }
        }
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
