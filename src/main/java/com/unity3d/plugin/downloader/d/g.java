/*
 * Runnable that holds a response code, signed data and a signature. When run, it logs, then acts
 * only if d_2.a.i still contains d_2.b.
 */
package com.unity3d.plugin.downloader.d;

import android.util.Log;

/**
 * 封装一项任务，以处理收到的许可检查响应。
 */
final class g implements Runnable {
    final e d_2;
    final int a;
    final String b;
    final String c;

    g(e pendingCheck, int responseCode, String signedData,
                 String signature) {
        this.d_2 = pendingCheck;
        this.a = responseCode;
        this.b = signedData;
        this.c = signature;
    }

    @Override
    public final void run() {
        Log.i("LicenseChecker", "Received response.");
        // 仅在该检查仍在进行中时处理响应
        if (d_2.a.i.contains(d_2.b)) {
            // access$4500 runs before the code, data and signature are passed to d_2.b.a, and
            // access$8300 runs after.
            e.access$4500(d_2);
            d_2.b.a(d_2.a.c, a, b, c);
            d.access$8300(d_2.a, d_2.b);
        }
    }
}
