/*
 * Hashes a password with MD5 over its UTF-8 bytes and writes the 16-byte digest as hex, two digits
 * per byte, giving 32 characters.
 */
package com.kr.sdk.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Passwords never leave the device in plain text: the login forms send their MD5 instead.
 */
public class Md5Code {

    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits; null stays null.
     */
    public static String encodePassword(String password) {
        if (password == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // Masking turns the signed byte into a value from 0 to 255 before it is formatted.
                // For example, byte -1 becomes 255 and prints as "ff", with no sign extension.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has MD5.
            throw new IllegalStateException(e);
        }
    }
}
