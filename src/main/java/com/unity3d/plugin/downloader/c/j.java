/*
 * Service that starts a licence check each time it is started. onStartCommand reads an optional
 * PendingIntent from the start intent and runs a new m with it. START_NOT_STICKY keeps the system
 * from restarting the service after it is killed. onCreate makes the k notification before any
 * start command. When the result arrives, n clears sRunning through access$8000 and stops the
 * service.
 */
package com.unity3d.plugin.downloader.c;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 扩展文件下载服务。启动时先执行许可检查（m），结论经 n 回到这里。
 */
public class j extends Service {
    // 启动 Intent 可带的 PendingIntent：点按通知时用它重新打开应用
    public static final String EXTRA_PENDING_INTENT = "pending_intent";

    // 许可检查的盐值，混淆器用它加密策略保存的值
    private static final byte[] SALT = {
            17, -42, 93, 5, -118, 64, -7, 120, 33, -91, 48, 2, -66, 101, -25, 77, 12, -3, 88, -54
    };

    // 服务是否正在工作（许可检查进行中）
    static boolean sRunning;

    PendingIntent mPendingIntent;
    k mNotification;

    static void access$8000(boolean running) {
        sRunning = running;
    }

    byte[] h() {
        return SALT;
    }

    /**
     * 发布者的许可公钥（Base64）。它不在本工程的文件里，这里也不放任何别的密钥：
     * 空串无法解码成公钥，签名就无法核对，每次检查都以拒绝结束。
     */
    String g() {
        return "";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotification = new k(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PendingIntent pendingIntent = intent == null ? null
                : intent.getParcelableExtra(EXTRA_PENDING_INTENT);
        new m(this, this, pendingIntent).run();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
