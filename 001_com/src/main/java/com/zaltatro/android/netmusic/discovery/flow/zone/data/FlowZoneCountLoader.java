package com.zaltatro.android.netmusic.discovery.flow.zone.data;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.utils.DebugLog;

import org.json.JSONObject;

import java.util.Hashtable;

/**
 * How many dynamics the users that the logged-in user follows posted after the dynamic fdid (the
 * newest one seen), from LISTEN_UCENTER_URL_GET_F_DYNAMIC. The reply is {status, data:{count}}.
 */
public class FlowZoneCountLoader {

    public static class CountResult {
        /** 1 when the server answered. */
        public int status;
        public int count;
    }

    /** Never throws: a failed request leaves status 0. */
    public CountResult fetchCount(int fdid) {
        CountResult result = new CountResult();
        CountRequest request = new CountRequest(fdid);
        CountCallback callback = new CountCallback();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static class CountRequest extends ProtocolRequest {
        CountRequest(int fdid) {
            Hashtable<String, Object> query = new Hashtable<String, Object>();
            query.put("userid", UserVipHelper.getLoginUserId());
            query.put("token", UserVipHelper.getToken() == null ? "" : UserVipHelper.getToken());
            query.put("fdid", fdid);
            setParams(query);
        }

        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.LISTEN_UCENTER_URL_GET_F_DYNAMIC;
        }

        @Override
        public String getRequestType() {
            return "GET";
        }

        @Override
        public String getRequestModuleName() {
            return "FlowMoment";
        }
    }

    private static class CountCallback extends AbsResponseCallback<CountResult> {
        @Override
        public void getResponseData(CountResult result) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject json = new JSONObject(responseString);
                result.status = json.optInt("status");
                JSONObject data = json.optJSONObject("data");
                if (data != null) {
                    result.count = data.optInt("count");
                }
            } catch (Exception e) {
                result.status = 0;
            }
        }
    }
}
