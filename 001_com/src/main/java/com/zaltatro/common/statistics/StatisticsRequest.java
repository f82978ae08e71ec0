/*
 * Base for statistics requests that hands itself to RequestExecutor2 as the request, the response
 * listener and the network listener. Subclasses fill params. Depending on getRequestType, the
 * params become either a query string or a URL-encoded form body, and the executor's phase
 * callbacks stamp wall-clock times.
 */
package com.zaltatro.common.statistics;

import com.zaltatro.common.network.BaseRequestClient.ResponseListener2;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;

public abstract class StatisticsRequest implements ResponseListener2, NetworkListener, NetworkRequest2, ResponseCallback {
    /**
     * Hashtable rejects null keys and values, so every entry put here must be non-null.
     */
    protected Hashtable<String, String> params = new Hashtable<String, String>();
    /**
     * Stamps written by the phase callbacks below: request start, status code received, body read
     * start and request end.
     */
    private long requestStartTime;
    private long responseTime;
    private long dataTime;
    private long finishTime;

    @Override
    public void onRequestStart() {
        this.requestStartTime = System.currentTimeMillis();
    }

    @Override
    public void onResponseCode(int statusCode) {
        this.responseTime = System.currentTimeMillis();
    }

    @Override
    public void onReadStart() {
        this.dataTime = System.currentTimeMillis();
    }

    @Override
    public void onRequestEnd() {
        this.finishTime = System.currentTimeMillis();
    }

    @Override
    public void onConnectSuccess() {}

    @Override
    public void getResponseData(Object obj) {}

    /**
     * Defaults tell the executor it may retry and that the request is never cancelled.
     */
    @Override
    public boolean canRetry() {
        return true;
    }

    @Override
    public boolean isCancelled() {
        return false;
    }

    protected boolean shouldDisableOffline() {
        return false;
    }

    protected void sendRequest() throws Exception {
        // A new executor is created for each send, with this object as network listener so the
        // phase callbacks fire; its offline switch is turned on only when shouldDisableOffline
        // says so.
        RequestExecutor2 executor = RequestExecutor2.create();
        executor.setNetworkListener(this);
        if (shouldDisableOffline()) {
            if (DebugLog.isDebug) {
                DebugLog.e("danlee", "AbstractBaseNetworker set httpClient disableOffline!");
            }
            executor.setDisableOffline(true);
        }

        executor.request(this, this);
    }

    @Override
    public String getGetRequestParams() {
        if ("POST".equals(getRequestType())) {
            return "";
        }

        // With empty params the loop is skipped, and the deleteCharAt below removes the lone '?',
        // giving an empty string.
        if (this.params == null || this.params.size() < 0) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("?");
        // Keys and values are appended as they are, without URL encoding and in Hashtable order,
        // e.g. {a=1, b=2} can yield ?b=2&a=1; the trailing & is then removed.
        for (Iterator<String> it = this.params.keySet().iterator(); it.hasNext();) {
            String key = it.next();
            builder.append(key);
            builder.append("=");
            builder.append(this.params.get(key));
            builder.append("&");
        }
        builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        // Both empty params and an unsupported encoding yield a null body.
        if (params == null || params.size() <= 0) {
            return null;
        }

        Set<String> keySet = params.keySet();
        List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
        for (String param : keySet) {
            BasicNameValuePair nameValuePair = new BasicNameValuePair(param, params.get(param));
            list.add(nameValuePair);
        }
        try {
            UrlEncodedFormEntity result = new UrlEncodedFormEntity(list);
            return result;
        } catch (UnsupportedEncodingException ex) {
            return null;
        }
    }

}
