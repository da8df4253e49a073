/*
 * Receives result broadcasts from a task that runs in a separate process and passes the task name
 * and its JSON parameters on to IndependentProcessEventManager. An instance built with the
 * no-argument constructor ignores every broadcast; only one built with enable set to true forwards
 * results.
 */
package com.kr.sdk.feature.independentprocess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IndependentProcessBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.kr.independentprocess.RESULT";

    /**
     * 任务名称
     */
    public static final String EXTRA_TASK_NAME = "extra_task_name";

    /**
     * 任务执行结果
     */
    public static final String EXTRA_PARAMS = "extra_params";

    /**
     * Set only through the constructor, so an instance never changes between acting and ignoring.
     */
    private boolean mEnable = false;

    public IndependentProcessBroadcastReceiver() {
        super();
    }

    public IndependentProcessBroadcastReceiver(boolean enable) {
        mEnable = enable;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!mEnable) {
            return;
        }
        String taskName = intent.getStringExtra(EXTRA_TASK_NAME);
        String params = intent.getStringExtra(EXTRA_PARAMS);
        IndependentProcessEventManager.getInstance().notice(taskName, params);
    }
}
