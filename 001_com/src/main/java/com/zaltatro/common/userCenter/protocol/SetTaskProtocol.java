/*
 * Submits a task status for the logged-in user as a form-encoded POST and parses the JSON reply
 * into a SetTaskResult. setTask stores taskId and status in fields, then runs SetTaskRequest and
 * SetTaskResponse through RequestExecutor2. The request reads those fields while building its
 * body, so they must be set before execute, and a second call on the same instance overwrites
 * them. Only setContent feeds the parser, because the body and header callbacks do nothing. Errors
 * in execution or parsing are printed and the partly filled result is still returned.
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
import com.zaltatro.common.useraccount.utils.CodeUtils;
import com.zaltatro.common.userCenter.ViperTaskManager;
import com.zaltatro.common.userinfo.entity.UserInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * 提交任务状态的协议类
 *
 */
public class SetTaskProtocol {

	/**
	 * Shared with SetTaskRequest, which sends it as taskid and compares it with the listen task
	 * id.
	 */
	private int taskId;
	private int status;

	public SetTaskResult setTask(int taskId, int status){
		this.taskId=taskId;
		this.status=status;

		SetTaskResult result=new SetTaskResult();
		SetTaskRequest setTaskRequest=new SetTaskRequest();
		SetTaskResponse setTaskResponse=new SetTaskResponse();
		try{
			RequestExecutor2.create().execute(setTaskRequest, setTaskResponse);
            setTaskResponse.getResponseData(result);
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	private class SetTaskResponse implements ResponseCallback<SetTaskResult>{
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
		public void getResponseData(SetTaskResult result){
			// A null result or an empty body ends parsing, leaving status, error code and rewards
			// at zero.
			if (result == null || TextUtils.isEmpty(responseBody))
				return;

			try {
				JSONObject obj = new JSONObject(responseBody);
				if (DebugLog.isDebug())
					DebugLog.log("ViperSetTaskProtocol", "jsonObj:" + obj);
				
				// status, error_code and error_msg are required. The first missing one throws, and
				// fields set before it keep their values; for example, a reply with only status
				// sets status and nothing else.
				result.setStatus(obj.getInt("status"));
				result.setErrorCode(obj.getInt("error_code"));
				result.setErrorMsg(obj.getString("error_msg"));
				// The data object is optional, and missing reward keys read as 0 through optInt.
				JSONObject dataObj=obj.optJSONObject("data");
				if(dataObj!=null){
					result.setRewardType(dataObj.optInt("reward_type"));
					result.setRewardNum(dataObj.optInt("reward_num"));
				}


			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}
	}

	private class SetTaskRequest extends ProtocolRequest{

		@Override
		public String getRequestModuleName() {
			return "ViperSetTaskProtocol";
		}

		@Override
		public ConfigKey getConfigKey() {
			return ListenConfigKeys.listenHifiWelfareTask;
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
                // The app id comes from config as text. Integer.parseInt throws
                // NumberFormatException on a non-numeric value, and the
                // UnsupportedEncodingException catch below does not handle it.
                int appId = Integer.parseInt(ConfigManager2.getInstance().getString(AppConfigKeys.listenUsersdkparamAppid));
                String ptlId = DisplayUtils.getMid(KGCommonApplication.getContext());
                int ver = DisplayUtils.getVersionCode(KGCommonApplication.getContext());
                // Seconds since the epoch, cast to int. It is sent as clienttime and also passed
                // as a string to buildHash for the key value.
                int clienttime = (int) (System.currentTimeMillis() / 1000);
                String appKey = ConfigManager2.getInstance().getString(ListenConfigKeys.listenUsersdkparamAppkey);
                UserInfo userInfo = UserVipHelper.getLoginInfo();
                {
                    // Hashtable throws NullPointerException on a null value, so a null mid or
                    // token ends the method with that exception.
                    Hashtable<String, Object> dataMap = new Hashtable<String, Object>();
                    dataMap.put("appid", appId);
                    dataMap.put("mid", ptlId);
                    dataMap.put("clientver", String.valueOf(ver));
                    dataMap.put("clienttime", clienttime);
                    dataMap.put("userid", userInfo.userId);
                    dataMap.put("token", userInfo.token);

                    String signatureString = CodeUtils.buildHash(appId, appKey, ver, String.valueOf(clienttime));
                    dataMap.put("key", signatureString);
                    dataMap.put("taskid", taskId);
                    dataMap.put("status", status);
					// is_ok is added only when this task id equals the listen task id from
					// ViperTaskManager.
					if(taskId==ViperTaskManager.getInstance().getListenTaskId()){
						dataMap.put("is_ok",true);
					}
                    String body = RequestBodyEncoder.encode(dataMap);
                    if (DebugLog.DEBUG) {
                        // 日志中不输出 token
                        Hashtable<String, Object> logMap = new Hashtable<String, Object>(dataMap);
                        logMap.remove("token");
                        DebugLog.log("ViperSetTaskProtocol", RequestBodyEncoder.encode(logMap));
                    }
                    entity = new StringEntity(body, "utf-8");
                    // Marks the body as URL-encoded form data in UTF-8, matching the charset
                    // passed to the StringEntity constructor.
                    entity.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
                }
                    
                return entity;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            }
		}
	}

	/**
	 * A plain holder filled by SetTaskResponse. Its values stay at their defaults when the
	 * response is empty or fails to parse.
	 */
	public class SetTaskResult{
		private int status;
		private int errorCode;
		private String errorMsg;
		private int rewardType;
		private int rewardNum;

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

		public int getRewardType() {
			return rewardType;
		}

		public void setRewardType(int rewardType) {
			this.rewardType = rewardType;
		}

		public int getRewardNum() {
			return rewardNum;
		}

		public void setRewardNum(int rewardNum) {
			this.rewardNum = rewardNum;
		}
	}
}
