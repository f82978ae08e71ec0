/*
 * Answers whether MV files are on disk and in which form, and trims the MV play cache. Each
 * availability check combines two stores: the DownloadFacade download info for the file key and
 * the FileHolderDao holder rows for the file id, whose holder types hasHolderType ORs together as
 * bit flags. getMvFiles loads an MV's files and backfills missing quality and hash into the
 * database, which findPlayableFile and removeRedundantPlayCache then rely on. Played times live in
 * one HashMap stored in CacheManager under a single key; recordPlayed and trimCache each read it,
 * change it and put the whole map back, so a change is lost unless it is written back.
 */
package com.zaltatro.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.SoundQuality;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.entity.mv.MvFileHolders;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.scan.SongNameUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MvCacheUtils {

	/**
	 * Same as isFileAvailable(mv, false), so a file kept only as play cache does not count.
	 */
	public static boolean isFileAvailable(KGFile mv) {
		return isFileAvailable(mv, false);
	}

	/**
	 * Without download info the file counts only if it has a local-MV holder; with download state
	 * 1 it needs a download holder, or with checkCache a play holder too; any other state gives
	 * false. Example: state 1 with only a play holder returns true only when checkCache is set.
	 */
	public static boolean isFileAvailable(KGFile mv, boolean checkCache) {
		if (mv == null)
			return false;

		boolean res = false;
		KGFileDownloadInfo info = DownloadFacade.getDownloadInfo(mv.getFileKey());
		List<FileHolder> holders = FileHolderDao.getHolders(mv.getFileId());

		if (info == null) {
			res = hasHolderType(holders, FileHolderType.FILE_HOLDER_TYPE_MV_LOCAL.getType());
		} else if (info.getDownloadState() == 1) {
			// Holder types are bit flags, so ORing in the play type lets either holder match.
			int availableHolders = FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType();

			if (checkCache)
				availableHolders |= FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getType();
			res = hasHolderType(holders, availableHolders);
		}
		return res;
	}

	/** The file is held as a local MV (FILE_HOLDER_TYPE_MV_LOCAL). */
	public static boolean isLocalMv(KGFile mv) {
		return mv != null && hasHolderType(FileHolderDao.getHolders(mv.getFileId()),
				FileHolderType.FILE_HOLDER_TYPE_MV_LOCAL.getType());
	}

	/**
	 * Includes the DownloadTaskDao lookup for files whose download state is not 1.
	 */
	public static int getCacheState(KGFile mv) {
		return getCacheState(mv, true);
	}

	/**
	 * Results of getCacheState; STATE_DB_CACHED is reached only when download info exists with a
	 * state other than 1, checkDbCache is set and a DownloadTask row exists.
	 */
	public static int STATE_NONE = 0;
	public static int STATE_DB_CACHED = 1;
	public static int STATE_PLAYED = 2;
	public static int STATE_DOWNLOADED = 3;

	/**
	 * Follows the same branches as isFileAvailable but reports which holder matched; with download
	 * state 1 a download holder wins over a play holder, so a file held both ways gives
	 * STATE_DOWNLOADED.
	 */
	public static int getCacheState(KGFile mv, boolean checkDbCache) {
		if (mv == null)
			return STATE_NONE;

		int res = STATE_NONE;
		KGFileDownloadInfo info = DownloadFacade.getDownloadInfo(mv.getFileKey());
		List<FileHolder> holders = FileHolderDao.getHolders(mv.getFileId());

		if (info == null) {
			if (hasHolderType(holders, FileHolderType.FILE_HOLDER_TYPE_MV_LOCAL.getType())) {
				res = STATE_DOWNLOADED;
			}
		} else if (info.getDownloadState() == 1) {
			if (hasHolderType(holders, FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType())) {
				res = STATE_DOWNLOADED;
			} else if (hasHolderType(holders, FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getType())) {
				res = STATE_PLAYED;
			}
		} else {
			if (checkDbCache) {
				DownloadTask task = DownloadTaskDao.queryTaskByKey(mv.getFileKey());
				if (task != null) {
					res = STATE_DB_CACHED;
				}
			}
		}
		return res;
	}

	/**
	 * 删除相同music hash下画质更低的未完成下载，防止duplicate mv
	 */
	public static void deleteDuplicateDownload(KGFile mv) {
		if (mv == null)
			return;

		// Only the first matching entry is examined; any other duplicates stay.
		KGFileDownloadInfo duplicateInfo = findDuplicateDownloadInfo(mv);
		if (duplicateInfo != null) {
			KGFile exist = DownloadFacade.getFileById(duplicateInfo.getFileId());
			// Qualities compare as ints, so only a strictly lower value is removed; an
			// equal-quality duplicate is kept.
			if (exist != null && exist.getQuality() < mv.getQuality()) {
				DownloadTask task = DownloadTaskDao.queryTaskByKey(exist.getFileKey());
				// A duplicate with no DownloadTask row is left untouched, download info included.
				if (task == null)
					return;

				// The task row is deleted before the download is handed to pauseByPath with a
				// download holder.
				DownloadTaskDao.deleteByKey(exist.getFileKey());
				DownloadFacade.pauseByPath(exist.getFileKey(), MvFileHolders.mvDownloadHolder(""));
			}
		}
	}

	/**
	 * Scans download infos of the MV-download holder type for one whose state is not 1, whose file
	 * id differs from mv's and whose music hash equals mv's; returns the first in list order, or
	 * null.
	 */
	private static KGFileDownloadInfo findDuplicateDownloadInfo(KGFile mv) {
		if (mv == null)
			return null;

		FileHolder h1 = MvFileHolders.mvDownloadHolder("");
		List<KGFileDownloadInfo> lh1 = DownloadFacade.getDownloadInfosByType(h1.getHolderType());

		if (lh1 == null)
			return null;

		for (KGFileDownloadInfo i : lh1) {
			if (i.getDownloadState() != 1
					&& i.getFileId() != mv.getFileId() && i.getMusicHash().equals(mv.getMusicHash()))
				return i;
		}
		return null;
	}

	/**
	 * ORs the types of all rows and tests the mask, so any bit of type on any holder gives true.
	 * Example: holders of types 2 and 8 give 10, and a mask of 8 matches. A null list gives false.
	 */
	private static boolean hasHolderType(List<FileHolder> holders, int type) {
		if (holders == null)
			return false;

		int holderTypes = 0;
		for (FileHolder h1 : holders) {
			holderTypes |= h1.getHolderType();
		}
		return (holderTypes & type) != 0;
	}

	/**
	 * 得到mv的所有{@link KGFile}对象
	 */
	public static List<KGFile> getMvFiles(MV mv) {
		if (mv == null)
			return null;

		List<KGFile> mvFiles = null;

		// An MV without an mv hash yields null rather than an empty list.
		if (!TextUtils.isEmpty(mv.getMvHash())) {
			mvFiles = KGFileDao.queryByHashes(new String[] { mv.getMvHash() },
					mv.getMvId());
		}
		if (mvFiles != null)
			for (KGFile f : mvFiles) {
				// May write to the database through setQualityInfo, so reading an MV's files can
				// update their stored quality and hash.
				setQualityInfo(f, mv);
			}
		return mvFiles;
	}

	/**
	 * Candidates come from download or local holders but are kept only if isFileAvailable without
	 * the cache check accepts them; the result is never null.
	 */
	public static List<KGFile> getDownloadedMvFiles() {
		int[] holderTypes = new int[] { FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getType(),
				FileHolderType.FILE_HOLDER_TYPE_MV_LOCAL.getType() };
		List<KGFile> mvs = KGFileDao.queryByHolderTypes(holderTypes);

		List<KGFile> validFiles = new ArrayList<KGFile>();

		if (mvs != null) {
			for (KGFile f : mvs) {
				if (MvCacheUtils.isFileAvailable(f)) {
					validFiles.add(f);
				}
			}
		}
		return validFiles;
	}

	/**
	 * Runs only when the file's quality is UNKNOWN or its hash is empty. Its source id or hash is
	 * matched against the group's LE, SD, HD, SQ and RQ entries in that order, and the first match
	 * wins. Example: an empty hash and a source id equal to the group's SD source id set quality
	 * SD and the hash to the group's SD hash. With no match nothing changes.
	 */
	private static void setQualityInfo(KGFile mv, MV group) {
		if (mv == null || group == null)
			return;

		SoundQuality existQuality = SoundQuality.fromValue(mv.getQuality());
		if (existQuality.equals(SoundQuality.UNKNOWN)
				|| TextUtils.isEmpty(mv.getHash())) {
			// hash starts as the file's own and is taken from the group only when empty.
			SoundQuality quality = SoundQuality.UNKNOWN;
			String hash = mv.getHash();

			if (isEqualNonEmpty(mv.getSourceId(), group.getLeSourceId())
					|| isEqualNonEmpty(mv.getHash(), group.getLeHash())) {
				quality = SoundQuality.LE;
				if (TextUtils.isEmpty(hash))
					hash = group.getLeHash();
			} else if (isEqualNonEmpty(mv.getSourceId(), group.getSdSourceId())
					|| isEqualNonEmpty(mv.getHash(), group.getSdHash())) {
				quality = SoundQuality.SD;
				if (TextUtils.isEmpty(hash))
					hash = group.getSdHash();
			} else if (isEqualNonEmpty(mv.getSourceId(), group.getHdSourceId())
					|| isEqualNonEmpty(mv.getHash(), group.getHdHash())) {
				quality = SoundQuality.HD;
				if (TextUtils.isEmpty(hash))
					hash = group.getHdHash();
			} else if (isEqualNonEmpty(mv.getSourceId(), group.getSqSourceId())
					|| isEqualNonEmpty(mv.getHash(), group.getSqHash())) {
				quality = SoundQuality.SQ;
				if (TextUtils.isEmpty(hash))
					hash = group.getSqHash();
			} else if (isEqualNonEmpty(mv.getSourceId(), group.getRqSourceId())
					|| isEqualNonEmpty(mv.getHash(), group.getRqHash())) {
				quality = SoundQuality.RQ;
				if (TextUtils.isEmpty(hash))
					hash = group.getRqHash();
			}

			// Memory and database are updated together so later queries return the same values.
			if (!quality.equals(SoundQuality.UNKNOWN)) {
				mv.setQuality(quality.getValue());
				mv.setHash(hash);

				// save to db
				KGFileDao.updateQualityAndHash(mv.getFileId(), quality, hash);
			}
		}
	}

	private static boolean isEqualPositive(long a, long b) {

		return a > 0 && b > 0 && a == b;
	}

	/**
	 * Empty or null strings never match, so unset ids cannot pair a file with a tier.
	 */
	private static boolean isEqualNonEmpty(String a, String b) {
		return !TextUtils.isEmpty(a) && !TextUtils.isEmpty(b) && a.equals(b);
	}

	private static int MODE_COUNT = 0;
	private static int MODE_SIZE = 1;

	/**
	 * Orders by getQuality() ascending, which puts the highest quality last for
	 * removeRedundantPlayCache.
	 */
	private static Comparator<KGFile> fileSizeComparator = new Comparator<KGFile>() {

		@Override
		public int compare(KGFile left, KGFile right) {
			return compareFileSize(left, right);
		}

		public int compareFileSize(KGFile left, KGFile right) {
			return left.getQuality() - right.getQuality();
		}
	};

	/**
	 * A file qualifies only if isFileAvailable with the cache check passes and its path exists on
	 * disk. With checkFile the first qualifying file of exactly requestQuality is taken; otherwise
	 * the highest-quality qualifying file. If none qualifies and fallbackToLowerQuality is set
	 * with a non-null requestQuality, findFileByQuality picks from all files without any
	 * availability check.
	 */
	public static KGFile findPlayableFile(List<KGFile> files,
			boolean fallbackToLowerQuality, SoundQuality requestQuality,
			boolean checkFile) {
		KGFile fc = null;
		if (files != null) {
			for (KGFile f : files) {
				// 检查文件
				boolean avail = MvCacheUtils.isFileAvailable(f, true);
				String path = f.getFilePath();
				if (avail && !TextUtils.isEmpty(path)
						&& new FileHelper2(path).exists()) {
					if (checkFile) {
						if (f.getQuality() == requestQuality.getValue()) {
							fc = f;
							break;
						}
					} else {
						if (fc == null || f.getQuality() > fc.getQuality()) {
							// 判断码率
							fc = f;
						}
					}
				}
			}
		}

		if (fc != null)
			return fc;
		else if (fallbackToLowerQuality && requestQuality != null) {
			return findFileByQuality(files, requestQuality);
		} else {
			return null;
		}
	}

	/**
	 * Returns the first non-null file whose quality equals quality's value, with no availability
	 * or disk check; null if none matches or either argument is null.
	 */
	public static KGFile findFileByQuality(List<KGFile> files,
			SoundQuality quality) {
		if (files == null || quality == null)
			return null;

		KGFile fileUseHd = null;
		for (KGFile f : files) {
			if (f != null && f.getQuality() == quality.getValue()) {
				fileUseHd = f;
				break;
			}
		}
		return fileUseHd != null ? fileUseHd : null;
	}

	private static String PREFS_NAME = "MV_DEFINITION_CACHE";
	private static String KEY_DEFINITION_WIFI = "mv_definition_key_wifi";
	private static String KEY_DEFINITION_NONE_WIFI = "mv_definition_key_none_wifi";

	/**
	 * The key depends on whether the device is on Wi-Fi at the moment of the call, so each network
	 * type keeps its own value; commit writes synchronously.
	 */
	public static void saveDefinitionPreference(SoundQuality quality) {
		SharedPreferences pref = KGCommonApplication.getContext()
				.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		String keyToUse = NetworkUtils.isWifi(KGCommonApplication
				.getContext()) ? KEY_DEFINITION_WIFI : KEY_DEFINITION_NONE_WIFI;
		edit.putInt(keyToUse, quality.getValue());

		edit.commit();
	}

	/**
	 * Builds "artist - song" with the artist normalized by SongNameUtil; a null part becomes
	 * empty, so both null give " - ".
	 */
	public static String getMvTitle(KGFile mv) {
		if (mv == null)
			return "";

		StringBuilder builder = new StringBuilder();
		builder.append(mv.getArtistName() == null ? "" : SongNameUtil.normalizeArtistName(mv
				.getArtistName()));
		builder.append(" - ");
		builder.append(mv.getSongName() == null ? "" : mv.getSongName());
		return builder.toString();
	}

	/**
	 * True only when download info exists for the file key and its state is 1.
	 */
	private static boolean isDownloadTask(KGFile mv) {
		if (mv == null)
			return false;

		KGFileDownloadInfo info = DownloadFacade.getDownloadInfo(mv.getFileKey());
		return info != null
				&& info.getDownloadState() == 1;
	}

	/**
	 * 清理mv，count代表缓存数量，count==0则清空缓存
	 */
	public static void trimCacheByCount(int count) {
		// Keeps the count newest play-cache files by played time; see trimCache.
		trimCache(MODE_COUNT, count);
	}

	/**
	 * Keeps the last five holders in the order queryHolders returns and passes each earlier one's
	 * file to pauseByPath. Example: 8 holders run i from 2 down to 0, so three are handled.
	 * Holders whose file row is gone are skipped.
	 */
	public static void deleteOldCacheEntries() {
		FileHolder holder = MvFileHolders.mvPlayHolder(true);
		List<FileHolder> fileSize = FileHolderDao.queryHolders(holder);

		if (fileSize == null)
			return;

		int MAX_COUNT = 5;

		int total = fileSize.size();
		for (int i = total - 1 - MAX_COUNT; i >= 0; i--) {
			FileHolder h = fileSize.get(i);
			KGFile f = KGFileDao.findById(h.getFileId());
			if (f == null)
				continue;

			DownloadFacade.pauseByPath(f.getFileKey(), holder);

			if (DebugLog.enabled)
				DebugLog.log("BLUE", "old mv add cache deleted " + f.getFileId() + ", "
						+ f.getFilePath());
		}
	}

	/**
	 * A missing cache entry gives a fresh empty map, which is not stored until a caller puts it
	 * back.
	 */
	private static HashMap<String, Long> getPlayedTimeMap() {
		HashMap<String, Long> map = (HashMap<String, Long>) CacheManager
				.getInstance(KGCommonApplication.getContext()).get(
						"acache_key_mv_played_time");

		return map == null ? new HashMap<String, Long>() : map;
	}

	/**
	 * Keyed by file hash, so files sharing a hash share one played time.
	 */
	public static void recordPlayed(KGFile mv) {
		if (mv == null)
			return;

		String key = mv.getHash();
		HashMap<String, Long> map = getPlayedTimeMap();
		map.put(key, System.currentTimeMillis());
		CacheManager.getInstance(KGCommonApplication.getContext()).put(
				"acache_key_mv_played_time", map);
	}

	/**
	 * 删除mv的播放缓存，只保留画质最高的一个，若其他文件画质不低于它则同样删除
	 */
	public static void removeRedundantPlayCache(MV mv) {
		// Goes through getMvFiles, so it also backfills quality and hash.
		if (mv == null)
			return;

		List<KGFile> files = getMvFiles(mv);

		if (files == null || files.size() <= 1)
			return;

		Iterator<KGFile> it = files.iterator();

		int playType = FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getType();

		int partialCacheSize = Integer.MIN_VALUE, fullCacheSize = Integer.MIN_VALUE;

		// Leaves in the list only files in download state 1 whose single holder is the play
		// holder; partialCacheSize and fullCacheSize collect the highest quality among play-only
		// files and among other single-holder files.
		while (it.hasNext()) {
			KGFile f = it.next();
			if (!MvCacheUtils.isDownloadTask(f)) {
				it.remove();
				continue;
			}

			List<FileHolder> fh = FileHolderDao.getHolders(f.getFileId());

			if (fh == null || fh.size() != 1) {
				it.remove();
				continue;
			}
			int fht = fh.get(0).getHolderType();
			int size = f.getQuality();
			if (fht == playType) {
				partialCacheSize = Math.max(partialCacheSize, size);
			} else {
				fullCacheSize = Math.max(fullCacheSize, size);
				it.remove();
			}
		}

		FileHolder holder = MvFileHolders.mvPlayHolder(false);
		Collections.sort(files, fileSizeComparator);

		// After the ascending sort the last file has the highest quality; it is spared only when
		// it beats every non-play file. Example: play files of quality 1 and 3 with a downloaded
		// one of 2 keep 3 and hand 1 on; if the downloaded one is 3, both play files go. With no
		// non-play file fullCacheSize stays MIN_VALUE, so the best play file is kept.
		if (partialCacheSize > fullCacheSize) {
			files.remove(files.size() - 1);
		}

		// Each file still in the list is passed to pauseByPath with the play holder.
		for (int i = 0, count = files.size(); i < count; i++) {
			KGFile f = files.get(i);
			DownloadFacade.pauseByPath(f.getFileKey(), holder);
		}
	}

	/**
	 * 清理mv
	 */
	public static void trimCache(int mode, long param) {
		// Trims play-only cached MVs ordered by played time, newest first. In count mode param is
		// how many to keep; in size mode it is a byte total taken from the oldest. Any other mode
		// leaves lowerIndex at 0, so every candidate goes to pauseByPath.
		FileHolder holder = MvFileHolders.mvPlayHolder(false);
		List<FileHolder> fileSize = FileHolderDao.queryHolders(holder);

		if (fileSize == null || fileSize.size() == 0)
			return;

		// 保证文件对象存在holdertype为mv play
		int playType = FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getType();
		// Files that also have a download or local holder are dropped here and never trimmed.
		Iterator<FileHolder> it = fileSize.iterator();
		while (it.hasNext()) {
			FileHolder fh = it.next();
			List<FileHolder> fied = FileHolderDao.getHolders(fh.getFileId());
			if (fied == null || fied.size() != 1
					|| fied.get(0).getHolderType() != playType)
				it.remove();
		}

		long fids[] = new long[fileSize.size()];
		int holderTotal = fileSize.size();
		for (int i = 0; i < holderTotal; i++) {
			fids[i] = fileSize.get(i).getFileId();
		}

		List<KGFile> files = KGFileDao.queryByIds(fids);

		if (files == null || files.size() == 0)
			return;

		// Count mode considers only files in download state 1; size mode keeps the rest too.
		if (mode == MODE_COUNT) {
			Iterator<KGFile> kgIt = files.iterator();
			while (kgIt.hasNext()) {
				KGFile f = kgIt.next();
				if (!isDownloadTask(f)) {
					kgIt.remove();
				}
			}
		}

		final HashMap<String, Long> playedTimeMap = getPlayedTimeMap();

		for (KGFile f : files) {
			String path = f.getFilePath();
			File file = null;
			if (!TextUtils.isEmpty(path))
				file = new File(path);
			// A file missing from disk goes to pauseByPath at once but stays in the list, so it is
			// still sorted and counted below.
			if (file == null || !file.exists()) {
				DownloadFacade.pauseByPath(f.getFileKey(), holder);
			} else {
				String hash = f.getHash();
				Long oldPlayTime = playedTimeMap.get(hash);
				long newPlayTime = file.lastModified();
				// The played time becomes the later of the recorded time and the file's
				// last-modified time.
				if (oldPlayTime == null || oldPlayTime < newPlayTime) {
					playedTimeMap.put(hash, newPlayTime);
				}
			}
		}

		Collections.sort(files, new Comparator<KGFile>() {

			@Override
			public int compare(KGFile lhs, KGFile rhs) {
				return compareByPlayedTime(lhs, rhs);
			}

			public int compareByPlayedTime(KGFile lhs, KGFile rhs) {
				Long loldPlayTime = playedTimeMap.get(lhs.getHash());
				Long roldPlayTime = playedTimeMap.get(rhs.getHash());
				// Files with no played time sort after all others, so they are trimmed first.
				if (loldPlayTime == null) {
					loldPlayTime = Long.MIN_VALUE;
				}
				if (roldPlayTime == null) {
					roldPlayTime = Long.MIN_VALUE;
				}
				if (loldPlayTime.equals(roldPlayTime)) {
					return 0;
				} else if (loldPlayTime < roldPlayTime) {
					// newer first
					return 1;
				} else {
					return -1;
				}
			}
		});

		int lowerIndex = 0;

		if (mode == MODE_COUNT) {
			// Example: 7 candidates and param 5 keep indices 0 to 4 and trim 5 and 6; param 0
			// trims all.
			lowerIndex = (int) Math.min(param, files.size());
		} else if (mode == MODE_SIZE) {
			long size = 0;
			int count = files.size();
			// Walks from the oldest, summing sizes of existing files until at least param bytes
			// are reached. Example: sizes 10, 20, 30, 40 from newest and param 50: after 40 then
			// 30 the sum is 70 and count is 2, so the two oldest are trimmed. If all files
			// together stay under param, count reaches 0 and all are trimmed.
			for (int i = files.size() - 1; i >= 0; i--) {
				// from old to new
				String path = files.get(i).getFilePath();
				File file = null;
				if (path != null)
					file = new File(path);
				if (file != null && file.exists()) {
					size += file.length();
				}
				count--;
				if (size >= param)
					break;
			}
			lowerIndex = count;
		}

		ArrayList<String> upperHashesToCheck = new ArrayList<String>();

		for (int i = 0; i < lowerIndex; i++) {
			upperHashesToCheck.add(files.get(i).getHash());
		}

		// The played-time map is cut down to hashes of kept files, which also drops entries for
		// MVs outside this list, then written back.
		Iterator<java.util.Map.Entry<String, Long>> playedTimeMapIterator = playedTimeMap
				.entrySet().iterator();
		while (playedTimeMapIterator.hasNext()) {
			Map.Entry<String, Long> e = playedTimeMapIterator.next();
			String hashInMap = e.getKey();
			if (!upperHashesToCheck.contains(hashInMap)) {
				playedTimeMapIterator.remove();
			}
		}

		CacheManager.getInstance(KGCommonApplication.getContext()).put(
				"acache_key_mv_played_time", playedTimeMap);

		// Files from lowerIndex on, the oldest, go to pauseByPath with the play holder.
		for (int i = lowerIndex, count = files.size(); i < count; i++) {
			String fileKey = files.get(i).getFileKey();
			DownloadFacade.pauseByPath(fileKey, holder);
		}
	}

	/**
	 * 根据param清理mv，param是要清理的缓存大小
	 */
	public static void trimCacheBySize(long param) {
		// Trims whole play-cache files from the oldest until their summed sizes reach param bytes;
		// see trimCache.
		trimCache(MODE_SIZE, param);
	}
}
