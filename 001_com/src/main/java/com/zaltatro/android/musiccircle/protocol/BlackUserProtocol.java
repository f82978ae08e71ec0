package com.zaltatro.android.musiccircle.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Changes the list of users kept out of one's music zone ("不看TA"): updateBlackUser sends the
 * change type and the user, as an encrypted POST like the other music-zone requests.
 */
public class BlackUserProtocol {

    public static class BlackUserResponse {
        public int status;
    }

    /** The server's answer; status 0 when the request fails. */
    public BlackUserResponse updateBlackUser(int type, long userid) {
        BlackUserRequest request = new BlackUserRequest(type, userid);
        ResultPack pack = new ResultPack(request.getEncryptKey(), request.getEncryptIv());
        BlackUserResponse response = null;
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) pack);
            response = pack.getResult();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        return response == null ? new BlackUserResponse() : response;
    }

    private static class BlackUserRequest extends CloudRequest {
        private final int type;
        private final long userid;

        BlackUserRequest(int type, long userid) {
            this.type = type;
            this.userid = userid;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                object.put("type", type);
                object.put("userid", userid);
                byte[] b = RequestEncryptor.encrypt(object.toString(), HTTP.UTF_8, getEncryptKey(), getEncryptIv());
                return new ByteArrayEntity(b);
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_SETBLACKLIST);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "KgMusicZone";
        }
    }

    public static class ResultPack extends MusicZoneResponsePack<BlackUserResponse> {
        public ResultPack(String key, String iv) {
            super(key, iv);
        }
    }
}
