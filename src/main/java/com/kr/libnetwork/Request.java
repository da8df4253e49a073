/*
 * Base of the request builders: subclasses supply the method, URL, content type and body, while
 * this class owns the header and param maps, the encoding helper and the network round trip.
 * execute snapshots the headers and the timeout on the calling thread. It then opens the
 * connection on a worker thread, writes any body, and reads the status, message and text. Every
 * path ends in JsonCallback.deliver, with status -1 on any exception. The worker reads mParams
 * after execute returns, so the params should not be changed once execute is called.
 */
package com.kr.libnetwork;

import com.kr.libcommon.tools.CommonUtils;
import com.kr.libcommon.tools.LogUtil;
import com.kr.libcommon.tools.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One HTTP request: headers and params are collected, then execute sends it with
 * HttpURLConnection on a worker thread and hands the answer to the callback there (callers hop to
 * the UI thread themselves). Params with a null value are left out.
 */
public abstract class Request {
    protected final String mUrl;
    /**
     * Per-request headers; execute merges them over the public headers, so an entry here wins on a
     * name clash.
     */
    protected final Map<String, String> mHeaders = new LinkedHashMap<>();
    /**
     * Insertion order is kept, so query, form and JSON bodies list params in the order they were
     * added; re-adding a key replaces its value but keeps its first position.
     */
    protected final Map<String, Object> mParams = new LinkedHashMap<>();

    Request(String url) {
        mUrl = url;
    }

    public Request addHeader(String name, String value) {
        mHeaders.put(name, value);
        return this;
    }

    public Request addParam(Map<String, ?> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public Request addParam(String key, Object value) {
        mParams.put(key, value);
        return this;
    }

    protected abstract String method();

    /**
     * The URL to open (a GET puts the params in its query).
     */
    protected String url() {
        return mUrl;
    }

    /**
     * Content type of the body; null when the request has none.
     */
    protected abstract String contentType();

    protected abstract byte[] body();

    /**
     * params as "k1=v1&k2=v2", URL-encoded, null values left out.
     */
    protected String encodedParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : mParams.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Example: params {a: "x y", b: null, c: 3} encode to "a=x+y&c=3".
            sb.append(encode(entry.getKey())).append('=').append(encode(String.valueOf(entry.getValue())));
        }
        return sb.toString();
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on the platform, so this branch is not expected to run; if
            // it did, the string would be sent unencoded.
            return s;
        }
    }

    public <T> void execute(JsonCallback<T> callback) {
        final Map<String, String> headers = HeaderHolder.getHeaders();
        // getHeaders returns a fresh copy, so this merge leaves HeaderHolder's snapshot untouched.
        headers.putAll(mHeaders);
        // Read now, so a setTimeout made after execute does not affect this request.
        final int timeoutMs = ApiService.getTimeoutMs();
        ThreadManager.runOnWorkThread(() -> {
            ApiResponse<T> response = new ApiResponse<>();
            String text = null;
            try {
                // url() and body() run here on the worker, reading mParams at send time.
                HttpURLConnection conn = (HttpURLConnection) new URL(url()).openConnection();
                try {
                    conn.setConnectTimeout(timeoutMs);
                    conn.setReadTimeout(timeoutMs);
                    conn.setRequestMethod(method());
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        // Null names or values are skipped, for example an id that was null when
                        // initPublicHeader ran.
                        if (header.getKey() != null && header.getValue() != null) {
                            conn.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    byte[] body = body();
                    if (body != null) {
                        conn.setDoOutput(true);
                        // Set only when there is a body and after the shared headers, so it
                        // replaces any same-named header.
                        conn.setRequestProperty("Content-Type", contentType());
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(body);
                        }
                    }
                    // getResponseCode sends the request and waits for the answer, blocking for up
                    // to the read timeout.
                    response.status = conn.getResponseCode();
                    response.message = conn.getResponseMessage();
                    // From 400 up, the answer body is read from the error stream; when that stream
                    // is null, read returns null text.
                    text = read(response.status >= 400 ? conn.getErrorStream() : conn.getInputStream());
                } finally {
                    // Runs on both success and failure, after the stream has been read and closed.
                    conn.disconnect();
                }
            } catch (Exception e) {
                LogUtil.e("request " + mUrl + " failed: " + e);
                // This also overwrites a status that was already read when reading the body fails,
                // so deliver always reports onError here.
                response.status = -1;
                response.message = failureTips(e);
            }
            // With a null callback the request still runs and its answer is discarded.
            if (callback != null) {
                callback.deliver(response, text);
            }
        });
    }

    private static String failureTips(Exception e) {
        String tips = CommonUtils.getNetworkConnectionFailureTips();
        // Prefers the configured user-facing tip and falls back to the exception's toString when
        // the tip is null or empty.
        return tips == null || tips.isEmpty() ? String.valueOf(e) : tips;
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decoded as UTF-8 whatever charset the server declares.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
