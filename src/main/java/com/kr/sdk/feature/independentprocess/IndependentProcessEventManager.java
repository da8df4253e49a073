/*
 * A lazily created singleton that maps task names to lists of listeners. register and unregister
 * change the map under the instance lock. notice copies the list under the same lock and calls the
 * listeners after releasing it, so a listener may register or unregister during a call without a
 * deadlock or a ConcurrentModificationException.
 */
package com.kr.sdk.feature.independentprocess;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listeners for the results of independent-process tasks, by task name. A listener is kept once
 * per task however often it registers.
 */
public class IndependentProcessEventManager {
    private final Map<String, List<IndependentProcessEventListener>> mListeners = new HashMap<>();

    private IndependentProcessEventManager() {
    }

    public static IndependentProcessEventManager getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final IndependentProcessEventManager instance = new IndependentProcessEventManager();
    }

    public synchronized void register(String taskName, IndependentProcessEventListener listener) {
        // Empty names and null listeners are ignored, so the lists never hold a null listener for
        // notice to call.
        if (TextUtils.isEmpty(taskName) || listener == null) {
            return;
        }
        List<IndependentProcessEventListener> list = mListeners.get(taskName);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(taskName, list);
        }
        // contains uses the listener's equals, so registering the same instance twice leaves one
        // entry and one call per result.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(String taskName, IndependentProcessEventListener listener) {
        // A null name is ignored; a list stays in the map, empty, after its last listener leaves.
        List<IndependentProcessEventListener> list = taskName == null ? null : mListeners.get(taskName);
        if (list != null) {
            list.remove(listener);
        }
    }

    /**
     * Calls the task's listeners with its result. They may unregister while being called.
     */
    public void notice(String taskName, String params) {
        if (TextUtils.isEmpty(taskName)) {
            return;
        }
        List<IndependentProcessEventListener> copy;
        synchronized (this) {
            List<IndependentProcessEventListener> list = mListeners.get(taskName);
            if (list == null) {
                return;
            }
            // The copy is taken inside the lock, so a listener added during delivery first hears
            // the next result.
            copy = new ArrayList<>(list);
        }
        for (IndependentProcessEventListener listener : copy) {
            listener.onIndependentProcessResult(params);
        }
    }
}
