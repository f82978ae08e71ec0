/*
 * Holds the parsed result of a song recommendation detail request: reply status, album and singer
 * info, playlist entries, a music story link, and other-singer and other-language versions of the
 * song. The loader's parser writes the public fields directly. Sections the reply lacks keep their
 * defaults, usually null.
 */
package com.zaltatro.android.app.player.domain.rec;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;

import java.util.ArrayList;
import java.util.List;

public class PlayerRecommendDetailEntity{

	public int status;
	public int errCode;
	public int timeStamp;
	public List<SingerInfo2> singerList;
	public List<SpecialInfo> specialList;
	public List<KGMusic> otherSingerList;
	public List<KGMusic> otherLanguageList;
	/**
	 * Taken from the reply's own "total" value, not counted from otherSingerList, so the two can
	 * differ; otherLanguageTotal works the same way.
	 */
	public int otherSingerTotal;
	public int otherLanguageTotal;
	public ArrayList<SingerAlbum> singerAlbumList;
	public AlbumInfo albumInfo;
	public MusicStory musicStory;
	/**
	 * songHash and mixId are copied from the loader's request arguments, not parsed from the
	 * reply.
	 */
	public String songHash;
	public long mixId;
	
	private NetworkResponse mDelay;

	@Override
	public String toString() {
		return "PlayerRecommendDetailEntity{" +
				"status=" + status +
				", errCode=" + errCode +
				", timeStamp=" + timeStamp +
				", playerSingerList=" + singerList +
				", playerSpecialList=" + specialList +
				", singerAlbumList=" + singerAlbumList +
				", playerAlbum=" + albumInfo +
				", mDelay=" + mDelay +
				", songHash='" + songHash + '\'' +
				", mixid='" + mixId + '\'' +
				'}';
	}

	/**
	 * The parser builds exactly one of these from the reply's album singer and adds the caller's
	 * hash, extraId and album audio id.
	 */
	public static class SingerInfo2 {
		public int singerId;
		public String singerName;

		public String hash;
		public String extraId;
		public long albumAudioId;
	}

	public static class SpecialInfo {
		public String specialName;
		public long userId;
		public int totalPlayCount;
		public String image;
		public int specialId;
		public String nickname;
		public String grade;
		public int quality;
		public int srid;
		public int songCount;
		public String publishTime;
		public int extraCount;
	}
	public static class AlbumInfo {
		public int albumId;
		public String singerName;
		public String albumName;
		public String albumUrl;
		public String albumImage;
		public int singerId;
	}

	public static class MusicStory {
		public String url;
		public String title;
		public int audioId;
	}
}
