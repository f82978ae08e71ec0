/*
 * Fetches variable statistics from the configured stats URL for a batch of items, each given by
 * owner, hash and type. The three lists are zipped index by index into an encrypted JSON query;
 * the response pack decrypts the reply, and it is parsed by hand into a MusicZoneVariableEntity
 * with a status, error code and info list. The pack's network timing data is copied onto the
 * returned entity.
 */
package com.zaltatro.android.musiccircle.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableBean;
import com.zaltatro.android.musiccircle.bean.MusicZoneVariableEntity;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONObject;

public class MusicZoneVariableProtocol {

    public MusicZoneVariableEntity fetchVariables(List<Long> owners, List<String> hashes, List<Integer> types) {
        MusicZoneVariableRequest request = new MusicZoneVariableRequest(owners, hashes, types);
        MusicZoneVariableResponsePack responsePack =
                new MusicZoneVariableResponsePack(request.key, request.iv);
        MusicZoneVariableEntity entity = new MusicZoneVariableEntity();
        try {
            // execute sends the request and delivers the reply to the pack, so parseResult must
            // come after it.
            RequestExecutor2.create().execute(request, (ResponseCallback) responsePack);
            // If execute throws, the fresh entity above is returned without parsed data; an empty
            // reply makes parseResult return null.
            entity = responsePack.parseResult();
        } catch (Exception e) {
            if (DebugLog.isEnabled()) {
                e.printStackTrace();
            }
        }
        // A null entity from an empty reply gets no timing data, and null is returned.
        if (entity != null) {
            entity.netApmData = responsePack.netApmData;
        }
        return entity;
    }

    private class MusicZoneVariableRequest extends CloudRequest {

        private List<Long> owners;

        private List<String> hashes;
        private List<Integer> types;

        public MusicZoneVariableRequest(List<Long> owners, List<String> hashes, List<Integer> types) {
            this.owners = owners;
            this.hashes = hashes;
            this.types = types;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                JSONArray query = new JSONArray();
                // The loop follows hashes, so owners and types need at least as many elements; a
                // shorter list or a null element throws, and the catch leaves the body null.
                for (int i = 0; i < this.hashes.size(); i++) {
                    String hash = hashes.get(i);
                    long ownerid = owners.get(i);
                    int type = types.get(i);
                    // For example owner 10, hash "a1" and type 2 become
                    // {"owner":10,"hash":"a1","type":2} in the query array.
                    JSONObject infoJson = new JSONObject();
                    infoJson.put("owner", ownerid);
                    infoJson.put("hash", hash);
                    infoJson.put("type", type);
                    query.put(infoJson);
                }
                object.put("query", query);
                byte[] b = RequestEncryptor.encrypt(object.toString(), HTTP.UTF_8, key, iv);
                if (DebugLog.isEnabled()) {
                    DebugLog.logInfo("getPostRequestEntity",
                        "MusicZoneVariableInfoProtocol " + object.toString());
                }
                ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(16);
                arrayBuffer.append(b, 0, b.length);
                return new ByteArrayEntity(arrayBuffer.toByteArray());
            } catch (Exception e) {
                if (DebugLog.isEnabled()) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_STATS);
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

    public class MusicZoneVariableResponsePack extends MusicZoneResponsePack<MusicZoneVariableEntity> {

        public MusicZoneVariableResponsePack(String key, String iv) {
            super(key, iv);
        }

        /**
         * Routes getResult to the hand-written parser instead of the base Gson parse of the whole
         * reply.
         */
        @Override
        public MusicZoneVariableEntity getResult() {
            return parseResult();
        }

        public MusicZoneVariableEntity parseResult() {
            if (DebugLog.isEnabled()) {
                DebugLog.logDebug("MusicZoneResponsePackBase", "getResult: " + result);
            }
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            MusicZoneVariableEntity entity = new MusicZoneVariableEntity();
            try {
                JSONObject object = new JSONObject(result);
                // optInt gives 0 when the key is missing, so a reply without a status is not
                // treated as success.
                entity.status = object.optInt("status");
                entity.error_code = object.optInt("error_code");
                // info is built only when status is 1 and data.info is an array; otherwise it
                // keeps the entity's default.
                if (entity.status == 1) {
                    JSONObject dataJson = object.optJSONObject("data");
                    if (dataJson != null) {
                        JSONArray infoArray = dataJson.optJSONArray("info");
                        if (infoArray != null) {
                            entity.info = new ArrayList<MusicZoneVariableBean>();
                            MusicZoneVariableBean infoBean;
                            // Each element is turned back into JSON text and parsed into a bean;
                            // an info array of two objects yields a two-element list.
                            for (int i = 0; i < infoArray.length(); i++) {
                                Object infoJson = infoArray.get(i);
                                infoBean = gson.fromJson(infoJson.toString(), MusicZoneVariableBean.class);
                                entity.info.add(infoBean);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A parse error keeps the fields already set and any beans added so far, and the
                // partial entity is still returned.
                e.printStackTrace();
            }
            return entity;
        }
    }
}
