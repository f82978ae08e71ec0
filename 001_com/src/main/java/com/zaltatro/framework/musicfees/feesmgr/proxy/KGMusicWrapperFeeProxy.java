/*
 * Adapts a KGMusicWrapper, which carries either a music object or a file. Identity getters pick
 * the music when hasMusic is true and the file otherwise, and applyFeeResult writes results to
 * that same side. Fee getters report the music's values only for wrapper types outside a fixed
 * list and with music present; every other case reports zero or null, and file size is always
 * zero.
 */
package com.zaltatro.framework.musicfees.feesmgr.proxy;

import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.entity.FeeGoodItem;
import com.zaltatro.framework.musicfees.feesmgr.FeesDataUpdater.FlagOption;
import com.zaltatro.framework.musicfees.feesmgr.util.FeeUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * KGMusicWrapper 对应的代理
 * 
 */
public class KGMusicWrapperFeeProxy extends FeeProxy<KGMusicWrapper> {

	public KGMusicWrapperFeeProxy(KGMusicWrapper musicWrapper) {
		super(musicWrapper);
	}


	@Override
	public int getBitrate() {
		// Example: type 1001 is in the list, so isUnsupportedType is false and 0 is returned even
		// when music exists; type 2 with music returns the music's bitrate.
		if (isUnsupportedType() && source.hasMusic()) {
			return source.getMusic().getBitrate();
		}
		return 0;
	}

	@Override
	public String getFeeCode() {
		if (isUnsupportedType() && source.hasMusic()) {
			return source.getMusic().getFeeCode();
		}
		return null;
	}

	@Override
	public int getFileType() {
		if (isUnsupportedType() && source.hasMusic()) {
			return source.getMusic().getFileType();
		}
		return 0;
	}

	@Override
	public int getSourceType() {
		if (isUnsupportedType() && source.hasMusic()) {
			return source.getMusic().getSourceType();
		}
		return 0;
	}

	@Override
	public int getFeeType() {
		if (isUnsupportedType() && source.hasMusic()) {
			return source.getMusic().getFeeType();
		}
		return 0;
	}

	@Override
	public long getFileSize() {
		return 0;
	}

	@Override
	public void applyFeeResult(FeeGoodItem item) {
		// Delegates with a null option, so both entry points share one write path.
		applyFeeResultWithCallback(item,null);
	}


	@Override
	public void applyFeeResultWithCallback(FeeGoodItem item,FlagOption option) {
		if (item != null) {
			if (source.hasMusic()) {
				source.getMusic().setSourceType(item.getSourceType());
				source.getMusic().setBitrate(item.getBitrate());
				source.getMusic().setFeeCode(item.getFeeCode());
				source.getMusic().setFileSize(item.getFileSize());
				source.getMusic().setFeeType(item.getFeeType());
				source.getMusic().setFileType(item.getFileType());

				MusicTransParamEnenty transParam = FeeUtil.buildTransParam(null, item);
				if (transParam != null) {
					source.getMusic().setMusicTransParamEnenty(transParam);
				}
			} else {
				source.getFile().setSourceType(item.getSourceType());
				source.getFile().setBitrate(item.getBitrate());
				source.getFile().setFeeCode(item.getFeeCode());
				source.getFile().setFileSize(item.getFileSize());
				source.getFile().setFeeType(item.getFeeType());
				source.getFile().setFileType(item.getFileType());

				MusicTransParamEnenty transParam = FeeUtil.buildTransParam(null, item);
				if (transParam != null) {
					source.getFile().setMusicTransParamEnenty(transParam);
				}
			}
		}
	}


	@Override
	public String getHash() {
		if (source.hasMusic()) {
			return source.getMusic().getHash();
		} else {
			return source.getFile().getHash();
		}
	}

	@Override
	public String getAlbumId() {
		if (source.hasMusic()) {
			return source.getMusic().getAlbumId();
		} else {
			return source.getFile().getAlbumId();
		}
	}

	@Override
	public String getExtraId() {
		if (source.hasMusic()) {
			return source.getMusic().getExtraId();
		} else {
			return source.getFile().getExtraId();
		}
	}

	@Override
	public MusicTransParamEnenty getTransParam() {
		// Read from the wrapper itself rather than from the music or file that applyFeeResult
		// updates.
		return source.getTransParam();
	}

	/**
	 * True when the wrapper's type code is not one of the listed values; the order of the checks
	 * does not affect the result.
	 */
	private boolean isUnsupportedType() {
		int type = source.getType();
		return !(type == 1001
				|| type == 1003
				|| type == 1002
				|| type == 1004
				|| type == 14
				|| type == 15
				|| type == 1006
				|| type == 1005
				|| type == 1007
				|| type == 1008
				|| type == 1009
				|| type == 1010
				|| type == 1011
				|| type == 4);
	}

}
