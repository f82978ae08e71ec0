package com.zaltatro.common.network.protocol;

import com.zaltatro.common.network.RequestParamsBuilder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.util.Hashtable;
import java.util.TreeMap;

/**
 * A request that names its own URL. The params go into the query string; a POST request hands
 * its body through getPostRequestEntity.
 */
public abstract class BaseProtocol implements NetworkRequest2, ApiRequest {

    protected Hashtable<String, Object> params;

    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
    }

    /** The request method, GET or POST, that a request names. */
    public abstract String getMethod();

    @Override
    public String getRequestType() {
        return getMethod();
    }

    /**
     * Names the request in logs and statistics; the simple class name unless a request names
     * itself.
     */
    @Override
    public String getRequestModuleName() {
        return getClass().getSimpleName();
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    @Override
    public String getGetRequestParams() {
        return RequestParamsBuilder.toQueryString(
                shouldSortParams() && params != null ? new TreeMap<String, Object>(params) : params);
    }

    /** Whether the query string lists the params by key in ascending order; a request asks for it. */
    public boolean shouldSortParams() {
        return false;
    }

    /** The key the client's HTTP cache files the answer under (with the params); the URL unless a request names its own. */
    public String getRequestKey() {
        return getUrl();
    }

    /** Whether the answer must come from the server, never from the client's HTTP cache. */
    public boolean isCacheDisabled() {
        return false;
    }

    /**
     * The name of the config entry that holds the request's address, for a request whose address
     * is configured under a name of its own; null for one that names its URL directly.
     */
    public String getConfigName() {
        return null;
    }
}
