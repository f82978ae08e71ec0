/*
 * Runs blacklist network calls for the logged-in user: fetching one page of blocked users, and
 * adding, removing or reporting users. Each public method builds a request, executes it
 * synchronously through RequestExecutor2 with a parser callback, then has the parser copy the JSON
 * reply into a result object whose status is 1 on success. Request bodies put the login user id in
 * plain params, and the token plus per-operation values in a map that is JSON-encoded and
 * encrypted into the p field. The operation request reads the static operationType, so
 * operateBlackList must set it before executing the request.
 */
package com.zaltatro.common.userinfo.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.msgcenter.utils.MsgParser;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.useraccount.entity.BaseUserRequest;
import com.zaltatro.common.useraccount.entity.BlackUser;
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.useraccount.utils.ParamEncryptor;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: BlackListProtocol
 * @Description: 黑名单协议
 */
public class BlackListProtocol {
    /**
     * Operation selector shared with BlackListOperationRequest: 1 add, 2 remove, 3 report. Being
     * static rather than a request field, it holds the type of the most recent operateBlackList
     * call.
     */
    private static int operationType = 0;

    /**
     * 获取黑名单分页列表
     */
    public static BlackListResult getBlackListPage(int startIndex, int pageSize) {
        // A login user id of 0 means nobody is logged in; the method then returns null instead of
        // a result, so callers must handle both null and status 0.
        long userId = UserVipHelper.getLoginUserId();
        if (userId == 0) {
            return null;
        }
        BlackListResult result = new BlackListResult();
        BlackListPageRequest request = new BlackListPageRequest(userId, startIndex, pageSize);
        ResponseCallback callback = new BlackListPageParser();
        try {
            // execute fills the callback's response and getResponseData then parses it into
            // result; if execute throws, parsing is skipped and status is forced to 0.
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            result.status = 0;
        }
        if (DebugLog.enabled) {
            DebugLog.log("BlackListProtocol", result.toString());
        }
        return result;
    }

    /**
     * 添加黑名单、删除黑名单或举报
     */
    public static synchronized BlackListOperationResult operateBlackList(String blackUserId, int source, int type,
                                                            int reason, String content, int messageType) {
        // blackUserId may be a comma-separated list such as "12,34"; null or empty returns null
        // without sending a request.
        if (TextUtils.isEmpty(blackUserId)) {
            return null;
        }
        // Must be set before the request executes, because its getEntity and getConfigKey read
        // operationType; the synchronized modifier keeps another operateBlackList call from
        // changing it in between.
        operationType = type;
        BlackListOperationResult result = new BlackListOperationResult();
        // messageType becomes the request's type field, which is only sent for reports.
        BlackListOperationRequest request = new BlackListOperationRequest(blackUserId, source, reason, content, messageType);
        ResponseCallback callback = new BlackListOperationParser();
        try {
            RequestExecutor2.create().execute(request, callback);
            callback.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
            result.status = 0;
        }
        if (DebugLog.enabled) {
            DebugLog.log("BlackListProtocol", result.toString());
        }
        if (result.status == 1) {
            // After a success each listed id is dropped from the message cache, e.g. "12,34"
            // clears 12 and 34; each piece must parse as an int.
            String[] split = blackUserId.split(",");
            for (int i = 0; i < split.length; i++) {
                MsgParser.removeFromMsgCache(Integer.parseInt(split[i]));
            }
        }
        return result;
    }

    /**
     * Turns the page reply into BlackListResult: status from the top level, then on status 1 the
     * total and lists array under data, otherwise error_code.
     */
    public static class BlackListPageParser extends AbsResponseCallback<BlackListResult> {

