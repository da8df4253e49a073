package com.unity3d.plugin.downloader.d;

/**
 * 许可检查结论的回调。
 */
public interface c {
    /** 允许使用。 */
    void a(int reason);

    /** 不允许使用（未授权，或检查出错）。 */
    void b(int reason);
}
