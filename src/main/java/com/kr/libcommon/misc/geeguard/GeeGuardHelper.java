/*
 * Runs GTGuard.getReceipt inside a task given to ThreadManager.runOnWorkThread, and passes a
 * non-empty receipt to the callback on that task's thread, not on the caller's.
 */
package com.kr.libcommon.misc.geeguard;

import android.content.Context;
import android.text.TextUtils;

import com.geetest.gtguard.GTGuard;
import com.kr.libcommon.model.ConfingInfo;
import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ThreadManager;

/**
 * Fetches the GeeGuard device receipt (for the config's krGeeGuardAppId) on a worker thread. If
 * the GeeGuard SDK fails or is missing, the failure is logged and the callback is not called.
 */
public class GeeGuardHelper {

    public interface ReceiptCallback {
        void onReceipt(String receipt);
    }

    public static void fetchReceipt(Context context, ReceiptCallback callback) {
        // With a null context or callback nothing is fetched and no task is queued.
        if (context == null || callback == null) {
            return;
        }
        ThreadManager.runOnWorkThread(() -> {
            String receipt;
            try {
                // The config is read inside the task, so it is the one in place when the task
                // runs, not when fetchReceipt was called.
                ConfingInfo config = CommonUtils.getConfig();
                String appId = config == null ? "" : config.getKrGeeGuardAppId();
                receipt = GTGuard.getReceipt(context, appId);
            } catch (Throwable e) {
                LogUtil.e("GeeGuard receipt failed: " + e);
                return;
            }
            // A null or empty receipt is dropped without a callback, the same as a failure.
            if (!TextUtils.isEmpty(receipt)) {
                callback.onReceipt(receipt);
            }
        });
    }
}
