/*
 * Produces an MD5 hex digest of text by delegating to SignUtil.
 */
package com.kr.libcommon.tools;

public class CodeUtils {

    /**
     * MD5 of the string's UTF-8 bytes as lower-case hex.
     */
    public static String encodeHexMd5(String text) {
        return SignUtil.encrypt("MD5", text);
    }
}
