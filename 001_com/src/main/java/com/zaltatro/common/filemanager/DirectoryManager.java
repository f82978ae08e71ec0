/*
 * Keeps the app's storage directory tables and turns song metadata into cache and download file
 * paths. The constructor fills the tables through initDirectories and hands the user and holder
 * tables to ProcessInfo. It also registers an SD card callback that rewrites the default cache dir
 * and the offline holder dir when the storage root moves. Setters create each directory before
 * storing it; locateFile, getDownloadPath and getMigrationPath then compare a file's parent folder
 * with those tables to decide whether and where it should move. Name builders combine a hash, a
 * quality id and a CommonConstants suffix, and updateFileDirectory links path choice to
 * relocateFileById, which moves the file and updates its database rows.
 */
package com.zaltatro.common.filemanager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.CachePaths;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.constant.SdcardManager;
import com.zaltatro.common.filemanager.dao.DownloadInfoDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.Md5Helper;
import com.zaltatro.common.utils.ProcessInfo;
import com.zaltatro.common.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

public class DirectoryManager {
	private DirectoryListener listener;
	/**
	 * Maps holder type value to directory; getDownloadPath also treats these keys as bit flags and
	 * masks them against defaultHolder.
	 */
	private SparseArray<String> holderDirs = new SparseArray();
	/**
	 * Bitwise OR of every holder type passed to setHolderDir; setting the same type twice leaves
	 * it unchanged.
	 */
	private int holderMask = 0;
	/**
	 * Cache dirs keyed by type; key 0 is the default cache dir, set in initDirectories and
	 * rewritten on an SD card switch.
	 */
	private SparseArray<String> userDirs = new SparseArray();
	/**
	 * Holder types whose files keep their own name when moved; a type absent here counts as not
	 * enabled.
	 */
	private SparseArray<Boolean> holderEnabled = new SparseArray();
	/**
	 * Dirs keyed by a positive storage id from setExtraDir; getPathForHolder looks here first.
	 */
	private SparseArray<String> extraDirs = new SparseArray();
	/**
	 * Ends with a separator when set; read only for share changes into the download holder.
	 */
	private String downloadDir = null;
	/**
	 * Record folder with trailing separator; the record lookups return false or null while it is
	 * empty.
	 */
	private String recordDir = null;

	public static boolean fileExists(KGFile file) {
		// A null file or an empty path counts as absent without touching the file system.
		if (file != null && !TextUtils.isEmpty(file.getFilePath()))
			return new FileHelper2(file.getFilePath()).exists();
		return false;
	}

	public static boolean downloadFileExists(KGFileDownloadInfo file) {
		// A record with size zero or less counts as absent even if a file exists at its path.
		if (file != null && !TextUtils.isEmpty(file.getFilePath()) && file.getFileSize() > 0L)
			return new FileHelper2(file.getFilePath()).exists();
		return false;
	}

	public static boolean isCacheDirAllowed() {
		// The public download switch defaults to on when the config holds no value.
		if (!ConfigManager2.getInstance().getBoolean(
				ListenConfigKeys.listenDownloadPublicEnable, true))
			return false;

		String brands = ConfigManager2.getInstance().getString(
				ListenConfigKeys.listenDownloadPublicBlacklistBrand);
		if (!TextUtils.isEmpty(brands)) {
			// Entries are compared case-insensitively but not trimmed, so in the list "a, b" the
			// second entry is " b", space included.
			String[] blacklist = brands.split(",");
			String brand = Build.BRAND.toLowerCase();
			for (String item : blacklist) {
				if (TextUtils.equals(brand, item.toLowerCase()))
					return false;
			}
			return true;
		}

		return true;
	}

