/*
 * CustomerServiceCacheManager reads red only when code is 0 and data is present; an omitted red
 * reads as false.
 */
package com.kr.sdk.entity;

/**
 * Reply of the customer-service red dot: data.red is true when there is an unread reply.
 */
public class CustomerServiceRedDotRes {
    public Integer code;
    public String msg;
    public Data data;

    public static class Data {
        public boolean red;
    }
}
