package com.zaltatro.android.musiccircle.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiccircle.bean.BlackUser;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Who may see the user's music zone: request reads the setting and the users kept out, setPrivacy
 * changes it. Both go as encrypted POSTs, as the other music-zone requests do.
 */
public class MusicZonePrivacyProtocol {

    public static class Result {
        public int status;
        /** the MUSIC_ZONE_WHICH_LOOK_KEY value: who may see the zone */
        public int privacyType;
        public ArrayList<BlackUser> blackUsers;
    }

    /** The user's setting; an empty Result (privacy 0, no users) when the request fails. */
    public Result request() {
        Result result = execute(new PrivacyRequest(AppConfigKeys.LISTEN_MUSICHUB_URL_GETUSERSETTING, null));
        return result == null ? new Result() : result;
    }

    /** Sends the new setting; true when the server took it. */
    public boolean setPrivacy(int privacyType) {
        Result result = execute(new PrivacyRequest(AppConfigKeys.LISTEN_MUSICHUB_URL_SETPRIVACY, privacyType));
        return result != null && result.status == 1;
    }

    private Result execute(PrivacyRequest request) {
        ResultPack pack = new ResultPack(request.getEncryptKey(), request.getEncryptIv());
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) pack);
            return pack.getResult();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private static class PrivacyRequest extends CloudRequest {
        private final ConfigKey urlKey;
        private final Integer privacyType;

        PrivacyRequest(ConfigKey urlKey, Integer privacyType) {
            this.urlKey = urlKey;
            this.privacyType = privacyType;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                if (privacyType != null) {
                    object.put("privacy", privacyType.intValue());
                }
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
            return ConfigManager2.getInstance().getString(urlKey);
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

    public static class ResultPack extends MusicZoneResponsePack<Result> {
        public ResultPack(String key, String iv) {
            super(key, iv);
        }
    }
}