	public DirectoryManager() {
		// Directories must be filled before the tables are handed to ProcessInfo and before the SD
		// card callback can rewrite them.
		initDirectories();
		ProcessInfo.getInstance().bindDirs(this.userDirs, this.holderDirs);
		SDcardManager.getInstance().switchSDcard(new SdcardManager.SdcardCallback() {

            // Rebuilds one stored dir by swapping the old root for the new one; userDir picks the
            // userDirs table, otherwise the holder table. An empty stored dir is left as it is.
            private void applyRootChange(boolean userDir, int holderType, String rootPath, String oldRootPath)
            {
              DebugLog.e("vz::KGDirectoryManagerKGDirectoryManager()::onSwitchSDcard", "rootPath " + rootPath + "; oldRootPath " + oldRootPath + "; hold " + holderType);
              String newDir;
              String oldDir;
              if (userDir) {
            	  oldDir = (String)DirectoryManager.this.userDirs.get(holderType);
              } else {
            	  oldDir = DirectoryManager.this.getHolderDir(holderType);
              }
              
              if (DebugLog.DEBUG) {
            	  DebugLog.e("vz::KGDirectoryManagerKGDirectoryManager()::onSwitchSDcard1", "defaultDir " + oldDir);
              }
              
              //当传入的路径不为空时
              if (!TextUtils.isEmpty(oldDir))
              {
            //通过字符串替换的方式替换目录，并设置新的目录路径
                newDir = oldDir.replace(oldRootPath, rootPath);
                if (!TextUtils.isEmpty(newDir))
                {
                  // Going through the setters creates the folder under the new root; for the
                  // offline holder setHolderDir also ORs its type into holderMask again.
                  if (userDir) {
                	  DirectoryManager.this.setCacheDir(holderType, newDir);
                  } else {
                	  DirectoryManager.this.setHolderDir(holderType, newDir);
                  }
                  
                  if (DebugLog.DEBUG) {
                	  DebugLog.e("vz::KGDirectoryManagerKGDirectoryManager()::onSwitchSDcard2", "defaultDir " + newDir);
                  }
                }
              }
            }

            @Override
            public void onPathChanged(String rootPath, String oldRootPath)
            {
              // Of the holder dirs only the offline one follows the root, so the download and MV
              // dirs keep their old paths.
              applyRootChange(true, 0, rootPath, oldRootPath);
              applyRootChange(false, FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue(), rootPath, oldRootPath);
            }
          });
	}

	public boolean setDefaultCacheDir(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		// Creation failures are swallowed, so the dir is recorded even if it could not be made;
		// false comes only from an empty argument.
		try {
			new FileHelper2(dir).mkdirs();
		} catch (Exception e) {
		}
		// 用0来标识默认缓存路径
		this.userDirs.put(0, dir);
		return true;
	}

	public String getCacheDirsJson() {
		JSONArray jsonArr = new JSONArray();
		// SparseArray keeps keys sorted, so the JSON array lists the dirs in ascending key order.
		for (int i = 0; i < this.userDirs.size(); i++) {
			jsonArr.put(this.userDirs.valueAt(i));
		}

		return jsonArr.toString();
	}

	public boolean setHolderDir(int holdType, String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		try {
			new FileHelper2(dir).mkdirs();
		} catch (Exception e) {
		}

		this.holderDirs.put(holdType, dir);
		this.holderMask |= holdType;

		// The download holder also sets a vpr subfolder as the share download dir: /sd/Music gives
		// /sd/Music/vpr/.
		if (holdType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) {
			setDownloadDir(withTrailingSeparator(dir) + "vpr");
		}
		return true;
	}

	public boolean setCacheDir(int holdType, String dir) {
		if (TextUtils.isEmpty(dir)) {
			return false;
		}
		try {
			new FileHelper2(dir).mkdirs();
		} catch (Exception e) {
		}

		this.userDirs.put(holdType, dir);
		return true;
	}

	public boolean setExtraDir(int storage, String dir) {
		// Storage ids must be positive; 0 and negatives are rejected.
		if ((TextUtils.isEmpty(dir)) || (storage <= 0)) {
			return false;
		}
		try {
			new FileHelper2(dir).mkdirs();
		} catch (Exception e) {
		}

		this.extraDirs.put(storage, dir);
		return true;
	}

	public void setDownloadDir(String dir) {
		if (!TextUtils.isEmpty(dir))
			try {
				// mkdir creates only the last level, so the parent must exist; setHolderDir has
				// already made it with mkdirs.
				new File(dir).mkdir();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		// Stored even when empty, since withTrailingSeparator returns null or empty input
		// unchanged.
		this.downloadDir = withTrailingSeparator(dir);
	}

	public void setRecordDir(String dir) {
		// No folder is made here; initDirectories creates it after this call.
		this.recordDir = withTrailingSeparator(dir);
	}

	protected String withTrailingSeparator(String dir) {
		// Adds one separator unless present: /a/b becomes /a/b/, while /a/b/ stays.
		if ((!TextUtils.isEmpty(dir)) && (!dir.endsWith(File.separator))) {
			dir = dir + File.separator;
		}
		return dir;
	}

	private String buildFilePath(String dir, String name, String extraName,
			String ext, String defaultFilePath) {
	
		// Tries the given dir first; if that yields nothing, falls back to the holder dir stored
		// under key 0.
		String path = buildPathIn(dir, name, extraName, ext, defaultFilePath);
		if (!TextUtils.isEmpty(path)) {
			return path;
		}
		dir = this.holderDirs.get(0);
		if (!TextUtils.isEmpty(dir)) {
			if (!dir.endsWith(File.separator)) {
				dir = dir + File.separator;
			}
			return FileUtils.resolveFilePath(dir, name + extraName + "." + ext,
					defaultFilePath);
		}
		return null;
	}

	private String buildPathIn(String dir, String name, String extraName,
			String ext, String defaultFilePath) {
		// The name is name + extraName + "." + ext, so song, _HQ and mp3 give song_HQ.mp3.
		return FileUtils.resolveFilePath(dir, name + extraName + "." + ext, defaultFilePath);
	}

	public String buildPathWithName(String dir, String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return null;
		}
		// Keeps the current file's name and only changes its folder, with the old path as the
		// resolver's fallback.
		String fileName = new FileHelper2(filePath).getName();
		return FileUtils.resolveFilePath(dir, fileName, filePath);
	}

