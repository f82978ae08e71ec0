/*
 * Scans audio files on the device into the local music library. In the batch path, scanFile reads
 * tags through PlaybackServiceUtil.getAudioInfo, records the file with LocalScanHelper and queues
 * a KGSong in the static pendingSongs list. flushPendingSongs hands that queue to saveSongs, which
 * writes song, file, holder and local-music rows; it runs when 500 songs have piled up, or after
 * requestScanEnd posts a handler message that flushes on TaskExecutor and broadcasts scan_over.
 * Single-file paths (scanSingleFileWithFlags, scanSpecialFile) and saveDownloadedMusic skip the
 * queue and write rows at once, mostly through insertMusicAndFile. A MediaScannerConnection passes
 * one path at a time to the system media scanner, and queued song ids can be batch-restored with
 * commitPendingDeletes.
 */
package com.zaltatro.framework.scan;

import com.zaltatro.common.utils.Md5Helper;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.SpecialFileInfo;
import com.zaltatro.android.common.utils.IsoFileParser;
import com.zaltatro.android.common.utils.QualityIconHelper;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.dao.FileHolderDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ProcessInfo;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.TextConvertUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.database.contract.ProviderContract;
import com.zaltatro.framework.database.utils.BatchOperationUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.scanner.LocalScanHelper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.path.MediaPathConstants;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Most state here belongs to the instance (songFlags, pendingDeleteIds, the media scanner
 * connection), but pendingSongs and appContext are static and so are shared by every SongScanner.
 */
public class SongScanner {
	// ==============================
	// Fields
	// ==============================
	private final int mode;

	/**
	 * Acts only on what == 1, where msg.obj carries the boolean from sendScanOverMessage; the
	 * flush and broadcast are handed to TaskExecutor instead of being run inside handleMessage.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				final boolean forceScan = (Boolean) msg.obj;
				TaskExecutor.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// forceScan is passed on as showPalyScaning, so it decides whether
						// saveSongs reports each saved song through
						// BackgroundServiceUtil.addTrackId.
						flushPendingSongs(forceScan);
						// Shuffle is switched off only when the runner radio reports finished;
						// scan_over is broadcast either way, and only after the flush, so
						// receivers see the saved rows.
						if (PlaybackServiceUtil.isRunnerRadioFinished()) {
							PlaybackServiceUtil.setShuffle(false);
						}
						BroadcastUtils.send(new Intent("com.zaltatro.viper.scan_over"));
					}
				});
			}
		}
	};

	/**
	 * removeMessages(1) comes before sendMessage, so several requestScanEnd calls made before the
	 * handler runs collapse into one flush, and the latest flag wins.
	 */
	private void sendScanOverMessage(boolean c) {
		Message msg = new Message();
		msg.what = 1;
		msg.obj = c;
		handler.removeMessages(1);
		handler.sendMessage(msg);
	}

