/*
 * Manages cached audio files: listing, counting, trimming to a maximum count, and clearing
 * folders. Trimming and cache statistics both go through listCacheFiles. That method returns
 * nothing unless the playback service reports a current path. Otherwise it keeps only files with
 * the listed cache suffixes, leaving out the playing file, every in-progress download, and their
 * info_ companions. trimCache then sorts the remaining files oldest first with
 * FileModifiedComparator and deletes the surplus. The statistics methods return a two-element long
 * array of file count and total bytes. The clear methods delete folder contents recursively using
 * ProcessInfo listings.
 */
package com.zaltatro.framework.common.utils;

import android.content.Context;
import android.text.TextUtils;

import com.zaltatro.common.constant.CachePaths;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ProcessInfo;
import com.zaltatro.common.utils.SymlinkUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 缓存文件管理类
 */
public class CacheUtils {
    /**
     * Keeps at most the radio cache count of files in the default download-cache folder. Nothing
     * is deleted while no current playback path is available, because the listing is then null.
     */
    public static void trimDefaultCache(Context context) {
        int maxCount = com.zaltatro.common.settings.AudioSettingsPreferences.getInstance().getRadioCacheNum();
        CacheUtils.trimCache(context, "/viper/down_c/default/", maxCount);
    }

    /**
     * Sums both folders: for example, 3 files of 300 bytes plus 2 files of 200 bytes gives {5,
     * 500}. Only files accepted by the cache filter are counted.
     */
    public static long[] getCacheStats(Context context) {
        long[] downloadCStats = CacheUtils.getCacheInfo("/viper/down_c/default/");
        long[] favoriteStats = CacheUtils.getCacheInfo(CachePaths.favoriteDir);
        // Adding into downloadCStats is possible because getCacheInfo builds a new array on every
        // call.
        downloadCStats[0] += favoriteStats[0];
        downloadCStats[1] += favoriteStats[1];
        DebugLog.e("vz::CacheFileManager::getCacheInfoForStatis", "缓存文件统计;文件数量 " + downloadCStats[0] + "; 总大小: " + downloadCStats[1] + " bytes");
        return downloadCStats;
    }

    // 只统计下载目录中的音频文件数量，大小固定为 0
    public static long[] getMusicFileStats(Context context) {
        // Only the top level of the download folder is listed, so audio files in subfolders are
        // not counted.
        FileHelper2 downloadDir = new FileHelper2(AudioSettingsPreferences.getInstance().getDefaultDownloadFolder());
        long[] stats = new long[2];
        File[] audioFiles = downloadDir.listFiles(new AudioFileFilter());
        stats[0] = 0;
        // A null listing, such as for a missing or unreadable folder, leaves the count at 0.
        if (audioFiles != null && audioFiles.length > 0) {
            stats[0] += audioFiles.length + 0;
        }
        stats[1] = 0;
        return stats;
    }

    /**
     * Accepts a file purely by a case-sensitive name suffix, so a directory whose name ends in one
     * of the suffixes is accepted too.
     */
    static class AudioFileFilter implements FileFilter {
        public static int TYPE_NONE = 0;
        public static int TYPE_DEFAULT = 1;
        public static String MP3_SUFFIX = ".mp3";
        public static String M4A_SUFFIX = ".m4a";
        public static String APE_SUFFIX = ".ape";
        public static String FLAC_SUFFIX = ".flac";
        /**
         * The first suffix that matches ends the scan in accept.
         */
        private static String[] SUPPORTED_SUFFIXES = {CommonConstants.SONG_SUFFIX, CommonConstants.SONG_ALT_SUFFIX, CommonConstants.SONG_EXTRA_SUFFIX, MP3_SUFFIX, M4A_SUFFIX, APE_SUFFIX, FLAC_SUFFIX};

