/*
 * A mutable holder for one song's metadata: text fields such as title, artist and album name,
 * numeric fields such as bitrate, size, counts and timestamps, and a hash. Every member is a plain
 * getter or setter that stores or returns the field as given, with no checks or conversion. The
 * transfer-parameter object is reached only through the two MusicTransParamHolder methods, so code
 * that works with that interface can read and replace it without knowing the concrete class.
 */
package com.zaltatro.framework.mymusic.cloud;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.privilege.MusicTransParamUtils.MusicTransParamHolder;

/**
 * 歌曲实体，用来保存一首歌的信息。包括歌名、专辑、歌手之类
 */
public class CloudSongEntry implements MusicTransParamHolder{
	private String title;
	private int bitrate;
	/**
	 * An int, so sizes above Integer.MAX_VALUE cannot be stored here.
	 */
	private int size;
	private int quality;
	private String hash = null;
	private int channels;
	private int fileType;
	private String artist;
	/**
	 * Track ids are longs, unlike the int ids used when playlist tracks are parsed elsewhere in
	 * this package.
	 */
	private long trackId;
	private String albumName;
	private String lyricUrl;
	private String coverUrl;
	private long playCount;
	private long downloadCount;
	private long likeCount;
	private int status;
	private int position;
	private int weight;
	private String albumId;
	private String extra;
	private long updateTime;
	private long duration;
	private int privacy;
	/**
	 * Starts at -1 rather than the int default of 0, so getErrorCode returns -1 for an entry whose
	 * error code was never set.
	 */
	private int errorCode = -1;

	/**
	 * Null until setMusicTransParamEnenty is called; the getter hands back the same reference that
	 * was stored.
	 */
	private MusicTransParamEnenty transParam;

	@Override
	public MusicTransParamEnenty getMusicTransParamEnenty() {
		return transParam;
	}

	@Override
	public void setMusicTransParamEnenty(MusicTransParamEnenty trans) {
		transParam = trans;
	}

	public String getAlbumId() {
		return albumId;
	}

	public long getDuration() {
		return duration;
	}

	public void setAlbumId(String mAlbumId) {
		albumId = mAlbumId;
	}

	public void setDuration(long mDuration) {
		duration = mDuration;
	}

	public void setPrivacy(int mPrivacy) {
		privacy = mPrivacy;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getBitrate() {
		return bitrate;
	}

	public void setBitrate(int bitrate) {
		this.bitrate = bitrate;
	}


	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getQuality() {
		return quality;
	}

	public void setQuality(int quality) {
		this.quality = quality;
	}

	public String getHash() {
		return hash;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public int getChannels() {
		return channels;
	}

	public void setChannels(int channels) {
		this.channels = channels;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

	public long getTrackId() {
		return trackId;
	}

	public void setTrackId(long trackId) {
		this.trackId = trackId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getLyricUrl() {
		return lyricUrl;
	}

	/**
	 * The parameter is named lyricId, but its value is stored unchanged as the lyric URL and
	 * returned as-is by getLyricUrl.
	 */
	public void setLyricUrl(String lyricId) {
		this.lyricUrl = lyricId;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	/**
	 * Same pattern as the lyric setter: the value passed as coverId becomes the cover URL returned
	 * by getCoverUrl.
	 */
	public void setCoverUrl(String coverId) {
		this.coverUrl = coverId;
	}

	public long getPlayCount() {
		return playCount;
	}

	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}

	public long getDownloadCount() {
		return downloadCount;
	}

	public void setDownloadCount(long downloadCount) {
		this.downloadCount = downloadCount;
	}

	public long getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(long likeCount) {
		this.likeCount = likeCount;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this.updateTime = updateTime;
	}

	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * Overwrites the -1 default; nothing here checks the range of the value.
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

}
