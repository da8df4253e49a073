/*
 * Runs a repeating token check on a main-thread Handler. startCheck schedules check after the
 * interval, check sends the request and posts its answer back to the main thread, and onChecked
 * either schedules the next check or logs out. A session counter read when the request is sent
 * ties each answer to the start it belongs to. An answer that arrives after a later start or stop
 * therefore neither reschedules nor logs out.
 */
package com.kr.sdk.tools;

import android.os.Handler;
import android.os.Looper;

import com.kr.libcommon.api.KrImp;
import com.kr.libcommon.model.TokenCheckResult;
import com.kr.libcommon.tools.CpLogger;
import com.kr.libnetwork.ApiResponse;
import com.kr.libnetwork.JsonCallback;
import com.kr.sdk.newwork.SDKHttpApi;

/**
 * While logged in, asks the server every CHECK_INTERVAL whether the access token is still valid.
 * A token the server calls invalid ends the session the way the game's own logout does (KrImp), so
 * the game hears OnLogoutSuccess and can sign in again. A failed request is only retried later.
 */
public class TokenChecker {
    private static final String TAG = "TokenChecker";
    /**
     * Five minutes in ms: 5 * 60 * 1000 = 300000.
     */
    static final long CHECK_INTERVAL = 5 * 60 * 1000L;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance is kept so that removeCallbacks can find and cancel it.
     */
    private final Runnable mCheckRunnable = this::check;
    /**
     * Bumped by every start and stop, so a reply to a check from an earlier session is dropped.
     */
    private volatile int mSession = 0;

    private TokenChecker() {
    }

    public static TokenChecker getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final TokenChecker instance = new TokenChecker();
    }

    /**
     * Starts checking; a check already scheduled is replaced.
     */
    public synchronized void startCheck() {
        mSession++;
        mHandler.removeCallbacks(mCheckRunnable);
        mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
    }

    /**
     * Safe at any time, also before any start.
     */
    public synchronized void stop() {
        mSession++;
        mHandler.removeCallbacks(mCheckRunnable);
    }

    private void check() {
        // Read before the request is sent. A start or stop while the request is in flight changes
        // mSession and makes this reply stale.
        final int session = mSession;
        SDKHttpApi.getInstance().requestCheckToken(new JsonCallback<TokenCheckResult>() {
            @Override
            public void onSuccess(ApiResponse<TokenCheckResult> response) {
                mHandler.post(() -> onChecked(session, response == null ? null : response.body));
            }

            @Override
            public void onError(ApiResponse<TokenCheckResult> response) {
                // Errors take the same path as successes. With no body the result is null and
                // counts as still valid.
                mHandler.post(() -> onChecked(session, response == null ? null : response.body));
            }
        });
    }

    private void onChecked(int session, TokenCheckResult result) {
        synchronized (this) {
            if (session != mSession) {
                return;
            }
            // Only an explicit valid of false ends the session. A missing result or missing data
            // just schedules the next check.
            if (result == null || result.data == null || result.data.valid) {
                mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
                return;
            }
        }
        CpLogger.i(TAG, "access token invalid, logout");
        // Logout stops this checker.
        KrImp.getInstance().logout(KRSDKManager.getInstance().getGameActivity());
    }
}
