package com.unity3d.plugin.downloader.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 许可策略：记下许可服务的最近一次应答（经混淆器加密后保存），并据此决定是否允许。
 * 只有经过签名核对的“已授权”应答才允许。
 */
public class b {
    static final int LICENSED = 0x100;
    static final int NOT_LICENSED = 0x231;
    static final int RETRY = 0x123;
    private static final String PREFS = "com.unity3d.plugin.downloader.d.b";
    private static final String LAST_RESPONSE = "lastResponse";

    private final SharedPreferences k;
    private final a_2 l;
    private int m = RETRY;

    public b(Context context, a_2 obfuscator) {
        this.k = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        this.l = obfuscator;
    }

    /**
     * 重置保存的状态，强制重新检查。
     */
    public void a() {
        a(RETRY);
    }

    void a(int response) {
        m = response;
        k.edit().putString(LAST_RESPONSE, l.a(String.valueOf(response), LAST_RESPONSE)).apply();
    }

    boolean b() {
        return m == LICENSED;
    }
}
