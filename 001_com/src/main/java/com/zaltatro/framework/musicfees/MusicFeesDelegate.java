/*
 * Turns a song's fee flags and the current user's VIP state into an integer songType code.
 * resolveFeeType tests hi-res first, then the special flag, then a fixed order of listen,
 * download, super, VIP and album flag combinations. For a list of items, only the first song,
 * taken at the requested quality, is classified. getFeeTypeByFlags applies hi-res and special
 * gates, then uses the full classification only for online single requests; otherwise it returns
 * 13. Null input and unmatched flags give 9.
 */
package com.zaltatro.framework.musicfees;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.framework.FeeTaskItem;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.privilege.FeeEntityUtils;

import java.util.List;

public class MusicFeesDelegate<T> {

	private MusicFeesDelegate() {
		
	}

	/**
	 * The holder class is loaded on the first getInstance call, so the JVM creates the shared
	 * instance lazily and only once.
	 */
	private static class InstanceHolder {
		private static MusicFeesDelegate INSTANCE = new MusicFeesDelegate();
	}

	public static MusicFeesDelegate getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	/**
	 * 获取songType
	 */
	public int getFeeType(FeeSong song) {
		// Passes online as false, so branches that return 4 when online return 7 here instead.
		return resolveFeeType(song, false);
	}

