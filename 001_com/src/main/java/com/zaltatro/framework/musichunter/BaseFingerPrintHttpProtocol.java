package com.zaltatro.framework.musichunter;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

/**
 * Base of the fingerprint protocols that post one piece of the recording of the session
 * processId: each subclass builds its request package from the piece's RequestData, naming its
 * address and adding its own queries to the ones set here.
 */
abstract class BaseFingerPrintHttpProtocol extends BaseProtocol {

    protected final long processId;

    public BaseFingerPrintHttpProtocol(Context context, long processId) {
        super(context);
        this.processId = processId;
    }

    protected abstract BaseRequestPackage createRequestPackage(RequestData requestData);

    /**
     * POSTs the piece's bytes to url. The query string holds what fillQueries puts in, then the
     * signature over them and the bytes.
     */
    class BaseRequestPackage extends BaseProtocol.BaseRequestPackage {

        private final byte[] data;

        public BaseRequestPackage(String url, byte[] data) {
            super(url);
            this.data = data;
        }

        /** The session's queries, as the stop request of the same service sends them. */
        protected void fillQueries(Map<String, Object> map) {
            map.put("fpid", processId);
            map.put("area_code", Global.areaCode);
            map.put("include_unpublish", 1);
            map.put("multi_result", 1);
            map.put("userid", 0);
            map.put("token", "");
            map.put("fptype", 2);
            map.put("sdk", 1);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            return data == null ? null : new ByteArrayEntity(data);
        }

        @Override
        public String getGetRequestParams() {
            HashMap<String, Object> params = new HashMap<String, Object>();
            fillQueries(params);
            appendSignature(params, data);
            return MusicHunterUtils.joinParams(params);
        }
    }
}
