/*
 * Compares two URL strings part by part after parsing them with android.net.Uri.
 */
package com.kr.libcommon.tools;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Tells whether two URLs name the same page: scheme and host compared without case, the default
 * port and a trailing "/" ignored, the fragment ignored; path and query must match.
 */
public class URLComparator {

    public static boolean areEqual(String a, String b) {
        if (TextUtils.isEmpty(a) || TextUtils.isEmpty(b)) {
            return false;
        }
        // Identical strings skip parsing; two empty or null strings are still unequal because of
        // the check above.
        if (a.equals(b)) {
            return true;
        }
        Uri ua = Uri.parse(a);
        Uri ub = Uri.parse(b);
        return TextUtils.equals(lower(ua.getScheme()), lower(ub.getScheme()))
                && TextUtils.equals(lower(ua.getHost()), lower(ub.getHost()))
                && port(ua) == port(ub)
                && TextUtils.equals(path(ua), path(ub))
                && TextUtils.equals(ua.getEncodedQuery(), ub.getEncodedQuery());
    }

    private static String lower(String s) {
        return s == null ? null : s.toLowerCase();
    }

    private static int port(Uri uri) {
        if (uri.getPort() != -1) {
            return uri.getPort();
        }
        if ("http".equalsIgnoreCase(uri.getScheme())) {
            return 80;
        }
        if ("https".equalsIgnoreCase(uri.getScheme())) {
            return 443;
        }
        // Any other scheme without a port gives -1 on both sides, so two such URLs match on port.
        return -1;
    }

    private static String path(Uri uri) {
        String path = uri.getEncodedPath();
        if (path == null) {
            return "";
        }
        // Every trailing slash is removed, so "/a//" becomes "/a", and "/" becomes "", the same as
        // no path at all.
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
