/*
 * Adapts a media-store FeeSong for fee lookups, reading most values live from the song but taking
 * the fee type once at construction. It also overrides the free check and forwards type, pay type,
 * privilege, fail process and status from the song.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;

/**
 * FeeSong 对应的代理
 * 
 */
public class MediaStoreFeeProxy extends FeeProxy<FeeSong> {

	/**
	 * Snapshot taken in the constructor; later changes to the song's fee type are not seen by
	 * getFeeType.
	 */
	private int feeType;

	public MediaStoreFeeProxy(FeeSong source) {
		super(source);
		feeType = source.getFeeType();
	}

	@Override
	public void applyFeeResult(FeeGoodItem item) {

	}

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
	public int getBitrate() {
		return source.getBitrate();
	}

	@Override
	public String getFeeCode() {
		// String.valueOf turns the song's fee code into text before hasValidFee passes it to
		// FeeUtil.isValidFeeCode.
		return String.valueOf(source.getFeeCode());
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
		return feeType;
	}

	@Override
	public long getFileSize() {
		return source.getFileSize();
	}

	@Override
	public boolean isFreeFee() {
		// Replaces the base rule that compares the fee type with 0 and the unset marker.
		return FeeChecker.isFreeFee(source);
	}

	@Override
	public MusicTransParamEnenty getTransParam() {
		return source.getTransParam();
	}

	@Override
	public String getType() {
		return source.getType();
	}

	@Override
	public int getPayType() {
		return source.getPayType();
	}

	@Override
	public int getPrivilege() {
		return source.getPrivilege();
	}

	@Override
	public int getFailProcess() {
		return source.getFailProcess();
	}

	@Override
	public int getStatus() {
		return source.getStatus();
	}

}
