/*
 * An example plug-in of an integrator, not part of the app: src/main/assets/BaseFunc.json names it
 * "ExamplePlugin", so PluginService loads com.sdk.plugin.ExamplePlugin wherever it is on the class
 * path (the tests), and the app alone logs it as missing. Type 1001 answers the game through
 * MsgService; type 1003 returns a string.
 */
package com.sdk.plugin;

import com.sdk.base.MsgService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Malformed JSON is not caught here, so a JSONException from either method goes back to the
 * caller.
 */
public class ExamplePlugin extends PluginChannelBase {

    /** {"type":1001,"name":...}: sends {"type":"1001","text":"Hello, <name>"} to the game. */
    public void greet(String json) throws JSONException {
        JSONObject request = new JSONObject(json);
        JSONObject answer = new JSONObject();
        // getString coerces a numeric type to text, so a request with 1001 gets "1001" back.
        answer.put("type", request.getString("type"));
        answer.put("text", "Hello, " + tryGetJsonValue(request, "name"));
        MsgService.sendMsgToGame(answer);
    }

    /** {"type":1003,"name":...}: returns the name in upper case. */
    public String upperName(String json) throws JSONException {
        // toUpperCase() uses the device's default locale, so the same name can upper-case
        // differently from device to device.
        return tryGetJsonValue(new JSONObject(json), "name").toUpperCase();
    }
}
