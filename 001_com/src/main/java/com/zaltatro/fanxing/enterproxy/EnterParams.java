/*
 * Builds the arguments for entering a live room as chainable setters that write into one Bundle
 * owned by each params object. The params are URL, JSON or room based, and every subclass inherits
 * the call timestamp, cold-boot and oat flags. Each setter stores one or two keys and returns
 * this, so a caller can build the whole set in a single expression. Keys are only ever added or
 * overwritten, never removed.
 */
package com.zaltatro.fanxing.enterproxy;

import android.os.Bundle;

import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;

import java.io.Serializable;
import java.util.List;

public class EnterParams {

	//类型标识，无任何内容
	public interface Marker {
	}

	/**    参数基类，数据存于Bundle    */
	public static class BaseParams implements  Marker{
		/**
		 * Each params instance has its own Bundle, and the subclass setters write into it too. The
		 * setters on this base class return BaseParams, so in a chain the subclass setters have to
		 * come before them, or the subclass type is lost.
		 */
		protected Bundle bundle = new Bundle();

		/**
		 * 设置调用开始时间戳
		 * @param callTimeStamp
		 * @return
		 */
		public BaseParams setCallTimeStamp(long callTimeStamp) {
			bundle.putLong("CallTimeStamp", callTimeStamp);
			return this;
		}

		/**
		 * 设置是否冷启动
		 * @param coldBoot
		 * @return
		 */
		public BaseParams setColdBoot(boolean coldBoot) {
			bundle.putBoolean("isColdBoot", coldBoot);
			return this;
		}

		/**
		 * 设置是否为oat
		 * */
		public BaseParams setOat(boolean isOat) {
			bundle.putBoolean("isOat", isOat);
			return this;
		}

		/**
		 * Bundle.getLong yields 0 for a missing key, so an unset stamp counts as absent. So does a
		 * stamp of 0 or below.
		 */
		public boolean hasCallTimeStamp() {
			return bundle.getLong("CallTimeStamp") > 0;
		}
	}

	/**    URL参数    */
	public static class UrlParams extends  BaseParams {

		public UrlParams setUrl(String fileUrl) {
			bundle.putString("Url", fileUrl);
			return this;
		}
	}

	/**    JSON参数    */
	public static class JsonParams extends  BaseParams {

		public JsonParams setJson(String jsonUrl) {
			bundle.putString("Json", jsonUrl);
			return this;
		}
	}

	/**    进房间类型    */
	public static class RoomParams  extends BaseParams {
		public RoomParams setRoomInfos(List<RoomInfo> roomInfos) {
			// A null or empty list leaves the key unset rather than storing nothing. The list is
			// cast to Serializable, so an implementation that is not Serializable throws
			// ClassCastException here.
			if (roomInfos != null && !roomInfos.isEmpty()) {
				bundle.putSerializable("roomInfos", (Serializable) roomInfos);
			}
			return this;
		}

		/**列表中的位置*/
		public RoomParams setListLocation(int location) {
			bundle.putInt("listLocation", location);
			return this;
		}

		/**进房来源*/
		public RoomParams setSource(Source source) {
			// The enum itself is stored as a Serializable value.
			bundle.putSerializable("source", source);
			// 部分来源需指定请求协议
			if(source == Source.TING_SAME_CITY_LIVE) {
				bundle.putInt("requestProtocolId", 2);
			} else if (source == Source.TING_MAIN_FOLLOWED
					|| source == Source.KAN_MAIN_FOLLOWED) {
				bundle.putInt("requestProtocolId", 1);
			}
			return this;
		}

		/**歌曲名称*/
		public RoomParams setSongName(String songName) {
			bundle.putString("songName", songName);
			return this;
		}

		/**
		 * This and the int variant both convert to a string and delegate, so the room id is always
		 * kept as a String under one key.
		 */
		public RoomParams setRoomIdFromLong(long roomId) {
			return setRoomId(String.valueOf(roomId));
		}

		public RoomParams setRoomIdFromInt(int roomId) {
			return setRoomId(String.valueOf(roomId));
		}

		/**房间号*/
		public RoomParams setRoomId(String roomId) {
			bundle.putString("roomId", roomId);
			return this;
		}

		/**直播状态*/
		public RoomParams setLiveStatus(LiveRoomType liveRoomType) {
			bundle.putSerializable("liveStatus", liveRoomType);
			return this;
		}

		/**艺人酷狗id*/
		public RoomParams setKugouId(long kugouId) {
			bundle.putLong("kugouId", kugouId);
			return this;
		}

		/**封面图*/
		public RoomParams setImgPath(String imgPath) {
			bundle.putString("imgPath", imgPath);
			return this;
		}

		/**直播间状态*/
		public RoomParams setFlag(int flag) {
			bundle.putInt("flag", flag);
			return this;
		}
	}
}
