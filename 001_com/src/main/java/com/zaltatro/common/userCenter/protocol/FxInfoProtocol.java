package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.userCenter.FanUser;
import com.zaltatro.common.userCenter.FollowedUser;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches a user's live (fanxing) info and works for the guest page header. The reply is read by
 * parse, which the header also uses on the reply it cached.
 */
public class FxInfoProtocol {

    /** Never null: a failed request gives a FanUser with status 0. */
    public static FanUser request(long userId) {
        FanUser fanUser = new FanUser();
        FxInfoHandler handler = new FxInfoHandler();
        try {
            RequestExecutor2.create().execute(new FxInfoRequest(userId), handler);
            handler.getResponseData(fanUser);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        return fanUser;
    }

    /**
     * Fills fanUser from a reply. Status and the live fields are set only for status 1; rawData
     * always keeps the reply.
     */
    public static void parse(FanUser fanUser, String json) {
        fanUser.rawData = json;
        try {
            JSONObject object = new JSONObject(json);
            if (object.optInt("status") != 1) {
                return;
            }
            JSONObject data = object.optJSONObject("data");
            if (data != null) {
                fanUser.setUserId(data.optLong("userid"));
                fanUser.setLiving(data.optInt("is_living") == 1);
                // The reply gives seconds; the header compares milliseconds.
                fanUser.setLastLiveTime(data.optLong("last_live_time") * 1000);
                fanUser.setRoomId(data.optLong("room_id"));
                fanUser.setLiveExtra(data.optString("live_extra"));
                JSONArray list = data.optJSONArray("list");
                int length = list == null ? 0 : list.length();
                fanUser.setCount(data.optInt("total", length));
                for (int i = 0; i < length; i++) {
                    JSONObject item = list.getJSONObject(i);
                    FollowedUser followed = new FollowedUser();
                    followed.setUserId(item.optLong("mv_id"));
                    followed.setImageUrl(item.optString("img"));
                    followed.setTitle(item.optString("title"));
                    fanUser.getList().add(followed);
                }
            }
            fanUser.setStatus(1);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
    }

    static class FxInfoHandler extends AbsResponseCallback<FanUser> {
        @Override
        public void getResponseData(FanUser fanUser) {
            if (responseString != null) {
                parse(fanUser, responseString);
            }
        }
    }

    static class FxInfoRequest extends BaseUserInfoRequest {
        private final long userId;

        FxInfoRequest(long userId) {
            this.userId = userId;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.showMvUrlGetMyMvOpus;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                object.put("userid", userId);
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
