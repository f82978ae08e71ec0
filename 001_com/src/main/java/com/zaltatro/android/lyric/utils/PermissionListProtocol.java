/*
 * Requests a permission-guide list with a synchronous GET and turns the JSON reply into a
 * PermissionListResult. The request sends plat, version, model and os parameters. The parser keeps
 * the raw body from setContent, and getResponseData then fills the result, keying each entry by
 * its act_type. A result is always returned: on any failure it keeps status 0 and an empty map, so
 * isSuccess is false.
 */
package com.zaltatro.android.lyric.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.BaseProtocol;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.UrlCodec;
import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.HashMap;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class PermissionListProtocol {
	
	public PermissionListResult requestPermissionList(){
		PermissionListRequest request = new PermissionListRequest();
		Hashtable<String, Object> table = null;
		table = new Hashtable<String, Object>();
		// The platform string must be numeric; parseInt runs outside the try, so a
		// NumberFormatException reaches the caller.
		table.put("plat", Integer.parseInt(DisplayUtils.getPlatform(KGCommonApplication.getContext())));  
		table.put("version", DisplayUtils.getVersionCode());
		// Only model and os are URL-encoded; plat and version go as numbers.
		table.put("model", UrlCodec.urlEncode(DisplayUtils.getModel()));
		table.put("os", UrlCodec.urlEncode(DisplayUtils.getOsVersion()));
		request.setParams(table);
		PermissionListParser parser = new PermissionListParser();
		PermissionListResult result = new PermissionListResult();
		try {
			RequestExecutor2.create().execute(request, parser);
			// getResponseData reads what setContent stored during execute; if execute throws, this
			// line is skipped and the default result is returned.
			parser.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace(); 
		} 
		return result;
	}
	
	class PermissionListRequest extends BaseProtocol{
		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getMethod() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "DeskLyric";
		}

		@Override
		public String getUrl() {
			return "https://tools.mobile.example/api/v1/app_auth/get_list";
		}

		@Override
		public Header[] getHeaders() {
			return null;
		}
		
	}
	
	class PermissionListParser implements ResponseCallback<PermissionListResult>{

		/**
		 * Stays null unless non-empty bytes decode as UTF-8, and in that case getResponseData
		 * leaves the result untouched.
		 */
		private String responseBody;
		
		@Override
		public void setContent(byte[] bstatusLine) {
			if (bstatusLine != null && bstatusLine.length > 0) {
				try {
					responseBody = new String(bstatusLine, "UTF-8");
				} catch (Exception e) {
				}
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.jsonChecker;
		}

		@Override
		public void onResponseHeaders(int statusCode, String statusLine, int x, Header[] feader) {
			
		}

		@Override
		public void onResponseBody(int statusCode, String statusLine, int x, byte[] response) {
			
		}

		@Override
		public void getResponseData(PermissionListResult result) {
			if (!TextUtils.isEmpty(responseBody)) {
				try {
					JSONObject jRs = new JSONObject(responseBody);
					// getString throws when "status" is absent; the catch below then leaves the
					// result at its defaults.
					String status = jRs.getString("status");
					if (status == null) {
						return;
					}
					
					result.status = jRs.optInt("status");
					// Status 1 means success and fills the map; any other status only records
					// error_code.
					if(result.status == 1){//成功
						JSONArray jsonArray = jRs.optJSONArray("data");
						if(jsonArray != null && jsonArray.length() > 0){
							for (int i = 0; i < jsonArray.length(); i++) {
								// A non-object element throws and ends the loop; entries parsed
								// before it stay in the map.
								JSONObject jo = (JSONObject) jsonArray.getJSONObject(i);
								if(jo != null){
									PermissionBean bean = new PermissionBean();
									bean.actType = jo.optString("act_type");
									bean.pathToast = jo.optString("path_toast");
									bean.actToast = jo.optString("act_toast");
									bean.actionName = jo.optString("action");
									bean.packageName = jo.optString("package");
									bean.className = jo.optString("class");
									
									// A later entry with the same act_type replaces the earlier
									// one.
									result.permissionMap.put(bean.actType, bean);
								}
							}
						}
					}else {
						result.errorCode = jRs.optInt("error_code");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * status starts at 0, so isSuccess stays false until a reply with status 1 is parsed.
	 */
	public static class PermissionListResult {
		public int status;
		public int errorCode;
		public HashMap<String, PermissionBean> permissionMap;
		
		public PermissionListResult(){
			permissionMap = new HashMap<String, PermissionBean>();
		}

		public boolean isSuccess(){
			return status == 1;
		}
	}
	
	
	public static class PermissionBean implements PtcBaseEntity {
		
		/**
		 * These three constants are the actType values named in the field comment below and are
		 * the keys looked up in permissionMap.
		 */
		public static final String PERMISSION_TYPE_SHORTCUT = "permission_shortcut";
		public static final String PERMISSION_TYPE_RECORD = "permission_record";
		public static final String PERMISSION_TYPE_DESKTOP_LYRIC = "table_lyric";
		
		/**
		 * 权限类型，三种权限。
			"permission_shortcut"
			"permission_record"
			"table_lyric"
		 */
		public String actType;
		
		public String pathToast;
		
		public String actToast;
		
		/**
		 * 手机action
		 */
		public String actionName;
		/**
		 * 手机package
		 */
		public String packageName;
		/**
		 * 手机class
		 */
		public String className;
		
		/**
		 * Gson writes the instance fields only, skipping the static type constants by default;
		 * fromJson returns null for a null or empty string.
		 */
		public static String toJson(PermissionBean bean) {
			return new Gson().toJson(bean);
		}
		public static PermissionBean fromJson(String json) {
			if (TextUtils.isEmpty(json)) {
				return null;
			} else {
				return new Gson().fromJson(json, PermissionBean.class);
			}
		}
	}
	
	
}
