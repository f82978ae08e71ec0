package com.zaltatro.common.network.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestParamsBuilder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

import java.util.Hashtable;

/**
 * A request whose URL comes from the config entry that getConfigKey names. The params go into
 * the query string; a POST request hands its body through getPostRequestEntity.
 */
public abstract class ProtocolRequest implements NetworkRequest2 {

    protected Hashtable<String, Object> params;

    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
    }

    public abstract ConfigKey getConfigKey();

    @Override
    public String getUrl() {
        return ConfigManager2.getInstance().getString(getConfigKey());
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
        return RequestParamsBuilder.toQueryString(params);
    }
}
