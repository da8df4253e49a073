/*
 * When run, logs the timeout, then calls b.a.b with b.b and d.access$8300 with b.a and b.b, in
 * that order.
 */
package com.unity3d.plugin.downloader.d;

import android.util.Log;

/**
 * 封装一项任务，以处理许可证检查超时。
 */
final class f implements Runnable {
    final e b;
    final d a;

    f(e pendingCheck, d checker) {
        this.b = pendingCheck;
        this.a = checker;
    }

    @Override
    public final void run() {
        Log.i("LicenseChecker", "Check timed out.");
        b.a.b(b.b);
        d.access$8300(b.a, b.b);
    }
}
