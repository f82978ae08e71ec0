/*
 * Describes one HTTP request for BaseRequestClient: its URL, method, headers, and either a body or
 * query parameters. The method is fixed at construction, POST unless built with isGet true.
 * prepareParams then stores the parameters as a UTF-8 form entity for POST or as query params for
 * GET. When the request is sent, getUrl may swap in a configured URL on the show7 host, getHeaders
 * adds a KugouLive header in live mode, and GET queries list their keys in sorted order.
 */
package com.zaltatro.fanxing.util;

import com.zaltatro.common.network.BaseRequestClient;
import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.fanxing.LiveEnvironment;
import com.zaltatro.fanxing.pro.http.ApiConfig;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;

public class FanxingProtocolRequest extends BaseProtocol implements BaseRequestClient.RequestPackage {

    /**
     * Returned as is by getUrl unless a config override applies; starts as an empty string.
     */
    private String url = "";

    /**
     * Key for a URL override in ConfigManager2; it is read only when usesShow7Host() is true.
     */
    private ConfigKey configKey = null;

    private Header[] headers = null;

    private String method = "POST";

    private HttpEntity entity = null;

    /**
     * Only assigned at its declaration, so isCacheDisabled always returns false.
     */
    private boolean cacheDisabled = false;

    public FanxingProtocolRequest() {
        // default POST
    }

    public FanxingProtocolRequest(boolean isGet) {
        method = isGet ? "GET" : "POST";
    }

    /**
     * Compares against ApiConfig.baseUrl at call time, so the answer follows any change to that
     * field.
     */
    public boolean usesShow7Host() {
        return "http://api.service.example/show7".equals(ApiConfig.baseUrl);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setConfigKey(ConfigKey configKey) {
        this.configKey = configKey;
    }

    public void setHeaders(Header[] headers) {
        this.headers = headers;
    }

    public void setEntity(HttpEntity entity) {
        this.entity = entity;
    }

    public void setParams(Hashtable<String, Object> params) {
        super.setParams(params);
    }

    /**
     * Call this after the method is fixed. With POST the params become the entity and are not
     * passed to setParams, so getGetRequestParams does not see them. With GET no entity is built.
     */
    public void prepareParams(Hashtable<String, Object> params) {
        if ("POST".equalsIgnoreCase(method)) {
            this.entity = buildFormEntity(params);
        } else {
            setParams(params);
        }
    }

    /**
     * Converts the map through ParamUtil.toNameValuePairs into a UTF-8 form body. A null map or
     * any exception during conversion leaves the result null.
     */
    public static HttpEntity buildFormEntity(Map<String, Object> params) {
        HttpEntity entity = null;
        if (params != null && params.size() >= 0) {
            try {
                entity = new UrlEncodedFormEntity(ParamUtil.toNameValuePairs(params), "UTF-8");
            } catch (Exception e) {
                //don't care
            }
        }
        return entity;
    }

    @Override
    public String getUrl() {
        String urlToUse = url;

        // show7 域名下可由配置项覆盖请求地址
        if (usesShow7Host() && configKey != null) {
            // An empty or missing config value keeps the URL set by setUrl.
            String urlFromConfig = ConfigManager2.getInstance().getString(configKey);
            if (!TextUtils.isEmpty(urlFromConfig)) {
                urlToUse = urlFromConfig;
            }
        }

        return urlToUse;
    }

    @Override
    public String getMethod() {
        return method;
    }

    @Override
    public Header[] getHeaders() {
        // In live mode the KugouLive header is always added, even when headers is null, and
        // super.getHeaders() is not consulted.
        if (LiveEnvironment.getInstance().isLiveMode()) {
            return appendHeader(headers);
        }

        if (headers != null) {
            return headers;
        }

        return super.getHeaders();

    }

    /**
     * 追加 KugouLive 请求头
     */
    private Header[] appendHeader(Header[] headers) {
        // Copies the existing headers into an array one longer and puts the new header last. For
        // example, 2 headers give an array of 3 with KugouLive at index 2.
        Header addHeard = new BasicHeader("KugouLive", "kglive");
        if (headers == null) {
            return new Header[] { addHeard };
        }

        Header[] newHeaders = new Header[headers.length + 1];
        for (int i = 0; i < headers.length; i++) {
            newHeaders[i] = headers[i];
        }

        newHeaders[newHeaders.length - 1] = addHeard;
        return newHeaders;

    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return entity;
    }

    @Override
    public String getGetRequestParams() {

        // Returns "" when no params were set. Otherwise each value is turned into text with
        // toString(), and the pairs are URL-encoded as UTF-8; for GET, {b=2, a=1} becomes a=1&b=2.
        if (params == null|| params.size()<0) {
            return "";
        }

        List<NameValuePair> query;
        query = new ArrayList<NameValuePair>();
        Set<String> keys;
        // The TreeSet copy gives keys in natural string order, whatever order the Hashtable
        // iterates in.
        if (shouldSortParams()) {
            keys = new TreeSet<String>(params.keySet());
        } else {
            keys = params.keySet();
        }
        for (String k : keys) {
            query.add(new BasicNameValuePair(k, params
                    .get(k).toString()));
        }

        String queryString = URLEncodedUtils.format(query, "UTF-8");

        return queryString;
    }

    @Override
    public boolean shouldSortParams() {
        // Compares case-sensitively with "GET", while prepareParams compares case-insensitively
        // with "POST". method is only ever set to these two exact strings, so the two checks
        // agree.
        if("GET".equals(method)){
            return true;
        }else {
            return false;
        }
    }

    @Override
    public String getRequestModuleName() {
        return "Fanxing";
    }

    @Override
    public boolean isCacheDisabled() {
        return cacheDisabled;
    }

}