        @Override
        public boolean accept(File pathname) {
            // A null entry is rejected rather than throwing.
            if (pathname != null) {
                String filename = pathname.getName();
                for (String endsWith : SUPPORTED_SUFFIXES) {
                    if (filename.endsWith(endsWith)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Uses the same limit as trimDefaultCache, but applied to the song cache folder.
     */
    public static void trimSongCache(Context context) {
        trimCache(context, CommonConstants.SONG_CACHE_FOLDER, AudioSettingsPreferences.getInstance().getRadioCacheNum());
    }

    /**
     * Sorts the caller's list in place, oldest first, then deletes the first size minus
     * maxfileCount entries. For example, 5 files with a limit of 3 deletes the two oldest. A null
     * list, or one at or under the limit, is left untouched.
     */
    public static void trimFiles(List<File> fileList, int maxfileCount) {
        if (fileList != null && fileList.size() > maxfileCount) {
            Collections.sort(fileList, new FileModifiedComparator());
            int deleCount = fileList.size() - maxfileCount;
            for (int i = 0; i < deleCount; i++) {
                // Each deletion has its own try, so one failure does not stop the remaining
                // deletions.
                try {
                    File temp = fileList.get(i);
                    boolean deleRet = FileUtils.delete(temp);
                    DebugLog.print("checkCacheFile:" + temp.getAbsolutePath() + "; deleRet " + deleRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 清理缓存
     * @param path   目标路径
     * @param maxCount 队列缓存大小
     */
    public static void trimCache(Context context, String path, int maxCount) {
        // The filtered listing already leaves out the playing file and active downloads, so those
        // are never deleted.
        File[] arrayOfFile = listCacheFiles(path);
        if (arrayOfFile != null && arrayOfFile.length > maxCount) {
            // After an oldest-first sort, the first deleCount entries are the oldest ones. For
            // example, 10 files with maxCount 6 deletes indices 0 to 3.
            Arrays.sort(arrayOfFile, new FileModifiedComparator());
            int deleCount = arrayOfFile.length - maxCount;
            for (int i = 0; i < deleCount; i++) {
                try {
                    File temp = arrayOfFile[i];
                    boolean deleRet = FileUtils.delete(temp);
                    DebugLog.print("checkCacheFile:" + temp.getAbsolutePath() + "; deleRet " + deleRet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * This is a raw Comparator, so passing any element that is not a File throws
     * ClassCastException.
     */
    static class FileModifiedComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareModified((File) object1, (File) object2);
        }

        public int compareModified(File file1, File file2) {
            // Only the sign of the long difference is returned, which avoids truncating it to an
            // int. Equal times give 0, and the stable sorts then keep the listing order.
            long diff = file1.lastModified() - file2.lastModified();
            return diff > 0 ? 1 : diff == 0 ? 0 : -1;
        }
    }

    /**
     * Unlike trimCache, this deletes every listed entry, with no exclusion for the playing file or
     * downloads.
     */
    public static void clearCacheDir(String path) {
        File[] arrayOfFile = getCacheFiles(path);
        if (arrayOfFile != null) {
            if (arrayOfFile.length > 0) {
                for (File temp : arrayOfFile) {
                    FileUtils.delete(temp);
                }
            }
        }
    }

    /**
     * 列出缓存文件列表 排除当前缓存文件和其他正在下载的文件和对应info文件
     */
    public static File[] listCacheFiles(String currentPlaySongFolder) {
        // The current path stays empty unless the playback service is connected.
        String currentPath = "";
        if (PlaybackServiceUtil.isServiceConnected()) {
            currentPath = PlaybackServiceUtil.getCurrentPath();
        }
        // Returning null here makes the trim methods do nothing and getCacheInfo report zeros.
        if (TextUtils.isEmpty(currentPath)) {
            return null;
        }
        List<String> exclude = new ArrayList();
        // Collects the non-empty file paths of all downloading entries and skips null entries.
        // These paths are then excluded by the filter.
        List<KGDownloadingInfo> downloadingInfos = DownloadFacade.getAllDownloadingInfos();
        if (downloadingInfos != null) {
            for (int i = 0; i < downloadingInfos.size(); i++) {
                if (downloadingInfos.get(i) != null) {
                    if (!TextUtils.isEmpty(((KGDownloadingInfo) downloadingInfos.get(i)).getFilePath())) {
                        exclude.add(((KGDownloadingInfo) downloadingInfos.get(i)).getFilePath());
                    }
                }
            }
        }
        return new FileHelper2(currentPlaySongFolder).listFiles(new CacheFileFilter(currentPath, (ArrayList) exclude));
    }

    /**
     * Counts only the files that pass listCacheFiles' filter, returning {count, bytes}. Both
     * values are 0 when nothing is playing.
     */
    public static long[] getCacheInfo(String path) {
        long[] stats = new long[2];
        long folderSize = 0;
        File[] files = listCacheFiles(path);
        int fileCount = 0;
        if (files != null && files.length > 0) {
            fileCount = files.length;
            for (int i = 0; i < fileCount; i++) {
                folderSize += files[i].length();
            }
        }
        stats[0] = (long) fileCount;
        stats[1] = folderSize;
        return stats;
    }

    /**
     * Any exception from the listing is turned into null.
     */
    public static File[] getCacheFiles(String folder) {
        try {
            return ProcessInfo.getInstance().listFiles(folder);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Like getCacheInfo, but over the unfiltered ProcessInfo listing. Any exception leaves the
     * counts gathered so far.
     */
    public static long[] getCacheFileStats(String folder) {
        long folderSize = 0L;
        long fileCount = 0;
        try {
            File[] files = getCacheFiles(folder);
            if (files != null) {
                if (files.length > 0) {
                    fileCount = files.length;
                    for (int i = 0; i < fileCount; i++) {
                        folderSize += files[i].length();
                    }
                }
            }
        } catch (Exception e) {
        }
        return new long[]{fileCount, folderSize};
    }

    /**
     * Same counting as getCacheFileStats, but based on the secondary listing.
     */
    public static long[] getSecondaryCacheStats(String folder) {
        long folderSize = 0;
        long fileCount = 0;
        try {
            File[] files = ProcessInfo.getInstance().listSecondaryFiles(folder);
            if (files != null) {
                if (files.length > 0) {
                    fileCount = files.length;
                    for (int i = 0; i < fileCount; i++) {
                        folderSize += files[i].length();
                    }
                }
            }
        } catch (Exception e) {
        }
        return new long[]{fileCount, folderSize};
    }

    // 递归统计目录大小，跳过符号链接
    public static long getFolderSize(File folder) {
        // Recurses into subdirectories and adds file lengths.
        File[] files = ProcessInfo.getInstance().listFiles(folder);
        long size = 0L;
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                boolean skip;
                try {
                    // Symbolic links are not followed. If the link check fails, the entry is
                    // skipped as well.
                    skip = SymlinkUtils.isSymlink(files[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                    skip = true;
                }
                if (!skip) {
                    if (files[i].isDirectory()) {
                        size += getFolderSize(files[i]);
                    } else {
                        size += files[i].length();
                    }
                }
            }
        }
        return size;
    }

    /**
     * Works depth-first: a subdirectory is emptied before it is deleted. The folder passed in is
     * itself kept.
     */
    public static void clearFolder(File folder) {
        File[] files = ProcessInfo.getInstance().listFiles(folder);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    clearFolder(files[i]);
                    FileUtils.delete(files[i]);
                } else {
                    FileUtils.delete(files[i]);
                }
            }
        }
    }

    /**
     * Recurses with the secondary listing at every level, in the same order as clearFolder.
     */
    public static void clearSecondaryFolder(File folder) {
        File[] files = ProcessInfo.getInstance().listSecondaryFiles(folder);
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    clearSecondaryFolder(files[i]);
                    FileUtils.delete(files[i]);
                } else {
                    FileUtils.delete(files[i]);
                }
            }
        }
    }

    /**
     * Accepts a file only if three conditions hold. Its path is neither the current file nor that
     * file's info path. Its name ends with one of the EXCLUDED_SUFFIXES, which are actually
     * required rather than excluded. And it matches no downloading path or downloading info path.
     * Path comparisons ignore case.
     */
    static class CacheFileFilter implements FileFilter {
        private static String[] EXCLUDED_SUFFIXES = {CommonConstants.SONG_SUFFIX, CommonConstants.SONG_ALT_SUFFIX, CommonConstants.CACHE_SUFFIX, CommonConstants.CACHE_ALT_SUFFIX, CommonConstants.SONG_EXTRA_SUFFIX, CommonConstants.CACHE_EXTRA_SUFFIX, CommonConstants.CACHE_OTHER_SUFFIX};
        ArrayList<String> downloadingInfoPaths;
        ArrayList<String> downloadingPaths;
        String currentInfoPath;
        String currentPath;

        //排除掉当前缓存文件和其他正在下载的文件和对应info文件
        CacheFileFilter(String insCurrentFile, ArrayList<String> insDownloadingFiles) {
            this.currentPath = insCurrentFile;
            // The current path is non-empty here, because listCacheFiles returns before building
            // the filter otherwise.
            this.currentInfoPath = toInfoPath(insCurrentFile);
            this.downloadingPaths = insDownloadingFiles;
            this.downloadingInfoPaths = new ArrayList();

            // downloadingInfoPaths is built in the same order as downloadingPaths. accept relies
            // on index i naming the same download in both lists.
            for (String path: insDownloadingFiles) {
                this.downloadingInfoPaths.add(toInfoPath(path));
            }
        }

        @Override
        public boolean accept(File insFile) {
            if (insFile == null) return false;
            String filePath = insFile.getAbsolutePath();
            //排除掉当前缓存文件和对应info文件
            if (filePath.equalsIgnoreCase(currentPath) || filePath.equalsIgnoreCase(currentInfoPath)) return false;

            String fileName = insFile.getName();
            boolean bNorm = false;
            for (String suffix: EXCLUDED_SUFFIXES) {
                if (fileName.endsWith(suffix)) {
                    bNorm = true;
                    break;
                }
            }
            // Names without one of the suffixes are rejected before the download checks run.
            if (!bNorm) return false;

            //排除掉其他正在下载的文件和对应info文件
            for (int i = 0; i< this.downloadingPaths.size(); i++) {
                if (filePath.equalsIgnoreCase(this.downloadingPaths.get(i)) ||
                        filePath.equalsIgnoreCase(this.downloadingInfoPaths.get(i)))
                    return false;
            }

            //返回
            return true;
        }

        /**
         * Prefixes the file name with info_ and appends .info, keeping the directory. For example,
         * /a/b/song.mp3 gives pos 5 and becomes /a/b/info_song.mp3.info. A path without any slash
         * gives pos 0.
         */
        private static String toInfoPath(String path) {
            int pos = path.lastIndexOf('/') + 1;
            return path.substring(0, pos) + "info_" + path.substring(pos) + ".info";
        }
    }

}
