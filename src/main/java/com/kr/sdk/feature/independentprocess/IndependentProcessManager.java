/*
 * An eager singleton that maps a task name to a new BaseTask and runs it on the
 * independent-process activity. Only TASK_SHOW_GEE_TEST is known, and it starts a GeeTestTask.
 */
package com.kr.sdk.feature.independentprocess;

import android.app.Activity;

import com.kr.libcommon.tools.CpLogger;
import com.kr.sdk.feature.independentprocess.task.BaseTask;
import com.kr.sdk.feature.independentprocess.task.GeeTestTask;

/**
 * Runs a named task in IndependentProcessActivity, which looks this class and its two public
 * methods up by name (keep them under shrinking).
 */
public class IndependentProcessManager {
    private static final String TAG = "IndependentProcessManager";
    /**
     * equals compares the incoming name with this exactly, case included.
     */
    private static final String TASK_SHOW_GEE_TEST = "TASK_SHOW_GEE_TEST";

    private static final IndependentProcessManager sInstance = new IndependentProcessManager();

    private IndependentProcessManager() {
    }

    public static IndependentProcessManager getInstance() {
        return sInstance;
    }

    /**
     * An unknown task finishes the activity, so no empty screen stays open.
     */
    public void executeTask(Activity activity, String taskName, String params) {
        BaseTask task = null;
        if (TASK_SHOW_GEE_TEST.equals(taskName)) {
            // A new task for every call, so no task state carries over from one run to the next.
            task = new GeeTestTask();
        }
        if (task == null) {
            CpLogger.e(TAG, "unknown task: " + taskName);
            activity.finish();
            return;
        }
        task.execute(activity, params);
    }
}
