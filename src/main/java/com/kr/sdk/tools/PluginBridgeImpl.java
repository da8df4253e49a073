/*
 * Answers plugin-bridge requests for this module once init registers this object with the shared
 * PluginBridge singleton. It supplies the advertising id from the application context, reports
 * QiYuSdkManager's init state, and routes agreement checks to ProtocolManager.
 */
package com.kr.sdk.tools;

import android.app.Activity;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.pluginbridge.IPluginBridge;
import com.kr.libcommon.pluginbridge.PluginBridge;
import com.kr.libcommon.pluginbridge.callback.AgreementCallback;
import com.kr.libcommon.tools.PluginUtils;

public class PluginBridgeImpl implements IPluginBridge {

    public void init() {
        PluginBridge.getInstance().setPluginBridgeCallback(this);
    }

    @Override
    public String getGAid() {
        return AdIdHelper.getGAid(AppGlobals.getApplication());
    }

    @Override
    public void showAgreementDialog(Activity activity, AgreementCallback callback) {
        // The network is skipped only when the stored agree flag is set and protocol data exists
        // in memory or in local storage. Otherwise fetchProtocols decides between calling back and
        // showing the dialog.
        boolean isAgree = PluginUtils.getInstance().getIsAgreeProtocol(activity);
        if (isAgree && ProtocolManager.getProtocolResult() != null) {
            callback.onAgree();
        } else {
            ProtocolManager.fetchProtocols(activity, callback);
        }
    }

    @Override
    public boolean isQiYuInit() {
        return QiYuSdkManager.isInit();
    }
}
