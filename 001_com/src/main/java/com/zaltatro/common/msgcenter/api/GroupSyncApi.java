/*
 * Asks the server to sync one group for one member and returns the parsed outcome. syncGroup fills
 * a table with platform, version code, normalized device id, group id and member id. It passes
 * that table and a seconds timestamp through SecureSignShareUtils.addTimestampAndSign, and
 * GroupSyncRequest posts the returned table URL-encoded. The handler is read right after execute
 * returns and copies status, errcode and error from the JSON reply into a GroupSyncResult.
 */
package com.zaltatro.common.msgcenter.api;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.android.common.callback.AbsResponseCallback;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupSyncApi {

	/**
	 * 请求服务器同步消息
	 * @param gid 本地同步groupId
	 * @param memid 群成员id
	 */
	public GroupSyncResult syncGroup(int gid, long memid) {
		if(DebugLog.enabled) {
			DebugLog.log("BLUE", "Group sync "+gid+", "+memid);
		}
		
		Hashtable<String, Object> params = new Hashtable<String,Object>();
        params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
        params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
        params.put("imei", StringUtils.normalize(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));
        params.put("groupid", gid);
        params.put("memberid", memid);

        // Whole seconds, rounded down: e.g. 12,345 ms becomes 12.
        long timestamp = System.currentTimeMillis() / 1000L;
       
        // The request is built from the table this call returns, not from the one filled above.
        params = SecureSignShareUtils.addTimestampAndSign(params, "SIGN_KEY_PLACEHOLDER", timestamp);
        
		GroupSyncRequest req = new GroupSyncRequest(params);
		GroupSyncResponseHandler rh = new GroupSyncResponseHandler();
		GroupSyncResult result = null;
        try {
			// If execute throws, result stays null and null is returned. Once execute returns,
			// result exists before parsing, so an empty or unparsable reply still gives a non-null
			// result with default fields (status 0, so isSuccess is false).
			RequestExecutor2.create().execute(req, (ResponseCallback) rh);
            result = new GroupSyncResult();
            rh.getResponseData(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
	}
	
	/**
	 * 定义Request
	 *
	 */
	private static class GroupSyncRequest extends ProtocolRequest {
		private Hashtable<String,Object> params;

        public GroupSyncRequest(Hashtable<String, Object> params) {
            this.params = params;
        }

        @Override
        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenKugroup2GroupSync;
        }

        @Override
        public HttpEntity getPostRequestEntity() {
        	return SecureSignShareUtils.toUrlEncodedEntity(this.params);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "GroupSync";
        }
	}
	
	/**
	 * 定义Response
	 *
	 */
    private static class GroupSyncResponseHandler extends AbsResponseCallback<GroupSyncResult> {

        @Override
        public void getResponseData(GroupSyncResult entity) {
            // With no response text the entity keeps its defaults.
            if (responseString == null) {
                return;
            }
            try {
                JSONObject jo = new JSONObject(responseString);
                
                // getInt and getString throw on a missing key, so fields are set in order up to
                // the first missing one: a reply without errcode sets status but leaves errcode 0
                // and error null.
                entity.status = jo.getInt("status");
                entity.errcode = jo.getInt("errcode");
                entity.error = jo.getString("error");
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 代表团体同步结果的数据结构
     */
	public static class GroupSyncResult {
		int status;
		int errcode;
		String error;
		
		public boolean isSuccess() {
			return status == 1;
		}
		
		public boolean isNotMember() {
			// Needs both a failed status (anything but 1) and errcode 3003; errcode 3003 with
			// status 1 gives false.
			return !isSuccess() && errcode == 3003;
		}
		
	}
}
