/*
 * Sends a friend request to another user and turns the JSON reply into an ApplyFriendResult.
 * applyFriend builds an ApplyFriendRequest, runs it through RequestExecutor2 with an
 * ApplyFriendResponseParser as the callback, and then asks the parser to fill the result. The
 * request body carries the login user id, an encrypted block with the client time, token and
 * target user id, and the request source. Any exception while sending leaves status at 0, so
 * callers can treat anything other than 1 as failure.
 */
package com.zaltatro.common.msgcenter.api;

import android.text.TextUtils;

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
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 好友申请
 * 
 */
public class ApplyFriendProtocol {
	private static String TAG = "MsgApplyFriendProtocol";

	public ApplyFriendProtocol() {
	}

	/**
	 * Blocks on the network call and always returns a result object, never null. Only a status of
	 * 1 from the server means the request went through.
	 */
	public static ApplyFriendResult applyFriend(String toUserId,int source) {
		ApplyFriendResult data = new ApplyFriendResult();
        ApplyFriendRequest request = new ApplyFriendRequest(toUserId,source);
        ApplyFriendResponseParser parser = new ApplyFriendResponseParser();
		
		try {
		    RequestExecutor2.create().execute(request, (ResponseCallback) parser);
			// Called only after execute returns, so the parser reads the reply text gathered while
			// the request ran.
			parser.getResponseData(data);
		} catch (Exception e) {
			e.printStackTrace();
			// Marks failure whatever the parser may already have written.
			data.status = 0;
		}

		if (DebugLog.DEBUG)
			DebugLog.log(TAG,data.toString());
		return data;
	}
	
	public static class ApplyFriendResult {
		public int status;
		public int errorCode;
		public String data;
	}

    public static class ApplyFriendRequest extends BaseUserRequest {
        public String friendUserId;
        public int source=0;
            public ApplyFriendRequest(String friendUserId, int source)
    	    {
    	        this.friendUserId = friendUserId;
    	        this.source = source;
    	    }
            
        @Override
        public HttpEntity getPostRequestEntity() {
            // Any failure while building the body, including missing login info, is caught below
            // and yields a null entity.
            try {
                UserInfo info = UserVipHelper.getLoginInfo();
                bodyParams.put("userid", info.userId);
                
                // The target user id, token and client time are not sent in plain form. They are
                // serialized to JSON and encrypted with the key from the listenUsersdkparamApprsa
                // config entry, and only that result goes out as "p".
                Map<String, Object> pJson=new HashMap<String, Object>();
    	        pJson.put("clienttime", clientTime);
    	        pJson.put("token", info.token);
    	        pJson.put("t_userid", friendUserId);
    	        String p = ParamEncryptor.encrypt(
    	        		CodeUtils.mapToJsonLegacy(pJson), 
    	        		    ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamApprsa));
    	        bodyParams.put("p", p);
                
    	        bodyParams.put("source", source);
    	        // type is fixed to 1 and msg to an empty string for every request this class
    	        // sends.
    	        bodyParams.put("type", 1);
    	        bodyParams.put("msg", "");
    	        String strJson = CodeUtils.mapToJsonLegacy(bodyParams);
    	        HttpEntity httpEntity = new StringEntity(strJson,"utf-8");
    	        return httpEntity;
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }
        }

        public ConfigKey getConfigKey() {
            return ListenConfigKeys.listenRelationUrlVerifyFriend;
        }

        public String getRequestType() {
            return "POST";
        }

        public String getRequestModuleName() {
            return "friend";
        }

        public String getExtra() {
                return "";
            }

        }


    public static class ApplyFriendResponseParser extends AbsResponseCallback<ApplyFriendResult>{
    
    	@Override
    	public void getResponseData(ApplyFriendResult obj) {
    		// A missing or empty reply leaves the result untouched, so a new result keeps status
    		// 0.
    		if(responseString==null || TextUtils.isEmpty(responseString))
    			return;
    		
    		try{
    			JSONObject jsonObject=new JSONObject(responseString);
    			if(jsonObject.getString("status")==null){
    				return; 
    			}
    			// getInt throws when status is missing or not numeric; the catch below then leaves
    			// obj unchanged.
    			obj.status = jsonObject.getInt("status");
    			// error_code and data are read only on failure; on status 1 they keep their
    			// defaults. For example, a reply {"status":0,"error_code":20018} gives status 0,
    			// errorCode 20018 and data "", because optString returns an empty string for a
    			// missing key.
    			if(obj.status!=1){
    				obj.errorCode=jsonObject.getInt("error_code");
    				obj.data=jsonObject.optString("data");
    			}
    		} catch (JSONException e) {
    			e.printStackTrace();
    		}
    	}
   }
}