	private String getHolderDir(int type) {
		String holderDir = this.holderDirs.get(type);
		if (!TextUtils.isEmpty(holderDir)) {
			return holderDir;
		}
		return null;
	}

	public String getPathForHolder(int extraDirType, int holderType,
			String fileName) {
		// Picks the dir in three steps: the extra dir keyed by the second argument, then the user
		// dir keyed by the first, then the default cache dir; if none is set, the bare name comes
		// back.
		String dir = this.extraDirs.get(holderType);
		if (TextUtils.isEmpty(dir)) {
			dir = this.userDirs.get(extraDirType);
		}
		if (TextUtils.isEmpty(dir)) {
			dir = this.userDirs.get(0);
		}

		if (!TextUtils.isEmpty(dir)) {
			return joinDir(dir, fileName);
		}
		return fileName;
	}

	public String resolveSavePath(int holderType, String songName,
			String fileName, int bitrate, String hash, String sourceExt,
			String wideHash, int extraDir, boolean shortName, boolean isMidi) {
		String name = null;
		// extraDir 21 names by hash and quality; otherwise an mp4 with a hash uses buildFileName,
		// and any other case prefers fileName, then wideHash, then the song name with its
		// extension.
		if (extraDir == 21) {
			name = buildFileNameWithQuality(songName, hash, bitrate, shortName,
					isMidi);
		} else {
			String ext = sourceExt;
			if ((!"mp4".equalsIgnoreCase(ext)) || (TextUtils.isEmpty(hash))) {
				if (!TextUtils.isEmpty(fileName))
					name = buildFileNameWithQuality(songName, fileName, bitrate,
							shortName, isMidi);
				else if (!TextUtils.isEmpty(wideHash))
					name = buildUnifiedFileName(songName, wideHash, sourceExt,
							shortName);
				else
					name = buildFileNameByExt(songName, sourceExt, shortName);
			} else {
				name = buildFileName(songName, hash, bitrate, shortName);
			}
		}
		// holderType becomes getPathForHolder's user-dir key and extraDir its extra-dir key.
		String filePath = getPathForHolder(holderType, extraDir, name);
		return filePath;
	}

	public String buildFileName(String songName, String hash, int bitrate,
			boolean shortName) {
		String bitrateStr;

		// Short form with hash abcdefghij and bitrate 2 gives abcdefg2 plus the short suffix; a
		// negative bitrate writes x instead of a number.
		if (shortName && !TextUtils.isEmpty(hash)) {
			String prefix = hash;
			if (prefix.length() > 7) {
				prefix = prefix.substring(0, 7);
			}
			if (bitrate >= 0) {
				bitrateStr = String.valueOf(bitrate);
			} else {
				bitrateStr = "x";
			}
			return prefix + bitrateStr + CommonConstants.SHORT_CACHE_SUFFIX;
		} else {
			// Long form: hash abc with bitrate 2 gives abc-2_HD plus the cache suffix; bitrates
			// outside 0 to 4 get no tag, e.g. abc-7.
			switch (bitrate) {
			case 0:
				bitrateStr = "_LE";
				break;
			case 1:
				bitrateStr = "_SD";
				break;
			case 2:
				bitrateStr = "_HD";
				break;
			case 3:
				bitrateStr = "_SQ";
				break;
			case 4:
				bitrateStr = "_RQ";
				break;
			default:
				bitrateStr =  "";
				break;
			}

			return hash + "-" + bitrate + bitrateStr + CommonConstants.CACHE_SUFFIX;
		}
	}

	public String buildFileNameWithQuality(String songName, String hash,
			int bitrate, boolean shortName, boolean isMidi) {
		String suffix = CommonConstants.CACHE_SUFFIX;
		// The MIDI suffix takes precedence over the short suffix.
		if (isMidi)
			suffix = CommonConstants.MIDI_CACHE_SUFFIX;
		else if (shortName) {
			suffix = CommonConstants.SHORT_CACHE_SUFFIX;
		}
		if (shortName && !TextUtils.isEmpty(hash)) {
			String next = hash;
			if (next.length() > 7) {
				next = next.substring(0, 7);
			}
			String quality = null;
			if (bitrate >= 0) {
				quality = String.valueOf(bitrate);
			} else {
				quality = "x";
			}
			return next + quality + suffix;
		}
		// The long form uses getQualitySuffix, so bitrate 2 gives abc-2_HQ rather than _HD, and 4
		// gives no tag.
		return hash + "-" + bitrate + getQualitySuffix(bitrate) + suffix;
	}

