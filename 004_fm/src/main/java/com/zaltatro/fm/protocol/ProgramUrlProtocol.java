package com.zaltatro.fm.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.fm.app.FmConfigKeys;
import com.zaltatro.fm.common.FMBaseProtocol;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Looks up the address that a program plays from, in the FM's program info
 * (listen.fm.program.info.list), with the program's key as "pid". The reply reads
 * {"status":1,"error_code":0,"data":{"program_key":..,"program_url":".."}}.
 */
public class ProgramUrlProtocol {

    /** The program's address; null when the server has none. Throws when the request fails. */
    public String getProgramUrl(long programKey) throws Exception {
        ArrayList<String> params = new ArrayList<String>(1);
        params.add("pid=" + programKey);
        FMBaseProtocol request = new FMBaseProtocol() {
            @Override
            public String getRequestModuleName() {
                return "ProgramUrlProtocol";
            }

            @Override
            public HttpEntity getPostRequestEntity() {
                return null;
            }

            @Override
            public ConfigKey getConfigKey() {
                return FmConfigKeys.programInfoListKey;
            }
        };
        request.setParams(params);
        AbsResponseCallback<Object> handler = new AbsResponseCallback<Object>() {
            @Override
            public void getResponseData(Object result) {
            }
        };
        RequestExecutor2.create().request(request, handler);
        JSONObject reply = new JSONObject(handler.getResponseString());
        JSONObject data = reply.optJSONObject("data");
        if (reply.optInt("status") != 1 || data == null || data.isNull("program_url")) {
            return null;
        }
        return data.optString("program_url", null);
    }
}
