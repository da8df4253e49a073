/*
 * IndependentProcessManager makes one for each call and hands it the activity and the raw params
 * string.
 */
package com.kr.sdk.feature.independentprocess.task;

import android.app.Activity;

/**
 * A task run in IndependentProcessActivity; it finishes the activity when it is done.
 */
public abstract class BaseTask {
    public abstract void execute(Activity activity, String extraParams);
}
