/*
 * Plain reply holder with public fields; code is boxed, so a reply without it leaves null rather
 * than 0.
 */
package com.kr.sdk.entity;

/**
 * Reply of the binds, the device bind, the role report and the real-name check. code 0 is success;
 * callers also fill one in themselves (code -1) to report a failure.
 */
public class BaseResult {
    public Integer code;
    public String msg;

    public BaseResult() {
    }
}
