/*
 * Fetches one child group record for a user id and parses it into a ChildInfoEntity, blocking
 * until the request returns. requestChildInfo builds and signs the query parameters, then runs a
 * GET ChildInfoRequest through RequestExecutor2 with a ChildInfoResponseHandler. It then asks the
 * handler to fill the entity, and parseChildInfo and parseChild turn the reply text into a
 * ChildBean. The entity's status is set to 1 only when the reply parses and reports status 1,
 * which separates a filled entity from one left at its defaults.
 */
package com.zaltatro.android.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.kuqun.KuqunUtils;
import com.zaltatro.android.kuqun.main.entity.ChildBean;
import com.zaltatro.android.userCenter.ChildInfoEntity;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.NetworkListener;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SecureSignShareUtils;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class ChildInfoLoader {
    
    public static ChildInfoEntity requestChildInfo(long child_id) {
        
        UserInfo info = UserVipHelper.getLoginInfo();
        long appId = -1;
        try {
            // If the configured app id is missing or is not a number, Long.valueOf throws and the
            // id sent becomes 0; the initial -1 is overwritten on both paths.
            appId = Long.valueOf(ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppid));
        } catch (Exception e) {
            if (DebugLog.isDebug) {
                DebugLog.logError("AbsUserInfoRequestPackage", "get appid error");
            }
            appId = 0L;
        }
        
        Hashtable<String, Object> params = new Hashtable<String, Object>();
        params.putAll(KuqunUtils.buildBaseParams());
        params.put("userid", child_id);
        params.put("appid", appId);
        params.put("memberid", info.memberId);
        params.put("token", info.token);
        // A page size of 1 matches parseChild, which reads only the first element of the info
        // array.
        params.put("pagesize", 1);
        
        // The signed map replaces the plain one, and the current time in milliseconds goes into
        // the signing, so each call is signed afresh.
        params = SecureSignShareUtils.encodeSignedParams(params, null, "YOUR_SIGN_SECRET", System.currentTimeMillis());
        ChildInfoRequest request = new ChildInfoRequest();
        request.setParams(params);
        
        ChildInfoResponseHandler handler = new ChildInfoResponseHandler();
        RequestExecutor2 executor = RequestExecutor2.create();
        ChildInfoEntity child_info = new ChildInfoEntity();
        try {
            // getResponseData is inside the try. If execute throws, the entity keeps its defaults and its
            // status is never set to 1.
            executor.execute(request, (ResponseCallback) handler);
            handler.getResponseData(child_info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return child_info;
    }
    
    public static class ChildInfoRequest extends ProtocolRequest {
        @Override
        public String getRequestType() {
            return "GET";
        }
        
        @Override
        public String getRequestModuleName() {
            return "MyKuQunFragment";
        }
        
        @Override
        public HttpEntity getPostRequestEntity() {
            return null;
        }
        
        @Override
        public ConfigKey getConfigKey() {
            return AppConfigKeys.KUQUN_GROUP_INFO_URL;
        }
    }
    
    public static class ChildInfoResponseHandler extends AbsResponseCallback<ChildInfoEntity>
            implements NetworkListener {
        
        @Override
        public void getResponseData(ChildInfoEntity info) {
            
            // An empty or null reply leaves the entity untouched, so its status stays at its
            // default.
            if (TextUtils.isEmpty(responseString)) {
                return;
            }
            
            parseChildInfo(info, responseString);
        }
        
        @Override
        public void onRequestEnd() {
            
        }
        
        @Override
        public void onReadStart() {
            
        }
        
        @Override
        public void onConnectSuccess() {
            
        }
        
        @Override
        public void onResponseCode(int percent) {
            
        }
        
        @Override
        public void onRequestStart() {
            
        }
    }
    
    /**
     * Fills result only when the top-level status is 1: it stores the first element of data.info
     * as the ChildBean, keeps the raw reply in rawJson and sets status 1 last. A missing data or
     * info object, or an empty info array, raises a NullPointerException here or in parseChild,
     * which the catch below absorbs, so status is never set. Malformed JSON or a missing status
     * key ends the same way.
     */
    public static void parseChildInfo(ChildInfoEntity result, String data) {
        try {
            JSONObject json = new JSONObject(data);
            int status = json.getInt("status");
            if (status == 1) {
                json = json.optJSONObject("data");
                JSONArray array = json.optJSONArray("info");
                ChildBean child = parseChild(array.optJSONObject(0));
                result.setChildBean(child);
                result.rawJson = data;
                result.setStatus(1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    
    /**
     * Every field is read with an opt getter, so absent keys give 0 or an empty string (or -1 for
     * live_mode) instead of failing; group itself must be non-null.
     */
    public static ChildBean parseChild(final JSONObject group) {
        ChildBean child = new ChildBean();
        child.status = group.optInt("status");
        child.memberStatus = group.optInt("member_status");
        
        child.djOnline = group.optInt("dj_online");
        child.liveStatus = group.optInt("live_status");
        child.liveMode = group.optInt("live_mode", -1);
        child.vGroup = group.optInt("v_group");
        
        child.playStatus = group.optInt("play_status");
        child.groupId = group.optInt("groupid");
        child.name = group.optString("name");
        child.introVoice =  group.optString("intro_voice");
        child.song = group.optString("song");
        
        child.onlineCount = group.optInt("online_count");
        child.allCount = group.optInt("all_count");
        
        child.setImg((group.optString("img")));
        
        child.capacity = group.optInt("capacity");
        child.cyclePlay = group.optLong("cycle_play");
        
        // Label names are appended to the bean's labels list, skipping names that are empty or
        // absent; a missing label array leaves the list unchanged.
        JSONArray label = group.optJSONArray("label");
        if (label != null) {
            final int len = label.length();
            for (int labelIdx = 0; labelIdx < len; labelIdx++) {
                JSONObject k = label.optJSONObject(labelIdx);
                String info = k.optString("name");
                if (!TextUtils.isEmpty(info)) {
                    child.labels.add(info);
                }
            }
        }
        
        return child;
    }
    
}
