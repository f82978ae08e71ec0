package com.zaltatro.fm.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.fm.app.FmConfigKeys;
import com.zaltatro.fm.common.FMBaseProtocol;

import org.apache.http.HttpEntity;

import java.util.ArrayList;

/**
 * Fetches a channel's program schedule from the FM's program list (listen.fm.program.list), with
 * the channel key as "cid". The reply is handed on as it came:
 * {"channel_key":..,"state_code":1,"program_list":[{"program_time":"07:30","program_name":".."}]}.
 */
public class ProgramListLoader {

    /** The reply's text, or null when the request failed. */
    public String load(long channelKey) {
        ArrayList<String> params = new ArrayList<String>(1);
        params.add("cid=" + channelKey);
        FMBaseProtocol request = new FMBaseProtocol() {
            @Override
            public String getRequestModuleName() {
                return "ProgramListLoader";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public ConfigKey getConfigKey() {
                return FmConfigKeys.programListKey;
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
            return handler.getResponseString();
        } catch (Exception e) {
            return null;
        }
    }
}
