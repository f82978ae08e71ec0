package com.zaltatro.common.network.util;

import org.apache.http.Header;

/**
 * A response's headers, read as one: parse gives null when there are none to read, so such a
 * response is not cached.
 */
public class ResponseHeaders {

    private final Header[] headers;

    private ResponseHeaders(Header[] headers) {
        this.headers = headers;
    }

    public static ResponseHeaders parse(Header[] headers) {
        if (headers == null) {
            return null;
        }
        return new ResponseHeaders(headers);
    }
}
