/*
 * Adapts a cloud MusicTrackInfo to the fee item interface by forwarding each getter to a field of
 * the track, with no conversion or null checks.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.mymusic.cloud.MusicTrackInfo;

/**
 * MusicTrackInfo 对应的代理
 * 
 */
public class MyMusicFeeProxy extends FeeProxy<MusicTrackInfo> {

	public MyMusicFeeProxy(MusicTrackInfo trackInfo) {
		super(trackInfo);
	}

	@Override
	public void applyFeeResult(FeeGoodItem item) {

	}

	@Override
	public String getHash() {
		// An empty hash makes hasHash and hasValidFee report false.
		return source.getHash();
	}

	@Override
	public String getAlbumId() {
		return source.getSourcePath();
	}

	@Override
	public String getExtraId() {
		return source.getFileName();
	}

	@Override
	public int getBitrate() {
		return source.getBitrate();
	}

	@Override
	public String getFeeCode() {
		return source.getExtension();
	}

	@Override
	public int getFileType() {
		return source.getPrivilegeLevel();
	}

	@Override
	public int getSourceType() {
		return source.getBitrate();
	}

	@Override
	public int getFeeType() {
		return source.getFeeMode();
	}

	@Override
	public long getFileSize() {
		return source.getDuration();
	}

	@Override
	public MusicTransParamEnenty getTransParam() {
		// The inherited isTransParamReady needs this to be non-null and valid.
		return source.getTransParam();
	}

}
