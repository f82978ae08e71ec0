/*
 * Wraps a protocol request with an id and a cancel step: cancel marks the request cancelled and
 * aborts the held HTTP request when one is set, logging the id both times.
 */
package com.zaltatro.hw.biz.repo.request;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Protocol request that can be aborted by id. Module name, config key, method and entity are null here
 * for subclasses to supply.
 */
public class CancellableRequest extends ProtocolRequest {

    /**
     * Callback that receives the request instance.
     */
    public interface RequestListener {

        public void onRequest(CancellableRequest request);

    }

    private boolean cancelled = false;

    private long requestId;

    private HttpUriRequest httpRequest;

    public long getRequestId() {
        return requestId;
    }

    public void setRequestId(long requestId) {
        this.requestId = requestId;
    }

    @Override
    public String getRequestModuleName() {
        return null;
    }

    @Override
    public ConfigKey getConfigKey() {
        return null;
    }

    @Override
    public String getRequestType() {
        return null;
    }

    /**
     * The flag is set even when no HTTP request is held, so a cancel before sending is still
     * recorded; calling again only repeats the logs and the abort.
     */
    public void cancel() {
        cancelled = true;
        DebugLog.i("dev_testrequest", "取消请求id: " + requestId);
        if (httpRequest != null) {
            DebugLog.i("dev_testrequest", "已发出请求取消 id: " + requestId);
            this.httpRequest.abort();
        }
    }

    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

}
