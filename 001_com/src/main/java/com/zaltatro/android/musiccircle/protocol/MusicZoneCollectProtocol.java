/*
 * Sends a collect or un-collect action for one music-zone item. CollectRequest copies the owner
 * id, song hash and name, dynamic type and a cancel flag out of a MusicZoneBean and builds an
 * encrypted JSON POST body from them. submitCollect runs that request through RequestExecutor2
 * with a CollectResponse that gets the same key and iv, then returns the MusicZoneCollectEntity
 * read from the response.
 */
package com.zaltatro.android.musiccircle.protocol;

import com.google.gson.Gson;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneCollectEntity;
import com.zaltatro.android.musiccircle.bean.MusicZoneMsgCenterBean;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class MusicZoneCollectProtocol {
    private class CollectRequest extends CloudRequest {

        MusicZoneBean bean;
        long ownerId;
        String hash = "";
        String musicName = "";
        String dynamicType;
        String type;
        int isCancel = 0;

        /**
         * Hash and name stay empty strings when the bean has no music, so the JSON still carries
         * both keys.
         */
        public CollectRequest(MusicZoneBean bean) {
            this.bean = bean;
            ownerId = bean.userid;
            KGMusic music = bean.music;
            if (music != null) {
                hash = music.getHash();
                musicName = music.getName();
            }
            dynamicType = String.valueOf(bean.dynamic_type);
            type = dynamicType;
            // is_cancel is 1 only when stats exist and is_collect is 0. For example, is_collect 0
            // gives 1, while is_collect 1 or a null stat gives 0.
            isCancel = (bean.stat != null && bean.stat.is_collect == 0) ? 1 : 0;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("owner", ownerId);
                obj.put("hash", hash);
                obj.put("name", musicName);
                obj.put("dynamic_type", dynamicType);
                obj.put("type", type);
                obj.put("is_cancel", isCancel);
                // info carries the whole bean, first mapped to MusicZoneMsgCenterBean and then
                // serialised with Gson, next to the flat fields above.
                obj.put("info", new Gson().toJson(new MusicZoneMsgCenterBean().transformFromMusicZoneBean(bean)));
                // The JSON text is encrypted as UTF-8 with the request's key and iv. The bytes are
                // then copied into a buffer whose initial capacity of 16 grows on append, and
                // wrapped as the POST entity.
                byte[] buffer = RequestEncryptor.encrypt(obj.toString(), "UTF-8", key, iv);
                ByteArrayBuffer postData = new ByteArrayBuffer(16);
                postData.append(buffer, 0, buffer.length);
                ByteArrayEntity entity = new ByteArrayEntity(postData.toByteArray());
                return entity;
            } catch (Exception e) {
                if(DebugLog.isEnabled()){
                    e.printStackTrace();
                }
                // Any JSON or encryption failure yields a null entity instead of a thrown
                // exception.
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_COLLECT);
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

    public class CollectResponse extends MusicZoneResponsePack<MusicZoneCollectEntity> {
        public CollectResponse(String key, String iv) {
            super(key, iv);
        }
    }

    public MusicZoneCollectEntity submitCollect(MusicZoneBean bean){
        CollectRequest request = new CollectRequest(bean);
        // The response is built from the same key and iv that the request body is encrypted with.
        CollectResponse response = new CollectResponse(request.key, request.iv);
        MusicZoneCollectEntity entity = new MusicZoneCollectEntity();
        try {
            RequestExecutor2 requestExecutor = RequestExecutor2.create();
            requestExecutor.execute(request, (ResponseCallback) response);
            // If execution throws, the freshly created empty entity is returned rather than null.
            entity =  response.getResult();
        } catch (Exception e) {
            if(DebugLog.isEnabled()){
                e.printStackTrace();
            }
        }
        return entity;
    }


}