	public String buildUnifiedFileName(String fileName, String wideHash,
			String sourceExt, boolean shortName) {
		String storageName = "";
		if (!TextUtils.isEmpty(wideHash)) {
			// The MD5 of wideHash stands in for the hash as the stored name.
			storageName = new Md5Helper().getMd5(wideHash);
		}
		// Short form is the first seven digest characters plus U and the short suffix; a shorter
		// digest is used whole.
		if (shortName && !TextUtils.isEmpty(storageName)) {
			String next = storageName;
			if (next.length() > 7) {
				next = next.substring(0, 7);
				return next + "U" + CommonConstants.SHORT_CACHE_SUFFIX;
			}
			return next + "U" + CommonConstants.SHORT_CACHE_SUFFIX;
		} else {
			if (!TextUtils.isEmpty(wideHash))
				fileName = fileName + "-U" + new Md5Helper().getMd5(wideHash);
			return buildFileNameByExt(fileName, sourceExt, shortName);
		}
	}

	public String buildFileNameByExt(String fileName, String sourceExt,
			boolean shortName) {
		if (shortName && !TextUtils.isEmpty(fileName)) {
			String storageName = "";
			// Short form keeps seven characters of the name's digest plus m; the name is not
			// cleaned in this branch.
			storageName = new Md5Helper().getMd5(fileName);
			String next = storageName.substring(0, 7);
			return next + "m" + CommonConstants.SHORT_CACHE_SUFFIX;
		}
		if (!TextUtils.isEmpty(fileName)) {
			fileName = StringUtils.sanitizeFileName(fileName);
		}
		// Empty ext gives name plus cache suffix; mp3 and .mp3 both give name.mp3 plus cache
		// suffix.
		if (TextUtils.isEmpty(sourceExt)) {
			return fileName + CommonConstants.CACHE_SUFFIX;
		}
		if ((sourceExt.startsWith(".")))
			return fileName + sourceExt + CommonConstants.CACHE_SUFFIX;

		return fileName + "." + sourceExt + CommonConstants.CACHE_SUFFIX;
	}

	public boolean copyToRecordDir(String fileName, String hash) {
		if ((TextUtils.isEmpty(fileName)) || (TextUtils.isEmpty(hash)))
			return false;
		if (TextUtils.isEmpty(this.recordDir)) {
			return false;
		}

		// Only the last segment of hash is used: renaming /x/a.tmp with hash /y/b.mp3 targets
		// recordDir/b.mp3.
		File src = new File(hash);
		return FileUtils.renameFile(fileName, this.recordDir + src.getName());
	}

	public String getRecordFile(String filePath) {
		if (TextUtils.isEmpty(filePath)) {
			return filePath;
		}
		// Looks in the record dir by the input's file name alone; an empty or null input comes
		// back unchanged.
		File src = new File(filePath);
		String fileName = src.getName();
		if (!TextUtils.isEmpty(this.recordDir)) {
			String recordPath = this.recordDir + fileName;
			if (FileUtils.exists(recordPath)) {
				return recordPath;
			}
		}

		return null;
	}

	public boolean existsInRecordDir(String fileName) {
		if (TextUtils.isEmpty(fileName))
			return false;
		if (TextUtils.isEmpty(this.recordDir)) {
			return false;
		}

		// Only the name part counts; any folder in fileName is ignored.
		File src = new File(fileName);

		return FileUtils.exists(this.recordDir + src.getName());
	}

