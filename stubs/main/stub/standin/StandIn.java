/*
 * Shared by the third-party SDK stand-ins (AppsFlyer, Firebase Analytics, Facebook app events, Play
 * Billing and the sign-in and captcha stand-ins): the record of what the marketing SDKs and Play
 * Billing were sent, which a test or the runner can print, and the hashing the stand-ins derive ids
 * and tokens with.
 */
package stub.standin;

import android.os.Bundle;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class StandIn {
    private static final List<String> recorded = new ArrayList<>();
    private static final SecureRandom random = new SecureRandom();

    private StandIn() {
    }

    /** Keeps one line of what a stand-in was sent, e.g. "appsflyer setCustomerUserId abc", and prints it. */
    public static void record(String line) {
        // The line is only kept and printed; nothing goes over the network as the SDKs' own calls
        // would.
        synchronized (recorded) {
            recorded.add(line);
        }
        System.out.println("StandIn " + line);
    }

    /** The lines recorded so far, oldest first. */
    public static List<String> recorded() {
        synchronized (recorded) {
            return new ArrayList<>(recorded);
        }
    }

    public static void clearRecorded() {
        synchronized (recorded) {
            recorded.clear();
        }
    }

    /** A bundle as "{key=value, ...}" in key order, so that recorded lines read the same every run. */
    public static String format(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        Map<String, Object> map = new TreeMap<>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map.toString();
    }

    public static String format(Map<String, ?> values) {
        return values == null ? "null" : new TreeMap<>(values).toString();
    }

    public static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    public static String randomHex(int byteCount) {
        byte[] bytes = new byte[byteCount];
        random.nextBytes(bytes);
        return hex(bytes);
    }

    /** A positive number derived from the text, the same for the same text every time. */
    public static long numberOf(String text) {
        byte[] digest = sha256(text);
        long number = 0;
        for (int i = 0; i < 8; i++) {
            number = (number << 8) | (digest[i] & 0xff);
        }
        return number & Long.MAX_VALUE;
    }
}
