/*
 * Fetches recommendation details for one song with a GET request and parses the JSON reply into a
 * PlayerRecommendDetailEntity. loadDetail builds the query parameters and runs the request through
 * RequestExecutor2 with a parser callback that keeps the body as UTF-8 text. After execute
 * returns, it asks the same parser to fill the entity, so parsing depends on setContent having run
 * first. Network and parse errors are printed and swallowed, so the caller always gets an entity,
 * possibly only partly filled or left at its defaults.
 */
package com.zaltatro.android.app.player.domain.rec;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity.AlbumInfo;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity.MusicStory;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity.SingerInfo2;
import com.zaltatro.android.app.player.domain.rec.PlayerRecommendDetailEntity.SpecialInfo;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;

import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerRecommendDetailLoader{
	

	/**
	 * Sent as "num" on every request from every instance.
	 */
	private static int pageNum = 6;
	private String source;

	public PlayerRecommendDetailLoader(String source){
		this.source  = source;
	}

	public PlayerRecommendDetailEntity loadDetail(String hash,String extraId,long albumAudioId) {
		PlayerRecommendDetailEntity entity = new PlayerRecommendDetailEntity();
		
		// Hashtable rejects null values, which is why an empty or null hash is sent as "".
		Hashtable<String, Object> param = new Hashtable<String, Object>(1);
		param.put("hash", TextUtils.isEmpty(hash) ? "" : hash);
		param.put("num", pageNum);
		param.put("api_ver", 3);
		// Autoboxed to Long; album_audio_id is sent even when it is 0.
		param.put("album_audio_id",albumAudioId);

		PlayerRecommendDetailRequest request = new PlayerRecommendDetailRequest();
		request.setParams(param);

		PlayerRecommendDetailParser parser = new PlayerRecommendDetailParser();

		try {
			RequestExecutor2.create().execute(request, parser);
			// songHash and mixId are set only if execute did not throw; otherwise the returned
			// entity keeps all defaults.
			entity.songHash = hash;
			entity.mixId = albumAudioId;
		
			// parseDetail catches only JSONException, so any other failure lands in the catch
			// below and the entity keeps whatever was set before it.
			parser.parseDetail(entity,hash,extraId,albumAudioId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return entity;
	}



	/**
	 * A GET request with no body; the URL comes from the configured key and the parameters set in
	 * loadDetail.
	 */
	private static class PlayerRecommendDetailRequest extends ProtocolRequest{

		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_RECOMMENDMODULE_URL_SPECIAL_ALBUM;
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
			return "PlayerRecommendDetail";
		}
	}

	/**
	 * Only stores the raw body in setContent; the entity is filled later through parseDetail, not
	 * through getResponseData.
	 */
	private static class PlayerRecommendDetailParser implements ResponseCallback<PlayerRecommendDetailEntity>{
		private String result;
		
		@Override
		public void setContent(byte[] data) {
			// A null or empty body leaves result unset, which is null on a freshly created parser.
			if (data != null && data.length > 0) {
				try {
					result = new String(data, "UTF-8");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Every field is read with opt calls, so a missing key gives "" or 0 instead of throwing.
		 */
		public KGMusic parseMusic(JSONObject jobj){
			KGMusic music = new KGMusic("左滑推荐");
			music.setFileName(jobj.optString("filename"));
			music.setSongName(jobj.optString("songname"));
			music.setHashValue(jobj.optString("hash"));
			music.setHighQualityHash(jobj.optString("320hash"));
			music.setSqHash(jobj.optString("sqhash"));
			music.setMixId(jobj.optLong("album_audio_id"));
			music.setAlbumId(jobj.optLong("album_id"));
			music.setSize(jobj.optLong("filesize"));// 普通音质
			music.setHighQualitySize(jobj.optLong("320filesize"));// 高质音质
			music.setSqSize(jobj.optLong("sqfilesize"));// 无损格式
			music.setBitrate(jobj.optInt("bitrate"));
			// Duration is read as an int and then widened to long.
			music.setDuration((long) jobj.optInt("duration"));
			music.setSingerName(jobj.optString("singername"));
			music.setAvatar(jobj.optString("avatar"));
			return music;
		}

		/**
		 * Each section is optional except status, errcode, data, timestamp and info; a missing
		 * required key throws, and the catch at the end stops parsing with earlier fields kept.
		 */
		public void parseDetail(PlayerRecommendDetailEntity entity,String hash,String extraId,long mixId) {
			try {
				JSONObject jobject = new JSONObject(result);
				int status = jobject.getInt("status");
				// A status of 0 returns before anything is written, so entity.status stays at its
				// default 0.
				if (status == 0) {
					return;
				}
				entity.status = status;
				entity.errCode = jobject.getInt("errcode");
				JSONObject data = jobject.getJSONObject("data");
				entity.timeStamp = data.getInt("timestamp");
				
				JSONObject info = data.getJSONObject("info");

				// singerList is created only here, when "album" is present and non-null, and then
				// holds exactly one entry.
				if (info.has("album") && !info.isNull("album")) {
					AlbumInfo albumInfo = new AlbumInfo();
					// optJSONObject returns null if "album" is not an object, so a non-object
					// value skips the whole album block.
					JSONObject singer = info.optJSONObject("album");
					if (singer != null) {
						albumInfo.albumId = singer.optInt("albumid");
						albumInfo.albumName = singer.optString("albumname");
						albumInfo.singerId = singer.optInt("singerid");
						albumInfo.singerName = singer.optString("singername");
						// "img" fills albumImage; albumUrl is not set here.
						albumInfo.albumImage = singer.optString("img");

						entity.albumInfo = albumInfo;	
						entity.singerList = new ArrayList<PlayerRecommendDetailEntity.SingerInfo2>();
						
						SingerInfo2 singerInfo = new SingerInfo2();
						singerInfo.singerId = singer.optInt("singerid");
						singerInfo.singerName = singer.optString("singername");
						
						singerInfo.hash = hash;
						singerInfo.albumAudioId = mixId;
						singerInfo.extraId = extraId;
						
						entity.singerList.add(singerInfo);
					}
				}
				
				// Once parsing reaches this point, specialList is never null, even when "special"
				// is missing.
				entity.specialList = new ArrayList<PlayerRecommendDetailEntity.SpecialInfo>();
				JSONArray special = info.optJSONArray("special");
				if (special != null) {
					for (int i = 0; i < special.length(); i++) {
						SpecialInfo spinfo= new SpecialInfo();
						// If an element is not an object, getJSONObject throws and an empty
						// SpecialInfo is still added, so the list length always equals the array
						// length.
						try {
							JSONObject object = special.getJSONObject(i);
							spinfo.specialName = object.optString("specialname", "");
							spinfo.userId = object.optLong("suid", -1L);
							spinfo.totalPlayCount = object.optInt("total_play_count", 0);
							spinfo.image = object.optString("img", "");
							spinfo.specialId = object.optInt("specialid", -1);
							spinfo.nickname = object.optString("nickname", "");								
							spinfo.grade = object.optString("grade", "");
							spinfo.quality = object.optInt("quality", -1);
							spinfo.srid = object.optInt("srid", -1);
							spinfo.songCount = object.optInt("song_count", 0);
							spinfo.publishTime = object.optString("publish_time", "");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						entity.specialList.add(spinfo);
					}
				}
				
				if(info.has("music_story") && !info.isNull("music_story")){
					// Reached only for a present, non-null value; a value that is not an object
					// throws here and ends the parse before the version lists.
					JSONObject musicStory = info.getJSONObject("music_story");
					if (musicStory != null) {							
						MusicStory story = new MusicStory();
						story.title = musicStory.optString("title");
						story.url = musicStory.optString("url");
						story.audioId = musicStory.optInt("audio_id");
						// The story is kept only when both title and url are non-empty; optString
						// gives "" for missing keys.
						if(!TextUtils.isEmpty(story.title) && !TextUtils.isEmpty(story.url)){
							entity.musicStory = story;
						}
					}
				}
				
				if (info.has("other_singer_version") && !info.isNull("other_singer_version")) {
					// The list is created whenever the key holds a non-null value, so it can be
					// empty while otherSingerTotal is still read from the reply.
					entity.otherSingerList = new ArrayList<KGMusic>();
					JSONObject otherSingerVersion = info.getJSONObject("other_singer_version");
					if (otherSingerVersion != null) {
					
						entity.otherSingerTotal = otherSingerVersion.optInt("total");
						
						JSONArray list = otherSingerVersion.optJSONArray("list");
						if (list != null) {
							for (int i = 0; i < list.length(); i++) {
								try {
									JSONObject object = list.getJSONObject(i);
									if (object == null)
										continue;
								entity.otherSingerList.add(parseMusic(object));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
				// Unlike the other-singer branch there is no isNull check, so a JSON null here
				// makes getJSONObject throw; the outer catch ends parsing with otherLanguageList
				// left as an empty list.
				if (info.has("other_language_version")) {
					entity.otherLanguageList = new ArrayList<KGMusic>();
					JSONObject otherLanguageVersion = info.getJSONObject("other_language_version");
					if (otherLanguageVersion != null) {
						entity.otherLanguageTotal = otherLanguageVersion.optInt("total");
						JSONArray list = otherLanguageVersion.optJSONArray("list");
						if (list != null) {
							for (int i = 0; i < list.length(); i++) {
								try {
									JSONObject object = list.getJSONObject(i);
									if (object == null)
										continue;
								entity.otherLanguageList.add(parseMusic(object));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void onResponseBody(int type, String message, int flag, byte[] value) {

		}

		@Override
		public void onResponseHeaders(int type, String message, int flag, Header[] value) {

		}

		@Override
		public void getResponseData(PlayerRecommendDetailEntity entity) {

		}
	}
}