	public FileLocation locateFile(String filePath) {
		// A fresh FileLocation has holderType 0 and inUserDir false, which is the result when
		// nothing matches.
		FileLocation location = new FileLocation();
		if ((TextUtils.isEmpty(filePath))) {
			return location;
		}
		FileHelper2 helper = new FileHelper2(filePath);
		String strNet = helper.getParent();
		// The parent gets a separator so it equals stored dirs saved either with or without one.
		strNet = withTrailingSeparator(strNet);
		if (TextUtils.isEmpty(strNet)) {
			return location;
		}

		int i = 0;
		// Holder dirs are checked before user dirs, so a folder stored in both reports the holder
		// type.
		while (i < this.holderDirs.size()) {
			String holderDir = this.holderDirs.valueAt(i);
			holderDir = withTrailingSeparator(holderDir);
			if ((!TextUtils.isEmpty(holderDir)) && (strNet.equals(holderDir))) {
				location.inUserDir = false;
				location.holderType = this.holderDirs.keyAt(i);
				return location;
			}
			i++;
		}
		i = 0;
		while (i < this.userDirs.size()) {
			String userDir = this.userDirs.valueAt(i);
			userDir = withTrailingSeparator(userDir);
			if ((!TextUtils.isEmpty(userDir))) {
				if (strNet.equals(userDir)) {
					location.inUserDir = true;
					location.holderType = this.userDirs.keyAt(i);
					return location;
				}
			}

			i++;
		}
		i = 0;
		while (i < this.extraDirs.size()) {
			String storageDir = this.extraDirs.valueAt(i);
			storageDir = withTrailingSeparator(storageDir);
			// An extra dir match marks the file as user-side but leaves holderType at 0.
			if (strNet.equals(storageDir)) {
				location.inUserDir = true;
				return location;
			}
			i++;
		}
		return location;
	}

	public boolean hasKnownSuffix(String filePath) {
		if (TextUtils.isEmpty(filePath))
			return false;
		String[] suffixes;
		// True when the path ends with any of the three cache suffixes; getDownloadPath then
		// forces a rename out of holders that are not enabled.
		int j = (suffixes = new String[] { CommonConstants.CACHE_SUFFIX, CommonConstants.SHORT_CACHE_SUFFIX,
				CommonConstants.MIDI_CACHE_SUFFIX }).length;
		for (int i = 0; i < j; i++) {
			String suffix = suffixes[i];
			if (filePath.endsWith(suffix)) {
				return true;
			}
		}
		return false;
	}

