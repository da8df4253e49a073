/*
 * IndependentProcessEventManager.notice calls this outside its lock and passes the task's result
 * string.
 */
package com.kr.sdk.feature.independentprocess;

/**
 * Told the result of a task that ran in the independent process (a JSON string).
 */
public interface IndependentProcessEventListener {
    void onIndependentProcessResult(String result);
}
