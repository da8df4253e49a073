/*
 * Serialises an object to JSON with one shared Gson for logging, giving "null" for null and its
 * toString when Gson throws an exception.
 */
package com.kr.libcommon.tools;

import com.google.gson.Gson;

/**
 * Turns an object into text for the log.
 */
public class ObjectUtil {
    private static final Gson GSON = new Gson();

    public static String toBeString(Object o) {
        if (o == null) {
            return "null";
        }
        try {
            return GSON.toJson(o);
        } catch (Exception e) {
            return String.valueOf(o);
        }
    }
}
