package com.zaltatro.android.share.countersign.text;

import android.os.Bundle;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * A request to the address under a config key that is also its own response callback, so that it
 * can be passed as both to RequestExecutor2.execute; the reply then stays readable as text.
 * The params (the caller builds them with its appid, clienttime and key) travel as the query
 * string, or, in MODE_JSON_BODY for a POST, as one JSON object in the body, where a list value
 * becomes a JSON array. Null params send nothing, and a null method means GET.
 */
public class CountersignRequest extends ProtocolRequest implements ResponseCallback<Object> {

    /** The params go into the query string. */
    public static final int MODE_QUERY = 1;
    /** The params go into the body of a POST as JSON. */
    public static final int MODE_JSON_BODY = 2;

    private final Map<String, ?> requestParams;
    private final String method;
    private final ConfigKey configKey;
    private int mode = MODE_QUERY;
    private String responseText;

    public CountersignRequest(Map<String, ?> params, String method, ConfigKey configKey) {
        this.requestParams = params;
        this.method = method;
        this.configKey = configKey;
        if (params != null) {
            Hashtable<String, Object> query = new Hashtable<String, Object>();
            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    query.put(entry.getKey(), entry.getValue());
                }
            }
            setParams(query);
        }
    }

    /** The same request with its params in a Bundle (CommentVerifyRequest builds them so). */
    public CountersignRequest(Bundle params, String method, ConfigKey configKey) {
        this(toMap(params), method, configKey);
    }

    private static Map<String, Object> toMap(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : bundle.keySet()) {
            map.put(key, bundle.get(key));
        }
        return map;
    }

    /** MODE_QUERY (the default) or MODE_JSON_BODY. */
    public void setMode(int mode) {
        this.mode = mode;
    }

    private boolean isJsonBody() {
        return mode == MODE_JSON_BODY && "POST".equalsIgnoreCase(getRequestType());
    }

    @Override
    public ConfigKey getConfigKey() {
        return configKey;
    }

    @Override
    public String getRequestType() {
        return method == null ? "GET" : method;
    }

    @Override
    public String getRequestModuleName() {
        return "Countersign";
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        if (!isJsonBody() || requestParams == null) {
            return null;
        }
        return new StringEntity(new JSONObject(requestParams).toString(), StandardCharsets.UTF_8);
    }

    @Override
    public String getContentType() {
        return isJsonBody() ? "application/json" : null;
    }

    @Override
    public String getGetRequestParams() {
        return isJsonBody() ? "" : super.getGetRequestParams();
    }

    @Override
    public void onResponseHeaders(int statusCode, String url, int contentLength, Header[] headers) {
    }

    @Override
    public void onResponseBody(int statusCode, String url, int contentLength, byte[] data) {
    }

    @Override
    public void setContent(byte[] data) {
        responseText = data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Override
    public ResponseTypeChecker.ResponseChecker getResponseType() {
        return ResponseTypeChecker.ResponseChecker.jsonChecker;
    }

    /** Nothing to fill: the reply is read as text. */
    @Override
    public void getResponseData(Object result) {
    }

    /** The reply body as UTF-8 text; null before a reply came. */
    public String getResponseString() {
        return responseText;
    }

    public String getResponseText() {
        return responseText;
    }
}
