/*
 * Reads video properties of a media file through native methods and reports them with H.264
 * profiles translated to Android MediaCodec constants. Each static entry point builds a fresh
 * instance, whose constructor loads the native library, and returns 0 or null when that load
 * fails, before any native call is made. getMvProfile asks native code for the raw profile,
 * getMvMediaInfo unpacks a native key/value map into the public fields, and GetMediaPacketInfo
 * returns the native per-packet summary unchanged.
 */
package com.zaltatro.common.player.kugouplayer;

import android.annotation.SuppressLint;
import android.media.MediaCodecInfo;
import android.util.Log;

import java.util.Map;

/**
 * 视频媒体信息
 */
public final class MediaInfo {

	public Long duration;// 视频时长
	public Integer bitrate;// 视频码率
	public Integer width;// 视频宽
	public Integer height;// 视频高
	public Integer profile;// 视频规格
	public Integer level;// 视频级别

	/**
	 * Result of LibraryManager.loadLibrary in the constructor; each static method checks it before
	 * calling a native method.
	 */
	private Boolean mLoadSuccess = false;

	/**
	 * Fields start at zero rather than null, so reading and unboxing a field of a freshly built
	 * instance does not fail.
	 */
	public MediaInfo() {

		mLoadSuccess = LibraryManager.loadLibrary();
		duration = 0L;
		bitrate = 0;
		width = 0;
		height = 0;
		profile = 0;
		level = 0;
	}

	/**
	 * H264 profile values */
	public static final int FF_PROFILE_H264_BASELINE = 66;
	public static final int FF_PROFILE_H264_MAIN = 77;
	public static final int FF_PROFILE_H264_EXTENDED = 88;
	public static final int FF_PROFILE_H264_HIGH = 100;
	public static final int FF_PROFILE_H264_HIGH_10 = 110;
	public static final int FF_PROFILE_H264_HIGH_422 = 122;
	public static final int FF_PROFILE_H264_HIGH_444 = 144;

	/**
	 * Folds the raw profile into 0..255 before matching, so bits above the low byte are dropped;
	 * for example 356 becomes 100 and maps to AVCProfileHigh. A single modulo already brings any
	 * value below 256, so the loop body runs at most once. A negative value, or any number outside
	 * the seven listed cases, yields 0 with a warning.
	 */
	@SuppressLint("InlinedApi")
	private static int convertProfileH264toMediaCodec(int profile) {

		// fix profile
		while (profile >= 256) {
			profile %= 256;
		}

		int _profile = 0;
		switch (profile) {
		case FF_PROFILE_H264_BASELINE:
			_profile = MediaCodecInfo.CodecProfileLevel.AVCProfileBaseline;
			break;
		case FF_PROFILE_H264_MAIN:
			_profile = MediaCodecInfo.CodecProfileLevel.AVCProfileMain;
			break;
		case FF_PROFILE_H264_EXTENDED:
			_profile = MediaCodecInfo.CodecProfileLevel.AVCProfileExtended;
			break;
		case FF_PROFILE_H264_HIGH:
			_profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh;
			break;
		case FF_PROFILE_H264_HIGH_10:
			_profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh10;
			break;
		case FF_PROFILE_H264_HIGH_422:
			_profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh422;
			break;
		case FF_PROFILE_H264_HIGH_444:
			_profile = MediaCodecInfo.CodecProfileLevel.AVCProfileHigh444;
			break;
		default:
			_profile = 0;
			Log.w("MediaInfo", "MediaUtils getMvProfile invalid profile:" + profile);
		}

		Log.i("MediaInfo", "MediaUtils getMVProfile profile:" + profile + ":" + _profile);

		return _profile;
	}

	@SuppressLint("InlinedApi")
	public static int getMvProfile(String path) {

		MediaInfo mediaInfo = new MediaInfo();
		if (mediaInfo.mLoadSuccess == false) {
			return 0;
		}

		// Raw profile in the numbering the FF_PROFILE_H264 constants use; it is translated to the
		// MediaCodec constant before being returned.
		int profile = mediaInfo.getMVProfile(path);

		return convertProfileH264toMediaCodec(profile);
	}

	public static MediaInfo getMvMediaInfo(String path) {

		MediaInfo mediaInfo = new MediaInfo();
		if (mediaInfo.mLoadSuccess == false) {
			return null;
		}

		Map<String, Object> map = mediaInfo.getMVInfo(path);
		if (map == null) {
			return null;
		}

		// The map must hold every key with these boxed types: Long for duration, Integer for the
		// other five.
		mediaInfo.duration = ((Long) map.get("duration")).longValue();
		mediaInfo.bitrate = ((Integer) map.get("bitrate")).intValue();
		mediaInfo.width = ((Integer) map.get("width")).intValue();
		mediaInfo.height = ((Integer) map.get("height")).intValue();
		mediaInfo.profile = ((Integer) map.get("profile")).intValue();
		mediaInfo.level = ((Integer) map.get("level")).intValue();

		int _profile = convertProfileH264toMediaCodec(mediaInfo.profile);
		Log.i("MediaInfo", "MediaUtils getMVMediaInfo profile:" + mediaInfo.profile + ":" + _profile);

		// profile is overwritten with the MediaCodec constant, so callers never see the native
		// value; only the log line above keeps it.
		mediaInfo.profile = _profile;

		return mediaInfo;
	}

	public static MediaPacketInfo GetMediaPacketInfo(String path, long packetCount) {

		MediaInfo mediaInfo = new MediaInfo();
		if (mediaInfo.mLoadSuccess == false) {
			return null;
		}

		return mediaInfo.getMediaPacketInfo(path, packetCount);

	}

	private native int getMVProfile(String path);

	private final native Map<String, Object> getMVInfo(String path);

	private final native MediaPacketInfo getMediaPacketInfo(String path, long packetCount);

	/**
	 * One packet's timing, stream index, size, flags, position and side-data count, as returned
	 * inside MediaPacketInfo by the native getMediaPacketInfo.
	 */
	public static final class PacketInfo {
		public long dts;
		public long pts;
		public int stream_index;
		public int size;
		public int flags;
		public long duration;
		public long pos;
		public int side_data_elems;
	}

	public static final class MediaPacketInfo {
		public PacketInfo[] packetInfos;
		public int count;
	}
}
