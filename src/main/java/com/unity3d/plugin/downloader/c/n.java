/*
 * Licence callback for the check task. Both outcomes clear the running flag through j.access$8000
 * and stop the service, reached through a.b. Only a refusal first shows STATE_FAILED_UNLICENSED in
 * the notification.
 */
package com.unity3d.plugin.downloader.c;

import android.util.Log;

/**
 * 接收许可检查结论的回调：允许时继续；不允许或出错时，以“因未授权而失败”的状态结束服务的工作。
 */
final class n implements com.unity3d.plugin.downloader.d.c {
    final m a;

    /**
     * @param task   执行检查的任务（经它找到所属的服务）
     * @param policy 结论已记在策略里，这里不再需要
     */
    n(m task, com.unity3d.plugin.downloader.d.b policy) {
        this.a = task;
    }

    @Override
    public void a(int reason) {
        Log.i("Downloader", "Licence check passed (" + reason + ").");
        j.access$8000(false);
        // 文件本身由下载器的其余部分获取，那部分不在本工程里；检查这一步到此结束。
        a.b.stopSelf();
    }

    @Override
    public void b(int reason) {
        Log.w("Downloader", "Licence check refused (" + reason + ").");
        j.access$8000(false);
        a.b.mNotification.a(k.STATE_FAILED_UNLICENSED);
        a.b.stopSelf();
    }
}