	public String getDownloadPath(String filePath, String defaultFilePath,
			String fileName, String ext, int quality, int defaultHolder,
			boolean isShareChange, boolean shouldTransform,
			boolean shouldReplaceDownloadHead) {
		// An explicit target skips the holder search; after the optional substitution it is
		// returned, or null if it equals the current path.
		if (!TextUtils.isEmpty(defaultFilePath)) {
			String finalPath = defaultFilePath;
			if (shouldTransform) {
				finalPath = defaultFilePath.replace(CommonConstants.PATH_REPLACE_TARGET,
						CommonConstants.PATH_REPLACEMENT);
			}
			if (finalPath.equals(filePath)) {
				return null;
			}
			return finalPath;
		}

		String fileDir = "";
		if (!TextUtils.isEmpty(filePath)) {
			File tmpFile = new File(filePath);
			// fileDir stays empty for an empty path, so every holder dir then counts as different.
			fileDir = withTrailingSeparator(tmpFile.getParent());
		}
		boolean hasKnownSuffix = hasKnownSuffix(filePath);
		String extension = ext;
		// A share change forces the shared extension whatever ext was passed.
		if (isShareChange) {
			extension = CommonConstants.SHARE_EXT_HEAD
					+ CommonConstants.SHARE_EXT_TAIL;
		}

		// A leading dot is dropped so buildPathIn adds exactly one: .mp3 and mp3 both become mp3,
		// null becomes empty.
		if ((!TextUtils.isEmpty(extension)) && (extension.startsWith("."))) {
			extension = extension.substring(1);
		} else if (extension == null) {
			extension = "";
		}
		String fileBaseName = fileName;
		if (!TextUtils.isEmpty(fileBaseName)) {
			fileBaseName = StringUtils.sanitizeFileName(fileBaseName);
		}

		// Candidate order: download, KTV, then for non-share requests MV download, ringtone, KTV
		// download and every stored holder key in ascending order.
		ArrayList checkOrder = new ArrayList();
		checkOrder.add(Integer
				.valueOf(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()));
		checkOrder.add(Integer.valueOf(FileHolderType.FILE_HOLDER_TYPE_KTV
				.getValue()));
		if (!isShareChange) {
			checkOrder.add(Integer
					.valueOf(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue()));
			checkOrder.add(Integer
					.valueOf(FileHolderType.FILE_HOLDER_TYPE_RINGTONE.getValue()));
			checkOrder
					.add(Integer
							.valueOf(FileHolderType.FILE_HOLDER_TYPE_KTV_DOWNLOAD
									.getValue()));
			for (int i = 0; i < this.holderDirs.size(); i++) {
				checkOrder.add(Integer.valueOf(this.holderDirs.keyAt(i)));
			}
		}
		Iterator its = checkOrder.iterator();

		int checked = 0;
		while (its.hasNext()) {
			Integer holderType = (Integer) its.next();
			// A candidate is skipped unless its bit is in defaultHolder, and the checked mask
			// stops a type that was added twice from being tried again. With only the download bit
			// set, only the download dir is tried.
			if (((defaultHolder & holderType) == 0)
					|| ((checked & holderType) != 0)) {
				continue;
			}
			checked |= holderType;

			String holderDir = this.holderDirs.get(holderType.intValue());
			holderDir = withTrailingSeparator(holderDir);
			boolean holderEnabled = isHolderEnabled(holderType);
			if ((isShareChange)
					&& (holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD
							.getValue())) {
				// Share changes into the download holder go to the vpr subfolder, not the holder
				// dir itself.
				String downloadDir = this.downloadDir;
				holderDir = withTrailingSeparator(downloadDir);
			}

			if (TextUtils.isEmpty(holderDir)) {
				continue;
			}
			// A move is needed when the file is in another folder, or when it still has a cache
			// suffix and the holder does not keep names; in that case a cache-named file is
			// renamed even in place.
			boolean detectDirChanged = !holderDir.equals(fileDir);
			if ((hasKnownSuffix) && (!holderEnabled)) {
				detectDirChanged = true;
			}
			if (detectDirChanged) {
				String finalBitrateName = "";
				if (isShareChange) {
					// The quality tag is added only for share changes; quality 1 puts _MQ into the
					// new name.
					finalBitrateName = getQualitySuffix(quality);
				}
				String newFilePath = null;
				// Enabled holders keep the file's current name; others get one built from the
				// cleaned base name, tag and extension.
				if (holderEnabled) {
					newFilePath = buildPathWithName(holderDir, filePath);
				} else {
					newFilePath = buildFilePath(holderDir, fileBaseName,
							finalBitrateName, extension, filePath);
				}

				if (!TextUtils.isEmpty(newFilePath)) {
					if (shouldTransform) {
						newFilePath = newFilePath.replace(
								CommonConstants.PATH_REPLACE_TARGET, CommonConstants.PATH_REPLACEMENT);
					}
					String ai = Environment.getExternalStorageDirectory()
							.toString();
					// With external storage at /storage/emulated/0, the path
					// /storage/emulated/0/Download/a.mp3 becomes the relative Download/a.mp3.
					if ((shouldReplaceDownloadHead)
							&& (newFilePath.startsWith(ai + "/Download/"))) {
						newFilePath = newFilePath.substring(newFilePath
								.indexOf("/Download/") + 1);
					}

					// 公共目录不可用时改存到应用专属的音乐目录
					if ((!shouldReplaceDownloadHead)
							&& (FileUtils.isInPublicDir(newFilePath))
							&& (!isCacheDirAllowed())) {
						// Keeps the last segment with its separator, so .../Music/a.mp3 becomes
						// the app music dir plus /a.mp3.
						int index = newFilePath
								.lastIndexOf(File.separator);
						if (index >= 0) {
							String comfig = newFilePath.substring(index);
							Context context = KGCommonApplication.getContext();
							newFilePath = context.getExternalFilesDir(Environment.DIRECTORY_MUSIC).toString() + comfig;
						}
					}
					return newFilePath;
				}
				// No path could be built for this holder, so the next candidate is tried.
				continue;
			}
			// The file already sits under its built name in a holder that is not enabled, so
			// nothing needs to move and the search ends; from an enabled holder's dir it goes on.
			if (!holderEnabled) {
				return null;
			}

		}

		return null;
	}

	public String getMigrationPath(String filePath, String defaultFilePath,
			String fileName, String ext, int quality, int defaultHolder,
			boolean isShareChange) {
		// Unlike getDownloadPath, the explicit path is taken with no substitution.
		if (!TextUtils.isEmpty(defaultFilePath)) {
			if (defaultFilePath.equals(filePath)) {
				return null;
			}
			return defaultFilePath;
		}

		FileLocation location = locateFile(filePath);
		// A file already in the download holder dir is never migrated.
		if (!location.inUserDir
				&& location.holderType == FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue()) {
			return null;
		}

		String extension = ext;
		if (isShareChange) {
			extension = CommonConstants.SHARE_EXT_HEAD
					+ CommonConstants.SHARE_EXT_TAIL;
		}

		if ((!TextUtils.isEmpty(extension)) && (extension.startsWith("."))) {
			extension = extension.substring(1);
		} else if (extension == null) {
			extension = "";
		}

		String fileBaseName = fileName;
		if (!TextUtils.isEmpty(fileBaseName)) {
			fileBaseName = StringUtils.sanitizeFileName(fileBaseName);
		}
		// Only the holder named by defaultHolder is considered, looked up as a key, not as a bit
		// mask.
		String holderDir = this.holderDirs.get(defaultHolder);
		holderDir = withTrailingSeparator(holderDir);
		boolean holderEnabled = isHolderEnabled(defaultHolder);

		String fileDir = "";

		if (TextUtils.isEmpty(holderDir)) {
			return null;
		}

		if (!TextUtils.isEmpty(filePath)) {
			File tmpFile = new File(filePath);
			fileDir = withTrailingSeparator(tmpFile.getParent());
		}

		boolean detectDirChanged = true;
		boolean hasKnownSuffix = hasKnownSuffix(filePath);
		// Same rule as getDownloadPath: a different folder, or a cache suffix in a holder that
		// does not keep names, means a move.
		if (holderDir.equals(fileDir)) {
			detectDirChanged = false;
		}
		if ((hasKnownSuffix) && (!holderEnabled)) {
			detectDirChanged = true;
		}

		if (detectDirChanged) {
			String finalBitrateName = "";
			if (isShareChange) {
				finalBitrateName = getQualitySuffix(quality);
			}
			String newFilePath = "";
			if (holderEnabled) {
				newFilePath = buildPathWithName(holderDir, filePath);
			} else {
				newFilePath = buildFilePath(holderDir, fileBaseName,
						finalBitrateName, extension, filePath);
			}

			// A built path equal to the current one yields null, so callers only see real moves.
			if ((!TextUtils.isEmpty(newFilePath))
					&& (!newFilePath.equals(filePath))) {
				return newFilePath;
			}

			return null;
		}
		return null;
	}

