package com.qihoo360.mobilesafe.sdk.apk;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Builds the HTTP client for the SDK's info query: a fresh client with 15 s connect and read
 * timeouts. The caller shuts down its connection manager when done.
 */
final class HttpUtils {
    private static final int TIMEOUT_MS = 15000;

    private HttpUtils() {
    }

    static HttpClient createHttpClient(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
        return new DefaultHttpClient(params);
    }
}
