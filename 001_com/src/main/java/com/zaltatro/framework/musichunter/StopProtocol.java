/*
 * Sends a stop request for a fingerprint session and logs the parsed JSON reply. The constructor
 * prepares one request package and one callback. sendShutdown posts the request through
 * RequestManager, then parses whatever bytes the callback received into a local StopResult that is
 * only logged. Humming sessions send nothing.
 */
package com.zaltatro.framework.musichunter;

import android.content.Context;
import android.util.Log;

import com.zaltatro.framework.libcommon.LogUtil;
import com.zaltatro.framework.libcommon.RequestManager;
import com.zaltatro.framework.libcommon.ResponseHandler;

import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

class StopProtocol extends BaseProtocol {
	
	StopRequestPackage stopRequest;
	ResponseHandler stopCallback;
	Context mContext;
	int recordType;
	/**
	 * Session id, sent as the fpid parameter.
	 */
	protected long fpId;
	
	public StopProtocol(Context context, long id, int type) {
		super(context);
		mContext = context;
		recordType = type;
		stopRequest = new StopRequestPackage("https://gateway.example/fingerprint.service/v1/StopHumRequest");
		stopCallback = new StopCallback();
		fpId = id;
	}

	public void sendShutdown() {
		try {
            if (recordType == RecordType.TYPE_HUMMING)
                return;
			LogUtil.log("【停止接口】开始，mRecordType="+recordType);
			// Exceptions from sending or parsing are caught below, so a failed stop only prints a
			// stack trace.
			RequestManager.getInstance(mContext).request(stopRequest, stopCallback);
			StopResult t  = new StopResult();
			stopCallback.parseResponse(t);
			LogUtil.log("【停止接口】结束，mRecordType="+recordType);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	static class StopResult {
		int status;
		int errorCode;
	}
	
	static class StopCallback implements ResponseHandler<StopResult> {
		
		private byte[] mContentData;
		@Override
		public void setResponseData(byte[] data) {
			
			this.mContentData = data;
			
		}

		@Override
		public void parseResponse(StopResult t) {
			
			// An empty or missing reply leaves the result at zeros and logs nothing.
			if (t == null || mContentData == null || mContentData.length <= 0) {
				return;
			}
			
			try {
				String jsonContent = new String(mContentData, Charset.forName("UTF-8"));
				JSONObject json = new JSONObject(jsonContent);
				t.status = json.getInt("status");
				t.errorCode = json.getInt("error_code");
				Log.d("StopRequest","t.status = "+t.status+", t.error_code == "+t.errorCode);
				// Success needs both status 1 and error_code 0. A missing status or error_code key
				// throws, and that case is logged as a failure with status set to 0.
				if (t.status == 1 && t.errorCode == 0)
					Log.d("StopRequest", "stop_success");
				else
					Log.d("StopRequest", "stop_fail: t.status = "+t.status+", t.error_code == "+t.errorCode);
				
			} catch (JSONException e) {
				
				t.status = 0;
				e.printStackTrace();
				Log.d("StopRequest", "stop_fail");
				
			}
		}
	}
	
	class StopRequestPackage extends BaseRequestPackage {

		public StopRequestPackage(String url) {
			super(url);
		}

		@Override
		public String getRequestType() {
			return "POST";
		}
		
		@Override
		public String getUrl() {
			// The URL is chosen from recordType when requested, replacing the one passed to the
			// constructor for non-humming types.
			String url;
			if(recordType == RecordType.TYPE_HUMMING){
				url = "https://gateway.example/fingerprint.service/v1/StopHumRequest";
			}
			else{
				url = "https://gateway.example/fingerprint.service/v3/StopRequest_second";
			}
			return url;
		}
		
		
		@Override
		public String getGetRequestParams() {

			// The query holds fixed values plus the session id and Global.areaCode, and is passed
			// to appendSignature before joining.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("fpid", fpId);
			params.put("area_code", Global.areaCode);
			params.put("include_unpublish", 1);
			params.put("multi_result", 1);
			params.put("userid", 0);
			params.put("token", "");
			params.put("fptype", 2);
			params.put("sdk", 1);
			appendSignature(params, null);

            return MusicHunterUtils.joinParams(params);
		}

	}
	
}
