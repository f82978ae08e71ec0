/*
 * Fetches the user id, nickname and avatar of one or more users by id and writes the returned
 * entries into FriendTable. The public methods take a comma-separated id list, or build one from a
 * set of ids, and execute a FriendInfoListRequest synchronously through RequestExecutor2.
 * FriendInfoListParser then copies the JSON reply into a FriendInfoListResult. The request carries
 * its id list and source as its own final copies.
 */
package com.zaltatro.common.userinfo.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.FriendEntity;
import com.zaltatro.common.userinfo.entity.FriendInfoData;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.userinfo.friendstore.FriendTable;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendInfoListProtocol {

    private static String TAG = "GetFriendInfoListProtocol";

    /**
     * Static inputs for FriendInfoListRequest. Each public entry point sets them right before
     * creating the request, and the request keeps its own copies passed to its constructor.
     */
    private static String targetUserIds;

    private static int sourceType = 0;

    /**
     * There is no empty-id guard here. On success only the first friend is written, via
     * insertOrUpdateFriend. An empty t_list writes nothing.
     */
    public static FriendInfoListResult getFriendInfoList(String t_userid_list, int source) {
        // Apart from the stored entry, result.data keeps every friend in the reply, and status is
        // set to 0 when execute throws.
        targetUserIds = t_userid_list;
        sourceType = source;
        FriendInfoListResult result = new FriendInfoListResult();
        // 开始请求
        FriendInfoListRequest request = new FriendInfoListRequest(t_userid_list, source);
        ResponseCallback callback = new FriendInfoListParser();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            result.status = 0;
        }
        if (DebugLog.enabled) {
            DebugLog.log(TAG, result.toString());
        }
        if (result.status == 1 && result.data != null && result.data.getFriends() != null
                && !result.data.getFriends().isEmpty()) {
            FriendTable.insertFriend(result.data.getFriends().get(0));
        }
        return result;
    }

    public static FriendInfoListResult getFriendInfoListByIds(Set<Long> userIds, int source) {
        // Null or empty sets return null without any request.
        if (userIds == null || userIds.size() == 0)
            return null;

        // Joins the ids with commas in the set's iteration order, e.g. {5, 9} gives "5,9" or
        // "9,5"; the string then passes through requestFriendInfoList's own checks.
        String idStr = new String();
        for (long friendId : userIds) {
            if (idStr.length() != 0)
                idStr += "," + friendId;
            else
                idStr += friendId;
        }
        return requestFriendInfoList(idStr, source);
    }

    /**
     * 获取用户详细信息
     */
    public static FriendInfoListResult requestFriendInfoList(String t_userid_list, int source) {
        // Rejects an empty list and the exact string "0" by returning null; a list such as "0,5"
        // still passes.
        if (!TextUtils.isEmpty(t_userid_list) && !"0".equals(t_userid_list)) {
            targetUserIds = t_userid_list;
            sourceType = source;
            FriendInfoListResult result = new FriendInfoListResult();
            FriendInfoListRequest request = new FriendInfoListRequest(t_userid_list, source);
            ResponseCallback callback = new FriendInfoListParser();
            try {
                RequestExecutor2.create().execute(request, callback);
                callback.getResponseData(result);
            } catch (Exception e) {
                e.printStackTrace();
                result.status = 0;
            }
            if (DebugLog.enabled) {
                DebugLog.log(TAG, result.toString());
            }
            // Every parsed friend is stored through insertFriends; an empty t_list still reaches
            // insertFriends, since only null is checked.
            if (result.status == 1 && result.data != null && result.data.getFriends() != null) {
                FriendTable.insertFriends(result.data.getFriends());
            }
            return result;
        } else {
            return null;
        }

    }

    /**
     * On status 1 copies the login user's userId, nickname and pic from data and one FriendEntity
     * per t_list entry; otherwise copies error_code. Keys here are camel-case userId, unlike the
     * blacklist reply's userid.
     */
    static class FriendInfoListParser extends AbsResponseCallback<FriendInfoListResult> {

        @Override
        public void getResponseData(FriendInfoListResult result) {
            if (responseString != null && !TextUtils.isEmpty(responseString)) {
                Log.e("jdoe", TAG + "-respStr:" + responseString);
                try {
                    JSONObject resp_obj = new JSONObject(responseString);
                    // getString throws when status is missing, so such a reply ends in the catch
                    // and result keeps status 0.
                    String strStatus = resp_obj.getString("status");
                    if (strStatus == null) {
                        return;
                    }
                    // status is set before data is read, so a missing field in data leaves status
                    // 1 with data null, which the entry points' null checks cover.
                    result.status = resp_obj.getInt("status");
                    if (result.status == 1) {
                        JSONObject json = resp_obj.getJSONObject("data");
                        FriendInfoData data = new FriendInfoData();
                        ArrayList<FriendEntity> list = new ArrayList<FriendEntity>();
                        data.setUserId(json.getLong("userId"));
                        data.setNickName(json.getString("nickname"));
                        data.setAvatar(json.getString("pic"));
                        // Every entry field uses a throwing getter, so one entry lacking userId,
                        // nickname or pic drops the whole list; the numeric userId is stored as a
                        // string, e.g. 42 becomes "42".
                        JSONArray list_array = json.getJSONArray("t_list");
                        for (int i = 0; i < list_array.length(); i++) {
                            FriendEntity item = FriendEntity.createEmpty();
                            JSONObject item_obj = list_array.getJSONObject(i);
                            item.setUserId("" + item_obj.getLong("userId"));
                            item.setNickName(item_obj.getString("nickname"));
                            item.setAvatar(item_obj.getString("pic"));
                            list.add(item);
                        }
                        data.setFriends(list);
                        result.data = data;
                    } else {
                        result.errorCode = resp_obj.getInt("error_code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * status is 1 on success and 0 by default or when execution fails; data is only set once the
     * whole data object has parsed.
     */
    public static class FriendInfoListResult {
        public int status;
        public int errorCode;
        public FriendInfoData data;
    }

    /**
     * POST to the URL configured under listenRelationUrlInfoList in the friend module; the id list
     * and source are fixed at construction.
     */
    static class FriendInfoListRequest extends BaseUserRequest {

        private final String requestUserIds;

        private final int requestSource;

        FriendInfoListRequest(String userIds, int source) {
            requestUserIds = userIds;
            requestSource = source;
        }

        /**
         * Body: userid, source and t_userid_list in plain params; token and k, the MD5 of the same
         * id list string, JSON-encoded and encrypted into p with the key under
         * listenUsersdkparamApprsa. An exception yields a null entity.
         */
        @Override
        public HttpEntity getEntity() {
            try {
                UserInfo loginInfo = UserVipHelper.getLoginInfo();
                params.put("userid", loginInfo.userId);
                HashMap<String, Object> pmap = new HashMap<String, Object>();
                pmap.put("token", loginInfo.token);
                pmap.put("k", new Md5Helper().md5(requestUserIds));
                String jsp = CodeUtils.mapToJsonLegacy(pmap);
                String p = ParamEncryptor.encrypt(jsp, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
                params.put("p", p);
                params.put("source", requestSource);
                params.put("t_userid_list", requestUserIds);
                String param = CodeUtils.mapToJsonLegacy(params);
                return new StringEntity(param, "utf-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlInfoList;
        }

        @Override
        public String getMethod() {
            return "POST";
        }

        @Override
        public String getModuleName() {
            return "friend";
        }

        @Override
        public String getUrlSuffix() {
            return "";
        }
    }

}
