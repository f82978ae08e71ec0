/*
 * Fetches one audio item's details from the UGC endpoint and returns them in a MusicInfoResult.
 * getMusicInfo builds a MusicInfoRequest and runs it synchronously through RequestExecutor2. It
 * then has MusicInfoResponseHandler copy the parsed reply into the result it created. The handler
 * fills music and status only when the reply reports status 1, and getMusicInfo then stamps the
 * requested audio id onto that music.
 */
package com.zaltatro.android.ugc.history.remote;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.ugc.enity.UgcMusic;
import com.zaltatro.android.ugc.history.UgcSongConverter;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.NetworkRequest2;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Md5Helper;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class MusicInfoFetcher {
	
	public static MusicInfoResult getMusicInfo(long audioId) {
        MusicInfoResult result = new MusicInfoResult();
        MusicInfoRequest request = new MusicInfoRequest(audioId);
        ResponseCallback handler = new MusicInfoResponseHandler();
		try {
			// Any exception from the request or from parsing is printed and swallowed, so the
			// caller gets the result with whatever fields were set before the failure.
			RequestExecutor2.create().request(request, handler);
			handler.getResponseData(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
        // status becomes 1 only after the handler has assigned music, so music is non-null here;
        // the reply's data carries no audio_id, so the id passed in is copied onto it.
        if(result.status == 1){
            result.music.setAudioId(audioId);
        }
		return result;
	}

	private static class MusicInfoResponseHandler extends AbsResponseCallback<MusicInfoResult> {

		@Override
		public void getResponseData(MusicInfoResult result) {

			// An empty body leaves result exactly as constructed.
			if(TextUtils.isEmpty(responseString)){
				return;
			}
			try {
				JSONObject json = new JSONObject(responseString);
				// optInt yields 0 when status is missing, which takes the error branch; there
				// getInt throws if error_code is also absent, and the catch leaves errorCode
				// unset.
				int status = json.optInt("status");
				if(status==1){
					json = json.getJSONObject("data");
					UgcMusic music = new UgcMusic();
					music.setAudioName(json.getString("audio_name"));
					music.setAuthorName(json.getString("author_name"));
					music.setHash(json.getString("hash"));
					music.setIntro(json.getString("audio_intro"));
                    music.setIsLib(json.getInt("is_lib"));
					music.setTags(UgcSongConverter.parseTags(json.optJSONArray("audio_tag")));
					// music and status are assigned only after every required field has been read,
					// so a missing field, which makes getString or getInt throw, never leaves a
					// half-filled success.
					result.music = music;
					result.status = 1;
				}else{
					result.errorCode = json.getInt("error_code");
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	
	private static class MusicInfoRequest implements NetworkRequest2 {

		private long audioId;
		public MusicInfoRequest(long audioId) {
			this.audioId = audioId;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			try {
				// Whole seconds since the epoch, e.g. 5999 ms becomes 5; the same value goes into
				// the checksum and into clienttime.
				long cliectime = System.currentTimeMillis() / 1000;
				Md5Helper md5helper = new Md5Helper();

				// MD5 of the prefix, the seconds value and a fixed suffix, tying the checksum to
				// the clienttime sent in the same body.
				String checksum = md5helper.getMd5("history:song:" + cliectime + "UGC_CHECKSUM_SALT");
				JSONObject json = new JSONObject();
				json.put("checksum", checksum);
				json.put("clienttime", cliectime);
				json.put("audio_id", audioId);

				byte[] jsonBytes = json.toString().getBytes("UTF-8");
				// The buffer grows past its initial 16 bytes as needed, so the entity holds
				// exactly the bytes of jsonBytes.
				ByteArrayBuffer buf = new ByteArrayBuffer(16);
				buf.append(jsonBytes, 0, jsonBytes.length);
				ByteArrayEntity requestEntity = new ByteArrayEntity(buf.toByteArray());
				return requestEntity;
			} catch (Exception e) {
				if (DebugLog.isDebug()) {
					e.printStackTrace();
				}
				// Encoding or JSON errors yield a null entity instead of an exception.
				return null;
			}
		}

		@Override
		public String getRequestType() {
			return "POST";
		}

		@Override
		public String getRequestModuleName() {
			return "UGC";
		}

		@Override
		public String getUrl() {
			return ConfigManager2.getInstance().getString(AppConfigKeys.LISTEN_UGC_URL_INDEX) + "?m=audio&a=info";
		}

		@Override
		public String getGetRequestParams() {
			return "";
		}

		@Override
		public Header[] getHeaders() {
			return new Header[0];
		}

	}
}
