/*
 * Debounces clicks per key against a static map of accepted click times, read from the monotonic
 * elapsed-realtime clock.
 */
package com.kr.libcommon.tools;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops a second click on the same key within the interval.
 */
public class FastClickChecker {
    private static final long INTERVAL_MS = 500L;
    private static final Map<String, Long> sLastClick = new HashMap<>();

    /**
     * True when the last accepted click on this key was less than the interval ago. An accepted
     * click (false) records the time.
     */
    public static synchronized boolean isFast(String key) {
        long now = SystemClock.elapsedRealtime();
        Long last = sLastClick.get(key);
        // A rejected click does not update the time: after a click accepted at 1000 ms, a click at
        // 1400 is dropped and one at 1500 is accepted.
        if (last != null && now - last < INTERVAL_MS) {
            return true;
        }
        sLastClick.put(key, now);
        return false;
    }
}
