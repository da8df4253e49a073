// Stand-in for the GeeGuard device SDK: gives the device receipt that
// GeeGuardHelper reports, derived from the device's ANDROID_ID and the GeeGuard app id.
package com.geetest.gtguard;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class GTGuard {

    /**
     * "gg.<appId>.<sha-256 hex of ANDROID_ID>": the same for the same device and app id.
     */
    public static String getReceipt(Context context, String appId) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder("gg.").append(appId).append('.');
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
