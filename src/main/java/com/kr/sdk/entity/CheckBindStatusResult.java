/*
 * Nested Data keeps bound as a primitive, so a reply that omits it reads as false.
 */
package com.kr.sdk.entity;

/**
 * Reply of the device bind status: data.bound is true when this device is bound to the account.
 */
public class CheckBindStatusResult {
    public Integer code;
    public String msg;
    public Data data;

    public static class Data {
        public boolean bound;
    }
}
