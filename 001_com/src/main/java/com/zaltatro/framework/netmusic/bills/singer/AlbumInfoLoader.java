/*
 * Fetches one album's details with a blocking GET and turns the JSON reply into a SingerAlbum.
 * requestAlbum puts the album id into the request parameters and runs the request through
 * RequestExecutor2. The nested callback then fills a fresh AlbumInfoResult from the response text
 * it holds, and getAlbum just unwraps that result. Network and parse errors are swallowed, so
 * callers always get a result object back. They must check success or album rather than catch
 * exceptions.
 */
package com.zaltatro.framework.netmusic.bills.singer;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * 专辑详情加载
 * 
 */
public class AlbumInfoLoader {

	private Context context;
	
	public AlbumInfoLoader(Context context) {
		this.context = context;
	}

	/**
	 * Returns null when the server status is not 1 or parsing fails, because album is only set on
	 * the success path.
	 */
	public SingerAlbum getAlbum(int id) {
		AlbumInfoResult result = requestAlbum(id);
		return result.album;
	}
	
	public AlbumInfoResult requestAlbum(int id) {
		Hashtable<String, Object> requestParams = new Hashtable<String, Object>();
		requestParams.put("albumid", id);

		// create net request
		ProtocolRequest request = new AlbumInfoRequest();
		ResponseCallback callback = new AlbumInfoCallback();
		AlbumInfoResult result = new AlbumInfoResult();
		
		request.setParams(requestParams);
		
		try {
			// run request
			RequestExecutor2 requestExecutor = RequestExecutor2.create();
			requestExecutor.request(request, callback);
			
			// Parsing runs only after request returns normally; if request throws, this step is
			// skipped and the untouched result is returned with success false.
			callback.getResponseData(result);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private class AlbumInfoRequest extends ProtocolRequest implements BaseRequestClient.RequestPackage {
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_ALBUMMODULE_URL_INFO;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}

		@Override
		public String getRequestModuleName() {
			return "GetAlbumInfo";
		}
	}
	
	public class AlbumInfoResult {
		public boolean success;
		public String error;
		public SingerAlbum album;
		/**
		 * Private, yet written by AlbumInfoCallback, which Java allows because both classes are
		 * nested in the same outer class.
		 */
		private int status;
	}
	
	public class AlbumInfoCallback extends AbsResponseCallback<AlbumInfoResult> {
		@Override
		public void getResponseData(AlbumInfoResult result) {
			if (result == null || TextUtils.isEmpty(responseString)) 
				return;
			
			try {
				JSONObject jso = new JSONObject(responseString);
				// getInt throws when status is missing or not numeric; the catch below then sets
				// success false and a generic error text.
				result.status = jso.getInt("status");
				if (result.status == 1) {
					result.success = true;
					JSONObject content = jso.getJSONObject("data");
					SingerAlbum album = new SingerAlbum();
					album.setAlbumId(content.getInt("albumid"));
					album.setAlbumName(content.getString("albumname"));
					album.setSingerId(content.getInt("singerid"));
					album.setSingerName(content.getString("singername"));
					album.setIntro(content.getString("intro"));
					album.setPublishTime(content.getString("publishtime"));
					album.setImgUrl(content.getString("imgurl"));
					album.setPrivilege(content.getInt("collectcount"));
					// privilege is optional: if the key is absent, the value set on the line above
					// stays and only a debug line is logged.
					try {
						album.setPrivilege(content.getInt("privilege"));
						if (DebugLog.isDebug) {
							DebugLog.info("dev_beta", "privilege:" + content.getInt("privilege"));
						}
					} catch(Exception e) {
						if (DebugLog.isDebug) {
							DebugLog.info("dev_beta", "privilege:" + AlbumInfoLoader.class.getName());
						}
					}
					result.album = album;
				} else {
					result.error = jso.getString("error");
				}
			} 
			catch (Exception e) {
				e.printStackTrace();
				result.success = false;
				result.error = "未知错误";
			}
		}
	}
}
