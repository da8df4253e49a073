/*
 * Runnable whose constructor stores the given PendingIntent on the owner. When run, it calls
 * j.access$8000(true) and the owner's notification a(2), then reads the device ANDROID_ID. It
 * builds a d.b from the context and a d.a_2 made of owner.h(), the package name and that ID, and
 * calls its a(). It then hands that object and owner.g() to a new d.d, whose a() receives an n
 * callback.
 */
package com.unity3d.plugin.downloader.c;

import android.app.PendingIntent;
import android.content.Context;
import android.provider.Settings;

/**
 * 封装一个任务，用于执行许可检查。
 */
final class m implements Runnable {
    final j b;
    final Context a;

    /**
     * @param owner         发起检查的对象
     * @param context       用于读取设备 ID 的上下文
     * @param pendingIntent 保存到 owner 中的 PendingIntent
     */
    m(j owner, Context context, PendingIntent pendingIntent) {
        this.b = owner;
        this.a = context;
        // Building an m changes the owner at once, even if run is never called.
        owner.mPendingIntent = pendingIntent;
    }

    @Override
    public final void run() {
        j.access$8000(true);
        b.mNotification.a(2);
        // 获取此设备的ANDROID ID。
        String androidId = Settings.Secure.getString(a.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        com.unity3d.plugin.downloader.d.b validator = new com.unity3d.plugin.downloader.d.b(a,
                new com.unity3d.plugin.downloader.d.a_2(
                        b.h(), a.getPackageName(), androidId));
        validator.a();
        new com.unity3d.plugin.downloader.d.d(a, validator, b.g()).a(new n(this, validator));
    }
}
