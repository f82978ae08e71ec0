package com.zaltatro.framework.netmusic.search;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.common.apm.auto.ApmListener;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ResponseTypeChecker;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.utils.UrlEncodeUtils;
import com.zaltatro.framework.netmusic.search.entity.RelativeInfoItem;
import com.zaltatro.framework.netmusic.search.entity.RelativeInfoResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the related info (singer, playlist, tag, album, radio rows) that the song search tab
 * shows above its results. The request goes to the search address (SearchBasicRequest) with the
 * keyword and whether the search is unfiltered (1) or filtered (0).
 */
public class RelativeInfoFetcher {

	/**
	 * Returns null for an empty keyword; otherwise always a result, with netError set when the
	 * request throws and parseFailed when the body can't be read.
	 */
	public RelativeInfoResult fetch(String keyword, int unfiltered) {
		if (TextUtils.isEmpty(keyword)) {
			return null;
		}
		Hashtable<String, Object> params = new Hashtable<String, Object>(2);
		params.put("keyword", UrlEncodeUtils.urlEncodeWithCharset(keyword, "UTF-8"));
		params.put("unfiltered", unfiltered);
		RelativeInfoParser parser = new RelativeInfoParser();
		RelativeInfoResult result = new RelativeInfoResult();
		try {
			RequestExecutor2.create().request(new SearchBasicRequest(params), (ResponseCallback) parser);
		} catch (Exception e) {
			result.setNetError(true);
		}
		parser.getResponseData(result);
		result.setNetRecord(parser.metrics);
		result.setParseFailed(parser.parseFailed);
		return result;
	}

	/**
	 * Reads {"status", "errcode", "data": {"info": [rows]}}; status 0 keeps only the error code.
	 */
	static class RelativeInfoParser extends ApmListener<RelativeInfoResult> {
		NetTaskInfo metrics;
		boolean parseFailed;
		private String response;

		@Override
		public void getResponseData(RelativeInfoResult result) {
			if (TextUtils.isEmpty(response)) {
				parseFailed = true;
				return;
			}
			try {
				JSONObject json = new JSONObject(response);
				result.setStatus(json.getInt("status"));
				if (result.getStatus() == 0) {
					result.setErrorCode(json.optInt("errcode"));
					return;
				}
				JSONObject data = json.optJSONObject("data");
				JSONArray rows = data == null ? null : data.optJSONArray("info");
				ArrayList<RelativeInfoItem> items = new ArrayList<RelativeInfoItem>();
				if (rows != null) {
					for (int i = 0; i < rows.length(); i++) {
						items.add(parseItem(rows.getJSONObject(i)));
					}
				}
				result.setItems(items);
			} catch (Exception e) {
				parseFailed = true;
			}
		}

		private RelativeInfoItem parseItem(JSONObject row) {
			RelativeInfoItem item = new RelativeInfoItem();
			item.setType(row.optInt("type"));
			item.setImageUrl(row.optString("img"));
			item.setTitle(row.optString("title"));
			item.setInfo(row.optString("info"));
			item.setCount(row.optInt("count"));
			item.setAlbumCount(row.optInt("album_count"));
			item.setMvCount(row.optInt("mv_count"));
			item.setSingerName(row.optString("singer_name"));
			item.setWebUrl(row.optString("url"));
			item.setListName(row.optString("list_name"));
			item.setListId(row.optInt("list_id"));
			item.setListUserId(row.optLong("list_user_id"));
			item.setSpecialId(row.optInt("special_id"));
			item.setCollectCount(row.optInt("collect_count"));
			item.setName(row.optString("name"));
			item.setTagKind(row.optInt("tag_kind"));
			item.setTagUrl(row.optString("tag_url"));
			item.setId(row.optInt("id"));
			item.setBannerUrl(row.optString("banner_url"));
			item.setSongTag(row.optInt("song_tag"));
			item.setAlbumTag(row.optInt("album_tag"));
			item.setAlbumId(row.optInt("album_id"));
			item.setAlbumName(row.optString("album_name"));
			item.setSingerId(row.optInt("singer_id"));
			JSONObject fm = row.optJSONObject("channel");
			if (fm != null) {
				Channel channel = new Channel();
				channel.setFmId(fm.optInt("fm_id"));
				channel.setFmType(fm.optInt("fm_type"));
				channel.setFmName(fm.optString("fm_name"));
				channel.setOnlineUser(fm.optString("online_user"));
				item.setChannel(channel);
			}
			return item;
		}

		@Override
		public void setContent(byte[] data) {
			try {
				response = new String(data, "utf-8").trim();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}

		@Override
		public ResponseTypeChecker.ResponseChecker getResponseType() {
			return ResponseTypeChecker.ResponseChecker.xmlChecker;
		}

		@Override
		public void setNetTaskInfo(NetTaskInfo info) {
			metrics = info;
		}

		@Override
		public void onResponseBody(int statusCode, String message, int length, byte[] body) {
		}

		@Override
		public void onResponseHeaders(int statusCode, String message, int length, Header[] headers) {
		}
	}
}
