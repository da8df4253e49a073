/*
 * Keeps one shared instance whose only state is a flag marking that setup has run. setup sets the
 * flag on the first call and returns at once after that.
 */
package com.kr.sdk.tools;

/**
 * The SDK side of libcommon's common bridge. libcommon asks the SDK for everything it needs
 * through PluginBridge (PluginBridgeImpl), so this bridge has nothing to register: setup only
 * records that it ran.
 */
public class CommonBridgeImpl {
    public static final CommonBridgeImpl INSTANCE = new CommonBridgeImpl();

    private volatile boolean mSetup = false;

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private CommonBridgeImpl() {
    }

    /**
     * Runs in every activity's onCreate; only the first call counts.
     */
    public void setup() {
        if (mSetup) {
            return;
        }
        mSetup = true;
    }
}
