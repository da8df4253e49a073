/*
 * Declares the plugin calls that PluginBridge forwards: an id lookup, an agreement dialog and an
 * init check.
 */
package com.kr.libcommon.pluginbridge;

import android.app.Activity;

import com.kr.libcommon.pluginbridge.callback.AgreementCallback;

/**
 * 插件功能集
 */
public interface IPluginBridge {

    String getGAid();

    void showAgreementDialog(Activity activity, AgreementCallback agreementCallback);

    boolean isQiYuInit();

}
