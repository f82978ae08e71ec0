/*
 * Fetches a page of the people who played (mode 0) or collected (mode 1) a given song for an
 * owner. fetchDetail builds a DetailRequest holding num and sends its encrypted JSON body to a URL
 * chosen by mode. The DetailResponse decrypts the reply in setContent and turns it into a
 * MusicZoneDetailResult with Gson in parseResult. The inner request reads the protocol's fields
 * when it builds the body, so they are fixed by the constructor before any fetch.
 */
package com.zaltatro.android.musiccircle.protocol;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.android.musiccircle.bean.MusicZoneDetailResult;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class MusicZoneDetailProtocol {
    private long ownerId;
    private String hash; //音乐hash
    private int mode; //0: 听过这这首歌的人; 1:收藏过这首歌的人
    private int type;

    public MusicZoneDetailProtocol(int mode, long ownerId, String hash, int type) {
        this.mode = mode;
        this.ownerId = ownerId;
        this.hash = hash;
        this.type = type;
    }

    /**
     * Returns null when the request throws, when the decrypted body is empty, or when Gson cannot
     * parse it.
     */
    public MusicZoneDetailResult fetchDetail(long num) {
        try {
            RequestExecutor2 requestExecutor = RequestExecutor2.create();
            DetailRequest request = new DetailRequest(num);
            DetailResponse response = new DetailResponse(request.key, request.iv);
            requestExecutor.execute(request, (ResponseCallback) response);
            // parseResult reads the body that setContent stored. If setContent never ran,
            // responseBody is still null and the result is null.
            return response.parseResult();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    class DetailRequest extends CloudRequest {
        private long num;

        public DetailRequest(long num) {
            this.num = num;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject obj = new JSONObject();
                obj.put("owner", ownerId);//注意这里是long
                obj.put("hash", hash);
                // type is sent only for the collector list (mode 1); the player list body leaves
                // it out.
                if (mode == 1) {
                    obj.put("type", type);
                }
                obj.put("num", num);//注意这里是long
                // Page length is fixed at 20, while num comes straight from fetchDetail's
                // argument.
                obj.put("len", 20);

                byte[] buffer = RequestEncryptor.encrypt(obj.toString(), "UTF-8", key, iv);

                if(DebugLog.isEnabled()){
                    DebugLog.log("getPostRequestEntity", "PostRequestEntity = " + obj.toString());
                }
                ByteArrayBuffer postData = new ByteArrayBuffer(16);
                postData.append(buffer, 0, buffer.length);
                ByteArrayEntity entity = new ByteArrayEntity(postData.toByteArray());
                return entity;
            } catch (Exception e) {
                if(DebugLog.isEnabled()){
                    e.printStackTrace();
                }
                return null;
            }
        }

        @Override
        public String getUrl() {
            // Any mode other than 0 selects the collector-list URL, not only mode 1.
            if(mode == 0){
                return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_GET_PLAYER_LIST);
            }else{
                return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_MUSICHUB_URL_GET_COLLECTOR_LIST);
            }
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

    class DetailResponse extends DecryptingRequest<MusicZoneDetailResult> {
        /**
         * Holds the decrypted reply text. It stays null if decryption throws.
         */
        private String responseBody = null;

        public DetailResponse(String paramString1, String paramString2) {
            super(paramString1, paramString2);
        }


        public MusicZoneDetailResult parseResult() {
            if(DebugLog.isEnabled()){
                DebugLog.log("ephbonyi", "getResponseData: " + responseBody);
            }
            if(TextUtils.isEmpty(responseBody)){
                return null;
            }
            try {
                return new Gson().fromJson(responseBody, MusicZoneDetailResult.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void getResponseData(MusicZoneDetailResult paramT) {

        }

        @Override
        public void setContent(byte[] paramArrayOfByte) {
            try {
                // A decryption failure is only printed and leaves responseBody null, which
                // parseResult turns into a null result.
                this.responseBody = decrypt(paramArrayOfByte);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public ResponseTypeChecker.ResponseChecker getResponseType() {
            // Declares the JSON checker as this reply's response type.
            return ResponseTypeChecker.ResponseChecker.jsonChecker;
        }
    }
}
