/*
 * Fetches and parses the album-store recommendation banner. fetch sends a GET with type, platform
 * and version through RequestExecutor2. BannerCallback keeps the raw bytes given to setContent,
 * then getResponseData runs parseResponse on them and copies the items into the caller's entity.
 * When there is at least one item, it also stores the raw bytes in CacheManager under a fixed key.
 * parseResponse is all-or-nothing: one invalid banner rejects the whole response with null, which
 * the callback turns into status 0.
 */
package com.zaltatro.android.netmusic.ablumstore.recommend;

import android.text.TextUtils;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreRecEntity;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreRecEntity.AlbumStoreRecAlbumExtra;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreRecEntity.AlbumStoreRecItem;
import com.zaltatro.android.netmusic.ablumstore.AlbumStoreRecEntity.AlbumStoreRecUrlExtra;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.DisplayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumStoreRecLoader {

	/**
	 * 请求专辑商城推荐banner数据
	 */
	public AlbumStoreRecEntity fetch() {
		// Returned on every path, even when the request throws.
		final AlbumStoreRecEntity result = new AlbumStoreRecEntity();
		BannerRequest request = new BannerRequest();
		Hashtable<String, Object> params = new Hashtable<String, Object>(3);
		params.put("type", 1);
		params.put("plat", DisplayUtils.getPlatform(KGCommonApplication.getContext()));
		params.put("version", DisplayUtils.getVersionCode(KGCommonApplication.getContext()));
		request.setParams(params);

		BannerCallback callback = new BannerCallback();
		try {
			RequestExecutor2 executor = RequestExecutor2.create();
			executor.execute(request, (ResponseCallback) callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Called outside the try, so an execution failure ends in a null parse and status 0 rather
		// than an exception.
		callback.getResponseData(result);
		return result;
	}


	/**
	 * Returns null for empty input, status 0, a missing data or info, or any item failing
	 * validation; an entity with an empty list comes back only when info is an empty array.
	 */
	public AlbumStoreRecEntity parseResponse(byte[] json) {
		ArrayList<AlbumStoreRecItem> records = new ArrayList<AlbumStoreRecItem>(
				5);
		AlbumStoreRecEntity entity = null;
		if (json == null || json.length == 0)
			return null;
		String res = null;
		try {
			res = new String(json, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			JSONObject files = new JSONObject(res);
			int status = files.optInt("status");
			if (status == 0) {
				return null;
			}
			JSONObject root = files.optJSONObject("data");
			if (root == null) return null;
			JSONArray array = root.optJSONArray("info");
			if(array == null)return null;
			int count = array.length();
			// Each item needs imgurl, title, a non-zero type and an extra object; a single failure
			// discards every item already collected.
			for (int i = 0; i < count; i++) {
				JSONObject info =  array.optJSONObject(i);
				AlbumStoreRecItem rec = new AlbumStoreRecItem();
				String imgurl = info.optString("imgurl");
				int type = info.optInt("type");
				String title = info.optString("title");
				JSONObject jsonExtra = info.optJSONObject("extra");
				if (TextUtils.isEmpty(imgurl)||TextUtils.isEmpty(title)||type==0 || jsonExtra==null ) {
					return null;
				}
				rec.imgUrl=imgurl;
				rec.title=title;
				rec.type=type;
				// Type 10 is an album banner and 7 a link, per the labels below; other types are
				// kept with no extra.
				switch (type) {
				// 专辑
				case 10:
					AlbumStoreRecAlbumExtra albumExtra=new AlbumStoreRecAlbumExtra();
					// If the expected key is absent, the item is still added with extra unset;
					// only a present but invalid value rejects the response.
					if (jsonExtra.has("albumid")) {
						int albumid=jsonExtra.optInt("albumid");
						String albumname=jsonExtra.optString("albumname");
						String singerimg=jsonExtra.optString("img");
						// Example: albumid 0, or an empty albumname or img, makes the whole
						// response null.
						if (albumid==0) {
							return null;
						}else if(TextUtils.isEmpty(albumname)||TextUtils.isEmpty(singerimg)){
							return null;
						}else {
							albumExtra.albumId=albumid;
							albumExtra.img=singerimg;
							albumExtra.albumName=albumname;
							rec.extra=albumExtra;
						}
					}
					break;
				// 链接
				case 7:
					AlbumStoreRecUrlExtra urlExtra=new AlbumStoreRecUrlExtra();
					if (jsonExtra.has("url")) {
						String url=jsonExtra.optString("url");
						if (TextUtils.isEmpty(url)) {
							return null;
						}else {
							urlExtra.url=url;
							rec.extra=urlExtra;
						}
					}
					break;

				default:
					break;
				}
				records.add(rec);
			}
			// Reached only when every item passed, so items is never partially filled.
			entity = new AlbumStoreRecEntity();
			entity.items=records;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return entity;
	}

	private class BannerRequest extends ProtocolRequest {
		@Override
		public ConfigKey getConfigKey() {
			return AppConfigKeys.LISTEN_BANNERMODULE_URL_ALBUM_BANNER;
		}

		@Override
		public HttpEntity getPostRequestEntity() {
			return null;
		}

		@Override
		public String getRequestType() {
			return HttpGet.METHOD_NAME;
		}

		@Override
		public String getRequestModuleName() {
			return "AlbumStoreRecFragment";
		}
	}

	private class BannerCallback extends
			AbsResponseCallback<AlbumStoreRecEntity> {
		private byte[] cachedrecdata;

		@Override
		public void setContent(byte[] contents) {
			// Empty content is ignored, leaving cachedrecdata null so parseResponse returns null.
			if (contents == null || contents.length == 0)
				return;
			cachedrecdata = contents;
		}

		@Override
		public void getResponseData(AlbumStoreRecEntity response) {
			AlbumStoreRecEntity newEntity = parseResponse(cachedrecdata);
			if (newEntity == null) {
				response.status = 0;
				return;
			}
			// Only a non-empty banner list is written to the cache.
			if(newEntity.items.size()!=0){
				com.zaltatro.common.utils.CacheManager.getInstance(
					KGCommonApplication.getContext()).put(
					"albumstore_rec_banner_cached", cachedrecdata);
			}
			// On success the status field is not set here; only the failure path sets it to 0.
			response.items = newEntity.items;
		}
	}

}
