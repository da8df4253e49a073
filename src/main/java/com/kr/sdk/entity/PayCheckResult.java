package com.kr.sdk.entity;

/**
 * Reply of the Google receipt check; the caller passes the whole body on without reading it.
 */
public class PayCheckResult {
}
