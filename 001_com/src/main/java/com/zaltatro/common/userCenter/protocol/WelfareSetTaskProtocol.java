/*
 * Submits a welfare task for the logged-in user as a form-encoded POST and reduces the JSON reply
 * to a WelfareTaskResult. submitTask stores the task id in a field that WelfareSetTaskRequest
 * reads while building the body. It then executes the request and lets WelfareSetTaskResponse
 * parse the body that setContent decoded. Unlike SetTaskProtocol, the body carries no token or
 * hash key, and the task id travels inside a nested data object.
 */
package com.zaltatro.common.userCenter.protocol;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.RequestBodyEncoder;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  提交福利任务的协议类
 */
public class WelfareSetTaskProtocol {

	/**
	 * Set on each submitTask call before execute. The request reads it, so calls on one instance
	 * overwrite each other's id.
	 */
	int taskId;

	public WelfareTaskResult submitTask(int taskId){
		this.taskId=taskId;

		WelfareTaskResult result=new WelfareTaskResult();
		WelfareSetTaskRequest welfareSetTaskRequest=new WelfareSetTaskRequest();
		WelfareSetTaskResponse welfareSetTaskResponse=new WelfareSetTaskResponse();
		try{
			RequestExecutor2.create().execute(welfareSetTaskRequest, welfareSetTaskResponse);
            welfareSetTaskResponse.getResponseData(result);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	private class WelfareSetTaskResponse implements ResponseCallback<WelfareTaskResult>{
		private String responseBody;

		@Override
		public void setContent(byte[] responseByte) {
			if (responseByte != null && responseByte.length > 0) {
				try {
					this.responseBody=new String(responseByte,"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onResponseBody(int httpStatus, String reasonPhrase, int exceptionType, byte[] bytes) {

		}

		@Override
		public void onResponseHeaders(int httpStatus, String reasonPhrase, int exceptionType, Header[] respHeads) {

		}

		@Override
		public void getResponseData(WelfareTaskResult result){
			// An empty body returns early, so success keeps its default of false.
			if (result == null || TextUtils.isEmpty(responseBody))
				return;

			try {
				JSONObject obj = new JSONObject(responseBody);
				if (DebugLog.isDebug())
					DebugLog.log("ViperWelfareSetTaskProtocol", "jsonObj:" + obj);

				// success is decided first from status with a default of 0, so a reply lacking
				// status counts as failure. The strict reads below can still flip it.
				if (1 != obj.optInt("status", 0)) {
					result.setSuccess(false);
				} else {
					result.setSuccess(true);
				}
				// A missing status, error_code or error_msg throws here, and the catch sets
				// success back to false. For example, status 1 without error_msg ends with success
				// false even though it was set true above.
				result.setStatus(obj.getInt("status"));
				result.setErrorCode(obj.getInt("error_code"));
				result.setErrorMsg(obj.getString("error_msg"));
			} catch (Exception e) {
				result.setSuccess(false);
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}
	}

	private class WelfareSetTaskRequest extends ProtocolRequest{

		@Override
		public String getRequestModuleName() {
			return "ViperWelfareSetTaskProtocol";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenHifiWelfareSettask;
		}

		@Override
		public String getUrl() {
			return "";
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try{
				StringEntity entity=null;
                // parseInt throws NumberFormatException on a non-numeric configured app id. The
                // catch below is limited to encoding and JSON errors and does not handle it.
                int ret = Integer.parseInt(ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid));
                String ptlId = DisplayUtils.getMid(KGCommonApplication.getContext());
                String ver = DisplayUtils.getVersionCode(KGCommonApplication.getContext()) + "";
                int clienttime = (int) (System.currentTimeMillis() / 1000);
                final long userid = UserVipHelper.getLoginUserId();
                {
                    // Hashtable rejects null values, so a null mid throws NullPointerException,
                    // which the catch does not handle.
                    Hashtable<String, Object> dataMap = new Hashtable<String, Object>();
                    dataMap.put("appid", ret);
                    dataMap.put("mid", ptlId);
                    dataMap.put("clientver", ver);
                    dataMap.put("clienttime", clienttime);
                    dataMap.put("userid", userid);

                    JSONObject jsob = new JSONObject();
                    jsob.put("taskid", taskId);
					// Every submission sends stage 2 alongside the task id.
					jsob.put("stage", 2);
                    dataMap.put("data", jsob);

                    String body = RequestBodyEncoder.encode(dataMap);
                    // The whole body is logged when debug is on; it holds no token.
                    if (DebugLog.DEBUG)
                        DebugLog.log("ViperWelfareSetTaskProtocol", body);
                    entity = new StringEntity(body, "utf-8");
                    entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                }
                    
                return entity;
            } catch (UnsupportedEncodingException | JSONException e) {
                e.printStackTrace();
                return null;
            }
		}
	}
}
