/*
 * Looks up the name, image URL and id for a set of group ids. queryGroupInfo sends fewer than 100
 * ids in one call. Larger sets are split into batches of 99, and the groups of each successful
 * batch are merged into the first successful result. requestGroupInfo joins the ids into a comma
 * list and adds platform, version and encrypted device id. It signs the table with a timestamp,
 * posts it as a URL-encoded form through GroupInfoRequest, and lets GroupInfoResponseParser fill a
 * GroupInfoResult.
 */
package com.zaltatro.common.msgcenter.api;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.msgcenter.entity.GroupInfoItem;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.SecureSignShareUtils;
import com.zaltatro.common.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zaltatro.android.common.callback.AbsResponseCallback;

/**
 * K群信息查询
 * */
public class GroupInfoProtocol {
	
	/**
	 * Returns null for a null or empty set, and also when every batch fails.
	 */
	public GroupInfoResult queryGroupInfo(Set<Integer> groupIds)
	{
		if(groupIds == null || groupIds.size() == 0)
			return null;
		
		// For example, 250 ids go out as batches of 99, 99 and 52; the i == ids.size() - 1 test
		// flushes the last partial batch.
		if(groupIds.size() < 100){
			return requestGroupInfo(groupIds);
		}else{
			//分批次查询，每99个请求查询一次
			GroupInfoResult finalResult = null;
			List<Integer> ids = new ArrayList<Integer>();
			ids.addAll(groupIds);
			Set<Integer> sets = new HashSet<Integer>();
			for(int i=0;i<ids.size();i++){
				sets.add(ids.get(i));
				if(sets.size() >= 99 || i == ids.size() - 1){
					GroupInfoResult tempResult = requestGroupInfo(sets);
					// A batch that throws or returns a non-success status is skipped, so the
					// merged result can hold fewer groups than were asked for. Its status,
					// errorCode and errorMsg come from the first successful batch only.
					if(tempResult != null && tempResult.isSuccess()){
						if(finalResult==null){
							finalResult = tempResult;
						}else if(tempResult.groups != null){
							if(finalResult.groups == null)
								finalResult.groups = new ArrayList<GroupInfoItem>();
							finalResult.groups.addAll(tempResult.groups);
						}
					}
					sets = new HashSet<Integer>();
				}
			}
			return finalResult;
		}
	}
	
	private GroupInfoResult requestGroupInfo(Set<Integer> groupIds){
		if(groupIds == null || groupIds.size() == 0)
			return null;
		// The ids are joined with commas in the set's iteration order, for example {3, 7} becomes
		// "3,7"; HashSet order is not sorted.
		String strGroupIds = "";
		Iterator<Integer> ite = groupIds.iterator(); 
		while(ite.hasNext()){ 
			Integer s  = ite.next(); 
			if (strGroupIds.length() > 0)
				strGroupIds += ",";
			strGroupIds += s;
		} 
		
		Hashtable<String, Object> signbody = new Hashtable<String, Object>();
		signbody.put("plat", com.zaltatro.common.utils.DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		signbody.put("version", com.zaltatro.common.utils.DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		signbody.put("imei", com.zaltatro.common.utils.StringUtils.encrypt(DisplayUtils.getDeviceId(KGCommonApplication.getContext())));
		signbody.put("groupids", strGroupIds);
		
		// The timestamp is in seconds. The sign covers only the four fields already in signbody,
		// so a field must be added before this call to be signed.
		Hashtable<String, Object> mReqParams = SecureSignShareUtils.addTimestampAndSign(signbody, "SIGN_KEY_PLACEHOLDER",
                System.currentTimeMillis() / 1000);
                
        GroupInfoRequest  request = new GroupInfoRequest(mReqParams);
        GroupInfoResponseParser responseParser = new GroupInfoResponseParser();
        RequestExecutor2 executor = RequestExecutor2.create(); 
        try {
            executor.execute(request, (ResponseCallback)responseParser);
            // A result is returned whenever execute does not throw, even if the reply could not be
            // parsed, so callers must check isSuccess.
            GroupInfoResult result = new GroupInfoResult();
            responseParser.getResponseData(result);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return null;
	}

private static class GroupInfoRequest extends ProtocolRequest {
		
        public GroupInfoRequest(Hashtable<String, Object> params) {
            setParams(params);
        }
        
        @Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenKugroup2GroupSurface;
		}
        
        public HttpEntity getPostRequestEntity() {
            // The form body is built from the signed parameter table passed to the constructor.
            return SecureSignShareUtils.toUrlEncodedEntity(params);
        }

        @Override
        public String getRequestType() {
            return "POST";
        }

        @Override
        public String getRequestModuleName() {
            return "KuqunSurface";
        }
    }
	
	private static class GroupInfoResponseParser extends AbsResponseCallback<GroupInfoResult> {

		@Override
		public void getResponseData(GroupInfoResult obj) {
			// An empty reply leaves the result at its defaults, so status stays 0 and isSuccess is
			// false.
			if (TextUtils.isEmpty(responseString)) {
				return;
			}
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				// The getters throw on missing keys and the fields are read in order. A reply
				// without "data" therefore still keeps the status and error fields set before the
				// throw, while groups stays null.
				obj.status = jsonObject.getInt("status");
				obj.errorCode = jsonObject.getInt("errcode");
				obj.errorMsg = jsonObject.getString("error");
				JSONObject data = jsonObject.getJSONObject("data");
				JSONArray info = data.getJSONArray("info");
				if (info != null) {
					obj.groups = new ArrayList<GroupInfoItem>();
					for(int i=0;i<info.length();i++){
						GroupInfoItem item = new GroupInfoItem();
						// Entries that are not JSON objects are skipped. An entry missing name,
						// img or groupid throws and ends the loop, keeping the groups already
						// added.
						JSONObject groupInfo = info.optJSONObject(i);
						if (groupInfo != null) {
							item.name = groupInfo.getString("name");
							item.url = groupInfo.getString("img");
							item.groupId = groupInfo.getInt("groupid");
							obj.groups.add(item);
						}
					}
				}

	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		}
		
	}
	
    public static class GroupInfoResult {
        public int status;
        public int errorCode;
        public String errorMsg;
        public List<GroupInfoItem> groups;
        public boolean isSuccess()
        {
        	// Only status 1 counts as success.
        	return (status == 1);
        }
    }
}
