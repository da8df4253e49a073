package com.kr.sdk.entity;

/**
 * Order kept by KRSDKManager; nothing reads its content yet.
 */
public class KROrderInfo {
}
