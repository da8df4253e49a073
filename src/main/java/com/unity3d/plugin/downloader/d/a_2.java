/*
 * Derives an AES key and IV from one SHA-256 hash of the salt followed by the package name and
 * androidId. It then encrypts values with AES/CBC under that fixed key and IV.
 */
package com.unity3d.plugin.downloader.d;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 混淆器：用由盐值、包名和 ANDROID_ID 派生的 AES 密钥加密策略保存的值，
 * 使它们在别的设备或别的应用里无法当作有效值使用。
 */
public class a_2 {
    private final SecretKeySpec a;
    private final IvParameterSpec b;

    public a_2(byte[] salt, String packageName, String androidId) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            // The 32-byte digest is split: bytes 0 to 15 form the key and bytes 16 to 31 the IV.
            // The same salt, package and androidId therefore always give the same pair.
            byte[] hash = digest.digest((packageName + androidId).getBytes(StandardCharsets.UTF_8));
            a = new SecretKeySpec(hash, 0, 16, "AES");
            b = new IvParameterSpec(hash, 16, 16);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("Invalid environment", ex);
        }
    }

    /**
     * 加密一个值，并把它绑定到保存它的名字上；结果为 Base64。
     */
    public String a(String original, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, a, b);
            // The name is prefixed to the value before encrypting, so the same value stored under
            // two names gives two different outputs.
            return Base64.encodeToString(
                    cipher.doFinal((key + original).getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException("Invalid environment", ex);
        }
    }
}
