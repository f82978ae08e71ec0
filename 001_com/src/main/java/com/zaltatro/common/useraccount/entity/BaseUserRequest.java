package com.zaltatro.common.useraccount.entity;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.protocol.NetworkRequest2;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.AbstractHttpEntity;

import java.util.HashMap;

/**
 * Base of the account service's requests. It holds the body params, already filled with the
 * app's id, client version and device id and the client time, which each request completes and
 * encodes in its entity; the URL comes from the request's config key.
 */
public abstract class BaseUserRequest implements NetworkRequest2 {

    /** The body params; requestParams and bodyParams name the same map. */
    protected final HashMap<String, Object> params = new HashMap<String, Object>();
    protected final HashMap<String, Object> requestParams = params;
    protected final HashMap<String, Object> bodyParams = params;

    protected final long clientTimeMs = System.currentTimeMillis();
    /** Seconds; the "clienttime" of the params and of the encrypted parts. */
    protected final long clientTime = clientTimeMs / 1000;
    protected final long requestClientTime = clientTime;

    protected final String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);

    public BaseUserRequest() {
        this(true, true);
    }

    /**
     * @param withAppParams put appid, clientver and mid into the params
     * @param withClientTime put clienttime into the params
     */
    public BaseUserRequest(boolean withAppParams, boolean withClientTime) {
        if (withAppParams) {
            params.put("appid", RequestParamsBuilder.getValue("appid"));
            params.put("clientver", RequestParamsBuilder.getValue("clientver"));
            params.put("mid", RequestParamsBuilder.getValue("mid"));
        }
        if (withClientTime) {
            params.put("clienttime", clientTime);
        }
    }

    public abstract ConfigKey getConfigKey();

    @Override
    public String getUrl() {
        ConfigKey key = getConfigKey();
        return key == null ? null : ConfigManager2.getInstance().getString(key);
    }

    /** "POST" unless a request asks for another method. */
    public String getMethod() {
        return "POST";
    }

    @Override
    public String getRequestType() {
        return getMethod();
    }

    /** The body; null for a request without one. */
    public HttpEntity getEntity() {
        return null;
    }

    /** A body that the request marks as JSON goes out with a JSON content type. */
    @Override
    public HttpEntity getPostRequestEntity() {
        HttpEntity entity = getEntity();
        if (isJsonRequest() && entity instanceof AbstractHttpEntity) {
            ((AbstractHttpEntity) entity).setContentType("application/json");
        }
        return entity;
    }

    /** Whether the body is JSON; false unless a request says so. */
    public boolean isJsonRequest() {
        return false;
    }

    /** Whether getUrl gives the whole address, so that no suffix is added; false unless a request says so. */
    public boolean useCustomUrl() {
        return false;
    }

    /** Whether the request uses the account service's newer protocol; false unless a request says so. */
    public boolean isNewProtocol() {
        return false;
    }

    /** Names the request in logs and statistics. */
    public String getModuleName() {
        return getClass().getSimpleName();
    }

    @Override
    public String getRequestModuleName() {
        return getModuleName();
    }

    /** What goes after the URL's "?"; none unless a request adds it. */
    public String getUrlSuffix() {
        return "";
    }

    /**
     * Whether a request that writes its own query lists the params by key in ascending order, so
     * that the query string is stable.
     */
    public boolean isSortedParams() {
        return true;
    }

    @Override
    public String getGetRequestParams() {
        return useCustomUrl() ? "" : getUrlSuffix();
    }

    @Override
    public Header[] getHeaders() {
        return null;
    }
}
