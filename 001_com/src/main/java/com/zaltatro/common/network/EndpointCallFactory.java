package com.zaltatro.common.network;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The protocols name a whole endpoint (path included) and declare their methods with the path "."
 * on the base {@link #BASE}. This call factory sends each such call to the endpoint, with the
 * query that Retrofit built; a call to another URL (an @Url argument) goes out as it is.
 * The urls are the endpoint and its fallbacks, in the order NetworkUrls gives them: a call that
 * fails on one address is sent to the next.
 */
public final class EndpointCallFactory implements Call.Factory {

    public static final String BASE = "http://endpoint.invalid/";

    private final Call.Factory client;
    private final List<HttpUrl> endpoints = new ArrayList<HttpUrl>();

    public EndpointCallFactory(String... urls) {
        this(new OkHttpClient(), urls);
    }

    public EndpointCallFactory(Call.Factory client, String... urls) {
        for (String url : urls == null ? new String[0] : urls) {
            HttpUrl endpoint = url == null ? null : HttpUrl.parse(url);
            if (endpoint != null) {
                endpoints.add(endpoint);
            }
        }
        this.client = client instanceof OkHttpClient && endpoints.size() > 1
                ? ((OkHttpClient) client).newBuilder().addInterceptor(new Fallback()).build() : client;
    }

    @Override
    public Call newCall(Request request) {
        HttpUrl url = request.url();
        if (endpoints.isEmpty() || !url.host().equals(HttpUrl.get(BASE).host())) {
            return client.newCall(request);
        }
        return client.newCall(request.newBuilder().url(at(endpoints.get(0), url)).tag(HttpUrl.class, url).build());
    }

    private static HttpUrl at(HttpUrl endpoint, HttpUrl query) {
        HttpUrl.Builder target = endpoint.newBuilder();
        for (int i = 0; i < query.querySize(); i++) {
            target.addQueryParameter(query.queryParameterName(i), query.queryParameterValue(i));
        }
        return target.build();
    }

    /** Sends a call that failed on the first endpoint to the next ones in turn. */
    private final class Fallback implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl query = request.tag(HttpUrl.class);
            IOException failure;
            try {
                return chain.proceed(request);
            } catch (IOException e) {
                failure = e;
            }
            for (int i = 1; query != null && i < endpoints.size(); i++) {
                try {
                    return chain.proceed(request.newBuilder().url(at(endpoints.get(i), query)).build());
                } catch (IOException e) {
                    failure = e;
                }
            }
            throw failure;
        }
    }
}
