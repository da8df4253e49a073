/*
 * Counts started activities through lifecycle callbacks. The first start opens a foreground
 * stretch, and the last stop closes it and adds its length to an unreported total. After
 * starKeepaliveEven, a daemon thread calls report every five minutes. report takes the total plus
 * any open stretch, sends it in seconds and restarts both. The instance lock guards all shared
 * fields, because the callbacks run on the main thread and the reports run on the scheduler
 * thread.
 */
package com.kr.sdk.tools;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.kr.libcommon.report.thinkingdata.ThinkingDataHelper;
import com.kr.libcommon.tools.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Measures how long the app is in the foreground (at least one activity started) and, once init
 * has succeeded, reports that time every few minutes as the "online_duration" event.
 */
public class ReportOnlineDurationUtil {
    /**
     * Used as both the first delay and the period, so the first report comes five minutes after
     * scheduling.
     */
    private static final long REPORT_INTERVAL_MINUTES = 5;

    private static final ReportOnlineDurationUtil INSTANCE = new ReportOnlineDurationUtil();

    /**
     * Prevents registering the callbacks twice, which would count every start and stop double.
     */
    private boolean mRegistered = false;
    /**
     * The number of activities between onStart and onStop. The app is in the foreground while this
     * is above zero.
     */
    private int mStartedActivities = 0;
    /** Foreground time not yet reported, in ms, without the current foreground stretch. */
    private long mUnreportedMs = 0;
    /** When the current foreground stretch began, or -1 while in the background. */
    private long mForegroundSince = -1;
    private ScheduledExecutorService mScheduler;

    public static ReportOnlineDurationUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Starts following the activities; a second call changes nothing.
     */
    public synchronized void init(Application application) {
        // A null application is ignored and leaves mRegistered false, so a later call with a real
        // application still registers.
        if (mRegistered || application == null) {
            return;
        }
        mRegistered = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                onStarted();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                onStopped();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private synchronized void onStarted() {
        mStartedActivities++;
        // Only the step from 0 to 1 opens a stretch. A second activity starting while one is
        // already visible adds no new start time.
        if (mStartedActivities == 1) {
            mForegroundSince = SystemClock.elapsedRealtime();
        }
    }

    private synchronized void onStopped() {
        // A stop with no counted start, for example for an activity started before the callbacks
        // were registered, is ignored, so the count never goes negative.
        if (mStartedActivities == 0) {
            return;
        }
        mStartedActivities--;
        if (mStartedActivities == 0 && mForegroundSince >= 0) {
            // Example: a stretch that began at 100000 elapsed ms and ends at 160000 adds 60000 ms.
            mUnreportedMs += SystemClock.elapsedRealtime() - mForegroundSince;
            mForegroundSince = -1;
        }
    }

    /**
     * Starts the periodic report (init success). A later call, e.g. after an init retry, keeps the
     * schedule already running.
     */
    public synchronized void starKeepaliveEven() {
        if (mScheduler != null) {
            return;
        }
        // A daemon thread, so this scheduler alone does not keep the JVM from exiting.
        mScheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
            Thread thread = new Thread(runnable, "online-duration");
            thread.setDaemon(true);
            return thread;
        });
        mScheduler.scheduleAtFixedRate(this::report, REPORT_INTERVAL_MINUTES, REPORT_INTERVAL_MINUTES,
                TimeUnit.MINUTES);
    }

    /**
     * Sends the foreground time since the last report, in seconds. Nothing is sent while there is
     * none or ThinkingData is not running; the time then waits for the next report.
     */
    private void report() {
        long durationMs;
        synchronized (this) {
            long now = SystemClock.elapsedRealtime();
            durationMs = mUnreportedMs;
            // An open stretch is counted up to now and then restarted at now, so no time is lost
            // and none is sent twice across reports.
            if (mForegroundSince >= 0) {
                durationMs += now - mForegroundSince;
            }
            // Returning before the resets keeps the time for the next report.
            if (durationMs <= 0 || !ThinkingDataHelper.getInstance().isInit()) {
                return;
            }
            mUnreportedMs = 0;
            if (mForegroundSince >= 0) {
                mForegroundSince = now;
            }
        }
        // Tracking runs outside the lock, so a slow tracker does not hold up the lifecycle
        // callbacks.
        try {
            JSONObject properties = new JSONObject();
            // Sent in whole seconds, rounded down. For example, 320500 ms is sent as 320.
            properties.put("duration", durationMs / 1000);
            ThinkingDataHelper.getInstance().track("online_duration", properties);
        } catch (JSONException e) {
            LogUtil.e(e);
        }
    }
}
