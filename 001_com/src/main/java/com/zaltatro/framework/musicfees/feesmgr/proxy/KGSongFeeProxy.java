/*
 * Adapts a KGSong as a fee item, reading fee and identity fields straight from the song and
 * writing an applied fee result back onto it.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

/**
 * KGSong 对应的代理
 * 
 */
public class KGSongFeeProxy extends FeeProxy<KGSong> {

	public KGSongFeeProxy(KGSong source) {
		super(source);
	}


	@Override
	public int getBitrate() {
		return source.getBitrate();
	}

	@Override
	public String getFeeCode() {
		return source.getFeeCode();
	}

	@Override
	public int getFileType() {
		return source.getFileType();
	}

	@Override
	public int getSourceType() {
		return source.getSourceType();
	}

	@Override
	public int getFeeType() {
		return source.getFeeType();
	}

	@Override
	public long getFileSize() {
		return source.getFileSize();
	}

	@Override
	public void applyFeeResult(FeeGoodItem item) {
		// A null result leaves the song unchanged; otherwise each fee field is replaced, so
		// inherited checks such as isFreeFee and hasValidFee see the new values on the next call.
		if (item != null) {

			source.setBitrate(item.getBitrate());
			source.setSourceType(item.getSourceType());
			source.setFeeCode(item.getFeeCode());
			source.setFileType(item.getFileType());
			source.setFeeType(item.getFeeType());
			source.setFileSize(item.getFileSize());

			// The song's transfer parameter is replaced only when buildTransParam returns a
			// non-null value.
			MusicTransParamEnenty transParam = FeeUtil.buildTransParam(null, item);
			if (transParam != null) {
				source.setMusicTransParamEnenty(transParam);
			}
		}
	}

	/**
	 * Hash and album id are not written by applyFeeResult, so a cache key built from them stays
	 * consistent after a result is applied.
	 */
	@Override
	public String getHash() {
		return source.getHash();
	}

	@Override
	public String getAlbumId() {
		return source.getAlbumId();
	}

	@Override
	public String getExtraId() {
		return source.getExtraId();
	}

	@Override
	public MusicTransParamEnenty getTransParam() {
		return source.getMusicTransParamEnenty();
	}

}