	/**
	 * Reads CommonConstants.PC_SCAN_FILE one path per line. Each path that exists on disk and has
	 * no LocalSongDao row is queued through scanFile, using the duration filter from settings and
	 * without classification. The queue is then flushed, the list file deleted and scan_over
	 * broadcast. An exception inside the loop skips the delete, so the list file is left on disk.
	 */
	public void rescanPcFileList() {
		File f = new FileHelper2(CommonConstants.PC_SCAN_FILE, "");
		BufferedReader br = null;
		try {
			if (f.exists()) {
				if (DebugLog.enabled) {
					DebugLog.log("test", "PC file is available: " + f.getAbsolutePath());
				}
				br = new BufferedReader(new FileReader(f));
				String fileName;
				while ((fileName = br.readLine()) != null) {
					File file = new FileHelper2(fileName);
					if (file.exists()) {
						String fullPath = file.getAbsolutePath();
						boolean exists = LocalSongDao.existsFilePath(fullPath);// 文件路径，
						if (!exists) {
							// isPCFileOrDownloadAdd is true here, so saveSongs later marks these
							// rows as user-added through songFlags.
							scanFile(fullPath, SettingPreferences.getInstance().isFilterTime(), false, false, true);
						}
					}
				}
				flushPendingSongs(false);
				FileUtils.deleteFile(f);
				BroadcastUtils.send(new Intent("com.zaltatro.viper.scan_over"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns 0 for an empty path, unreadable info, an all-empty format or a special file; 2 when
	 * the duration filter rejects the file; 1 when the song was queued. A queued song reaches the
	 * database only when flushPendingSongs runs, either at 500 pending songs or after
	 * requestScanEnd.
	 */
	public int scanFile(String fullPath, boolean needCheckDuration, boolean shouldClassified, boolean showPlayScaning,
			boolean isPCFileOrDownloadAdd) {
		if (TextUtils.isEmpty(fullPath)) {
			return 0;
		}
		// ISO images are checked before any tag is read: they are recorded under the name "iso"
		// and queued with empty tags and no quality, and getAudioInfo is never called for them.
		int trackCount = IsoFileParser.getIsoTrackCount(fullPath);
		// iso 文件直接记录到文件表并加入待保存列表
		if (trackCount > 0) {
			LocalScanHelper.addScannedFile(fullPath, new File(fullPath).length(), "iso", false, true, false);
			addSongToPending(fullPath, "", "", "", "", "", 0, 0, 0, 0, 0, 0, "", AudioQuality.QUALITY_NONE.getCode(), 0,
					showPlayScaning, isPCFileOrDownloadAdd);
			return 1;
		}
		if (DebugLog.enabled) {
			DebugLog.error("liming_scan", fullPath + "---start");
		}
		// 获得该路径文件的音频信息，包括编码信息、歌名、演唱者等
		AudioInfo info = PlaybackServiceUtil.getAudioInfo(fullPath);
		if (DebugLog.enabled) {
			DebugLog.error("liming_scan", fullPath + "---end");
		}
		if (info == null) {
			if (DebugLog.isVerbose()) {
				if (DebugLog.enabled) {
					DebugLog.error("", fullPath + ",AudioInfo is null!!!");
				}
			}
			return 0;
		}

		int channels = info.getChannels();
		int type = info.getSampleRate();
		int quality = info.getBitDepth();
		// The file is treated as unreadable only when all three values hold at once (0 channels, 0
		// sample rate, bit depth -1); a single real value lets it through.
		if (channels == 0 && type == 0 && quality == -1) {
			return 0;
		}
		if (DebugLog.enabled) {
			DebugLog.error("",
					fullPath + "" + info.getTitle() + "" + info.getArtist() + "" + info.getChannels() + ""
							+ info.getSampleRate() + "" + info.getBitDepth() + "" + info.getBitrate() + ""
							+ info.getTitle() + "" + info.getMimeType());
		}

		// Integer division truncates to whole seconds. With the default of 15, a 15999 ms file
		// gives 15 <= 15 and is rejected with 2, while 16000 ms gives 16 and passes.
		if (needCheckDuration) {
			int duration = info.getDuration();
			// 如果解析的当前的文件的长度比过滤的长度小的话舍弃这首歌曲。
			int minDuration = ConfigManager2.getInstance()
					.getInt(AppConfigKeys.LISTEN_OTHERPARAM_SCAN_FILTER_TIME, 15);
			if (duration / 1000 <= minDuration) {
				if (DebugLog.isVerbose()) {
					DebugLog.warn("vz-ScanUtil", "KGSongScanner.scanFile 过滤" + minDuration + "秒以下的歌曲" + fullPath
							+ ", duration = " + duration);
				}
				return 2;
			}
		}

		// Tags are decoded by ScanUtil.decodeString before being compared or stored; these decoded
		// values, not the raw ones, go to addSongToPending.
		String rawTitle = ScanUtil.decodeString(info.getRawTitle());
		String rawArtist = ScanUtil.decodeString(info.getRawArtist());
		String rawAlbum = ScanUtil.decodeString(info.getRawAlbum());
		// Classification happens only when asked for. Result 1 records the file as special and
		// drops it, 2 queues it under a title built from the tag title, and any other result falls
		// through to the normal queueing below.
		if (shouldClassified) {
			int classify = specialFileHelper.classify(fullPath, info);
			// 记录扫描到的文件，并标记是否为特殊文件
			saveScanFileInfo(fullPath, info, classify == 1);
			if (classify == 1) {
				// 特殊文件只记录，不加入歌曲列表
				if (DebugLog.isVerbose()) {
					DebugLog.info("vz-ScanUtil", "KGSongScanner.scanFile特殊文件 " + fullPath);
				}
				return 0;
			}
			if (classify == 2) {
				// Example: tag title "Song" and file "a.b.flac" give lastIndexOf at the last dot,
				// so the title becomes "Song.flac". If there is no dot, or the only dot is at
				// index 0, the title stays "Song." with a trailing dot.
				String title = info.getTitle() + ".";
				String displayname = FileUtils.getFileName(fullPath);
				final int index = displayname.lastIndexOf(".");
				if (index > 0) {
					title += displayname.substring(index + 1, displayname.length());
				}
				addSongToPending(fullPath, title, rawTitle, rawArtist, rawAlbum, info.getAlbum(), info.getDuration(),
						info.getChannels(), info.getSampleRate(), info.getBitrate(), info.getBitDepth(),
						info.getTrackNumber(), info.getTitle(), AudioQuality.QUALITY_NONE.getCode(), info.getEncrypted(),
						showPlayScaning, isPCFileOrDownloadAdd);
				return 1;
			}
		} else {
			this.saveScanFileInfo(fullPath, info, false);
		}

		addSongToPending(fullPath, "", rawTitle, rawArtist, rawAlbum, info.getAlbum(), info.getDuration(),
				info.getChannels(), info.getSampleRate(), info.getBitrate(), info.getBitDepth(), info.getTrackNumber(),
				info.getTitle(), AudioQuality.QUALITY_NONE.getCode(), info.getEncrypted(), showPlayScaning,
				isPCFileOrDownloadAdd);
		return 1;
	}

	/**
	 * 存储扫描文件的信息
	 * 
	 * @param fullPath
	 * @param info
	 * @param isSpecial
	 */
	private void saveScanFileInfo(String fullPath, AudioInfo info, boolean isSpecial) {
		// Records the path, its size, a name, the special flag and whether ScanUtil finds a cue
		// sheet for it. The name is the tag title, or the file extension when info is null or the
		// title is empty.
		if (TextUtils.isEmpty(fullPath))
			return;
		// 歌曲的名字
		String songName = info == null ? "" : info.getTitle();
		if (TextUtils.isEmpty(songName)) {// 名字为空，就使用路径中的文件后缀
			songName = FileUtils.getExtension(fullPath);
		}
		File f = new File(fullPath);
		boolean hasCue = ScanUtil.hasCueFile(fullPath);
		LocalScanHelper.addScannedFile(fullPath, f.length(), songName, isSpecial, true, hasCue);
	}

	/**
	 * Shared by all instances because it is static; flushPendingSongs synchronizes on the list
	 * itself while saving and clearing it.
	 */
	static ArrayList<KGSong> pendingSongs = new ArrayList<KGSong>();

	// 将扫描到的歌曲信息存入本地数据库
	public void flushPendingSongs(boolean showPalyScaning) {
		// The list is copied to an array for saveSongs and cleared only after saveSongs returns,
		// so a later flush does not save the same songs again.
		long start = System.currentTimeMillis();
		synchronized (pendingSongs) {
			if (pendingSongs != null && pendingSongs.size() > 0) {
				saveSongs(pendingSongs.toArray(new KGSong[pendingSongs.size()]), showPalyScaning);
			}
			long end = System.currentTimeMillis();
			Log.d("scan-scanner", "scanEnd save " + pendingSongs.size() + " use time:" + (end - start));
			pendingSongs.clear();
		}

	}

	/**
	 * Only isPCFileOrDownloadAdd is passed on, and on the handler side it becomes the
	 * showPlayScaning flag of the flush; the showPlayScaning argument is not read.
	 */
	public void requestScanEnd(boolean showPlayScaning, boolean isPCFileOrDownloadAdd) {
		sendScanOverMessage(isPCFileOrDownloadAdd);
	}

	/**
	 * Writes rows at once through insertMusicAndFile, with no classification or duration filter,
	 * and returns the new local-music id cast to int. It returns 0 for an empty path or unreadable
	 * info. A non-empty dirct replaces the computed display name.
	 */
	public int scanSpecialFile(String fullPath, String dirct) {
		if (TextUtils.isEmpty(fullPath))
			return 0;
		AudioInfo info = PlaybackServiceUtil.getAudioInfo(fullPath);
		if (info == null)
			return 0;
		String rawTitle = ScanUtil.decodeString(info.getRawTitle());
		String rawArtist = ScanUtil.decodeString(info.getRawArtist());
		String rawAlbum = ScanUtil.decodeString(info.getRawAlbum());
		String title = "";
		if (!TextUtils.isEmpty(info.getTitle()))
			title = info.getTitle();
		if (DebugLog.enabled) {
			DebugLog.log("scanSpecialFile", "" + rawTitle + "," + rawArtist + "," + rawAlbum + "," + title);
		}

		String displayName;

		// "artist - title" is used when isUnknownSinger is true or both tags are present.
		// Otherwise the name and album are cleared, and insertMusicAndFile falls back to the file
		// name.
		if (ScanUtil.isUnknownSinger(rawTitle, rawArtist, fullPath)) {
			displayName = rawArtist + " - " + rawTitle;
		} else if (!TextUtils.isEmpty(rawTitle) && !TextUtils.isEmpty(rawArtist)) {
			displayName = rawArtist + " - " + rawTitle;
		} else {
			displayName = "";
			rawAlbum = "";
		}

		if (TextUtils.isEmpty(dirct))
			dirct = displayName;
		// Title and artist are passed empty because insertMusicAndFile derives both from the
		// display name through getAllHosts; rawAlbum lands in its album slot.
		return (int) insertMusicAndFile(fullPath, dirct, "", rawAlbum, "", info.getDuration(),
				info.getChannels(), info.getSampleRate(), info.getBitDepth(), info.getTrackNumber(), info.getBitrate(),
				info.getTitle(), AudioQuality.QUALITY_NONE.getCode(), false);
	}

	public long scanSingleFile(String fullPath, boolean needCheckDuration, boolean showScanAdd, boolean reloadExisting) {
		// clearSpecialFlag is false here, so special-file classification still applies to new
		// inserts.
		return scanSingleFileWithFlags(fullPath, needCheckDuration, showScanAdd, reloadExisting, false);
	}

	/**
	 * 将歌曲加入本地，并返回id
	 */
	public long scanSingleFileWithFlags(String fullPath, boolean needCheckDuration, boolean showScanAdd,
			boolean reloadExisting, boolean clearSpecialFlag) {
		// Returns an existing music id, a new local-music id, -1 on empty path, unreadable info,
		// duration filter or special file, and 0 from the reloadExisting branch.
		if (TextUtils.isEmpty(fullPath)) {
			if (DebugLog.enabled) {
				DebugLog.log("scanSingleFile", "return -1");
			}
			return -1;
		}

		// ##符号之前为文件真实路径；之后为标题
		String title = null;
		// Example: "/sdcard/a.mp3##My Title" splits into path "/sdcard/a.mp3" and title "My
		// Title"; a non-empty tag title read later replaces this title.
		if (fullPath.contains("##")) {
			title = fullPath.split("##")[1];// 以##分割成数组，并取第二个字符串；
			fullPath = fullPath.split("##")[0];// 以##分割成数组，并取第一个字符串；
		}

		LocalMusic song = null;
		// 如果在本地数据库中已经存在该歌曲，就返回该歌曲的id
		KGFile mFile = KGFileDao.findByPath(fullPath);// 通过path获得对应的MFile
		// First lookup: the exact file row for the path, if its id is not -1; a linked local-music
		// row ends the method at once, even when reloadExisting is true.
		if (mFile != null && mFile.getFileId() != -1) {
			song = LocalMusicDao.getLocalMusicByFileId(mFile.getFileId());// 找到对应的fileid的本地音乐信息LocalMusic
			if (song != null) {
				if (DebugLog.enabled) {
					DebugLog.log("scanSingleFile", "return " + song.getMusicId());
				}
				return song.getMusicId();
			}
		}

		// Second lookup: every file row for the path is tried in order, and the first one with a
		// sorted local-music row is attached to that row and kept as song.
		List<KGFile> mfiles = KGFileDao.queryByPath(fullPath);
		if (mfiles != null) {
			for (KGFile mfile : mfiles) {
				if (mfile != null) {
					song = LocalMusicDao.getSortedLocalMusicByFileId(mfile.getFileId());
					if (song != null) {
						song.setKGFile(mfile);
						break;
					}
				}
			}
		}

		// With reloadExisting set, a found song does not end the method; its tags are read again
		// further down.
		if (song != null && !reloadExisting) {
			if (DebugLog.enabled) {
				DebugLog.log("scanSingleFile", "return " + song.getMusicId());
			}
			return song.getMusicId();
		}

		// 进行本地音乐扫描
		AudioInfo info = PlaybackServiceUtil.getAudioInfo(fullPath);
		if (info == null) {
			if (DebugLog.enabled) {
				DebugLog.log("scanSingleFile", "info==null  return -1");
			}
			return -1;
		}

		// Same filter and default as scanFile, but a rejected file returns -1 instead of 2.
		if (needCheckDuration) {
			// 如果解析的当前的文件的长度比过滤的长度小的话舍弃这首歌曲。
			int timeLimitedLength = ConfigManager2.getInstance().getInt(AppConfigKeys.LISTEN_OTHERPARAM_SCAN_FILTER_TIME,
					15);
			if (info.getDuration() / 1000 <= timeLimitedLength) {
				if (DebugLog.enabled) {
					DebugLog.log("scanSingleFile", "isLengthLimite  return -1 timeLimitedLength=" + timeLimitedLength);
				}
				return -1;
			}
		}

		String rawTitle = ScanUtil.decodeString(info.getRawTitle());
		String rawArtist = ScanUtil.decodeString(info.getRawArtist());
		String rawAlbum = ScanUtil.decodeString(info.getRawAlbum());
		if (!TextUtils.isEmpty(info.getTitle()))
			title = info.getTitle();
		if (DebugLog.enabled) {
			DebugLog.log("scanSingleFile", "" + rawTitle + "," + rawArtist + "," + rawAlbum + "," + title);
		}

		// 标签不可用时用文件名作为显示标题
		boolean isUnknownSinger = ScanUtil.isUnknownSinger(rawTitle, rawArtist, fullPath);
		String displayTitle = "";
		if (!isUnknownSinger) {
			displayTitle = FileUtils.getBaseName(fullPath);
			if (FileTypeUtils.hasEncryptedExtension(fullPath)) {
				displayTitle = trimSuffix(displayTitle);
			}
			displayTitle = SongNameUtil.normalizeSongName(displayTitle);
		} else {
			displayTitle = rawArtist + " - " + rawTitle;
		}
		// Insert branch. scanSingleFileQuick sets clearSpecialFlag, which skips the check for
		// special files such as album or lyric files. The returned value is the local-music id
		// from insertMusicAndFile, and it is reported to the background service only when
		// showScanAdd is set and the id is not negative.
		if (!reloadExisting) {
			if (!clearSpecialFlag) {
				SpecialFileHelper special = new SpecialFileHelper();
				int ret = special.classify(fullPath, info);// 过滤掉一些专辑，歌词文件
				if (ret == 1) {
					return -1;
				}
			}
			long mAlbumId = insertMusicAndFile(fullPath, displayTitle, "", rawAlbum, "", info.getDuration(),
					info.getChannels(), info.getSampleRate(), info.getBitDepth(), info.getTrackNumber(),
					info.getBitrate(), title, AudioQuality.QUALITY_NONE.getCode(), showScanAdd);
			if (showScanAdd && mAlbumId >= 0) {
				if (DebugLog.enabled) {
					DebugLog.log("scanSingleFile", "return id=" + mAlbumId);
				}
				BackgroundServiceUtil.addTrackId(mAlbumId);
			}
			return mAlbumId;

		} else {
			// Reload branch: it needs the song found by the lookups above. Artist, title and album
			// are rebuilt from the stored file's name through getHosts, or kept from the tags when
			// isUnknownSinger is true; the KGMusic is filled in locally and the method returns 0
			// rather than an id.
			if (song == null) {
				return -1;
			}
			String displayName = FileUtils.getBaseName(song.getFilePath());

			if (!isUnknownSinger) {
				if (FileTypeUtils.hasEncryptedExtension(fullPath)) {
					displayName = trimSuffix(displayName);
				}
				displayName = SongNameUtil.normalizeSongName(displayName);
				String[] info2 = BackgroundServiceUtil.getHosts(displayName, song.getFilePath());
				rawArtist = info2[0];
				rawTitle = info2[1];
				// getThirdPart returns an empty string when getHosts gives fewer than three parts.
				rawAlbum = getThirdPart(info2);
			}

			long size = FileUtils.getFileSize(fullPath);

			KGMusic song2 = new KGMusic();
			song2.setAlbumName(rawAlbum);
			song2.setSingerName(rawArtist);
			song2.setTitleName(rawTitle);
			song2.setSongId(song.getSongId());
			song2.setDuration((long) info.getDuration());
			song2.setFileSize(size);
			song2.setDisplayName(rawArtist + " - " + rawTitle);
			return 0;
		}
	}

	public long scanSingleFileQuick(String fullPath) {
		// No duration check, no scan-add report, no reload, and special-file classification
		// skipped.
		return scanSingleFileWithFlags(fullPath, false, false, false, true);
	}

	/**
	 * 文件名与记录的标题不一致时，按标题重命名文件
	 */
	private void fixRenamedDownloadFile(KGFile mfile) {
		// Works only on a file that exists. When its base name differs from the recorded title,
		// the file is renamed to title plus its old extension in the same folder, and the path and
		// record are updated only when the rename succeeds.
		String path = mfile.getPath();
		if (!FileUtils.isFileExists(path)) {
			return;
		}
		// 文件名称
		String musicName = FileUtils.getBaseName(mfile.getPath());
		// 文件后缀
		String extName = FileUtils.getExtension(path);
		String displayTitle = mfile.getTitle();
		if (DebugLog.enabled) {
			DebugLog.log("fixDownloadReNameMusic",
					"newName: " + musicName + " musicName: " + displayTitle);
		}
		if (!TextUtils.isEmpty(musicName) && !musicName.equals(displayTitle)
				&& Pattern.compile("").matcher(musicName).find()) {
			String newName = new File(FileUtils.getParentPath(path), displayTitle + "." + extName).getPath();
			if (DebugLog.enabled) {
				DebugLog.log("fixDownloadReNameMusic", "newName: " + newName);
			}
			// 把文件名称赋予下载的文件
			if (FileUtils.renameFile(mfile.getPath(), newName)) {
				// 文件已经成功的进行了重命名
				mfile.setPath(newName);
				// 保存文件记录
				DownloadFacade.addFile2(mfile);
			}
		}
	}

	public long onDownloadComplete(KGFile localFile, KGMusic currentMusic) {
		// queueIndex -1 means the local-music weight is left untouched.
		return saveDownloadedMusic(localFile, currentMusic, -1);
	}

	/**
	 * 下载完成保存下载歌曲的信息到数据库当中
	 * 
	 * @param localFile
	 * @param currentMusic
	 * @param queueIndex
	 * @return 新增本地音乐的id，已存在时返回0，参数为空时返回-1
	 */
	public long saveDownloadedMusic(KGFile localFile, KGMusic currentMusic, int queueIndex) {
		// Order matters. The rename runs first so every later read uses the final path. Format
		// fields are then copied and the title split into artist and song, followed by keypad
		// search fields and the file's MD5. The file record is saved before the local-music
		// lookup, and a row is inserted only when none links this song and file.
		if (localFile == null || currentMusic == null) {
			return -1;
		}
		fixRenamedDownloadFile(localFile);
		AudioInfo info = PlaybackServiceUtil.getAudioInfo(localFile.getPath());
		if (info != null) {
			DebugLog.log("TAG", "下载完成扫描:" + localFile.getName() + "," + localFile.getHash() + ","
					+ currentMusic.getDisplayHash() + "," + info.getChannels() + "," + currentMusic.getSongNameAlt()
					+ "," + info.getSampleRate() + "," + info.getBitrate() + "," + info.getBitDepth());
			localFile.setChannels(info.getChannels());
			localFile.setSampleRate(info.getSampleRate());
			localFile.setBitrate(info.getBitrate());

			localFile.setBitDepth(info.getBitDepth());
			localFile.setTrackNumber(info.getTrackNumber());
		}
		currentMusic.setHashKey(localFile.getHash());
		currentMusic.setQualityValue(localFile.getQuality());

		String songName = localFile.getTitle();
		final String[] info2 = CommonServiceUtil2.getBackgroundKeys(songName);
		// When the split yields no artist, the file's artist hint is used instead, provided the
		// hint is not empty.
		if ("".equals(info2[0]) && !"".equals(localFile.getArtistHint())) {
			info2[0] = localFile.getArtistHint();
		}

		localFile.setDisplayName(info2[0] + " - " + info2[1]);
		localFile.setArtist(info2[0]);
		localFile.setSongName(info2[1]);

		// The full title, the artist and the song name are each split into two parts by
		// splitPinyin, and each part is also turned into keypad digits; all are stored as separate
		// search fields.
		String[] keypadArtist = TextConvertUtils.splitPinyin(songName);
		String artistInitials = TextConvertUtils.toKeypadDigits(keypadArtist[0].toCharArray());
		String songInitials = TextConvertUtils.toKeypadDigits(keypadArtist[1].toCharArray());

		localFile.setArtistPart(keypadArtist[0]);
		localFile.setSongPart(keypadArtist[1]);
		localFile.setArtistInitials(artistInitials);
		localFile.setSongInitials(songInitials);

		// The MD5 is computed over the whole file content, so large downloads take longer here.
		String mainKey = Md5Helper.md5(new File(localFile.getPath()));
		localFile.setFileHash(mainKey);
		String[] keypadArtist2 = TextConvertUtils.splitPinyin(info2[0]);
		String artistInitials2 = TextConvertUtils.toKeypadDigits(keypadArtist2[0].toCharArray());
		String songInitials2 = TextConvertUtils.toKeypadDigits(keypadArtist2[1].toCharArray());
		localFile.setArtistPrefix(keypadArtist2[0]);
		localFile.setArtistSuffix(keypadArtist2[1]);
		localFile.setArtistPrefixInitials(artistInitials2);
		localFile.setArtistSuffixInitials(songInitials2);

		String[] keypadArtist3 = TextConvertUtils.splitPinyin(info2[1]);
		String artistInitials3 = TextConvertUtils.toKeypadDigits(keypadArtist3[0].toCharArray());
		String songInitials3 = TextConvertUtils.toKeypadDigits(keypadArtist3[1].toCharArray());
		localFile.setSongPrefix(keypadArtist3[0]);
		localFile.setSongSuffix(keypadArtist3[1]);
		localFile.setSongPrefixInitials(artistInitials3);
		localFile.setSongSuffixInitials(songInitials3);

		DownloadFacade.addFile2(localFile);

		LocalMusic lm = LocalMusicDao.getLocalMusicBySongAndFile(currentMusic.getSongId(), localFile.getFileId());
		if (lm == null) {
			if (DebugLog.enabled) {
				DebugLog.log("fixDownloadReNameMusic",
						"LocalMusicDao.getLocalMisicByIds(music.getSid(), mfile.getFileid()) == null");
			}
			ProcessInfo.getInstance().markFileProcessing(localFile.getPath(), 100);
			// Downloads are linked with type 2, while insertMusicAndFile and saveSongs use 1.
			long id = LocalMusicDao.insertLocalMusic(currentMusic.getSongId(), localFile.getFileId(),
					2, currentMusic.getAlbumName(), localFile.getMixId());
			// A queue position is written as the row's weight only when one was given (>= 0).
			if (queueIndex >= 0) {
				LocalMusicDao.updateWeight(id, queueIndex);
			}
			// 给下载完的文件增加本地持有者
			DownloadFacade.addHolder(localFile.getFileId(), LocalMusicManager.localFileHolder);
			Intent downloadCompleteIntent = new Intent("com.zaltatro.viper.action.download_complete");
			downloadCompleteIntent.putExtra("key", localFile.getTaskKey());
			downloadCompleteIntent.putExtra("key_download_mix_id", localFile.getMixId());
			downloadCompleteIntent.putExtra("key_download_hash_value", localFile.getHashValue());
			// 如果这首歌就是当前播放的歌曲，那么就直接传递歌曲的信息
			if (PlaybackServiceUtil.getCurrentKGFile() != null && !TextUtils.isEmpty(localFile.getHashValue())
					&& localFile.getHashValue().equals(PlaybackServiceUtil.getCurrentKGFile().getHashValue())) {
				downloadCompleteIntent.putExtra("songInfo", info);
			}
			BroadcastUtils.send(downloadCompleteIntent);
			// Tells the system media scanner about the new file through the static scanFile, apart
			// from the connection held by this class.
			MediaScannerConnection.scanFile(KGCommonApplication.getContext(), new String[] { localFile.getPath() }, null,
					null);
			BroadcastUtils.send(new Intent("com.zaltatro.viper.action.download_list_refresh"));
			return id;
		}
		if (DebugLog.enabled) {
			DebugLog.log("fixDownloadReNameMusic", "return 0");
		}
		// 0 means a local-music row already linked this song and file, so nothing was inserted or
		// broadcast.
		return 0;
	}

	private String getThirdPart(String[] strings) {
		if (strings.length > 2 && !TextUtils.isEmpty(strings[2]))
			return strings[2];
		return "";
	}

	/**
	 * Works in two passes. The first pass, per song, sets the file name, splits artist and title
	 * when the song has no artist, fills the keypad fields, inserts the song row and collects a
	 * KGFile. The files are then batch-inserted and mapped path to id, and the second pass joins
	 * song ids and file ids by path into LocalMusic rows.
	 */
	public void saveSongs(final KGSong[] songs, final boolean showPlayScaning) {
		if (songs == null || songs.length == 0)
			return;
		String path = null;
		String displayName = "";
		long[] songIds = new long[songs.length];
		ArrayList<KGFile> filelist = new ArrayList<KGFile>(songs.length);
		for (int i = 0; i < songs.length; i++) {
			FileUtils.getBaseName(songs[i].getPath());
			path = FileUtils.getBaseName(songs[i].getPath());
			if (!TextUtils.isEmpty(path))
				songs[i].setFileName(path.trim());
			// For songs without an artist, the normalized display name is split by getAllHosts:
			// part 0 becomes the singer, part 1 the song, and part 2, when present, the album; the
			// display name is rebuilt as "singer - song".
			if (!songs[i].hasArtist()) {
				displayName = songs[i].getDisplayName();
				displayName = SongNameUtil.normalizeSongName(displayName);
				displayName = displayName.trim();
				songs[i].setDisplayName(displayName);
				String[] info = BackgroundServiceUtil.getAllHosts(songs[i].getDisplayName());
				songs[i].setDisplayName(info[0] + " - " + info[1]);
				songs[i].setSingerName(info[0]);
				songs[i].setSongName(info[1]);
				String third = getThirdPart(info);
				if (!TextUtils.isEmpty(third))
					songs[i].setAlbumName(third);
				DebugLog.log("test", "" + songs[i].getPath() + "" + info[1] + "" + info[0]);
			}

			// Keypad fields are built from the final display name, so they reflect any rebuild
			// above.
			String display = songs[i].getDisplayName();
			String[] keypadArtist = TextConvertUtils.splitPinyin(display);
			String artistInitials = TextConvertUtils.toKeypadDigits(keypadArtist[0].toCharArray());
			String songInitials = TextConvertUtils.toKeypadDigits(keypadArtist[1].toCharArray());
			songs[i].setArtistPrefix(keypadArtist[0]);
			songs[i].setArtistSuffix(keypadArtist[1]);
			songs[i].setArtistPrefixInitials(artistInitials);
			songs[i].setArtistSuffixInitials(songInitials);

			// songIds[i] lines up with songs[i]; the second pass reads it by index and skips
			// entries equal to -1.
			songIds[i] = SongDao.insertSong(songs[i].getDisplayName(), songs[i].getSongName(), songs[i].getAlbumName(),
					songs[i].getSingerName(), songs[i].getDuration(), songs[i].getPath(), songs[i].getFileSize(), true,
					songs[i].getFileHashValue(), songs[i].getBitrate());

			filelist.add(songs[i].toFile(songs[i].getSingerName()));
		}

		// 保存文件信息到文件表
		KGFileDao.insertBatch(filelist.toArray(new KGFile[songs.length]));
		// File ids are looked up by path, so songs that share a path share one file id.
		HashMap<String, Long> ids = KGFileDao.getPathIdMap(filelist);
		FileHolderDao.addHolderIds(ids.values(), FileHolderType.FILE_HOLDER_TYPE_LOCAL.getTypeCode(),
				FileHolderType.FILE_HOLDER_TYPE_LOCAL.getSubCode());
		ArrayList<LocalMusic> localMusics = new ArrayList<LocalMusic>();
		for (int i = 0; i < songs.length; i++) {
			if (songs[i] == null || TextUtils.isEmpty(songs[i].getPath())) {
				continue;
			}
			long sid = songIds[i];
			Long fid = ids.get(songs[i].getPath());
			// A LocalMusic row is made only when both ids are valid: a file id above 0 and a song
			// id other than -1.
			if (fid != null && sid != -1 && fid > 0) {
				LocalMusic lmusic = new LocalMusic(MediaPathConstants.localMusicPath);
				lmusic.setFileId(fid);
				lmusic.setSongId(sid);
				// 没有记录标记时默认视为用户添加
				Boolean userAddedObj = songFlags.remove(songs[i]);
				boolean userAdded = userAddedObj == null ? true : userAddedObj;
				lmusic.setUserAdded(userAdded);
				localMusics.add(lmusic);
			}
		}
		final LocalMusic[] lmusics = localMusics.toArray(new LocalMusic[localMusics.size()]);
		// 将本地歌曲File与Song信息生成到本地音乐表
		LocalMusicDao.insertLocalMusics(lmusics, 1);
		// 通知扫描结果
		if (showPlayScaning) {
			TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					for (LocalMusic s : lmusics) {
						if (s != null) {
							LocalMusic lm = LocalMusicDao.getLocalMusicBySongAndFile(s.getSongId(), s.getFileId());
							if (lm != null) {
								BackgroundServiceUtil.addTrackId(lm.getMusicId());
							}
						}
					}
					BroadcastUtils.send(new Intent("com.zaltatro.viper.scan_over"));
				}
			});
		}
	}

	// 过滤掉文件末尾的后缀；
	private static String trimSuffix(String displayTitle) {
		// Cuts the title at the last occurrence of the matched suffix. The input comes back
		// unchanged when it is empty, when no suffix was chosen, or when the suffix starts at
		// index 0, which would leave nothing.
		if (TextUtils.isEmpty(displayTitle))
			return displayTitle;
		String suffix = "";
		if (displayTitle.endsWith(""))
			suffix = "";
		else if (displayTitle.endsWith(""))
			suffix = "";
		else if (displayTitle.endsWith(""))
			suffix = "";
		else if (displayTitle.endsWith(""))
			suffix = "";

		if (!TextUtils.isEmpty(suffix)) {
			int index = displayTitle.lastIndexOf(suffix);
			if (index == 0)
				return displayTitle;
			return displayTitle.substring(0, index);
		}
		return displayTitle;
	}

	/**
	 * Maps each queued song to its isPCFileOrDownloadAdd flag until saveSongs removes it; lookups
	 * rely on KGSong's equals and hashCode.
	 */
	private HashMap<KGSong, Boolean> songFlags;

	private void addSongToPending(String fullPath, String dname, String rawTitle, String rawArtist, String rawAlbum,
			String album, int duration, int channels, int type, int bitrate, int quality, int track, String title,
			int qualityCode, int flags, boolean showPlayScaning, boolean isPCFileOrDownloadAdd) {
		// Builds the full KGSong (path, size, extension, names, format, quality, folder, keypad
		// fields, content hash) before it is queued; nothing is written to the database here.
		KGSong song = new KGSong("");
		song.setPath(fullPath);
		song.setFileSize(FileUtils.getFileSize(fullPath));
		String extension = FileUtils.getExtension(fullPath);
		// When the extension equals CommonConstants.DEFAULT_EXTENSION (ignoring case) and a title
		// was given, the title is stored in place of the extension.
		if (CommonConstants.DEFAULT_EXTENSION.equalsIgnoreCase("." + extension) && !TextUtils.isEmpty(title)) {
			extension = title;
		}
		song.setExtension(extension);

		String albumName;

		boolean unknownSinger = ScanUtil.isUnknownSinger(rawTitle, rawArtist, fullPath);
		// When isUnknownSinger is false the tags are discarded and the display name comes from the
		// file name. When it is true, "artist - title" and the album tag are kept, and the local
		// flag records which case applied.
		if (!unknownSinger) {
			// 标签不可用，用文件名作为显示名
			rawArtist = "";
			rawTitle = "";
			albumName = "";
			String fileTitle = FileUtils.getBaseName(fullPath);
			dname = SongNameUtil.normalizeSongName(FileTypeUtils.hasEncryptedExtension(fullPath) ? trimSuffix(fileTitle)
					: fileTitle);
		} else {
			dname = rawArtist + " - " + rawTitle;
			albumName = rawAlbum;
		}

		song.setLocalFlag(unknownSinger);
		song.setDisplayName(dname);
		song.setSingerName(rawArtist);
		song.setSongName(rawTitle);
		song.setAlbumName(albumName);
		song.setFileTitle(album);
		song.setDuration((long) duration);
		song.setChannels(channels);
		song.setSampleRate(type);
		song.setBitrate(bitrate);
		song.setBitDepth(quality);
		song.setTrackNumber(track);
		// The stored quality code comes from channels, sample rate, bit depth and extension.
		int qualityCodeR = QualityIconHelper.detectQuality(channels, type, quality, extension);
		song.setQualityCode(qualityCodeR);

		String folderName = FileUtils.getParentPath(fullPath);

		song.setFolder(folderName);
		String[] keypadArtist = TextConvertUtils.splitPinyin(dname);
		String artistInitials = TextConvertUtils.toKeypadDigits(keypadArtist[0].toCharArray());
		String songInitials = TextConvertUtils.toKeypadDigits(keypadArtist[1].toCharArray());
		// The MD5 is read here for every queued file, so the hashing cost falls during the scan
		// rather than at flush time.
		song.setFileHash(Md5Helper.md5(new File(fullPath)));
		song.setArtistPrefix(keypadArtist[0]);
		song.setArtistSuffix(keypadArtist[1]);
		song.setArtistPrefixInitials(artistInitials);
		song.setArtistSuffixInitials(songInitials);

		// The flag is stored before the song is queued, so any flush triggered below can already
		// find it.
		songFlags.put(song, isPCFileOrDownloadAdd);
		pendingSongs.add(song);
		// Example: the 500th queued song triggers a flush with this call's showPlayScaning; later
		// songs wait for the next 500 or for requestScanEnd.
		if (pendingSongs.size() >= 500) {
			flushPendingSongs(showPlayScaning);
		}
	}

	private long insertMusicAndFile(String fullPath, String dname, String rawTitle, String rawAlbum, String rawArtist,
			int duration, int channels, int type, int quality, int track, int bitrate, String title, int flags,
			boolean showScanAdd) {
		// Inserts a song row, then updates the existing file record for the path or creates one.
		// It then adds the local holder, links song and file with type 1, and returns the new
		// local-music id.
		String displayName = FileUtils.getFileName(fullPath);
		long mFileSize = FileUtils.getFileSize(fullPath);
		long t = System.currentTimeMillis();

		// An empty dname falls back to the file name, extension included, before it is normalized.
		if (TextUtils.isEmpty(dname))
			dname = displayName;
		dname = SongNameUtil.normalizeArtistName(dname);

		// Parts 0 and 1 become artist and song name; "artist - song" is the song row's display
		// name.
		String[] info2 = BackgroundServiceUtil.getAllHosts(dname);
		String sNxVal = info2[0] + " - " + info2[1];
		String artistVal = info2[0];
		String songNameVal = info2[1];
		long sId = SongDao.insertSongSimple(sNxVal, songNameVal, rawAlbum, artistVal, duration, fullPath,
				(int) mFileSize, channels, true);
		long et = System.currentTimeMillis();
		if (DebugLog.enabled) {
			DebugLog.log("", "KGMusic insert:" + (et - t));
		}
		long fileId;
		long mixId;

		// rawTitle is reused for the normalized combined name, which feeds the keypad fields and
		// the file's display name.
		rawTitle = SongNameUtil.normalizeArtistName(sNxVal);
		String extname = FileUtils.getFileName(fullPath);
		extname = FileUtils.getExtension(extname);
		if (CommonConstants.DEFAULT_EXTENSION.equalsIgnoreCase("." + extname) && !TextUtils.isEmpty(title)) {
			extname = title;
		}
		if (DebugLog.enabled) {
			DebugLog.log("", "KGMusic insert:extname===" + extname);
		}

		int qualityCode = QualityIconHelper.detectQuality(channels, type, quality, extname);

		String[] keypadArtist = TextConvertUtils.splitPinyin(rawTitle);
		String artistInitials = TextConvertUtils.toKeypadDigits(keypadArtist[0].toCharArray());
		String songInitials = TextConvertUtils.toKeypadDigits(keypadArtist[1].toCharArray());
		String mainKey = Md5Helper.md5(new File(fullPath));
		KGFile mfile = DownloadFacade.getFileByKey(fullPath);
		// 文件已存在时更新文件记录
		if (mfile != null) {
			fileId = mfile.getFileId();
			mixId = mfile.getMixId();
			mfile.setDisplayName(rawTitle);
			mfile.setArtist(artistVal);
			mfile.setSongName(songNameVal);
			mfile.setExtension(extname);
			mfile.setQualityCode(qualityCode);
			mfile.setFileHash(mainKey);
			mfile.setArtistPart(keypadArtist[0]);
			mfile.setSongPart(keypadArtist[1]);
			mfile.setArtistInitials(artistInitials);
			mfile.setSongInitials(songInitials);
			mfile.setChannels(channels);
			mfile.setSampleRate(type);
			mfile.setBitDepth(quality);
			mfile.setTrackNumber(track);
			mfile.setBitrate(bitrate);

			String[] keypadArtist2 = TextConvertUtils.splitPinyin(artistVal);
			String artistInitials2 = TextConvertUtils.toKeypadDigits(keypadArtist2[0].toCharArray());
			String songInitials2 = TextConvertUtils.toKeypadDigits(keypadArtist2[1].toCharArray());
			mfile.setArtistPrefix(keypadArtist2[0]);
			mfile.setArtistSuffix(keypadArtist2[1]);
			mfile.setArtistPrefixInitials(artistInitials2);
			mfile.setArtistSuffixInitials(songInitials2);

			String[] keypadArtist3 = TextConvertUtils.splitPinyin(songNameVal);
			String artistInitials3 = TextConvertUtils.toKeypadDigits(keypadArtist3[0].toCharArray());
			String songInitials3 = TextConvertUtils.toKeypadDigits(keypadArtist3[1].toCharArray());
			mfile.setSongPrefix(keypadArtist3[0]);
			mfile.setSongSuffix(keypadArtist3[1]);
			mfile.setSongPrefixInitials(artistInitials3);
			mfile.setSongSuffixInitials(songInitials3);

			t = System.currentTimeMillis();
			DownloadFacade.addFile2(mfile);
			et = System.currentTimeMillis();
			if (DebugLog.enabled) {
				DebugLog.log("", "update file:" + (et - t));
			}

		} else {
			t = System.currentTimeMillis();
			// A new file record gets status 1 and mix id 0, and takes its quality code from the
			// flags argument rather than the detected qualityCode.
			mfile = new KGFile();
			mfile.setPath(fullPath);
			mfile.setDisplayName(FileUtils.getBaseName(rawTitle + "." + extname));
			mfile.setExtension(extname);
			mfile.setQualityCode(flags);
			mfile.setDuration((long) duration);
			mfile.setChannels(channels);
			mfile.setFileKey(fullPath);
			mfile.setArtist(artistVal);
			mfile.setSongName(songNameVal);
			mfile.setArtistPart(keypadArtist[0]);
			mfile.setSongPart(keypadArtist[1]);
			mfile.setArtistInitials(artistInitials);
			mfile.setSongInitials(songInitials);
			mfile.setFileSize(mFileSize);
			mfile.setFileHash(mainKey);
			mfile.setChannels(channels);
			mfile.setSampleRate(type);
			mfile.setBitDepth(quality);
			mfile.setTrackNumber(track);
			mfile.setBitrate(bitrate);

			String[] keypadArtist2 = TextConvertUtils.splitPinyin(artistVal);
			String artistInitials2 = TextConvertUtils.toKeypadDigits(keypadArtist2[0].toCharArray());
			String songInitials2 = TextConvertUtils.toKeypadDigits(keypadArtist2[1].toCharArray());
			mfile.setArtistPrefix(keypadArtist2[0]);
			mfile.setArtistSuffix(keypadArtist2[1]);
			mfile.setArtistPrefixInitials(artistInitials2);
			mfile.setArtistSuffixInitials(songInitials2);

			String[] keypadArtist3 = TextConvertUtils.splitPinyin(songNameVal);
			String artistInitials3 = TextConvertUtils.toKeypadDigits(keypadArtist3[0].toCharArray());
			String songInitials3 = TextConvertUtils.toKeypadDigits(keypadArtist3[1].toCharArray());
			mfile.setSongPrefix(keypadArtist3[0]);
			mfile.setSongSuffix(keypadArtist3[1]);
			mfile.setSongPrefixInitials(artistInitials3);
			mfile.setSongSuffixInitials(songInitials3);

			int sfId = 1;
			mfile.setStatus(sfId);
			fileId = KGFileDao.insertFile(mfile);
			et = System.currentTimeMillis();
			if (DebugLog.enabled) {
				DebugLog.log("", "insert file:" + (et - t));
			}
			mixId = 0;
		}
		t = System.currentTimeMillis();
		// Both branches add the local holder before the local-music row is linked.
		DownloadFacade.addHolder(fileId, LocalMusicManager.localFileHolder);
		et = System.currentTimeMillis();
		if (DebugLog.enabled) {
			DebugLog.log("", "addLocalFileHolder:" + (et - t));
		}
		ProcessInfo.getInstance().markFileProcessing(fullPath, 100);
		long id = LocalMusicDao.insertLocalMusic(sId, fileId, 1, mixId);
		long end = System.currentTimeMillis();
		if (DebugLog.enabled) {
			DebugLog.log("", "addLocalMusic:" + (end - et));
		}
		return id;
	}

	// ==============================
	// Constructors
	// ==============================
	private HashSet<Long> pendingDeleteIds = null;

	public SongScanner(Context context) {
		// appContext is static, so the most recently built instance decides the context for all of
		// them. The media scanner connection is only created here; connectAndScan connects it.
		mode = 1;
		appContext = context.getApplicationContext();
		BackgroundServiceUtil.bindToService(appContext);
		scannerClient = new MediaScannerClient();
		mediaScanner = new MediaScannerConnection(appContext, scannerClient);
		pendingDeleteIds = new HashSet<Long>();
		songFlags = new HashMap<KGSong, Boolean>();
	}

	// ==============================
	// Pending Delete Related
	// ==============================

	public void addPendingDeleteId(long sid, String path, String sname) {
		// Only sid is stored; path and sname are not kept.
		synchronized (pendingDeleteIds) {
			if (!pendingDeleteIds.contains(sid)) {
				pendingDeleteIds.add(sid);
				TextUtils.isEmpty(sname);
			}
		}
	}

	public int commitPendingDeletes(Context context) {
		// Builds one update per id that sets is_delete to 0 on that song's content URI and applies
		// them as one batch, returning how many results came back. On an exception it returns 0,
		// and in both cases the set is cleared, so failed ids are not kept.
		synchronized (pendingDeleteIds) {
			try {
				if (pendingDeleteIds.size() == 0)
					return 0;

				// 批量恢复删除状态
				ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();
				for (Long sid : pendingDeleteIds) {
					ContentValues value = new ContentValues();
					Uri updateUri = ProviderContract.appendRecordId(ProviderContract.Songs.contentUri, sid);
					value.put("is_delete", Integer.valueOf(0));
					operationList.add(ContentProviderOperation.newUpdate(updateUri).withValues(value).build());
				}
				return BatchOperationUtil.applyBatch(context, operationList).size();
			} catch (Exception e) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				e.printStackTrace(new PrintStream(out));
				if (DebugLog.enabled) {
					DebugLog.log("test", "error : " + e.getLocalizedMessage());
				}
			} finally {
				pendingDeleteIds.clear();
			}
			return 0;
		}
	}

	// ==============================
	// Scanning Related
	// ==============================

	private String scanPath = null;

	/**
	 * Monitor for mediaScanner and scanListener, used by the client callbacks, connectAndScan and
	 * release.
	 */
	private final byte[] lock = new byte[0];
	private MediaScannerConnection mediaScanner = null;
	private MediaScannerClient scannerClient;
	private ScanCompleteListener scanListener = null;

	/**
	 * Called at most once for each connectAndScan that supplied a listener, after which the
	 * listener is cleared.
	 */
	public interface ScanCompleteListener {
		/**
		 * 扫描结束通知
		 * 
		 * @param path
		 *          扫描的文件路径
		 * @param uri
		 *          扫描结果，扫描失败时为null
		 */
		public void onFileScanned(String path, Uri uri);
	}

	/**
	 * On connect it scans scanPath with the MIME type from FileUtils. On completion it
	 * disconnects, notifies and clears the listener, so each connection serves a single file.
	 */
	private class MediaScannerClient implements MediaScannerConnection.MediaScannerConnectionClient {

		@Override
		public void onMediaScannerConnected() {
			synchronized (lock) {
				if (mediaScanner != null) {
					mediaScanner.scanFile(scanPath, FileUtils.getMimeType(scanPath));
				}
			}
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			synchronized (lock) {
				if (mediaScanner != null) {
					mediaScanner.disconnect();

					if (scanListener != null) {
						scanListener.onFileScanned(path, uri);
					}
					scanListener = null;
				}
			}
		}
	}

	public void connectAndScan(String path, ScanCompleteListener l) {
		// A path that is empty or missing on disk does nothing, and the listener is never called;
		// after release, mediaScanner is null and the call also does nothing.
		if (!TextUtils.isEmpty(path) && FileUtils.isFileExists(path)) {
			scanPath = path;
			synchronized (lock) {
				if (mediaScanner != null) {
					mediaScanner.connect();
					scanListener = l;
				}
			}
		}
	}

	public void scanPathAsync(String path) {
		connectAndScan(path, null);
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			release();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			super.finalize();
		}

	}

	public void release() {
		// Disconnects and drops the connection and client, after which connectAndScan and both
		// callbacks do nothing.
		synchronized (lock) {
			if (mediaScanner != null) {
				mediaScanner.disconnect();
				mediaScanner = null;
			}
			scannerClient = null;
		}
	}

	public SpecialFileInfo[] getSpecialFiles() {
		// These three methods read or clear the same SpecialFileHelper instance that scanFile uses
		// for classification.
		return specialFileHelper.getSpecialFiles();
	}

	public void clearSpecialFiles() {
		specialFileHelper.clearSpecialFiles();
	}

	public boolean hasSpecialFiles() {
		return specialFileHelper.hasSpecialFiles();
	}

	private static Context appContext;
	private final SpecialFileHelper specialFileHelper = new SpecialFileHelper();
}
