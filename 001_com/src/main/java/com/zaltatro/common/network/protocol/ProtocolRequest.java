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
 * A request that encrypts its body asks for getEncryptKey/getEncryptIv: the first call draws a
 * random key (RequestParamsBuilder.withKeys), held so the body and the reply handler use the same
 * pair, and from then on the key, RSA-encrypted, goes along as the query parameter "p".
 */
public abstract class ProtocolRequest implements NetworkRequest2 {

    protected Hashtable<String, Object> params;

    private String signedParams;
    private volatile String keyParam;
    private String encryptKey;
    private String encryptIv;

    public void setParams(Hashtable<String, Object> params) {
        this.params = params;
    }

    /** The params setParams gave, before they are prepared and signed; null when none were set. */
    public Hashtable<String, Object> getParams() {
        return params;
    }

    /** A query string that is signed already; it is sent in place of the params. */
    public void setSignedParams(String signedParams) {
        this.signedParams = signedParams;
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

    /** Draws the random key once: keeps its AES key and iv, and its RSA-encrypted form for "p". */
    private synchronized void drawKey() {
        if (keyParam == null) {
            keyParam = RequestParamsBuilder.create().withKeys(new RequestParamsBuilder.ParamListener() {
                @Override
                public void onParam(String key, String iv) {
                    encryptKey = key;
                    encryptIv = iv;
                }
            }, "p").build().get("p");
        }
    }

    /** The AES key of this request's body and reply. */
    public String getEncryptKey() {
        drawKey();
        return encryptKey;
    }

    /** The AES iv of this request's body and reply. */
    public String getEncryptIv() {
        drawKey();
        return encryptIv;
    }

    @Override
    public String getGetRequestParams() {
        if (signedParams != null) {
            return signedParams;
        }
        if (keyParam == null) {
            return RequestParamsBuilder.toQueryString(params);
        }
        Hashtable<String, Object> query = params == null
                ? new Hashtable<String, Object>() : new Hashtable<String, Object>(params);
        query.put("p", keyParam);
        return RequestParamsBuilder.toQueryString(query);
    }
}
