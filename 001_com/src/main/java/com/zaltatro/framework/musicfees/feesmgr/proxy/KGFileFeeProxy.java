/*
 * Exposes a KGFile's own fee, identity and transfer-parameter fields through the fee item
 * interface, each getter delegating to the matching KGFile getter with no checks or conversion.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;

/**
 * KGFile 对应的代理
 */
public class KGFileFeeProxy extends FeeProxy<KGFile> {

	public KGFileFeeProxy(KGFile source) {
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
	public String getHash() {
		// Also feeds the inherited cache key and the hasHash and hasValidFee checks.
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
		// Read straight from the file on each call; the inherited isTransParamReady calls it
		// twice.
		return source.getMusicTransParamEnenty();
	}

	@Override
	public void applyFeeResult(FeeGoodItem item) {

	}

}