        @Override
        public void getResponseData(BlackListResult result) {
            if (responseString != null && !TextUtils.isEmpty(responseString)) {
                Log.e("jdoe", "BlackListProtocol-respStr:" + responseString);
                try {
                    JSONObject resp_obj = new JSONObject(responseString);
                    // getString throws when status is absent, so such a reply ends in the catch
                    // and result keeps its defaults.
                    String strStatus = resp_obj.getString("status");
                    if (strStatus == null) {
                        return;
                    }
                    // status is stored before data is parsed, so a later JSONException leaves
                    // status 1 with page still null.
                    result.status = resp_obj.getInt("status");
                    if (result.status == 1) {
                        JSONObject json = resp_obj.getJSONObject("data");
                        BlackListPage page = new BlackListPage();
                        ArrayList<BlackUser> list = new ArrayList<BlackUser>();
                        page.total = json.getInt("total");
                        JSONArray list_array = json.getJSONArray("lists");
                        for (int i = 0; i < list_array.length(); i++) {
                            BlackUser item = new BlackUser();
                            JSONObject item_obj = list_array.getJSONObject(i);
                            // userid uses optLong and becomes 0 when absent, while nickname,
                            // source and addtime use throwing getters, so one incomplete entry
                            // abandons the whole page.
                            item.userId = item_obj.optLong("userid");
                            item.nickName = item_obj.getString("nickname");
                            // avatar is set only for a non-empty pic; otherwise it keeps
                            // BlackUser's own default.
                            if (!TextUtils.isEmpty(item_obj.optString("pic"))) {
                                item.avatar = item_obj.getString("pic");
                            }
                            item.source = item_obj.getInt("source");
                            item.addTime = item_obj.getString("addtime");
                            list.add(item);
                        }
                        page.list = list;
                        result.page = page;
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
     * Page request sent as a POST to the URL configured under listenRelationUrlBlacklist in the
     * friend module.
     */
    public static class BlackListPageRequest extends BaseUserRequest {
        long userId;
        int startIndex;
        int pageSize;

        public BlackListPageRequest(long userId, int startIndex, int pageSize) {
            this.userId = userId;
            this.startIndex = startIndex;
            this.pageSize = pageSize;
        }

        /**
         * Builds the JSON body: userid in the inherited params map; token and clientTime
         * JSON-encoded and encrypted into p with the key configured under
         * listenUsersdkparamApprsa. Any exception yields a null entity.
         */
        @Override
        public HttpEntity getEntity() {
            try {
                UserInfo loginInfo = UserVipHelper.getLoginInfo();
                params.put("userid", loginInfo.userId);
                HashMap<String, Object> pmap = new HashMap<String, Object>();
                pmap.put("token", loginInfo.token);
                pmap.put("clienttime", clientTime);

                String jsp = CodeUtils.mapToJsonLegacy(pmap);
                String p = ParamEncryptor.encrypt(jsp, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
                params.put("p", p);

                String param = CodeUtils.mapToJsonLegacy(params);
                return new StringEntity(param, "utf-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlBlacklist;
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

    /**
     * Operation replies carry no data; only status, plus error_code when status is not 1, are
     * copied into the result.
     */
    public static class BlackListOperationParser extends AbsResponseCallback<BlackListOperationResult> {

        @Override
        public void getResponseData(BlackListOperationResult result) {
            if (responseString != null && !TextUtils.isEmpty(responseString)) {
                Log.e("jdoe", "BlackListProtocol-respStr:" + responseString);
                try {
                    JSONObject resp_obj = new JSONObject(responseString);
                    String strStatus = resp_obj.getString("status");
                    if (strStatus == null) {
                        return;
                    }
                    result.status = resp_obj.getInt("status");
                    if (result.status != 1) {
                        result.errorCode = resp_obj.getInt("error_code");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * One request class serves all three operations; the fields it sends and the URL key it
     * returns depend on the static operationType, not on its constructor arguments.
     */
    public static class BlackListOperationRequest extends BaseUserRequest {
        String targetUserId;
        int source;
        int reason;
        String content;
        int type;//举报类型

        public BlackListOperationRequest(String t_userid, int source, int reason, String content, int type) {
            this.targetUserId = t_userid;
            this.source = source;
            this.reason = reason;
            this.content = content;
            this.type = type;
        }

        @Override
        public HttpEntity getEntity() {
            try {
                UserInfo loginInfo = UserVipHelper.getLoginInfo();
                params.put("userid", loginInfo.userId);
                // Add puts clienttime and t_userid in p and source in plain params. Remove puts
                // only k, the MD5 of the id list, in p and sends the list plainly as
                // t_userid_list. Report puts clienttime and t_userid in p and reason, content,
                // type and source in plain params. Any other type sends just the token in p.
                HashMap<String, Object> pmap = new HashMap<String, Object>();
                pmap.put("token", loginInfo.token);
                // 1: 添加黑名单, 2: 删除黑名单, 3: 举报
                if (operationType == 1) {
                    pmap.put("clienttime", clientTime);
                    pmap.put("t_userid", targetUserId);
                    params.put("source", source);
                } else if (operationType == 2) {
                    pmap.put("k", new Md5Helper().md5("" + targetUserId));
                    params.put("t_userid_list", targetUserId);
                } else if (operationType == 3) {
                    pmap.put("clienttime", clientTime);
                    pmap.put("t_userid", targetUserId + "");
                    params.put("reason", reason);
                    params.put("content", content);
                    params.put("type", type);
                    params.put("source", source);
                }
                String jsp = CodeUtils.mapToJsonLegacy(pmap);
                String p = ParamEncryptor.encrypt(jsp, ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
                params.put("p", p);

                String param = CodeUtils.mapToJsonLegacy(params);
                return new StringEntity(param, "utf-8");

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public ConfigKey getConfigKey() {
            // Picks the URL key from operationType; values other than 1 to 3 fall back to the
            // add-blacklist URL.
            if (operationType == 1) {
                return ListenConfigKeys.listenRelationUrlAddBlacklist;
            } else if (operationType == 2) {
                return ListenConfigKeys.listenRelationUrlDelBlacklist;
            } else if (operationType == 3) {
                return ListenConfigKeys.listenRelationUrlAddReport;
            }
            return ListenConfigKeys.listenRelationUrlAddBlacklist;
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

    /**
     * One page of blocked users: total is the reply's total field, and list holds only the entries
     * in this reply.
     */
    public static class BlackListPage {
        public int total;
        public ArrayList<BlackUser> list;
    }

    /**
     * status is 1 on success and 0 by default or after a failed call; errorCode is only set when a
     * non-1 status was parsed.
     */
    public static class BlackListResult {
        public int status;
        public int errorCode;
        public BlackListPage page;
    }

    public static class BlackListOperationResult {
        public int status;
        public int errorCode;
    }

}
