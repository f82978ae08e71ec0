/*
 * Fetches one page of the users who collected a list. requestUsers stores the query in fields and
 * builds a UserListRequest, whose POST body is those fields as JSON, encrypted. It runs the
 * request through RequestExecutor2 with a UserListCallback made from the request's key and IV. The
 * callback decrypts the reply in setContent, and getResponseData then parses it into a
 * UserListResult. The inner classes read the outer fields, so each call to requestUsers overwrites
 * the query used by the next request. Failures are printed, not thrown, and leave the result
 * empty.
 */
package com.zaltatro.android.netmusic.bills.special.collect.network;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.mymusic.cloud.CloudRequest;
import com.zaltatro.framework.mymusic.cloud.DecryptingRequest;
import com.zaltatro.framework.mymusic.cloud.protocol.crypto.RequestEncryptor;

import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpecialCollectUserRequest {
    private final String tag = getClass().getSimpleName();
    private String source;
    private String listCreateUserId;
    private String listCreateListId;
    private int page;
    private int pageSize;
    String sessionKey = "";
    String sessionValue = "";

    public UserListResult requestUsers(String mSource,
                                              String mListCreateUserId, String mListCreateListId, int mPage, int mPagesize) {
        source = mSource;
        listCreateUserId = mListCreateUserId;
        listCreateListId = mListCreateListId;
        page = mPage;
        pageSize = mPagesize;
        UserListResult result = new UserListResult();
        UserListRequest userListRequest = new UserListRequest();
        // The callback is built from this same request's getKey and getIv, so the reply is
        // decrypted with the pair belonging to this request.
        UserListCallback userListCallback = new UserListCallback(userListRequest.getKey(), userListRequest.getIv());
        RequestExecutor2 executor = RequestExecutor2.create();
        // Any failure while executing is only printed; the result is still filled from the
        // callback, so a failed request returns status 0 and no users.
        try {
            executor.request(userListRequest, userListCallback);
        } catch (Exception e) {
            e.printStackTrace();
        }
        userListCallback.getResponseData(result);
        return result;
    }

    /**
     * POST request whose body and URL come from the outer instance's fields and the app config.
     */
    private class UserListRequest extends CloudRequest {
        @Override
        public HttpEntity getPostRequestEntity() {
            JSONObject json = new JSONObject();
            HttpEntity httpEntity = null;
            try {
                json.put("source", source);
                json.put("list_create_userid", listCreateUserId);
                json.put("list_create_listid", listCreateListId);
                json.put("page", page);
                json.put("pagesize", pageSize);
                try {
                    // If encryption throws, the method returns null; if building the JSON throws,
                    // httpEntity is still null at that point, so that path also returns null.
                    byte[] data = RequestEncryptor.encrypt(json.toString(), "UTF-8", getEncryptKey(), getEncryptIv());
                    // Sixteen is only the starting capacity; append grows the buffer to hold all
                    // of data.
                    ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(16);
                    byteArrayBuffer.append(data, 0, data.length);
                    httpEntity = new ByteArrayEntity(byteArrayBuffer.toByteArray());
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return null;
                }
            } catch (JSONException ex2) {
                ex2.printStackTrace();
                return httpEntity;
            }
            return httpEntity;
        }

        @Override
        public String getUrl() {
            return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_CLOUDLISTMODULE_URL_GET_COLLECT_USER_LIST);
        }

        @Override
        public String getRequestModuleName() {
            // The module name is the outer class's simple name, "SpecialCollectUserRequest".
            return tag;
        }

        @Override
        public String getMethod() {
            return "POST";
        }
    }

    /**
     * Defaults stand when parsing stops early: status 0, errorCode 0, total 0 and an empty but
     * non-null users list.
     */
    public class UserListResult {
        public int errorCode;
        public ArrayList<SpecialCollectUserModel> users;
        public int status;
        public long total;

        public UserListResult() {
            users = new ArrayList<>();
        }
    }

    private class UserListCallback extends DecryptingRequest<UserListResult> {
        /**
         * Decrypted JSON text of the response; it stays null until setContent decrypts
         * successfully.
         */
        private String data;

        public UserListCallback(String key, String iv) {
            super(key, iv);
        }

        @Override
        public void setContent(byte[] bytes) {
            // If decrypt throws, data stays null and getResponseData leaves the result empty.
            super.setContent(bytes);
            try {
                data = decrypt(bytes);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * 设置结果
         */
        @Override
        public void getResponseData(UserListResult result) {
            if (DebugLog.DEBUG) {
                DebugLog.e(tag, "返回数据：" + data);
            }
            // Empty or null data returns right away, leaving every field of result at its default.
            if (StringUtils.isEmpty(data)) {
                return;
            }
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                result.status = jsonObject.optInt("status");
                // Status 0 ends parsing before error_code or data are read; fetchUsers in
                // SpecialCollectAvatarHolder uses the users only when status is 1.
                if (result.status == 0) {
                    return;
                }
                result.errorCode = jsonObject.optInt("error_code");
                JSONObject json = jsonObject.optJSONObject("data");
                if (json == null) {
                    return;
                }
                // total is read with optInt and then widened to long.
                result.total = json.optInt("total");
                JSONArray array = json.optJSONArray("info");
                // A missing or empty info array still leaves total set but adds no users.
                if (array == null || array.length() <= 0) {
                    return;
                }
                int i = 0;
                while (i < array.length()) {
                    // getJSONObject throws if an element is not an object; the catch then keeps
                    // the users already added and drops the rest.
                    JSONObject object = array.getJSONObject(i);
                    SpecialCollectUserModel userModel = new SpecialCollectUserModel();
                    long userId = object.optLong("userid");
                    // optLong gives 0 for a missing userid, so entries with no id or an empty
                    // username are skipped, e.g. {"userid":5,"username":""} is dropped.
                    if (userId != 0 && !TextUtils.isEmpty(object.optString("username"))) {
                        userModel.setCollectTime(object.optLong("collecttime"));
                        userModel.setNickname(object.optString("username"));
                        userModel.setUserId(userId);
                        userModel.setAvatarUrl(object.optString("userpic"));
                        result.users.add(userModel);
                    }
                    i++;
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }
}
