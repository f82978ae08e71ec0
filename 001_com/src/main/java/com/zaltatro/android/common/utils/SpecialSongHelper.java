/*
 * Detects songs backed by CUE sheets or ISO images from their paths, and expands playlist wrappers
 * into per-track entries. formatSpecialSongs sends each wrapper either to CueFileParser, to
 * IsoFileParser or straight into the output list. It shifts the play position by the extra entries
 * that expansion adds before it. The is…Playing checks read the special type of the wrapper
 * currently held by PlaybackServiceUtil.
 */
package com.zaltatro.android.common.utils;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.scan.FileTypeUtils;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.util.List;

public class SpecialSongHelper {
	public static boolean isCueOrIsoFile(KGFile file) {
		return hasCueSibling(file) || isIsoFile(file);
	}

	/**
	 * wrappers must be non-null. Output order follows input order, with each expanded wrapper
	 * replaced by its tracks.
	 */
	public static int formatSpecialSongs(KGMusicWrapper[] wrappers,
			List<KGMusicWrapper> intermediate, int position) {

		if(DebugLog.isEnabled()){
			DebugLog.log("KGSpecialSongFormatHelper", "pos:"+position);
		}
		int tmpPosition = position;

		for (int i = 0; i < wrappers.length; i++) {
			KGMusicWrapper wrapper = wrappers[i];
			// Null entries are dropped without shifting the position.
			if (wrapper == null) {
				continue;
			}

			// Only cloud wrappers, or those whose source name contains "最近播放", are considered for
			// expansion. All others are copied unchanged.
			if (wrapper.isFromCloud()
					|| (!TextUtils.isEmpty(wrapper.getSourceName()) && wrapper
							.getSourceName().contains("最近播放"))) {
				if (TextUtils.isEmpty(wrapper.getExtension())) {
					intermediate.add(wrapper);
				} else if (!wrapper.getExtension().equalsIgnoreCase("ISO")
						|| wrapper.getSpecialType() != 0
						&& wrapper.getSpecialType() != 2) {
					if (wrapper.getSpecialType() != 0
							&& wrapper.getSpecialType() != 1) {
						intermediate.add(wrapper);
					} else {

						if (DebugLog.isEnabled()) {
							DebugLog.log("KGSpecialSongFormatHelper",
									"Handle CUE File");
						}

						int count = CueFileParser.splitByCueSheet(wrapper,
								intermediate);
						// entries before the original position shift it by the extra tracks
						if (position > i && count > 0) {
							// For example, with position 3 and the wrapper at index 1 split into 4
							// tracks, tmpPosition becomes 3 + 3 = 6.
							tmpPosition += count - 1;
						}
					}
				} else {
					if (DebugLog.isEnabled()) {
						DebugLog.log("KGSpecialSongFormatHelper",
								"Handle ISO File");
					}
					int count = IsoFileParser.addIsoTracks(wrapper,
							intermediate);
					// A count of 0 means the original wrapper was kept, so the position does not
					// move.
					if (position > i && count > 0) {
						tmpPosition += count - 1;
					}
				}
			} else {
				intermediate.add(wrapper);
			}
		}

		if(DebugLog.isEnabled()){
			DebugLog.log("KGSpecialSongFormatHelper", "tmpPosition:"+tmpPosition);
		}
		return tmpPosition;

	}

	/**
	 * Swaps the extension for "cue" and checks that the file exists. With extension "flac",
	 * "/m/a.flac" becomes "/m/a.cue".
	 */
	private static boolean hasCueSibling(KGFile srcFile) {

		if (srcFile == null)
			return false;
		String fileName = srcFile.getPath();
		// Files with the "kge" extension never count as having a CUE sibling.
		if (fileName == null || TextUtils.isEmpty(fileName)
				|| "kge".equals(FileTypeUtils.getFileExtension(fileName)))
			return false;

		String originalExt = FileUtils.getExtension(fileName);
		StringBuffer strBuff = new StringBuffer(fileName);

		strBuff.delete(fileName.length() - originalExt.length(),
				fileName.length());
		strBuff.append("cue");
		String newPath = new String(strBuff);
		// An unchanged path means the file already ends in cue, so it can't be its own sibling.
		if (newPath.equals(fileName))
			return false;

		File jud = new File(newPath);

		if (jud.exists()) {
			return true;
		}

		return false;
	}

	private static boolean isIsoFile(KGFile srcFile) {
		if (srcFile == null)
			return false;
		String fileName = srcFile.getPath();
		if (fileName == null || TextUtils.isEmpty(fileName)
				|| "kge".equals(FileTypeUtils.getFileExtension(fileName))) {
			return false;
		}

		String originalExt = FileUtils.getExtension(fileName);
		if ("ISO".equalsIgnoreCase(originalExt)) {
			return true;
		} else {
			return false;
		}

	}

	public static boolean isCueOrIsoMusic(KGMusic music) {
		return hasCueSiblingMusic(music) || isIsoMusic(music);
	}

	/**
	 * music must be non-null. Only APE and FLAC extensions are rewritten, by cutting 3 or 4
	 * characters. Any other extension leaves the path unchanged, which returns false below.
	 */
	private static boolean hasCueSiblingMusic(KGMusic music) {

		String fileName = music.getFilePath();
		if (fileName == null || TextUtils.isEmpty(fileName)
				|| "kge".equals(FileTypeUtils.getFileExtension(fileName)))
			return false;

		String originalExt = FileUtils.getExtension(fileName);
		StringBuffer strBuff = new StringBuffer(fileName);

		if ("APE".equalsIgnoreCase(originalExt)) {
			strBuff.delete(fileName.length() - 3, fileName.length());
			strBuff.append("cue");
		}

		if ("FLAC".equalsIgnoreCase(originalExt)) {
			strBuff.delete(fileName.length() - 4, fileName.length());
			strBuff.append("cue");
		}

		String newPath = new String(strBuff);

		if (newPath.equals(fileName))
			return false;

		File jud = new File(newPath);

		if (jud.exists()) {
			return true;
		}

		return false;
	}

	private static boolean isIsoMusic(KGMusic music) {
		String fileName = music.getFilePath();
		if (fileName == null || TextUtils.isEmpty(fileName)
				|| "kge".equals(FileTypeUtils.getFileExtension(fileName))) {
			return false;
		}

		String originalExt = FileUtils.getExtension(fileName);
		if ("ISO".equalsIgnoreCase(originalExt)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Any special type other than 0 counts.
	 */
	public static boolean isSpecialWrapper(KGMusicWrapper wrapper) {
		return wrapper != null
				&& wrapper.getSpecialType() != 0;
	}

	public static boolean isSpecialPlaying() {

		KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
		// Types 0, 3 and 4 are excluded. Every other non-zero type counts, and so does no wrapper
		// at all returning false.
		if (wrapper != null
				&& wrapper.getSpecialType() != 0
				&& wrapper.getSpecialType() != 3
				&& wrapper.getSpecialType() != 4) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isIsoPlaying() {

		KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
		if (wrapper != null
				&& wrapper.getSpecialType() == 3) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isCueTrackPlaying() {

		KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentWrapper();
		// True only for type 4 when no file exists at the wrapper's path.
		if (wrapper != null
				&& wrapper.getSpecialType() == 4
				&& !FileUtils.fileExists(wrapper.getPath())) {
			return true;
		} else {
			return false;
		}

	}
}
