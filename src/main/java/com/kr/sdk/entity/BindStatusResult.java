/*
 * Public-field holder; a provider absent from data yields null from get, not false.
 */
package com.kr.sdk.entity;

import java.util.Map;

/**
 * Reply of the bind status: data maps each provider (google, facebook, twitter, line, naver) to
 * whether the account is bound to it.
 */
public class BindStatusResult {
    public Integer code;
    public String msg;
    public Map<String, Boolean> data;
}
