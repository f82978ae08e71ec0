package com.zaltatro.common.network.interceptor;

import javax.net.SocketFactory;

import okhttp3.Dns;
import okhttp3.Request;

/**
 * The per-request settings that the interceptors read and set, carried as the okhttp3 Request's
 * tag (Request.Builder.tag(RequestOptions.class, options)), since OkHttp 3.12's Request holds
 * none of them itself. A request without the tag reads as all unset.
 */
public final class RequestOptions {
    /** Sends the request straight through, with no card network attempt and no counting. */
    public boolean direct;
    /** Retries the request when its response carries an SSA-CODE header. */
    public boolean ssaCheck;
    /** Milliseconds; zero or negative keeps the chain's own timeout. */
    public long connectTimeout;
    public long readTimeout;
    public long writeTimeout;
    /** Preferred IPs for the request's host, the first one first. */
    public String[] preferredIps;
    /** Set while the request is bound to the card network. */
    public SocketFactory socketFactory;
    public Dns dns;

    public static RequestOptions of(Request request) {
        RequestOptions options = request.tag(RequestOptions.class);
        return options != null ? options : new RequestOptions();
    }
}
