/*
 * Public-field reply whose code is a boxed Integer, so it can be null, unlike BaseResult's int.
 */
package com.kr.libcommon.model;

/**
 * Reply of the GeeGuard device reports: data.localId is the device id the server derives from the
 * GeeGuard token.
 */
public class GeeDidResult {
    public Integer code;
    public String msg;
    public Data data;

    public static class Data {
        public String localId;
    }
}
