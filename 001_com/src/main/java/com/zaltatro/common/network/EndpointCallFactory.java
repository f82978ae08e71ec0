package com.zaltatro.common.network;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The protocols name a whole endpoint (path included) and declare their methods with the path "."
 * on the base {@link #BASE}. This call factory sends each such call to the endpoint, with the
 * query that Retrofit built; a call to another URL (an @Url argument) goes out as it is.
 */
public final class EndpointCallFactory implements Call.Factory {

    public static final String BASE = "http://endpoint.invalid/";

    private final Call.Factory client;
    private final HttpUrl endpoint;

    /** The first of urls (in the order NetworkUrls gives them) is the endpoint. */
    public EndpointCallFactory(String... urls) {
        this(new OkHttpClient(), urls);
    }

    public EndpointCallFactory(Call.Factory client, String... urls) {
        this.client = client;
        this.endpoint = HttpUrl.get(urls[0]);
    }

    @Override
    public Call newCall(Request request) {
        HttpUrl url = request.url();
        if (!url.host().equals(HttpUrl.get(BASE).host())) {
            return client.newCall(request);
        }
        HttpUrl.Builder target = endpoint.newBuilder();
        for (int i = 0; i < url.querySize(); i++) {
            target.addQueryParameter(url.queryParameterName(i), url.queryParameterValue(i));
        }
        return client.newCall(request.newBuilder().url(target.build()).build());
    }
}
