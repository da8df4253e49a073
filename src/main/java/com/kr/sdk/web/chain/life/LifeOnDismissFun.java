/*
 * Handles uids of the form FUN_WEB_DISMISS,<page type> by running close handling for that page
 * type on the UI thread and returning SUCCESS; msg is never read. Announcement pages are dismissed
 * in AnnouncementManager and then the game's close listener is notified. Pay pages close the order
 * page, and customer service pages notify their cache manager. Normal and personal pages only
 * notify the close listener. Any other page type still gets SUCCESS but does nothing.
 */
package com.kr.sdk.web.chain.life;

import android.util.Pair;

import com.kr.libcommon.announcement.AnnouncementManager;
import com.kr.libcommon.listener.ICloseWebViewListener;
import com.kr.libcommon.pay.KrPayHelper;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.sdk.feature.customerservice.CustomerServiceCacheManager;
import com.kr.sdk.tools.KRSDKManager;
import com.kr.sdk.web.chain.base.WebBaseChain;

import java.util.Objects;

/**
 * 拦截消息 "FUN_WEB_DISMISS,页面类型"，按页面类型处理关闭
 */
public class LifeOnDismissFun extends WebBaseChain<Pair<String, String>, String> {
    private static final String TAG = "LifeOnDismissFun";
    public static final String FUN_WEB_DISMISS = "FUN_WEB_DISMISS";

    @Override
    protected String process(Pair<String, String> data) {
        String uid = data.first;
        // A null uid would throw here. split drops trailing empty parts, so FUN_WEB_DISMISS, gives
        // one element and is not handled.
        String[] splt = uid.split(",");
        // Example: FUN_WEB_DISMISS,INTENT_TYPE_PAY splits into two parts and reaches the pay
        // branch, while a third comma-separated part makes the length 3 and yields null.
        if (splt.length == 2 && Objects.equals(splt[0], FUN_WEB_DISMISS)) {
            if (Objects.equals(splt[1], "INTENT_TYPE_ANNOUNCEMENT")) {
                ThreadManager.runOnUiThread(() -> {
                    AnnouncementManager.getInstance().webDismiss();
                    CpLogger.i(TAG, "callback cp WebView close");
                    // The listener is read and invoked while holding KRSDKManager's listener lock,
                    // and a null listener is skipped.
                    synchronized (KRSDKManager.getInstance().getCloseWebViewListenerLock()) {
                        ICloseWebViewListener closeWebViewListener =
                                KRSDKManager.getInstance().getCloseWebViewListener();
                        if (closeWebViewListener != null) {
                            closeWebViewListener.onWebViewCloseCB();
                        }
                    }
                });
            } else if (Objects.equals(splt[1], "INTENT_TYPE_PAY")) {
                ThreadManager.runOnUiThread(() -> {
                    KrPayHelper.INSTANCE.closeOrderPage();
                });
            } else if (Objects.equals(splt[1], "INTENT_TYPE_CUSTOM")) {
                ThreadManager.runOnUiThread(() -> {
                    CustomerServiceCacheManager.getInstance().onPageClose();
                });
            } else if (Objects.equals(splt[1], "INTENT_TYPE_NORMAL") ||
                    Objects.equals(splt[1], "INTENT_TYPE_PERSONAL")) {
                ThreadManager.runOnUiThread(() -> {
                    CpLogger.i(TAG, "callback cp WebView close");
                    synchronized (KRSDKManager.getInstance().getCloseWebViewListenerLock()) {
                        ICloseWebViewListener closeWebViewListener =
                                KRSDKManager.getInstance().getCloseWebViewListener();
                        if (closeWebViewListener != null) {
                            closeWebViewListener.onWebViewCloseCB();
                        }
                    }
                });
            }
            return "SUCCESS";
        } else {
            return null;
        }
    }
}
