/*
 * A callback interface with no defaults, so an implementer must provide both methods.
 */
package com.kr.libcommon.pluginbridge.callback;

/**
 * Answers PluginBridge.showAgreementDialog: onShow when the agreement dialog appears, onAgree once
 * the user has agreed (or had agreed before).
 */
public interface AgreementCallback {
    void onAgree();

    void onShow();
}