	public void setListener(DirectoryListener listener) {
		this.listener = listener;
	}

	private String getQualitySuffix(int qualityId) {
		String strBitrate = "";
		// Quality ids 0 to 3 map to _LQ, _MQ, _HQ and _SQ; any other id gives no tag.
		switch (qualityId) {
		case 0:
			strBitrate = "_LQ";
			break;
		case 1:
			strBitrate = "_MQ";
			break;
		case 2:
			strBitrate = "_HQ";
			break;
		case 3:
			strBitrate = "_SQ";
			break;
		}
		return strBitrate;
	}

	private void initDirectories() {
		// The download folder comes from audio settings and also sets the share download dir; the
		// offline and MV folders come from fixed paths.
		setHolderDir(FileHolderType.FILE_HOLDER_TYPE_DOWNLOAD.getValue(), AudioSettingsPreferences.getInstance().getDefaultDownloadFolder());
		setHolderDir(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue(), SDcardManager.resolveFile(CachePaths.favoriteDir));
		setHolderDir(FileHolderType.FILE_HOLDER_TYPE_MV_DOWNLOAD.getValue(), CommonConstants.MV_DOWNLOAD_DIR);

		// Only these types keep file names on move; isHolderEnabled is false for all others,
		// download included.
		holderEnabled.put(FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue(), Boolean.TRUE);
		holderEnabled.put(FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue(), Boolean.TRUE);
		holderEnabled.put(FileHolderType.FILE_HOLDER_TYPE_OFFLINE.getValue(), Boolean.TRUE);
		holderEnabled.put(FileHolderType.FILE_HOLDER_TYPE_RINGTONE_LISTEN.getValue(), Boolean.TRUE);
		holderEnabled.put(FileHolderType.FILE_HOLDER_TYPE_MV_PLAY.getValue(), Boolean.TRUE);
		holderEnabled.put(FileHolderType.FILE_HOLDER_TYPE_MUSIC_EXT.getValue(), Boolean.TRUE);

		String defaultCache = getDefaultCacheDir();
		if (DebugLog.DEBUG) {
			DebugLog.log(
					"vz::KGDirectoryManager",
					"previous defaultCache: "
							+ SDcardManager.resolveFile("/viper/down_c/default/")
							+ ", new defaultCache: " + defaultCache);
		}
		DebugLog.trace("bind cache dir to: " + defaultCache);
		// Key 0 is the fallback for getPathForHolder and the entry that the SD card callback
		// rewrites.
		setCacheDir(0, defaultCache);
		setRecordDir(SDcardManager.resolveFile("/viper/down_c/rec/"));
		// The record folder is made after setRecordDir has added the separator; failures are only
		// printed.
		if (!TextUtils.isEmpty(this.recordDir))
			try {
				new File(this.recordDir).mkdir();
			} catch (Throwable e) {
				e.printStackTrace();
			}
	}

