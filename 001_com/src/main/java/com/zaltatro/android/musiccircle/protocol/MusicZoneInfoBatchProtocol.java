/*
 * BatchRequest turns a list of owner-and-hash pairs into one encrypted POST body under the key
 * query and sends it to the URL stored under LISTEN_MUSICHUB_URL_PLAY. submitBatch executes that
 * request with a BatchResponse built on the same key and iv, then returns the CommonEntity read
 * from it.
 */
package com.zaltatro.android.musiccircle.protocol;

import com.zaltatro.android.musiccircle.bean.CommonEntity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 根据用户id及hash列表批量拉取信息
 */
public class MusicZoneInfoBatchProtocol {
    /**
     * One query entry: the owner id and song hash, sent together as a pair.
     */
    public static class MusicKey {
        long owner;
        String hash;

        public MusicKey(long owner, String hash) {
            this.owner = owner;
            this.hash = hash;
        }
    }

    private class BatchRequest extends CloudRequest {
        List<MusicKey> queries;

        public BatchRequest(List<MusicKey> queries) {
            this.queries = queries;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject obj = new JSONObject();
                JSONArray array = new JSONArray();
                // Builds one query object per key, in list order. An empty list sends an empty
                // array, and a null list throws inside the try, so the entity is null.
                for (MusicKey e : queries) {
                    JSONObject queryObj = new JSONObject();
                    queryObj.put("owner", e.owner);
                    queryObj.put("hash", e.hash);
                    array.put(queryObj);
                }

                obj.put("query", array);
                byte[] buffer = RequestEncryptor.encrypt(obj.toString(), "UTF-8", key, iv);
                ByteArrayBuffer postData = new ByteArrayBuffer(16);
                postData.append(buffer, 0, buffer.length);
                ByteArrayEntity entity = new ByteArrayEntity(postData.toByteArray());
                return entity;
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_PLAY);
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

    public class BatchResponse extends MusicZoneResponsePack<CommonEntity> {
        public BatchResponse(String key, String iv) {
            super(key, iv);
        }
    }

    public CommonEntity submitBatch(List<MusicKey> queries) {
        BatchRequest request = new BatchRequest(queries);
        // The response shares the request's key and iv.
        BatchResponse response = new BatchResponse(request.key, request.iv);
        // If execute throws, this empty CommonEntity is returned instead of null.
        CommonEntity entity = new CommonEntity();
        try {
            RequestExecutor2 requestExecutor = RequestExecutor2.create();
            requestExecutor.execute(request, (ResponseCallback) response);
            // getResult is read after execute returns, and its value is passed back as is.
            entity = response.getResult();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        return entity;
    }

}
