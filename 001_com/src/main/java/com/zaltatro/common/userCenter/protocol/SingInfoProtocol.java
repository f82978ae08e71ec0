package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.userCenter.SingInfo;
import com.zaltatro.common.userCenter.UserSummary;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches a user's karaoke works for the guest page header. The reply is read by parse, which the
 * header also uses on the reply it cached.
 */
public class SingInfoProtocol {

    /** Null when the request failed or had no reply. */
    public static SingInfo request(long userId) {
        SingInfoHandler handler = new SingInfoHandler();
        try {
            RequestExecutor2.create().execute(new SingInfoRequest(userId), handler);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
            return null;
        }
        if (handler.getResponseString() == null) {
            return null;
        }
        SingInfo singInfo = new SingInfo();
        handler.getResponseData(singInfo);
        return singInfo;
    }

    /**
     * Fills singInfo from a reply. Status and works are set only for status 1; rawData always
     * keeps the reply.
     */
    public static void parse(SingInfo singInfo, String json) {
        singInfo.rawData = json;
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("status") != 1) {
                return;
            }
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                JSONArray list = data.optJSONArray("list");
                int length = list == null ? 0 : list.length();
                singInfo.setCount(data.optInt("total", length));
                for (int i = 0; i < length; i++) {
                    JSONObject item = list.getJSONObject(i);
                    UserSummary summary = new UserSummary();
                    summary.setItemId(item.optLong("opus_id"));
                    summary.setName(item.optString("song_name"));
                    summary.setTitle(item.optString("opus_name", summary.getName()));
                    summary.setImageUrl(item.optString("img"));
                    summary.setListenCount(item.optInt("listen_count"));
                    summary.setScore(item.optString("score"));
                    summary.setType(item.optInt("opus_type"));
                    singInfo.getList().add(summary);
                }
            }
            singInfo.setStatus(1);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
    }

    static class SingInfoHandler extends AbsResponseCallback<SingInfo> {
        @Override
        public void getResponseData(SingInfo singInfo) {
            if (responseString != null) {
                parse(singInfo, responseString);
            }
        }
    }

    static class SingInfoRequest extends BaseUserInfoRequest {
        private final long userId;

        SingInfoRequest(long userId) {
            this.userId = userId;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.ktvUserUrlGetPlayerOpus;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                object.put("player_id", userId);
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    object.put(entry.getKey(), entry.getValue());
                }
                return new StringEntity(object.toString());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }
    }
}
