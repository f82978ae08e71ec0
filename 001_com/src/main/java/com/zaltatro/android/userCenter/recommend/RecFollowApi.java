/*
 * Fetches a page of recommended users to follow from a configured endpoint and turns the reply
 * into a RecResult. requestRecommend builds a RecRequest whose POST body is the JSON of rand and
 * size, encrypted with the request's key and iv. It also builds a RecResponseParser from that same
 * key and iv, and RequestExecutor2 runs the pair. The parser decrypts the raw reply bytes given to
 * setContent and keeps the text in its body field. getResponseData reads that field, so it has to
 * run after setContent.
 */
package com.zaltatro.android.userCenter.recommend;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecFollowApi {

    // 交互用户数据
    public static class RecUserInfo {
        /**
         * Record id as text from the reply's "id"; separate from the numeric userId that the
         * follow views match on.
         */
        public String id;
        public String addrName;
        public long userId;
        public String nickName;
        public String pic;
        /** 3 for a verified user, whose card shows the badge. */
        public int authType;
        public String description;
        /** Whether the user is followed now; the recommend views keep it up to date. */
        private boolean followed;

        public RecUserInfo() {
        }

        public boolean isFollowed() {
            return followed;
        }

        public void setFollowed(boolean followed) {
            this.followed = followed;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAddrName() {
            return addrName;
        }

        public void setAddrName(String addrName) {
            this.addrName = addrName;
        }

        public long getUserId() {
            return userId;
        }

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getAuthType() {
            return authType;
        }

        public void setAuthType(int authType) {
            this.authType = authType;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    /**
     * The parser stops at status 0, so such a result keeps errorCode 0 and an empty users list. As
     * a non-static inner class it can only be created through a RecFollowApi instance.
     */
    public class RecResult {
        public int status;

        public int errorCode;

        public List<RecUserInfo> users = new ArrayList<>();

        public void addUser(RecUserInfo user) {
            users.add(user);
        }
    }

    /**
     * Keeps the decrypted reply between its two calls: setContent stores it in body and
     * getResponseData reads it back.
     */
    private class RecResponseParser extends DecryptingRequest<RecResult> {

        private String body;

        public RecResponseParser(String basUrl, String path) {
            super(basUrl, path);
        }

        @Override
        public void setContent(byte[] bytes) {
            super.setContent(bytes);
            // If decrypt throws, body stays null, and getResponseData then leaves the result at
            // its defaults.
            try {
                body = decrypt(bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void getResponseData(RecResult result) {
            // A null or empty body leaves status 0, errorCode 0 and no users.
            if (!StringUtils.isEmpty(body)) {
                try {
                    JSONObject data = new JSONObject(body);
                    result.status = data.optInt("status");
                    // Status 0 ends parsing here, so no users are read even if the reply lists
                    // some.
                    if (result.status == 0) {
                        return;
                    }
                    result.errorCode = data.optInt("error_code");
                    // Missing fields fall back to the opt* defaults, empty text for strings and 0
                    // for numbers, so an entry without "userid" gets userId 0.
                    JSONArray users = data.optJSONArray("data");
                    if (users != null && users.length() > 0) {
                        for (int i = 0; i < users.length(); i++) {
                            // getJSONObject throws on an entry that is not an object; that jumps
                            // to the catch, and users added before it stay in the result.
                            JSONObject userInfo = users.getJSONObject(i);
                            RecUserInfo user = new RecUserInfo();
                            user.setId(userInfo.optString("id"));
                            user.setAddrName(userInfo.optString("addr_name"));
                            user.setUserId(userInfo.optLong("userid"));
                            user.setNickName(userInfo.optString("nick_name"));
                            user.setPic(userInfo.optString("pic"));
                            user.setAuthType(userInfo.optInt("auth_type"));
                            user.setDescription(userInfo.optString("description"));
                            result.addUser(user);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private class RecRequest extends CloudRequest {

        /**
         * Sent as "rand"; requestRecommend only ever passes 0 or 1 here.
         */
        private int randSeed;
        private int pageSize; // 一次请求条数

        public RecRequest(int seed, int pageSize) {
            randSeed = seed;
            this.pageSize = pageSize;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject params = new JSONObject();
            try {
                params.put("rand", randSeed);
                params.put("size", pageSize);
                // Encrypts JSON such as {"rand":1,"size":10} as UTF-8 with the inherited key
                // and iv.
                byte[] body = RequestEncryptor.encrypt(params.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                // 16 is only the starting capacity; the buffer grows to hold all of body, and
                // toByteArray copies out exactly the appended bytes.
                ByteArrayBuffer bab = new ByteArrayBuffer(16);
                bab.append(body, 0, body.length);
                ByteArrayEntity baEntity = new ByteArrayEntity(bab.toByteArray());
                return baEntity;
            } catch (Exception e) {
                // Any failure while building or encrypting the body makes this method return null
                // instead of an entity.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public String getPath() {
            return super.getPath();
        }

        @Override
        public String getUrl() {
            // The full endpoint is read from ConfigManager2 each time the request asks for its
            // URL.
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UTILMODULE_ADDR_NOT_FOLLOW);
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "Get NotFollow Contact";
        }
    }

    /**
     * Returns null only when something in here throws; a reply that fails to decrypt still yields
     * a RecResult with status 0 and no users.
     */
    public RecResult requestRecommend(int seed, int size) {
        try {
            // 只接受 0 或 1，其它值按 0 处理
            if (!(seed == 1 || seed == 0)) {
                seed = 0;
            }
            RecResult result = new RecResult();
            RecRequest req = new RecRequest(seed, size);
            RecResponseParser responseParser = new RecResponseParser(req.getEncryptKey(), req.getEncryptIv());
            RequestExecutor2.create().request(req, responseParser);
            // Reads the body stored by setContent, so it has to come after the executor has
            // delivered the reply.
            responseParser.getResponseData(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
