/*
 * Fetches the author list of one track from a signed GET endpoint and turns the JSON reply into
 * AuthorDetail objects. getAuthorDetails wraps the hash, filename and album audio id in
 * AuthorDetailParams. requestAuthorDetails hands an AuthorDetailProtocol and an
 * AuthorDetailResponse to RequestExecutor2, and parseAuthorDetails then reads the raw reply text
 * kept by the response callback. The protocol packs the track fields into a one-element JSON array
 * sent as the data query parameter, and adds device and login headers to each request. The result
 * is null on a request failure or an empty reply, and an empty list when the reply holds no usable
 * authors.
 */
package com.zaltatro.android.netmusic.bills.singer.protocol;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.mymusic.model.AlbumDetailInfo;
import com.zaltatro.android.netmusic.bills.singer.entity.AuthorDetail;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.RequestParamsBuilder;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthorDetailLoader {
	
	public static List<AuthorDetail> getAuthorDetails(String hash,
			String filename, long albumAudioId) {
		AuthorDetailParams params = new AuthorDetailParams(hash, filename, albumAudioId);
		return requestAuthorDetails(params);
	}
	
	/**
	 * Track identity sent to the server; the SerializedName keys match the keys written into the
	 * data parameter. Neither constructor sets audioId, so it goes out as 0.
	 */
	public static class AuthorDetailParams{
		
		public AuthorDetailParams(String hash, String filename) {
			this.hash = hash;
			this.filename = filename;
		}
		
		public AuthorDetailParams(String hash, String filename,long albumAudioId) {
			this.hash = hash;
			this.filename = filename;
			if (0 != albumAudioId) {
				this.albumAudioId = albumAudioId;
			}
		}
		
		@SerializedName("hash")
		public String hash;
		
		@SerializedName("filename")
		public String filename;
		
		@SerializedName("album_audio_id")
		public long albumAudioId ;
		
		@SerializedName("audio_id")
		public int audioId;

		
	}
	
	/**
	 * Any exception from creating the executor, running the request or parsing is swallowed and
	 * returned as null, so callers must tell null (failure) apart from an empty list (no authors).
	 */
	public static List<AuthorDetail> requestAuthorDetails(AuthorDetailParams params) {
		AuthorDetailProtocol protocol = new AuthorDetailProtocol(params);

		AuthorDetailResponse response = new AuthorDetailResponse();
		try {
			RequestExecutor2 requestExecutor2 = RequestExecutor2.create();
			requestExecutor2.request(protocol, response);
			return response.parseAuthorDetails();
		} catch (Exception e) {
			return null;
		}
	}
	
	private static class AuthorDetailProtocol extends ProtocolRequest{
		
		private AuthorDetailParams params;
		
		AuthorDetailProtocol(AuthorDetailParams params){
			this.params=params;
		}

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.listenImageAuthorAudioV2;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return "GET";
		}
		
		/**
		 * Builds one JSON object holding the four track fields, such as
		 * [{"album_audio_id":0,"audio_id":0,"hash":...,"filename":...}]. Its text goes into the
		 * query through the builder's defaults and signing, together with fixed type, show_authors
		 * and isCdn values. A JSONException is only printed and yields an empty query string.
		 */
		@Override
		public String getGetRequestParams() {
			String params="";
			try {
				JSONArray data = new JSONArray();
			   JSONObject child = new JSONObject();
			   child.put("album_audio_id", this.params.albumAudioId);
			   child.put("audio_id", this.params.audioId);
			   child.put("hash", this.params.hash);
			   child.put("filename", this.params.filename);
			   data.put(child);
			   
			   params = RequestParamsBuilder.toQueryString(RequestParamsBuilder.create()
						.withDefaults()
						.sign()
						.put("type", "0")
						.put("show_authors", "1")
						.put("isCdn", 1)
						.put("data", data.toString())
						.build());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return params;
				
		}

		@Override
		public String getRequestModuleName() {
			return "AUTHOR_DETAIL";
		}
		
		@Override
		public Header[] getHeaders() {
			Header[] header = {
					
					new BasicHeader("mid",DisplayUtils.getMid(KGCommonApplication.getContext())),
					new BasicHeader("appid", DisplayUtils.getAppId() + ""),
					new BasicHeader("clientVer", DisplayUtils.getVersionCode(KGCommonApplication.getContext()) + ""),
					new BasicHeader("uuid", CommonSettingPrefs.getInstance().getUuid()),
					new BasicHeader("dfid", CommonSettingPrefs.getInstance().getDeviceFingerIdDateOrDash()),
					new BasicHeader("userid", UserVipHelper.getLoginUserId() + ""),
					// an empty token is sent as a single space
					new BasicHeader("token", "".equals(UserVipHelper.getTokenOrCloud()) ? " " : UserVipHelper.getTokenOrCloud())
			};
			
			return header;
		}
	}
	
	
	
	
	
	
	private static class AuthorDetailResponse extends
			AbsResponseCallback<AlbumDetailInfo> {
		@Override
		public void getResponseData(AlbumDetailInfo object) {
			
		}
		
		/**
		 * Only a status of 1 is read; any other status, a missing or empty data array, or an empty
		 * first inner array gives an empty list. Entries that fail to parse or have an authorId of
		 * 0 or less are dropped. If parsing throws, the authors collected up to that point are
		 * still returned.
		 */
		public List<AuthorDetail> parseAuthorDetails(){
			if (TextUtils.isEmpty(responseString)) {
				return null;
			}
			List<AuthorDetail> authorDetails = new ArrayList<AuthorDetail>();
			try {
				JSONObject jsonObject = new JSONObject(responseString);
				int status = jsonObject.getInt("status");
				if (status == 1) {
					JSONArray array = jsonObject.optJSONArray("data");
					if(array == null || array.length() < 1) {
						return authorDetails;
					}
					// the authors are listed in the first nested array
					JSONArray realArray = array.optJSONArray(0);
					if(realArray == null || realArray.length() < 1){
						return authorDetails;
					}
					int length = realArray.length();
					for (int i = 0; i < length; i++) {
						AuthorDetail authorDetail = AuthorDetail.parseJson(realArray.get(i).toString());
						if(authorDetail!= null){
							if(authorDetail.authorId>0){
								authorDetails.add(authorDetail);
							}
						}
					}
				}
			} catch (Exception e) {
				DebugLog.printException(e);
			}
			return authorDetails;
		}
	}
	
}
