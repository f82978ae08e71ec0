package com.zaltatro.fm.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.fm.common.FMBaseProtocol;

import org.apache.http.HttpEntity;

import java.util.ArrayList;

/** Fetches one of the FM server's radio lists with a GET to the configured address. */
final class RadioListFetcher {

    /** The error code of a load whose request failed, before any reply came. */
    static final int ERROR_REQUEST = -1;

    private RadioListFetcher() {
    }

    /** Runs on the caller's thread; never null. params are encoded query pieces, in order. */
    static RadioLoadResult fetch(final ConfigKey key, final String moduleName, ArrayList<String> params) {
        FMBaseProtocol request = new FMBaseProtocol() {
            @Override
            public String getRequestModuleName() {
                return moduleName;
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public ConfigKey getConfigKey() {
                return key;
            }
        };
        request.setParams(params);
        AbsResponseCallback<Object> handler = new AbsResponseCallback<Object>() {
            @Override
            public void getResponseData(Object result) {
            }
        };
        try {
            RequestExecutor2.create().request(request, handler);
            return RadioLoadResult.parse(handler.getResponseString());
        } catch (Exception e) {
            return RadioLoadResult.failed(ERROR_REQUEST);
        }
    }
}
