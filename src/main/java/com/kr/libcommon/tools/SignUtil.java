/*
 * Hashes text into a lower-case hex string with a standard Java MessageDigest.
 */
package com.kr.libcommon.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class SignUtil {

    /**
     * Digest of the UTF-8 bytes of data with the named algorithm (e.g. "MD5"), as lower-case hex.
     * An unknown algorithm gives "".
     */
    public static String encrypt(String algorithm, String data) {
        try {
            byte[] digest = MessageDigest.getInstance(algorithm).digest(data.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Each byte becomes two hex digits, high nibble first; the 0xF masks undo sign
                // extension, so byte -1 gives "ff" and byte 10 gives "0a".
                sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // A null data also ends up here, through its NullPointerException, and gives "".
            LogUtil.e(e);
            return "";
        }
    }
}
