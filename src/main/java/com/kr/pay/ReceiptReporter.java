/*
 * Wraps receipt persistence and a polling loop driven by a main-thread Handler. The pay flow saves
 * or deletes receipts through the DAO, sets a check callback and calls startCheck. Each check
 * queries the whole table on the main looper and hands the list to the callback. setStopCheck
 * pauses the hand-out while a report is outstanding without ending the loop.
 */
package com.kr.pay;

import android.os.Handler;
import android.os.Looper;

import com.kr.libcommon.global.AppGlobals;
import com.kr.libcommon.tools.CpLogger;
import com.kr.pay.database.KrPayReceiptDao;
import com.kr.pay.database.bean.KrPayReceipt;

import java.util.ArrayList;

/**
 * 票据存储与定时检测器。A check hands the stored receipts (possibly none) to the check callback.
 * startCheck runs a check now, replacing a pending one, so checks never stack. While receipts are
 * stored, or while a report is in flight (setStopCheck(true)), the next check follows after
 * CHECK_INTERVAL; once none are left the checks stop until the next startCheck.
 */
public class ReceiptReporter {
    private static final String TAG = "ReceiptReporter";
    private static final long CHECK_INTERVAL = 10000L;

    public interface CheckCallback {
        void onCheck(ArrayList<KrPayReceipt> receipts);
    }

    /**
     * Every check runs on the main looper, so the DAO query in check() runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks in startCheck can find and cancel the pending
     * check.
     */
    private final Runnable mCheckRunnable = this::check;
    private final KrPayReceiptDao mReceiptDao = new KrPayReceiptDao(AppGlobals.getApplication());
    private volatile boolean mStopCheck = false;
    private volatile CheckCallback mCheckCallback;

    public void setCheckCallback(CheckCallback checkCallback) {
        mCheckCallback = checkCallback;
    }

    /**
     * 保存票据。replace 为 false 时已存在的同 purchaseToken 票据保持不变
     */
    public void saveReceiptToDatabase(KrPayReceipt receipt, boolean replace) {
        mReceiptDao.save(receipt, replace);
    }

    public void deleteReceiptFromDatabase(String purchaseToken) {
        mReceiptDao.delete(purchaseToken);
    }

    /**
     * true while a report request is in flight: checks then skip the receipts.
     */
    public void setStopCheck(boolean stopCheck) {
        mStopCheck = stopCheck;
    }

    public void startCheck() {
        // Removing first keeps at most one check scheduled; without it, each startCheck would
        // start another loop.
        mHandler.removeCallbacks(mCheckRunnable);
        mHandler.post(mCheckRunnable);
    }

    private void check() {
        if (mStopCheck) {
            CpLogger.i(TAG, "check skipped, a report is in flight");
            // Reschedules without querying, so the loop survives the pause and resumes on its own
            // after setStopCheck(false).
            mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
            return;
        }
        ArrayList<KrPayReceipt> receipts = mReceiptDao.queryAll();
        CpLogger.i(TAG, "check receipts, stored:" + receipts.size());
        // Read once into a local so that a concurrent setCheckCallback(null) cannot cause a call
        // on null.
        CheckCallback checkCallback = mCheckCallback;
        if (checkCallback != null) {
            // Called even with an empty list, so the callback also learns that nothing remains.
            checkCallback.onCheck(receipts);
        }
        // An empty table ends the loop; a later startCheck, for example after a new save, restarts
        // it.
        if (!receipts.isEmpty()) {
            mHandler.postDelayed(mCheckRunnable, CHECK_INTERVAL);
        }
    }
}
