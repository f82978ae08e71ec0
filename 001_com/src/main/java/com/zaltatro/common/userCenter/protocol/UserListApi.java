/*
 * Fetches one page of user entries for a target user and returns them in a UserListResult.
 * fetchUserList builds a UserListRequest and runs it through RequestExecutor2. It then asks
 * UserListResponseHandler to parse the stored response text into the result. The caller gets the
 * result even when nothing was parsed. The request body carries the login id, the target id, the
 * page, the base params and an encrypted "p" block.
 */
package com.zaltatro.common.userCenter.protocol;

import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.UserListEntry;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.useraccount.entity.UserAccountEvent;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserListApi {

    /**
     * The argument named source is handed to the UserListRequest constructor as its page value, so
     * it is sent as "page".
     */
    public static UserListResult fetchUserList(int source, long userId) {
        UserListResult result = new UserListResult();
        UserListRequest request = new UserListRequest(source, userId);
        ResponseCallback handler = new UserListResponseHandler();

        try {
            RequestExecutor2.create().execute(request, handler);
            // Parsing runs only after execute. If execute throws, the result keeps its defaults
            // and is still returned.
            handler.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private static class UserListRequest extends BaseUserInfoRequest {
        private int page = -1;
        private long targetUserId = -1;

        private UserListRequest(int page, long targetUserId) {
            this.page = page;
            this.targetUserId = targetUserId;
        }

        @Override
        public String getRequestModuleName() {
            return "User";
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenUcenterUrlGetVisitors;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
            try {
                // Without login info, info.userId throws, and the catch makes the method return
                // null.
                UserInfo info = UserVipHelper.getLoginInfo();
                long myID = info.userId;
                String token = info.token;
                JSONObject object = new JSONObject();
                object.put("userid", myID);
                object.put("t_userid", targetUserId);
                // page is sent exactly as given, with no range check.
                object.put("page", page);
                Set<Entry<String, Object>> paramSet = params.entrySet();
                // Base params are merged last, so an entry with the same key as userid, t_userid
                // or page would replace it.
                for (Entry<String, Object> item : paramSet) {
                    object.put(item.getKey(), item.getValue());
                }

                JSONObject p = new JSONObject();

                // The encrypted block repeats clientTime and the target id alongside the login
                // token.
                p.put("clienttime", clientTime);
                p.put("token", token);
                p.put("t_userid", targetUserId);
                String encryptText = ParamEncryptor.encrypt(p.toString(),
                        ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));

                object.put("p", encryptText);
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

    private static class UserListResponseHandler extends AbsResponseCallback<UserListResult> {
        @Override
        public void getResponseData(UserListResult result) {
            if (responseString != null) {
                try {
                    JSONObject json = new JSONObject(responseString);
                    int status = json.getInt("status");
                    if (status == 1) {
                        // getJSONObject throws when "data" is missing. The catch then leaves the
                        // result without a list and with its default status.
                        JSONObject data = json.getJSONObject("data");

                        List<UserListEntry> userList = new ArrayList<UserListEntry>();
                        // "list" is read with get, so a missing key throws. A value that is
                        // present but not a JSONArray skips the loop, and an empty list is stored.
                        Object userListObj = data.get("list");
                        if (userListObj instanceof JSONArray) {
                            JSONArray userListArray = (JSONArray) userListObj;
                            int length = userListArray.length();
                            for (int i = 0; i < length; ++i) {
                                UserListEntry userListEntry = new UserListEntry();
                                // Each field uses a throwing getter, so one entry missing
                                // nickname, userId, pic, visit_time or gender aborts the parse
                                // before setList. The entries built so far are then dropped.
                                userListEntry.setNickname(userListArray.getJSONObject(i).getString("nickname"));
                                userListEntry.setUserId(userListArray.getJSONObject(i).getLong("userId"));
                                userListEntry.setPic(userListArray.getJSONObject(i).getString("pic"));
                                // visit_time is multiplied by 1000 to reach millisecond scale, for
                                // example 1,234 becomes 1,234,000.
                                userListEntry.setVisitTime(userListArray.getJSONObject(i).getLong("visit_time") * 1000);
                                userListEntry.setGender(userListArray.getJSONObject(i).getInt("gender"));
                                userList.add(userListEntry);
                            }
                        }
                        result.setList(userList);
                        // A missing "next" throws after setList, so the list is kept but the
                        // status is not set to 1.
                        int next = data.getInt("next");
                        // Only next equal to 1 means more pages; 0 or any other value gives false.
                        result.setHasMore(next == 1 ? true : false);
                        // Status is set last, so it is 1 only when every step above succeeded.
                        result.setStatus(1);
                    } else if (status == 0) {
                        int errorCode = json.getInt("error_code");
                        // Only error code 20018 posts UserAccountEvent("self_user_center"). Other codes
                        // are dropped.
                        if (errorCode == 20018) {
                            EventBus.getDefault().post(new UserAccountEvent("self_user_center"));
                        }
                    }
                } catch (Exception e) {
                    if (DebugLog.isDebugEnabled()) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