	public static String getDefaultCacheDir() {
		// Every branch, the exception path included, resolves the same /viper/down_c/default/
		// folder; the SDK and config check only decide whether the debug line is logged.
		try {
			if ((Build.VERSION.SDK_INT >= 8)
					&& (ConfigManager2
							.getInstance()
							.getBoolean(AppConfigKeys.LISTEN_SWITCHPARAM_USE_NEW_MUSIC_CACHE_DIR,
									true)))
            {
			    DebugLog.debug("getDefaultCacheMusicDir===" + SDcardManager.resolveFile("/viper/down_c/default/"));
          return SDcardManager.resolveFile("/viper/down_c/default/");
                
			}else{

			return SDcardManager.resolveFile("/viper/down_c/default/");
		}
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
		return SDcardManager.resolveFile("/viper/down_c/default/");
	}

	private String joinDir(String dirPath, String fileName) {
		// An empty dir gives the bare name; a separator is added only when missing.
		if (TextUtils.isEmpty(dirPath)) {
			return fileName;
		}
		if (dirPath.endsWith(File.separator)) {
			return dirPath + fileName;
		}
		return dirPath + File.separator + fileName;
	}

	public boolean replaceDirectory(String originPath, String newPath) {
		if ((TextUtils.isEmpty(originPath)) || (TextUtils.isEmpty(newPath))
				|| (originPath.equals(newPath))) {
			return false;
		}

		// One trailing separator is stripped from both paths so an entry matches in either form
		// and keeps its own form: with /sd/a/ to /ext/a, /sd/a becomes /ext/a and /sd/a/ becomes
		// /ext/a/.
		if (originPath.endsWith(File.separator)) {
			originPath = originPath.substring(0, originPath.length() - 1);
		}
		if (newPath.endsWith(File.separator)) {
			newPath = newPath.substring(0, newPath.length() - 1);
		}
		String originSplitPath = originPath + File.separator;
		String newSplitPath = newPath + File.separator;
		// Only user and extra dirs are rewritten; holder dirs, downloadDir and recordDir stay.
		// True is returned even when nothing matched.
		int i = 0;
		while (i < this.userDirs.size()) {
			String userDir = this.userDirs.valueAt(i);
			if (originPath.equals(userDir))
				this.userDirs.setValueAt(i, newPath);
			else if (originSplitPath.equals(userDir)) {
				this.userDirs.setValueAt(i, newSplitPath);
			}
			i++;
		}

		i = 0;
		while (i < this.extraDirs.size()) {
			String storageDir = this.extraDirs.valueAt(i);
			if (originPath.equals(storageDir))
				this.extraDirs.setValueAt(i, newPath);
			else if (originSplitPath.equals(storageDir)) {
				this.extraDirs.setValueAt(i, newSplitPath);
			}
			i++;
		}

		return true;
	}

	public boolean relocateFileById(long fileId, String destinationFilePath) {
		KGFile file = KGFileDao.findById(fileId);
		if (file == null) {
			return false;
		}
		// Tries a rename first; if it fails, copies and then deletes the source. Rows are updated
		// only after a successful move, with -1 passed as the download state.
		boolean ok = FileUtils.renameFile(file.getFilePath(), destinationFilePath);
		if (!ok) {
			ok = FileUtils.copyFile(file.getFilePath(), destinationFilePath);
			if (ok) {
				FileUtils.deleteFile(file.getFilePath());
				KGFileDao.updatePath(fileId, destinationFilePath);
				DownloadInfoDao.updateDownloadState(fileId, -1, destinationFilePath);
			}
		} else {
			KGFileDao.updatePath(fileId, destinationFilePath);
			DownloadInfoDao.updateDownloadState(fileId, -1, destinationFilePath);
		}

		return ok;
	}

	/**
	 * A finished file goes to where getDownloadPath puts it for the holder type: it is moved
	 * (relocateFileById) and its records take the new path. Returns the file's record, as it is
	 * when nothing needs to move; null when the file has no record or the move fails.
	 */
	public KGFile updateFileDirectory(String filePath, int directory, String fileName, String ext,
			int quality, int holderType, boolean autoStart) {
		KGFile file = KGFileDao.findByPathExact(filePath);
		if (file == null) {
			return null;
		}
		// No explicit target, no share change and no path rewriting, so the holder search alone
		// picks the target.
		String target = getDownloadPath(filePath, null, fileName, ext, quality, holderType,
				false, false, false);
		if (TextUtils.isEmpty(target) || target.equals(filePath)) {
			return file;
		}
		if (!relocateFileById(file.getFileId(), target)) {
			return null;
		}
		// Reloaded so the returned record carries the new path.
		return KGFileDao.findById(file.getFileId());
	}

	public boolean isHolderEnabled(int type) {
		int index = this.holderEnabled.indexOfKey(type);
		// indexOfKey is negative for an absent type, which reads as not enabled.
		if ((index >= 0) && (index < this.holderEnabled.size())) {
			return ((Boolean) this.holderEnabled.valueAt(index)).booleanValue();
		}
		return false;
	}

	public static abstract interface DirectoryListener {
	}

	/**
	 * Result of locateFile: which table the parent folder matched and, for holder and user dirs,
	 * under which key.
	 */
	public static class FileLocation {
		int holderType;
		boolean inUserDir;
	}
}
