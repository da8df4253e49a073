/*
 * Holds one process-wide instance that forwards each IPluginBridge call to a callback set at
 * runtime. Until setPluginBridgeCallback supplies one, getGAid returns "", isQiYuInit returns
 * false and showAgreementDialog does nothing.
 */
package com.kr.libcommon.pluginbridge;

import android.app.Activity;

import com.kr.libcommon.pluginbridge.callback.AgreementCallback;

public class PluginBridge implements IPluginBridge {

    /**
     * Replaced on each setPluginBridgeCallback call; setting null brings back the default results.
     */
    private IPluginBridge mPluginBridgeCallback;

    public static PluginBridge getInstance() {
        return InstanceHolder.sInstance;
    }

    /**
     * The holder class loads on the first getInstance call, so class initialization creates the
     * instance then, once, in a thread-safe way.
     */
    private static final class InstanceHolder {
        static final PluginBridge sInstance = new PluginBridge();
    }

    public void setPluginBridgeCallback(IPluginBridge pluginBridgeCallback) {
        this.mPluginBridgeCallback = pluginBridgeCallback;
    }

    @Override
    public String getGAid() {
        if (mPluginBridgeCallback != null) {
            return mPluginBridgeCallback.getGAid();
        }
        return "";
    }

    @Override
    public void showAgreementDialog(Activity activity, AgreementCallback agreementCallback) {
        if (mPluginBridgeCallback != null) {
            mPluginBridgeCallback.showAgreementDialog(activity, agreementCallback);
        }
    }

    @Override
    public boolean isQiYuInit() {
        if (mPluginBridgeCallback != null) {
            return mPluginBridgeCallback.isQiYuInit();
        }
        return false;
    }

}
