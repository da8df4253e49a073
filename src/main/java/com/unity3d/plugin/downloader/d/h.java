/*
 * Judges one license answer. An unknown response code becomes RETRY, a response whose signature
 * fails the key becomes NOT_LICENSED, and a signed one counts as licensed only when its fields
 * echo this request's nonce, package name and version code. Every outcome goes through a(int),
 * which records it with k and then lets k.b() choose whether l.a or l.b gets it.
 */
package com.unity3d.plugin.downloader.d;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.PublicKey;
import java.security.Signature;

/**
 * 校验器：用公钥核对许可服务签名的应答，再通过策略把结论交给回调。
 */
final class h {
    private final b k;
    private final c l;
    // 随请求发出的随机数，签名数据里必须原样带回
    final int m;
    /**
     * n and o must equal the third and fourth signed fields exactly, compared as strings, so a
     * version code written differently fails the match.
     */
    private final String n;
    private final String o;

    h(b policy, c callback, int nonce, String packageName, String versionCode) {
        this.k = policy;
        this.l = callback;
        this.m = nonce;
        this.n = packageName;
        this.o = versionCode;
    }

    /**
     * 签名数据的格式：响应码|随机数|包名|版本号|用户|时间戳[:附加数据]
     */
    void a(PublicKey key, int responseCode, String signedData, String signature) {
        // 0 = 已授权，1 = 未授权，2 = 已授权（旧密钥）：只有这三种是服务签过名的应答
        if (responseCode != 0 && responseCode != 1 && responseCode != 2) {
            Log.w("LicenseChecker", "Licensing service error " + responseCode + ".");
            a(b.RETRY);
            return;
        }
        // Signature checking comes before parsing, so the fields below are only read from data the
        // key has signed.
        if (!b(key, signedData, signature)) {
            Log.e("LicenseChecker", "Signature verification failed.");
            a(b.NOT_LICENSED);
            return;
        }
        // Anything after the first colon is dropped before splitting on the bar; for example
        // "0|4242|com.x|7|u|1700:extra" gives six parts, and parts[1] "4242" is compared with m.
        String[] parts = signedData.split(":", 2)[0].split("\\|");
        boolean matches;
        try {
            // Fewer than six fields, or a non-number in the first two, counts as a mismatch
            // instead of an exception.
            matches = parts.length >= 6 && Integer.parseInt(parts[0]) == responseCode
                    && Integer.parseInt(parts[1]) == m && n.equals(parts[2]) && o.equals(parts[3]);
        } catch (NumberFormatException ex) {
            matches = false;
        }
        if (!matches) {
            Log.e("LicenseChecker", "Signed data does not match the request.");
        }
        // A signed, matching response code 1 still ends NOT_LICENSED, so only codes 0 and 2 can
        // reach LICENSED.
        a(matches && responseCode != 1 ? b.LICENSED : b.NOT_LICENSED);
    }

    /**
     * 记入策略，再按策略的决定通知回调（超时或服务出错时以 RETRY 走到这里）。
     */
    void a(int response) {
        k.a(response);
        // Recording with k comes first, so the k.b() decision already includes this response.
        if (k.b()) {
            l.a(response);
        } else {
            l.b(response);
        }
    }

    private static boolean b(PublicKey key, String signedData, String signature) {
        // A missing key, data or signature is a plain failure and never reaches Signature.
        if (key == null || signedData == null || signature == null) {
            return false;
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(key);
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception ex) {
            // 算法不可用、公钥无效、签名不是 Base64 等：一律视为核对失败
            return false;
        }
    }
}