	/**
	 * 获取songType
	 */
	public int resolveFeeType(FeeSong song, boolean online) {

		if (song == null) return 9;
		
		// The order matters: a hi-res song returns 11 whatever its other flags are.
		if (FeeChecker.isHiRes(song)) {
			return 11;
		} else if (FeeChecker.isSpecial(song)) {
			return 12;
		} else if (!FeeChecker.isListenFee(song)
				&& !FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& !FeeChecker.isVipFee(song)) {
			// Only the super flag is set.
			return 1;
		} else if (!FeeChecker.isListenFee(song)
				&& !FeeChecker.isDownloadFee(song)
				&& !FeeChecker.isSuperFee(song) 
				&& FeeChecker.isVipFee(song)) {
			// Only the VIP flag is set: a VIP member gets 9, a low-VIP user 10, and anyone else 2.
			if (UserVipHelper.isVipMember()) {
				return 9;
			} else if (UserVipHelper.isVipLevelLow()) {
				return 10;
			}
			return 2;
		} else if (!FeeChecker.isListenFee(song)
				&& !FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipMember()) {
				return 9;
			} else if (UserVipHelper.isVipLevelLow()) {
				return 10;
			}
			return 3;
		} else if (FeeChecker.isListenFee(song)
				&& !FeeChecker.isDownloadFee(song)
				&& !FeeChecker.isAlbumFee(song)) {
			// Every song with the listen flag and without the download and album flags stops here,
			// whatever its super and VIP flags. The later listen branches are reached only when
			// the album flag is set. For example, listen plus super without album gives 4 (9 for a
			// low-VIP user), not the 7 of the later listen-and-super branch.
			if (UserVipHelper.isVipLevelLow()) {
				return 9;
			}
			return 4;
		} else if (!FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& !FeeChecker.isAlbumFee(song)) {
			// As with listen, every song with download only and no album flag stops here, whatever
			// its super and VIP flags.
			if (UserVipHelper.isVipMember()) {
				return 9;
			}
			return 6;
		} else if (FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& !FeeChecker.isAlbumFee(song)) {
			if (UserVipHelper.isVipMember() || UserVipHelper.isVipLevelLow()) {
				return 9;
			}
			return 5;
		} else if (FeeChecker.isListenFee(song)
				&& !FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& !FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipLevelLow()) {
				return 9;
			} else if (online) {
				// Only the online flag separates 4 from 7 for a non-low-VIP user.
				return 4;
			}
			return 7;
		} else if (!FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& !FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipMember()) {
				return 9;
			} else if (!online && !UserVipHelper.isVipLevelLow()) {
				return 8;
			}
			return 6;
		} else if (FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& !FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipMember() || UserVipHelper.isVipLevelLow()) {
				return 9;
			} else if (online) {
				return 4;
			}
			return 7;
		} else if (FeeChecker.isListenFee(song)
				&& !FeeChecker.isDownloadFee(song)
				&& !FeeChecker.isSuperFee(song) 
				&& FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipLevelLow()) {
				return 9;
			}
			return 4;
		} else if (!FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& !FeeChecker.isSuperFee(song)
				&& FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipMember()) {
				return 9;
			} else if (UserVipHelper.isVipLevelLow()) {
				return 10;
			}
			return 2;
		} else if (FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& !FeeChecker.isSuperFee(song)
				&& FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipMember() || UserVipHelper.isVipLevelLow()) {
				return 9;
			}
			return 4;
		} else if (FeeChecker.isListenFee(song)
				&& !FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipLevelLow()) {
				return 9;
			} else if (online) {
				return 4;
			}
			return 7;
		} else if (!FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipMember()) {
				return 9;
			} else if (UserVipHelper.isVipLevelLow()) {
				return 10;
			}
			return 3;
		} else if (FeeChecker.isListenFee(song)
				&& FeeChecker.isDownloadFee(song)
				&& FeeChecker.isSuperFee(song)
				&& FeeChecker.isVipFee(song)) {
			if (UserVipHelper.isVipMember() || UserVipHelper.isVipLevelLow()) {
				return 9;
			} else if (online) {
				return 4;
			}
			return 7;
		}

		// Reached when no branch matched, for example when no flag is set, or when the listen or
		// download flag and the album flag are set with neither super nor VIP.
		return 9;
	}

	/**
	 * 获取songType.
	 * 
	 * @param items, 批量下载的歌曲列表
	 * @return songType
	 */
	public int getListFeeType(List<FeeTaskItem<T>> items, 
			DownloadFeeParams params, 
			boolean online) {
		return resolveListFeeType(items, params, online, null);
	}

	/**
	 * 获取songType.
	 * 
	 * @param items, 批量下载的歌曲列表
	 * @return songType
	 */
	public int resolveListFeeType(List<FeeTaskItem<T>> items, 
			DownloadFeeParams params, 
			boolean online,
			AudioQuality specQuality) {
		// A null or empty list, or null params, gives 9 without looking at any song.
		if (items == null || items.size() == 0 || params == null) return 9;
		// Any request where isSingle is false counts as offline, which makes getFeeTypeByFlags
		// return 13 unless a hi-res or special gate matches first.
		boolean offline = !params.isSingle();
		//提示品质获取
		AudioQuality quality = specQuality == null ? params.getQuality() : specQuality;
		// The whole list is classified by its first item's song alone.
		FeeSong firstSong = items.get(0).getSong();
		FeeSong song = FeeEntityUtils.getSongForQuality(firstSong, quality);
		if (DebugLog.ENABLED) FeeEntityUtils.logSong("MusicFeesDelegate/getDownloadFeesType", song);
		return getFeeTypeByFlags(song, params.isCheckFlag(), offline, online);
	}
	
	/**
	 * 获取songType
	 */
	public int getFeeTypeByFlags(FeeSong song, boolean checkFlag, boolean offline, boolean online) {

		if (song == null) {
            return 9;
        }

		if (song == null) return 9;
		
		// The hi-res gate applies only when checkFlag is true: status 1 gives 9, and any other
		// status gives 11.
		if (checkFlag && FeeChecker.isHiRes(song)) {
			if (song.getStatus() == 1) return 9;
			return 11;
		} else if (online && FeeChecker.isSpecial(song)) { 
			return 12;
		}
		
		if (online && !offline) {
			// Online single requests get the full classification with online passed as false, so
			// its online-only 4 results are never returned from here.
			return resolveFeeType(song, false);
		}
		
		return 13;
	}
}
