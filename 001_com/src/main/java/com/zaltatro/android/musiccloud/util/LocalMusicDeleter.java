/*
 * Removes local songs from the app. It collects their paths, loads the matching database records,
 * hands their track ids to the background service, clears download state, deletes the local-music
 * rows, broadcasts the first song's file id and removes the songs from playback. Small static
 * helpers check a cloud size limit and success status codes, and whether a stored cloud access
 * token exists and has not expired.
 */
package com.zaltatro.android.musiccloud.util;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalMusicDeleter {
	/**
	 * A mutable static shared by every caller through getPath and setPath.
	 */
	public static String path = "";
	public static final String basePath = CommonConstants.ROOT_DIR + "/";

	/**
	 * 获取文件的存储位置
	 */
	public static String getPath() {
		return path;
	}

	/**
	 * 设置文件的存储位置
	 */
	public static void setPath(String path) {
		LocalMusicDeleter.path = path;
	}


	public static void deleteLocalMusic(LocalMusic[] local) {
		deleteLocalMusicWithMode(local, 0);
	}

	/**
	 * Does nothing for a null or empty array. Mode 1 clears the delete directory; any other mode,
	 * including 0 from deleteLocalMusic, passes the record file ids to countReadyTasks with 1.
	 */
	public static void deleteLocalMusicWithMode(LocalMusic[] local, int deleteMode) {
		if (local == null || local.length == 0) {
			return;
		}
		ArrayList<LocalMusic> localAustalTonerings = new ArrayList<LocalMusic>();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < local.length; i++) {
			// Null entries and entries without a path are left out of the path lookup, but the
			// whole array still goes to the DAO calls below.
			if (local[i] == null || TextUtils.isEmpty(local[i].getLocalFilePath()))
				continue;
			paths.add(local[i].getLocalFilePath());
		}
		List<LocalMusic> localRingtones = LocalMusicDao.getLocalMusicsByMusics(local);
		if (localRingtones != null) {
			// Sized to the full record list, so a null record leaves 0 at its index.
			long[] file_ids = new long[localRingtones.size()];
			ArrayList<Long> idsList = new ArrayList<Long>();
			for (int i = 0; i < localRingtones.size(); i++) {
				LocalMusic localRingtone = localRingtones.get(i);
				if (localRingtone == null)
					continue;
				localAustalTonerings.add(localRingtone);
				file_ids[i] = localRingtone.getFileId();
				final long id = localRingtone.getTrackId();
				idsList.add(Long.valueOf(id));
			}
			// The boxed track ids are unboxed into a primitive array for addTrackIds.
			final Long[] longArray = idsList.toArray(new Long[idsList.size()]);
			final long[] longPrimArray = new long[longArray.length];
			int i = 0;
			for (Long value : longArray) {
				longPrimArray[i++] = value;
			}
			BackgroundServiceUtil.addTrackIds(longPrimArray);
			if (deleteMode == 1) {
				FileUtils.clearDir(CommonConstants.DELETE_PATH);
			} else {
				DownloadFacade.countReadyTasks(file_ids, 1);
			}
			DownloadTaskDao.deleteMusicBatch(localRingtones, 0);

		}
		if (paths.size() > 0) {
			// Every file record that shares one of the collected paths is passed to isTaskStarted,
			// separately from the records handled above.
			List<KGFile> files = KGFileDao.queryByPaths(paths);
			if (files != null) {
				for (KGFile kgFile : files) {
					DebugLog.log("BLUE", "while deleting local music with file delete: foud other file records with same path, we will also delte it  " + kgFile.getId() + ", " + kgFile.getFilePath());
					DownloadFacade.isTaskStarted(kgFile.getId(), 7, true);
				}
			}
		}
		LocalMusicDao.deleteLocalMusics(local);

		// Only the first song's file id is broadcast, and nothing is sent if the first entry is
		// null.
		if (local[0] != null) {
			BroadcastUtils.send(new Intent(
					"com.zaltatro.viper.delete_audio_over").putExtra("_id",
					local[0].getFileId()));
		}

		if (localAustalTonerings.size() > 0) {
			// A null entry leaves 0 in ids, as with file_ids above.
			long[] ids = new long[localAustalTonerings.size()];
			for (int i = 0; i < localAustalTonerings.size(); i++) {
				if (localAustalTonerings.get(i) != null) {
					ids[i] = localAustalTonerings.get(i).getFileId();
				}
			}
			PlaybackServiceUtil.removeSongs(ids);
		}
	}

	/**
	 * 超出了云空间限制
	 *
	 */
	public static boolean exceedsCloudLimit(long size) {
		// With a nonzero VIP type the limit is the maximum file size. Otherwise it is 100 * 1024
		// * 1024 = 104857600 bytes. A size equal to the limit does not exceed it.
		return size > (CommonSettingPrefs.getInstance().getBaiduDiskVipType() != 0 ?
				MusicCloudManager.getInstance().getMaxFileSize() : 100 * 1024 * 1024L);
	}

	/**
	 * 成功
	 *
	 */
	public static boolean isSuccessCode(int status) {
		// Every status except -1, -2, -3, -10 and -11 counts as success; for example, 0 and -4
		// both return true.
		return status != -1 && status != -2 && status != -3 && status != -10
				&& status != -11;
	}

	/**
	 * 是否存在云空间链接
	 */
	public static boolean hasCloudUrl() {
		final String url = CommonSettingPrefs.getInstance()
				.getBaiduAccessToken();
		return !TextUtils.isEmpty(url);
	}

	/**
	 * 云连接是否仍然有效
	 */
	public static boolean isCloudValid() {
		// An expiry of -1 counts as valid; otherwise the token is valid until the current time in
		// milliseconds passes the stored expiry.
		final long expires = CommonSettingPrefs.getInstance()
				.getBaiduAccessTokenExpires();
		return expires == -1 || System.currentTimeMillis() - expires <= 0;
	}


}
