package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.userCenter.GoodInfo;
import com.zaltatro.common.utils.DebugLog;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import java.util.Map;

/**
 * Fetches the summary of a user's purchased music (song and album counts, latest cover) for the
 * guest page.
 */
public class GoodInfoProtocol {

    /** Never null: a failed request gives a GoodInfo with status 0. */
    public static GoodInfo request(long userId) {
        GoodInfo goodInfo = new GoodInfo();
        GoodInfoHandler handler = new GoodInfoHandler();
        try {
            RequestExecutor2.create().execute(new GoodInfoRequest(userId), handler);
            handler.getResponseData(goodInfo);
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        return goodInfo;
    }

    static class GoodInfoHandler extends AbsResponseCallback<GoodInfo> {
        @Override
        public void getResponseData(GoodInfo goodInfo) {
            if (responseString == null) {
                return;
            }
            try {
                JSONObject object = new JSONObject(responseString);
                if (object.optInt("status") != 1) {
                    return;
                }
                JSONObject data = object.optJSONObject("data");
                if (data != null) {
                    goodInfo.setSongCount(data.optInt("song_count"));
                    goodInfo.setAlbumCount(data.optInt("album_count"));
                    goodInfo.setImageUrl(data.optString("img"));
                }
                goodInfo.setStatus(1);
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
        }
    }

    static class GoodInfoRequest extends BaseUserInfoRequest {
        private final long userId;

        GoodInfoRequest(long userId) {
            this.userId = userId;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenMusicstoreMusicmallBuySummery;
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
