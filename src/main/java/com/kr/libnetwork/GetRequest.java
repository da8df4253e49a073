/*
 * Request variant that carries its params in the URL and sends no body, so execute skips both the
 * output stream and Content-Type.
 */
package com.kr.libnetwork;

/**
 * GET: the params go into the URL's query (after any query the URL already has).
 */
public class GetRequest extends Request {

    GetRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "GET";
    }

    @Override
    protected String url() {
        String query = encodedParams();
        if (query.isEmpty()) {
            return mUrl;
        }
        // Example: mUrl "/x?a=1" with param b=2 gives "/x?a=1&b=2"; without an existing query the
        // result is "/x?b=2".
        return mUrl + (mUrl.contains("?") ? "&" : "?") + query;
    }

    @Override
    protected String contentType() {
        return null;
    }

    @Override
    protected byte[] body() {
        return null;
    }
}
