/*
 * Keeps the switch in a volatile static, so a write on any thread is seen by later reads.
 */
package com.kr.libcommon.device;

/**
 * Records whether the SDK's device module is switched on; GooglePluginLogic switches it on once
 * the SDK's config has been read.
 */
public class DeviceManager {
    private static volatile boolean sStatus;

    public static void setStatus(boolean status) {
        sStatus = status;
    }
}
