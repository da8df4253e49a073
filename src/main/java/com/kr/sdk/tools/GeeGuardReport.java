/*
 * Runs only when the didGt switch from init is on. It asks GeeGuardHelper for a device receipt
 * and, inside the receipt callback, sends it to the login report endpoint. A non-empty DID in the
 * answer overwrites the value stored in SpUtils. Nothing is retried, and the method returns before
 * any of this network work finishes.
 */
package com.kr.sdk.tools;

import android.text.TextUtils;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.misc.geeguard.GeeGuardHelper;
import com.kr.libcommon.model.GeeDidResult;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.SpUtils;
import com.kr.sdk.entity.InitResult;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.overseaslibrary.SDKInit;

/**
 * Reports the GeeGuard device receipt together with the account that just logged in, like
 * SDKInit does for the device alone at init.
 */
public class GeeGuardReport {
    private static final String TAG = "GeeGuardReport";

    /**
     * Only when the init switch didGt is on. The DID the server answers replaces the stored one
     * when it is non-empty; errors (for example a login type the report does not take) are only
     * logged.
     */
    public static void reportWhenLogin() {
        InitResult initResult = SDKInit.getInstance().getInitResult();
        if (initResult == null || initResult.data == null || initResult.data.clientSwitch == null
                || !initResult.data.clientSwitch.didGt) {
            return;
        }
        // The report is sent only from inside the receipt callback, so it always follows the
        // receipt. It runs on whatever thread fetchReceipt calls back on.
        GeeGuardHelper.fetchReceipt(AppGlobals.getApplication(), receipt ->
                SDKHttpApi.getInstance().reportGeeGuardIdWhenLogin(receipt, new SDKHttpApi.CallBack<GeeDidResult>() {
                    @Override
                    public void onSuccess(GeeDidResult geeDidResult) {
                        if (geeDidResult != null && geeDidResult.data != null
                                && !TextUtils.isEmpty(geeDidResult.data.localId)) {
                            // The key is written as a literal here, so any code that reads the DID
                            // must use exactly the same string.
                            SpUtils.putValue("SP_KEY_GEE_GUARD_DID", geeDidResult.data.localId);
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        // Failures only reach the debug log. The stored DID is left as it was.
                        LogUtil.d(TAG, "reportWhenLogin error:" + errorMsg);
                    }
                }));
    }
}
