/*
 * data stays an untyped Object, so callers cast it or parse it again themselves.
 */
package com.kr.sdk.entity;

/**
 * Reply of the trade product list. Unlike the other SDK replies, code is a String and "1" is
 * success, with the message in desc.
 */
public class ProductListResult {
    public String code;
    public String desc;
    public Object data;
}
