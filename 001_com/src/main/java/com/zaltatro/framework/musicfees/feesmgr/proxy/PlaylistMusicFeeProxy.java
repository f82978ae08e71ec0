/*
 * Adapts a KGPlaylistMusic by routing identity, transfer parameters and fee results through its
 * wrapped music. The fee getters return fixed zero or null values, so fee data only flows into the
 * music through applyFeeResult.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

/**
 * KGPlaylistMusic 对应的代理
 * 
 */
public class PlaylistMusicFeeProxy extends FeeProxy<KGPlaylistMusic> {

	public PlaylistMusicFeeProxy(KGPlaylistMusic source) {
		super(source);
	}

	@Override
	public void applyFeeResult(FeeGoodItem item) {
		// Requires both a result and a wrapped music; if either is missing the call writes
		// nothing.
		if (item != null && source.getMusic() != null) {
			source.getMusic().setBitrate(item.getBitrate());
			source.getMusic().setSourceType(item.getSourceType());
			source.getMusic().setFeeCode(item.getFeeCode());
			source.getMusic().setFileType(item.getFileType());
			source.getMusic().setFeeType(item.getFeeType());
			source.getMusic().setFileSize(item.getFileSize());

			MusicTransParamEnenty transParam = FeeUtil.buildTransParam(null, item);
			if (transParam != null) {
				source.getMusic().setMusicTransParamEnenty(transParam);
			}
		}
	}

	@Override
	public String getHash() {
		// Missing music gives an empty hash, so hasHash and hasValidFee report false; album id and
		// extra id fall back the same way.
		if (source.getMusic() != null) {
			return source.getMusic().getHash();
		}
		return "";
	}

	@Override
	public String getAlbumId() {
		if (source.getMusic() != null) {
			return source.getMusic().getAlbumId();
		}
		return "";
	}

	@Override
	public String getExtraId() {
		if (source.getMusic() != null) {
			return source.getMusic().getExtraId();
		}
		return "";
	}

	@Override
	public int getBitrate() {

		return 0;
	}

	@Override
	public String getFeeCode() {

		return null;
	}

	@Override
	public int getFileType() {

		return 0;
	}

	@Override
	public int getSourceType() {

		return 0;
	}

	@Override
	public int getFeeType() {

		// Returning 0 makes the inherited isFreeFee report true for every playlist item.
		return 0;
	}

	@Override
	public long getFileSize() {

		return 0;
	}

	@Override
	public MusicTransParamEnenty getTransParam() {
		if (source.getMusic() != null) {
			return source.getMusic().getMusicTransParamEnenty();
		}
		// Null here makes isTransParamReady report false.
		return null;
	}

}
