/*
 * Fetches one page of relation entries for a user and returns them as a FollowListResult.
 * UserPageRequest decides once, at construction, whether the id belongs to someone other than the
 * logged-in user. That choice picks both the endpoint key and whether the id is sent as t_userid
 * or userid. fetchUserPage runs the request and lets UserPageResponseHandler parse the reply.
 * decorateEntries then fills avatar URLs from FollowUtils. Unlike the requests that extend
 * AbstractUserPostRequest, this body has no encrypted "p" block, and the request reports isSecure
 * true instead.
 */
package com.zaltatro.common.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.protocol.SecureRequest;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.FollowUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户空间-关注 和 粉丝
 *
 */
public class UserPageApi {

    /**
     * These are inner, non-static classes, so they are created from UserPageApi instance methods
     * such as fetchUserPage.
     */
    class UserPageRequest extends BaseUserInfoRequest implements SecureRequest {

        private int source;
        private long userId;
        private int type;
        private int idType;
        private int page;
        private boolean isOtherUser = true;

        public UserPageRequest(long userId, int source, int page, int type, int idType) {
            this.source = source;
            this.page = page;
            this.userId = userId;
            this.type = type;
            this.idType = idType;
            // The comparison with the logged-in id happens only here. If the login changes later,
            // this request keeps the earlier choice.
            isOtherUser = getCurrentUserId() != userId;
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
            // The same flag drives both the endpoint chosen here and the id field name in the
            // body.
            if (isOtherUser) {
                return ListenConfigKeys.listenRelationUrlTFansList;
            } else {
                return ListenConfigKeys.listenRelationUrlFansList;
            }
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                JSONObject object = new JSONObject();
                if (isOtherUser) {
                    object.put("t_userid", userId);
                } else {
                    object.put("userid", userId);
                }

                object.put("type", type);
                // A negative idType omits id_type entirely. The four-argument fetchUserPage passes
                // -1 for this.
                if (idType >= 0) {
                    object.put("id_type", idType);
                }
                // A source of 0 or below is left out of the body.
                if (source > 0) {
                    object.put("source", source);
                }
                object.put("page", page);
                // The page size is always 30, whatever the caller wants.
                object.put("pagesize", 30);
                // Base params are merged last and replace any field above that has the same key.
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

    class UserPageResponseHandler extends AbsResponseCallback<FollowListResult> {
        @Override
        public void getResponseData(FollowListResult result) {
            if (responseString != null) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int status = json.getInt("status");
                    if (status == 1) {
                        JSONObject data = json.getJSONObject("data");
                        // "total" is read with getInt, so a missing total throws before any user
                        // is added, and status stays unset.
                        int total = data.getInt("total");
                        result.setTotal(total);
                        // optJSONArray returns null for a missing or non-array "lists", so an
                        // empty page still reaches setStatus(1).
                        JSONArray contentArray = data.optJSONArray("lists");
                        if (contentArray != null && contentArray.length() > 0) {
                            int length = contentArray.length();
                            for (int i = 0; i < length; ++i) {
                                FollowUser fansEntity = new FollowUser();
                                JSONObject content = contentArray.getJSONObject(i);
                                // The opt reads default to 0 when a key is missing, except gender,
                                // which defaults to 2. nickname and pic are required: a missing
                                // one throws mid-loop, which keeps the users added so far but
                                // leaves status unset.
                                fansEntity.setUserId(content.optLong("userid"));
                                fansEntity.setNickname(content.getString("nickname"));
                                fansEntity.setPic(content.getString("pic"));
                                fansEntity.setGender(content.optInt("gender", 2));
                                fansEntity.setSource(content.optInt("source"));
                                fansEntity.setIsFriend(content.optInt("is_friend"));
                                fansEntity.setGrade(content.optInt("grade"));
                                fansEntity.setStar(content.optInt("is_star"));
                                fansEntity.setKStar(content.optInt("k_star"));
                                result.addUser(fansEntity);
                            }
                        }
                        result.setStatus(1);
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Passes -1 as id_type, so the request omits that field.
     */
    public FollowListResult fetchUserPage(long userId, int page, int source,int type) {
        return fetchUserPage(userId,page,source,type,-1);
    }

    public FollowListResult fetchUserPage(long userId, int page, int source,int type,int id_type) {
        FollowListResult result = new FollowListResult();

        // The argument order differs: this method takes page before source, but the constructor
        // takes source before page.
        UserPageRequest request = new UserPageRequest(userId,  source,page
                ,type,id_type);
        ResponseCallback handler = new UserPageResponseHandler();

        try {
            RequestExecutor2.create().execute(request, handler);
            // Parsing runs only after execute. If execute throws, the result keeps its defaults.
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Decoration runs even after a failed request. decorateEntries returns early when the list
        // is null or empty.
        decorateEntries(result);
        return result;
    }

    public void decorateEntries(FollowListResult result) {
        if (result == null || result.getList() == null || result.getList().size() == 0) {
            return;
        }
        for (FollowUser fansEntity : result.getList()) {
            // The avatar is replaced only when the helper returns a non-empty string, so otherwise
            // the entry keeps its current value.
            String avatarUrl = FollowUtils.getAvatarUrl(fansEntity.getUserId());
            if (!TextUtils.isEmpty(avatarUrl)) {
                fansEntity.setAvatarUrl(avatarUrl);
            }
        }
    }
}
