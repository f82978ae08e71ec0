/*
 * Parses an album-list JSON reply into SingerApi.AlbumListResult. The executor hands the raw body
 * to setContent, which keeps it as a UTF-8 string. getResponseData then reads status, total and
 * the info array, building one SingerAlbum per usable entry.
 */
package com.zaltatro.framework.netmusic.bills.singer;

import android.text.TextUtils;

import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListParser implements ResponseCallback<SingerApi.AlbumListResult> {

	private String json;

	@Override
	public void setContent(byte[] body) {
		// An empty or missing body leaves json null, so getResponseData later returns without
		// touching the result.
		if (body == null || body.length <= 0) return;
		try {
			json = new String(body, "UTF-8");
		} catch (UnsupportedEncodingException e) {}
	}

	@Override
	public ResponseTypeChecker.ResponseChecker getResponseType() {
		return ResponseTypeChecker.ResponseChecker.xmlChecker;
	}

	@Override
	public void getResponseData(SingerApi.AlbumListResult result) {
		if (result == null || TextUtils.isEmpty(json)) return;
		try {
			JSONObject jsonObject = new JSONObject(json);
			if (jsonObject.getString("status") == null) return;

			// Status is compared as a string, so both 1 and "1" pass. On any other value only the
			// error code and message are filled, and success stays as it was.
			if (!"1".equalsIgnoreCase(jsonObject.getString("status"))) {
				result.errorCode = jsonObject.getInt("errcode"); 
				result.errorMessage = jsonObject.getString("error"); 
				return;
			}
			
			result.success = true;
			
			JSONObject data = jsonObject.getJSONObject("data");
			result.total = data.optInt("total");
			
			JSONArray albumList = data.getJSONArray("info");
			// albums is only created for a non-empty info array, so an empty list leaves it unset
			// while success is true.
			if (albumList.length() > 0) {
				result.albums = new ArrayList<SingerAlbum>(albumList.length());
				for (int i = 0; i < albumList.length(); i++) {
					JSONObject albumObject = null;
					try {
						albumObject = albumList.getJSONObject(i);
					} catch (Exception e) {
						continue;
					}
					// isNull is also true for absent keys, so an entry missing any of these four
					// fields is dropped rather than failing the whole list.
					if (albumObject == null
							|| albumObject.isNull("albumid")
							|| albumObject.isNull("albumname")
							|| albumObject.isNull("singername")
							|| albumObject.isNull("intro")) {
						continue;
					}
					SingerAlbum album = new SingerAlbum();
					album.setAlbumId(albumObject.getLong("albumid"));
					album.setAlbumName(albumObject.getString("albumname"));
					album.setSingerName(albumObject.getString("singername"));
					album.setIntro(albumObject.getString("intro"));
					album.setBuyCount(albumObject.optInt("buycount"));
					if (albumObject.has("singerid")) {
						album.setSingerId(albumObject.getInt("singerid"));
					}
					// Unlike imgurl and singerid, publishtime is required. A missing key throws to
					// the outer catch, which sets success false while albums keeps the entries
					// added so far.
					album.setPublishTime(albumObject.getString("publishtime"));
					if (albumObject.has("imgurl")) {
						album.setImgUrl(albumObject.getString("imgurl"));
					}
					try {
						album.setPrivilege(albumObject.getInt("privilege"));
						if (DebugLog.isDebug) {
							DebugLog.info("dev_beta", "privilege:" + albumObject.getInt("privilege"));
						}
					} catch(Exception e) {
						DebugLog.info("dev_beta", "privilege:" + AlbumListParser.class.getName());
					}
					if (albumObject.has("songcount")) {
						album.songCount = albumObject.getInt("songcount");
					}
					album.setIsFirst(albumObject.optInt("isfirst"));
					result.albums.add(album);
				}
				
			}

		} catch (Exception e) {
			result.success = false;
		}
	}

	@Override
	public void onResponseBody(int httpCode, String error, int isGzip, byte[] body) {
	}

	@Override
	public void onResponseHeaders(int httpCode, String error, int isGzip, Header[] headers) {
	}
}
