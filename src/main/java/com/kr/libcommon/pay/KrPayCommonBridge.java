/*
 * A single-method callback that the host SDK registers through KrPayHelper.setKrPayCommonBridge.
 */
package com.kr.libcommon.pay;

import java.util.Map;

/**
 * What the pay module asks of the SDK it runs in: report a finished purchase to the marketing SDKs.
 */
public interface KrPayCommonBridge {
    void reportPaySuccessToMarketing(Map<String, Object> eventMap, int reportType);
}
