/*
 * Request variant whose body is the same encoded string a GET would append to its URL, sent as
 * UTF-8 bytes.
 */
package com.kr.libnetwork;

import java.nio.charset.StandardCharsets;

/**
 * Form POST: the params as an application/x-www-form-urlencoded body.
 */
public class PostRequest extends Request {

    PostRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "POST";
    }

    @Override
    protected String contentType() {
        return "application/x-www-form-urlencoded; charset=utf-8";
    }

    @Override
    protected byte[] body() {
        // An empty param map still yields a zero-length, non-null body, so execute always opens
        // the output stream for this type.
        return encodedParams().getBytes(StandardCharsets.UTF_8);
    }
}
