package com.zaltatro.common.network;

import com.zaltatro.common.network.protocol.ApiRequest;
import com.zaltatro.common.network.protocol.NetworkRequest2;

/**
 * A request as HttpResponseCache files it: its address, method and query params, and the
 * request itself when it names its own cache key (an ApiRequest).
 */
public class Request {

    private final NetworkRequest2 request;

    public Request(NetworkRequest2 request) {
        this.request = request;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getMethod() {
        return request.getRequestType();
    }

    public String getParams() {
        return request.getGetRequestParams();
    }

    public boolean isProtocolRequest() {
        return request instanceof ApiRequest;
    }

    public NetworkRequest2 getProtocolRequest() {
        return request;
    }
}
