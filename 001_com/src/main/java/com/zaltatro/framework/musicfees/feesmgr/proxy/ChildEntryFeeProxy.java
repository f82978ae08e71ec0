/*
 * Adapts a MusicHunterRecord to the fee item interface by reading hash, album id, extra id and
 * transfer parameters from the record's wrapped music object. The fee getters return fixed zero or
 * null values, so fee data only flows one way: applyFeeResult copies a fetched fee result onto the
 * wrapped music.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.android.common.entity.MusicHunterRecord;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;

/**
 * MusicHunterRecord 对应的代理
 */
public class ChildEntryFeeProxy extends FeeProxy<MusicHunterRecord> {

	public ChildEntryFeeProxy(MusicHunterRecord source) {
		super(source);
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

		// Returning 0 makes the inherited isFreeFee report true for every record.
		return 0;
	}

	@Override
	public long getFileSize() {
		return 0;
	}

	@Override
	public void applyFeeResult(FeeGoodItem item) {
		// A result and a wrapped music must both be present; otherwise nothing is written and no
		// exception is raised.
		if (item != null && source.getMusic() != null) {
			source.getMusic().setBitrate(item.getBitrate());
			source.getMusic().setSourceType(item.getSourceType());
			source.getMusic().setFeeCode(item.getFeeCode());
			source.getMusic().setFileType(item.getFileType());
			source.getMusic().setFeeType(item.getFeeType());
			source.getMusic().setFileSize(item.getFileSize());

			// A null from buildTransParam leaves any transfer parameter already on the music in
			// place.
			MusicTransParamEnenty transParam = FeeUtil.buildTransParam(null, item);
			if (transParam != null) {
				source.getMusic().setMusicTransParamEnenty(transParam);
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
		return source.getMusic().getExtraId();
	}

	@Override
	public MusicTransParamEnenty getTransParam() {
		return source.getMusic().getMusicTransParamEnenty();
	}

}
