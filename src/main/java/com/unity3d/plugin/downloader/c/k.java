/*
 * Shows the download service's state as a single notification. The method a records the state in b
 * and picks warning text and icon for STATE_FAILED_UNLICENSED, or checking text for any other
 * state. It posts under a fixed id, so each call replaces the last notification. When the
 * service's mPendingIntent is set, it becomes the tap action.
 */
package com.unity3d.plugin.downloader.c;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 下载服务的通知：记录最近报告的状态，并在通知栏显示它。
 */
public class k {
    // 状态编号沿用下载器的状态表：2 = 正在检查许可 / 获取文件列表，15 = 因许可检查未通过而失败
    public static final int STATE_FETCHING_URL = 2;
    public static final int STATE_FAILED_UNLICENSED = 15;
    private static final String CHANNEL = "downloader";
    private static final int ID = 1;

    private final j a;
    // 最近一次报告的状态（0 = 尚未报告）
    public int b;

    k(j service) {
        this.a = service;
    }

    public void a(int state) {
        b = state;
        String text = state == STATE_FAILED_UNLICENSED
                ? "Download failed: the licence check did not pass" : "Checking the licence";
        NotificationManager manager =
                (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            // From API 26 on, a notification needs a channel. Creating an existing channel again
            // does not reset it, so doing this on every call keeps the channel as it is.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(a, CHANNEL);
        } else {
            builder = new Notification.Builder(a);
        }
        builder.setSmallIcon(state == STATE_FAILED_UNLICENSED
                        ? android.R.drawable.stat_sys_warning : android.R.drawable.stat_sys_download)
                .setContentTitle(a.getApplicationInfo().loadLabel(a.getPackageManager()))
                .setContentText(text);
        if (a.mPendingIntent != null) {
            builder.setContentIntent(a.mPendingIntent);
        }
        manager.notify(ID, builder.build());
    }
}
