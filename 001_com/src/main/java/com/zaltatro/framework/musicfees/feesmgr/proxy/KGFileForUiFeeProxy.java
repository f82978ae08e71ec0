/*
 * Adapts a KGFileForUI, which holds both its own fee fields and a wrapped music object. Fee values
 * are read from the outer object, while hash, album id, extra id and transfer parameters come from
 * the wrapped music; applyFeeResult writes a fee result into both so the two stay in step.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

/**
 * KGFileForUI 对应的代理
 * 
 */
public class KGFileForUiFeeProxy extends FeeProxy<KGFileForUI> {

	public KGFileForUiFeeProxy(KGFileForUI source) {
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
		// Nothing is written unless the wrapped music exists, so the outer object is also left
		// untouched when the music is missing.
		if (item != null && source.getMusic() != null) {
			source.getMusic().setBitrate(item.getBitrate());
			source.getMusic().setSourceType(item.getSourceType());
			source.getMusic().setFeeCode(item.getFeeCode());
			source.getMusic().setFileType(item.getFileType());
			source.getMusic().setFeeType(item.getFeeType());
			source.getMusic().setFileSize(item.getFileSize());

			source.setBitrate(item.getBitrate());
			source.setSourceType(item.getSourceType());
			source.setFeeCode(item.getFeeCode());
			source.setFileType(item.getFileType());
			source.setFeeType(item.getFeeType());
			source.setFileSize(item.getFileSize());

			// One transfer parameter object is built and assigned to both; a null result keeps
			// whatever each already held.
			MusicTransParamEnenty transParam = FeeUtil.buildTransParam(null, item);
			if (transParam != null) {
				source.getMusic().setMusicTransParamEnenty(transParam);
				source.setMusicTransParamEnenty(transParam);
			}
		}
	}

	@Override
	public String getHash() {
		return source.getMusic().getHash();
	}

	@Override
	public String getAlbumId() {
		return source.getMusic().getAlbumId();
	}

	@Override
	public String getExtraId() {
		// With no wrapped music the extra id is an empty string.
		if (source.getMusic() != null) {
			return source.getMusic().getExtraId();
		}
		return "";
	}

	@Override
	public MusicTransParamEnenty getTransParam() {
		return source.getMusic().getMusicTransParamEnenty();
	}

}
