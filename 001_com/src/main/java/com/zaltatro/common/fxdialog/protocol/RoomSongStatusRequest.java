/*
 * Asks for the current song and singing flag of several rooms in one GET, sending the room ids
 * joined by commas. The answer is collected in a FollowStatusMap keyed by room id. Before parsing,
 * the handler replaces songStatusMap with a new map, then reads a top-level status that defaults
 * to 1. It then adds one FollowStatus per data entry. An exception from execution or hand-off
 * marks the map failed instead.
 */
package com.zaltatro.common.fxdialog.protocol;

import android.text.TextUtils;

import com.zaltatro.android.common.callback.AbsResponseCallback;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.fxdialog.entity.FollowStatusMap;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.fanxing.config.FanxingConfigKeys;
import com.zaltatro.fanxing.util.PageUtil;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomSongStatusRequest {
	private static final String TAG = "c";

	public FollowStatusMap requestRoomSongStatus(List<Long> roomIds) {
		FollowStatusMap fssm = new FollowStatusMap();
		RoomSongStatusHttpRequest rshr = new RoomSongStatusHttpRequest();
		ResponseCallback cb = new RoomSongStatusResponseHandler();
		Hashtable<String, Object> tb = new Hashtable<String, Object>();
		tb.put("roomIds", PageUtil.join(roomIds, ","));
		rshr.setParams(tb);
		RequestExecutor2 executor2 = RequestExecutor2.create();
		try {
			executor2.execute(rshr, cb);
			cb.getResponseData(fssm);
		} catch (Exception e) {
			e.printStackTrace();
			fssm.setFailed();// 设置状态为失败
		}
		return fssm;
	}

	private class RoomSongStatusHttpRequest extends ProtocolRequest {

		@Override
		public ConfigKey getConfigKey() {
			return FanxingConfigKeys.roomSongStatus;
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
		public String getUrl() {
			return null;
		}

	}

	private class RoomSongStatusResponseHandler extends
			AbsResponseCallback<FollowStatusMap> {
		@Override
		public void getResponseData(FollowStatusMap fssm) {
			if (TextUtils.isEmpty(responseString) || fssm == null) {
				return;
			}
			// 6.保存每条歌曲信息
			fssm.songStatusMap = new HashMap<Long, FollowStatusMap.FollowStatus>();
			JSONObject obj = null;
			try {
				obj = new JSONObject(responseString);
				fssm.status = obj.optInt("status", 1);
				JSONArray array = obj.optJSONArray("data");
				if (array != null) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						// A missing roomId becomes key 0, and a repeated roomId keeps only its
						// last entry, since HashMap.put replaces the earlier value.
						long roomId = json.optLong("roomId", 0);
						String songName = json.optString("songName", "");
						// isSing defaults to 0 and songName to empty when absent.
						int isSing = json.optInt("isSing", 0);
						FollowStatusMap.FollowStatus songStatus = new FollowStatusMap.FollowStatus();
						songStatus.songName = songName;
						songStatus.isSing = isSing;
						fssm.songStatusMap.put(roomId, songStatus);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
