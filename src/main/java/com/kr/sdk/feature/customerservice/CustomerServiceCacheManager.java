/*
 * A single eagerly built instance holds the last red-dot value the game was told. onPageClose asks
 * the server; on a good reply, update runs on the UI thread, compares the answer with the cached
 * value and calls the game's listener under KRSDKManager's listener lock. onLogoutSuccess resets
 * the cache.
 */
package com.kr.sdk.feature.customerservice;

import com.kr.libcommon.listener.ICustomerServiceListener;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libcommon.tools.ThreadManager;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.JsonCallback;
import com.kr.sdk.entity.CustomerServiceRedDotRes;
import com.kr.sdk.newwork.SDKHttpApi;
import com.kr.sdk.tools.KRSDKManager;

/**
 * Keeps the customer-service red dot (an unread reply) of the logged-in account. It is asked of the
 * server when the customer-service page closes; the game's ICustomerServiceListener hears it when
 * it differs from what the game was told last. Logout forgets it, so the next account's state is
 * always told.
 */
public class CustomerServiceCacheManager {
    private static final String TAG = "CustomerServiceCache";
    private static final CustomerServiceCacheManager INSTANCE = new CustomerServiceCacheManager();

    /**
     * Null until the server answered for the current account.
     */
    private volatile Boolean mRedDot;

    public static CustomerServiceCacheManager getInstance() {
        return INSTANCE;
    }

    public void onPageClose() {
        // The red dot belongs to an account; logged out there is none to ask about.
        if (!KRSDKManager.getInstance().isLogin()) {
            return;
        }
        SDKHttpApi.getInstance().requestCustomerServiceRedDot(new JsonCallback<CustomerServiceRedDotRes>() {
            @Override
            public void onSuccess(ApiResponse<CustomerServiceRedDotRes> response) {
                super.onSuccess(response);
                CustomerServiceRedDotRes body = response.body;
                // Any of these checks failing, including a non-zero code, leaves the cached value
                // untouched and tells the game nothing.
                if (body == null || body.code == null || body.code != 0 || body.data == null) {
                    CpLogger.e(TAG, "red dot not answered: " + (body == null ? null : body.msg));
                    return;
                }
                // Moves to the UI thread so the listener is always called there, whatever thread
                // ran the network callback.
                ThreadManager.runOnUiThread(() -> update(body.data.red));
            }

            @Override
            public void onError(ApiResponse<CustomerServiceRedDotRes> response) {
                super.onError(response);
                CpLogger.e(TAG, "red dot request failed: " + response.message);
            }
        });
    }

    private void update(boolean redDot) {
        // Unboxed comparison: a cached false followed by a new false does nothing, while a cached
        // null always goes on to notify.
        if (mRedDot != null && mRedDot == redDot) {
            return;
        }
        synchronized (KRSDKManager.getInstance().getCsListenerLock()) {
            ICustomerServiceListener listener = KRSDKManager.getInstance().getCustomerServiceListener();
            if (listener != null) {
                CpLogger.i(TAG, "callback cp customer service red dot:" + redDot);
                listener.onRedDotChanged(redDot);
                // Cached only after a listener heard the value. With no listener the value stays
                // unsent, so a later reply with the same value still reaches a listener registered
                // in the meantime.
                mRedDot = redDot;
            }
        }
    }

    public void onLogoutSuccess() {
        // Setting null rather than false is what lets a first answer of false still reach the
        // listener.
        mRedDot = null;
    }
}
