/*
 * Encodes role data as single-line Base64 bytes using Android's Base64.
 */
package com.kr.libcommon.tools;

import android.util.Base64;

public class Base64Encrypt2 {

    /**
     * The role data as standard Base64 (RFC 4648 alphabet, with padding, no line breaks).
     */
    public static byte[] encodeBase64_Role(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
