/*
 * Reports lyric problems. reportError sends a type-12 event, which ReportSendPolicy always
 * accepts. buildLyricInfoJson gathers lyric fields and the current playback hash, song name and
 * duration into JSON. When the SWITCHPARAM_INVALIDLYRIC switch is on, it also uploads that data on
 * a TaskExecutor thread. CsccConfig.getUploadMethod chooses whether the upload goes through cscc,
 * a direct request, or both.
 */
package com.zaltatro.framework.statistics.report;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.entity.DeviceInfo2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.cscc.CsccConfig;
import com.zaltatro.framework.bilib.statistics.cscc.entity.CsccEntity;
import com.zaltatro.common.statistics.request.StatisticsEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.lyric.LyricInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LyricErrorReporter {

	/**
	 * Dispatches at once on the caller's thread, and logs only in debug builds.
	 */
	public void reportError(int eventId, String content){
		
		StatisticsEvent event = 
			new StatisticsEvent(12, eventId);
		
		event.setContent(content);
		
		if(DebugLog.isDebug){
			DebugLog.d("大头像异常上报 content:" + content +  "  eid:" + eventId);
		}
		
		StatisticsDispatcher.dispatch(new ReportSendPolicy(KGCommonApplication.getContext(), event));
		
	}
		
	public String buildLyricInfoJson(final LyricInfo lyricInfo) {
		JSONObject json = new JSONObject();
		// An exception from any put stops filling and is swallowed, so the returned JSON may hold
		// only the keys put before it.
		try {
			json.put("num", lyricInfo.num);
			json.put("line", lyricInfo.line);
			json.put("lyricSize", lyricInfo.lyricSize);
			json.put("lyricName", lyricInfo.lyricName);
			json.put("lyricHash", lyricInfo.lyricHash);
			json.put("hash", PlaybackServiceUtil.getCurrentHash());
			json.put("songName", PlaybackServiceUtil.getCurrentSongName());
			json.put("duration", PlaybackServiceUtil.getDuration());
		} catch (Exception e) {
		}
		
		// The upload runs in the background and only reads json, so the string returned below is
		// not affected by it.
		if(ConfigManager2.getInstance().getBoolean(AppConfigKeys.SWITCHPARAM_INVALIDLYRIC)) {
			TaskExecutor.getInstance().execute(new Runnable(){
				@Override
				public void run() {
					uploadLyricError(lyricInfo, json);				
				}
				
			});
		}
		
		return json.toString();
	}
	
	/**
	 * Turns the JSON and lyric data into form fields for a LyricUploadRequest and sends it by the
	 * configured route.
	 */
	private void uploadLyricError(final LyricInfo lyricInfo, final JSONObject json) {
		LyricUploadRequest uploadRequest ;
		Hashtable<String, String> params = new Hashtable<String, String>(2);
		try {
			// songName is joined in unencoded, and then the whole URL is encoded once.
			String url = 
				"http://lyric-service.example/new/app/i/krc.php?cmd=200&songName="+ json.get("songName")+"&lyricHash="+lyricInfo.lyricHash;
			url = UrlEncodeUtils.urlEncode(url );
			DeviceInfo2 deviceInfo =DisplayUtils.getDeviceInfo(KGCommonApplication.getContext());
			// Hashtable.put throws NullPointerException for a null value. That failure, like any
			// other except JSONException, reaches the last catch and is logged only in debug
			// builds.
			params.put("imei", StringUtils.formatImei(deviceInfo.getImei()));
			params.put("lyricname", UrlEncodeUtils.urlEncode(lyricInfo.lyricName));
			params.put("lyrichash", lyricInfo.lyricHash);
			// getString throws JSONException when buildLyricInfoJson stopped before the key was
			// put. That exception is caught below and printed.
			params.put("songname", UrlEncodeUtils.urlEncode(json.getString("songName")));
			params.put("songhash", json.getString("hash"));
			params.put("duration", json.getString("duration"));
			params.put("url", url);
			params.put("ver", deviceInfo.getVersion());
			// The lyric name serves as the file path. LyricUploadRequest attaches it only when a
			// file of that name exists.
			uploadRequest = new LyricUploadRequest(params, lyricInfo.lyricName);
			ConfigKey configKey = uploadRequest.getConfigKey();
			int csccType = CsccConfig.getUploadMethod(configKey);
			
			// Routing by csccType: 1 sends through cscc only, 0 sends the direct request only, and
			// 2 does both. Any other value sends nothing.
			if (csccType == 1 || csccType == 2) {
	    		byte[] data = null;
	    		if (uploadRequest.getRequestType().equalsIgnoreCase("POST")) {
	        		HttpEntity entity = uploadRequest.getPostRequestEntity();
	        		// If writeTo fails, data stays null and the cscc entity is still sent without
	        		// a body.
	        		if (entity != null) {
	        			ByteArrayOutputStream baos = new ByteArrayOutputStream();
	        			try {
							entity.writeTo(baos);
							data = baos.toByteArray();
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	    		 }
	    		CsccEntity csccEntity = new CsccEntity(
	    			configKey.id,
					null,
					uploadRequest.getRequestType(),
					uploadRequest.getUrl(),
					data,
					false,
					true);
	    		CommonServiceUtil2.uploadCsccData(csccEntity, null, false);
	    	}
			
			if (csccType == 0 || csccType == 2) {
				// A null callback, so the response is not read.
				RequestExecutor2.create().execute(uploadRequest, (ResponseCallback) null);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			if (DebugLog.isDebug) {
				DebugLog.e("lyricfile", "异常歌词上传失败，失败原因："+e.getMessage());
			}
		}
	}
}
