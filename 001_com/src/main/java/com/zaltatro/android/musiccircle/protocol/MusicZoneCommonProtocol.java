/*
 * Posts an encrypted sid and hash to the configured trash URL and turns the decrypted JSON reply
 * into a CommonEntity. The request's key and iv are handed to the response pack so the reply is
 * decrypted with the same pair; RequestExecutor2 sends the request and feeds the reply into the
 * pack before getResult parses it.
 */
package com.zaltatro.android.musiccircle.protocol;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class MusicZoneCommonProtocol {

    public CommonEntity fetchCommonEntity(int sid, String hash) {
        CommonEntityRequest request = new CommonEntityRequest(sid, hash);
        CommonEntityResponsePack responsePack = new CommonEntityResponsePack(request.key, request.iv);
        // If execute throws, this empty entity is returned; if the reply had no content, getResult
        // returns null, so callers can receive either.
        CommonEntity entity = new CommonEntity();
        try {
            RequestExecutor2.create().execute(request, (ResponseCallback) responsePack);
            entity = responsePack.getResult();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    private class CommonEntityRequest extends CloudRequest {

        int sid;
        String hash;

        public CommonEntityRequest(int sid, String hash) {
            this.sid = sid;
            this.hash = hash;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                object.put("sid", sid);
                object.put("hash", hash);
                // The JSON body, such as {"sid":5,"hash":"abc"}, is encrypted with this request's
                // key and iv.
                byte[] b = RequestEncryptor.encrypt(object.toString(), HTTP.UTF_8, key, iv);
                // 16 is only the starting capacity; append grows the buffer to hold all encrypted
                // bytes.
                ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(16);
                arrayBuffer.append(b, 0, b.length);
                return new ByteArrayEntity(arrayBuffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            // On any failure while building the body, the entity returned is null.
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_TRASH);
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

    /**
     * Declared with a concrete type argument so the base constructor can resolve CommonEntity as
     * the Gson target.
     */
    public class CommonEntityResponsePack extends MusicZoneResponsePack<CommonEntity> {
        public CommonEntityResponsePack(String key, String iv) {
            super(key, iv);
        }
    }
}
