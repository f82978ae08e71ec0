/*
 * Fetches one page of a user's relation records by type and parses them into a FollowListResult.
 * fetchUserRecords runs UserRecordRequest through RequestExecutor2. UserRecordResponseHandler then
 * passes the stored response text to the static parseUserRecords, which callers can also use on
 * any saved JSON string. The parser splits each nickname into pinyin parts. When status is 1 it
 * keeps the raw JSON on the result.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.SecureRequest;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按类型分页获取用户列表
 * 
 *
 */
public class UserRecordApi {

    class UserRecordRequest extends BaseUserInfoRequest implements SecureRequest {
        private int type = 0;
        private long userId = 0;
        private int page = 0;
        private int pageSize = 0;

        public UserRecordRequest(int type, long userId, int page, int pageSize) {
            this.type = type;
            this.userId = userId;
            this.page = page;
            this.pageSize = pageSize;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public boolean isSecure() {
            return true;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlFollowList;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                object.put("userid", userId);
                object.put("type", type);
                object.put("page", page);
                // The caller's pageSize is sent unchanged, with no fixed size or range check.
                object.put("pagesize", pageSize);
                // Base params are merged last, so they replace userid, type, page or pagesize if a
                // key collides.
                Set<Entry<String, Object>> paramSet = params.entrySet();
                for (Entry<String, Object> item : paramSet) {
                    object.put(item.getKey(), item.getValue());
                }
                String body = object.toString();
                return new StringEntity(body);
            } catch (Exception e) {
                if (DebugLog.isDebugEnabled()) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

    }

    /**
     * 解析返回的数据
     */
    public static void parseUserRecords(FollowListResult source, String json) {
        // Any exception leaves source holding whatever users were already added, with status not 1
        // and rawJson unset.
        try {
            JSONObject jobj = new JSONObject(json);
            int status = jobj.getInt("status");
            // Any status other than 1 leaves source untouched, and no error code is recorded.
            if (status == 1) {
                JSONObject data = jobj.getJSONObject("data");
                JSONArray list = data.optJSONArray("lists");
                // A missing or empty "lists" skips both the loop and setTotal. Total then keeps
                // its default, while status still becomes 1 and rawJson is stored.
                if (list != null && list.length() > 0) {
                    int length = list.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject obj = list.getJSONObject(i);
                        FollowUser entity = new FollowUser();
                        // userId, nickname, pic, source, addtime, is_friend and is_star are
                        // required and throw if absent. gender falls back to 2 and k_star to 0.
                        entity.setUserId(obj.getLong("userId"));
                        entity.setNickname(obj.getString("nickname"));
                        // Element 0 of the split is stored as the full pinyin and element 1 as the
                        // initial.
                        String[] strs = TextConvertUtils.splitPinyin(entity.getNickname());
                        entity.setFullPinyin(strs[0]);
                        entity.setInitial(strs[1]);
                        entity.setPic(obj.getString("pic"));
                        entity.setSource(obj.getInt("source"));
                        entity.setAddTime(obj.getLong("addtime"));
                        entity.setGender(obj.optInt("gender", 2));
                        entity.setIsFriend(obj.getInt("is_friend"));
                        entity.setStar(obj.getInt("is_star"));
                        entity.setKStar(obj.optInt("k_star"));
                        // The branch depends on the value the entity itself reports, not on a
                        // field read here. The four live-related fields are required only inside
                        // it.
                        if (entity.getUserType() == 1) {// 主播
                            entity.setGrade(obj.getInt("grade"));
                            entity.setLiveAddr(obj.getString("live_addr"));
                            entity.setLiveNotice(obj.getInt("live_notice"));
                            entity.setLiveStatus(obj.getInt("live_status"));
                        }
                        source.addUser(entity);
                    }
                    // total is set only after every entry parsed, so a failing entry leaves it
                    // unset.
                    source.setTotal(data.getInt("total"));
                }
                // rawJson is stored only on status 1, and only if every entry above parsed.
                source.rawJson = json;
                source.setStatus(1);
            }
        } catch (Exception e) {
            if (DebugLog.isDebugEnabled()) {
                e.printStackTrace();
            }
        }
    }

    class UserRecordResponseHandler extends AbsResponseCallback<FollowListResult> {
        @Override
        public void getResponseData(FollowListResult result) {
            if (responseString != null) {
                // A null response skips parsing, so the result keeps its defaults.
                parseUserRecords(result, responseString);
            }
        }
    }

    public FollowListResult fetchUserRecords(int type, long userId, int page, int pageSize) {
        FollowListResult source = new FollowListResult();

        UserRecordRequest request = new UserRecordRequest(type, userId, page, pageSize);
        UserRecordResponseHandler handler = new UserRecordResponseHandler();

        try {
            RequestExecutor2.create().execute(request, handler);
            // Parsing happens only after execute returns. If execute throws, the result is
            // returned with its defaults.
            handler.getResponseData(source);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return source;
    }

}
