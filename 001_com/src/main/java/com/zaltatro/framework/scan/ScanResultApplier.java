/*
 * Runs the shared scan for four kinds of song objects and writes per-object flags back. Each apply
 * method turns its non-null inputs into ScanItems keyed by hashCode. matchAll then fills two maps:
 * all matches, drawn from every row filterCandidates keeps, and local matches, limited to rows
 * whose file exists when file status is checked. The apply method reads both maps per object and
 * sets download, file, scan-state or cloud fields, each gated by FileScanner.isMatchAllowed. Every
 * apply method except applyWrapperScan passes the inverse of its checkFileStatus to matchAll.
 */
package com.zaltatro.framework.scan;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.scan.FileScanner.ItemMatcher;
import com.zaltatro.framework.scan.FileScanner.ScanItem;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ScanResultApplier {
    private static String logTag = "jdoe_" + ScanResultApplier.class.getSimpleName();

    /**
     * Sets scan state 2 for an allowed local match, else 1 for an allowed match in the all map,
     * else 3 when the all map has no entry. When the all map holds a match that is not allowed,
     * the state is left as it was. checkFileStatus goes to matchAll unchanged here.
     */
    public static void applyWrapperScan(ArrayList<KGMusicWrapper> files, boolean checkFileStatus) {
        if (files != null && files.size() != 0) {
            long s = System.currentTimeMillis();
            ArrayList<ScanItem> items = new ArrayList();
            Iterator wrapperIterator = files.iterator();

            while (wrapperIterator.hasNext()) {
                KGMusicWrapper song = (KGMusicWrapper) wrapperIterator.next();
                ScanItem item = new ScanItem();
                // Null entries are skipped here and again in the result loop, so they get no key
                // and no state.
                if (song == null) {
                    continue;
                }
                item.key = song.hashCode();
                item.queryHash = song.getHashValue();
                item.queryName = song.getDisplayName();
                item.queryAudioId = song.getAudioId();
                items.add(item);
            }
            if (DebugLog.isDebug) {
                DebugLog.i(logTag, "scanKGFileForUI time2 = " + (System.currentTimeMillis() - s) + ", count = " + items.size());
            }
            HashMap<Integer, ScanItem> allResultHashMap = new HashMap();
            HashMap<Integer, ScanItem> localResultHashMap = new HashMap();

            // matchAll fills both maps in place. Its return value is the same all map, so it is
            // not kept.
            matchAll(items, allResultHashMap, localResultHashMap, checkFileStatus);

            Iterator resultIterator = files.iterator();

            while (resultIterator.hasNext()) {
                KGMusicWrapper song = (KGMusicWrapper) resultIterator.next();
                if (song == null) {
                    continue;
                }
                if (localResultHashMap.containsKey(song.hashCode()) && FileScanner.isMatchAllowed(localResultHashMap.get(song.hashCode()))) {
                    song.setScanState(2);
                } else {
                    if (allResultHashMap.containsKey(song.hashCode())) {
                        if (FileScanner.isMatchAllowed(allResultHashMap.get(song.hashCode()))) {
                            song.setScanState(1);
                        }
                    } else {
                        song.setScanState(3);
                    }
                }
            }

            if (DebugLog.isDebug) {
                DebugLog.i(logTag, "scanKGFileForUI time = " + (System.currentTimeMillis() - s) + ", count = " + items.size());
            }

        }
    }

    /**
     * For each non-null file, sets setDownloaded from the all map, setFileDownloaded from the
     * local map, and setInCloud from MusicCloudManager by music id or path.
     */
    public static void applyFileScan(List<KGFileForUI> files, boolean checkFileStatus) {
        if (files != null && files.size() != 0) {
            long s = System.currentTimeMillis();

            ArrayList items = new ArrayList();
            Iterator fileIterator = files.iterator();

            while (fileIterator.hasNext()) {
                KGFileForUI song = (KGFileForUI) fileIterator.next();

                ScanItem item = new ScanItem();
                if (song == null) {
                    continue;
                }
                item.key = song.hashCode();
                item.queryName = song.getKGFile().getDisplayName();
                item.queryAudioId = song.getKGFile().getAudioId();
                item.queryHash = song.getKGFile().getHashValue();

                items.add(item);
            }

            HashMap allResultHashMap = new HashMap();
            HashMap localResultHashMap = new HashMap();

            // The flag is inverted here: checkFileStatus false asks matchAll to admit cloud and
            // cache holders and to keep only existing files for local matches.
            matchAll(items, allResultHashMap, localResultHashMap, !checkFileStatus);
            if (DebugLog.isDebug) {
                DebugLog.e(logTag, "allResultHashMap:");
                logMap(allResultHashMap);
                DebugLog.e(logTag, "localResultHashMap:");
                logMap(localResultHashMap);
                DebugLog.i(logTag, "scanKGSong========分割线===== allResultHashMap = " + allResultHashMap.size() + " , localResultHashMap = " + localResultHashMap.size());
            }

            Iterator resultIterator = files.iterator();

            while (resultIterator.hasNext()) {
                KGFileForUI file = (KGFileForUI) resultIterator.next();
                if (file == null) {
                    continue;
                }
                if (allResultHashMap.containsKey(file.hashCode())) {
                    if (FileScanner.isMatchAllowed((ScanItem) allResultHashMap.get(file.hashCode()))) {
                        file.setDownloaded(true);
                    } else {
                        file.setDownloaded(false);
                    }
                } else {
                    file.setDownloaded(false);
                }
                if (localResultHashMap.containsKey(file.hashCode())) {
                    if (FileScanner.isMatchAllowed((ScanItem) localResultHashMap.get(file.hashCode()))) {
                        file.setFileDownloaded(true);
                    } else {
                        file.setFileDownloaded(false);
                    }
                } else {
                    file.setFileDownloaded(false);
                }
                // The cloud flag does not depend on the scan and is set for every non-null file,
                // matched or not.
                if (MusicCloudManager.getInstance().isCloudMusicByIdOrPath(file.getMusicId(), file.getFilePath())) {
                    file.setInCloud(true);
                } else {
                    file.setInCloud(false);
                }
            }

            if (DebugLog.isDebug) {
                logFiles(files);
                DebugLog.i(logTag, "scanKGSong time = " + (System.currentTimeMillis() - s) + ", count = " + files.size());
            }

        }
    }

    private static void logFiles(List<KGFileForUI> files) {
        if (!DebugLog.isDebug || files != null && files.size() != 0) {
            Iterator fileIterator = files.iterator();

            while (fileIterator.hasNext()) {
                KGFileForUI kgfile = (KGFileForUI) fileIterator.next();
                DebugLog.e(logTag, "[" + kgfile.getKGFile().getHashValue() + " , isFileDownloaded " + kgfile.isFileDownloaded() + "]");
            }

        }
    }

    /**
     * For an allowed all match, copies the candidate's fileName, filePath and quality to the song
     * and sets download flag 1. A match that is not allowed sets flag 0 and play quality 0, while
     * no match sets flag 0 only.
     */
    public static void applyMusicScan(List<KGMusicForUI> songs, boolean checkFileStatus) {
        if (songs != null && songs.size() != 0) {
            long s = System.currentTimeMillis();

            ArrayList items = new ArrayList();
            Iterator musicIterator = songs.iterator();

            while (musicIterator.hasNext()) {
                KGMusicForUI song = (KGMusicForUI) musicIterator.next();

                ScanItem item = new ScanItem();
                if (song == null) {
                    continue;
                }
                item.key = song.hashCode();
                item.queryName = song.getDisplayName();
                item.queryAudioId = song.getAudioId();
                item.queryHash = song.getHashValue();
                items.add(item);
            }

            HashMap allResultHashMap = new HashMap();
            HashMap localResultHashMap = new HashMap();

            matchAll(items, allResultHashMap, localResultHashMap, !checkFileStatus);
            if (DebugLog.isDebug) {
                DebugLog.e(logTag, "allResultHashMap:");
                logMap(allResultHashMap);
                DebugLog.e(logTag, "localResultHashMap:");
                logMap(localResultHashMap);
                DebugLog.i(logTag, "scanKGSong========分割线===== allResultHashMap = " + allResultHashMap.size() + " , localResultHashMap = " + localResultHashMap.size());
            }

            Iterator resultIterator = songs.iterator();

            while (resultIterator.hasNext()) {
                KGMusicForUI song = (KGMusicForUI) resultIterator.next();
                if (song == null) {
                    continue;
                }
                if (allResultHashMap.containsKey(song.hashCode())) {
                    ScanItem item = (ScanItem) allResultHashMap.get(song.hashCode());
                    if (FileScanner.isMatchAllowed(item)) {
                        song.setFileName(item.fileName);
                        song.setFilePath(item.filePath);
                        song.setDownloadFlag(1);

                        song.setLocalQuality(item.quality);
                    } else {
                        song.setDownloadFlag(0);
                        song.setPlayQuality(0);
                    }
                } else {
                    song.setDownloadFlag(0);
                }
                if (localResultHashMap.containsKey(song.hashCode())) {
                    ScanItem item = (ScanItem) localResultHashMap.get(song.hashCode());
                    // The encrypted flag comes from the local match's extension whether or not the
                    // match is allowed, and a kge path is not marked encrypted.
                    if (FileTypeUtils.hasEncryptedAudioExtension(item.filePath)) {
                        song.setEncrypted(true);
                    } else {
                        song.setEncrypted(false);
                    }
                    if (FileScanner.isMatchAllowed(item)) {
                        // fileId is copied only for an allowed local match; otherwise the song
                        // keeps its previous fileId.
                        song.setFileId(item.fileId);
                        song.setFileDownloaded(true);
                    } else {
                        song.setFileDownloaded(false);
                    }
                } else {
                    song.setFileDownloaded(false);
                }
            }

            if (DebugLog.isDebug) {
                logMusics(songs);
                DebugLog.i(logTag, "scanKGSong time = " + (System.currentTimeMillis() - s) + ", count = " + songs.size());
            }

        }
    }

    /**
     * Works like applyMusicScan, but a match counts only when the candidate's audioId equals the
     * song's. Candidates with a positive audioId match only by that id, so a name or hash match
     * carries an audioId of 0 or less and passes only when the song's audioId is the same, for
     * example both 0.
     */
    public static void applySongScan(List<KGSong> songs, boolean checkFileStatus) {
        if (songs != null && songs.size() != 0) {
            long s = System.currentTimeMillis();
            ArrayList<ScanItem> items = new ArrayList();
            Iterator songIterator = songs.iterator();

            while (songIterator.hasNext()) {
                KGSong song = (KGSong) songIterator.next();
                ScanItem item = new ScanItem();
                if (song == null) {
                    continue;
                }
                item.key = song.hashCode();
                item.queryName = song.getDisplayName();
                item.queryAudioId = song.getAudioId();
                item.queryHash = song.getHashValue();
                items.add(item);
            }
            HashMap<Integer, ScanItem> allResultHashMap = new HashMap();
            HashMap<Integer, ScanItem> localResultHashMap = new HashMap();
            matchAll(items, allResultHashMap, localResultHashMap, !checkFileStatus);
            if (DebugLog.isDebug) {
                DebugLog.e(logTag, "allResultHashMap:");
                logMap(allResultHashMap);
                DebugLog.e(logTag, "localResultHashMap:");
                logMap(localResultHashMap);
                DebugLog.i(logTag, "scanKGSong========分割线===== " + allResultHashMap.size() + " ," + localResultHashMap.size());
            }
            Iterator resultIterator = songs.iterator();
            while (resultIterator.hasNext()) {
                KGSong song = (KGSong) resultIterator.next();
                if (song == null) {
                    continue;
                }
                if (allResultHashMap.containsKey(song.hashCode())) {
                    ScanItem item = (ScanItem) allResultHashMap.get(song.hashCode());
                    if (FileScanner.isMatchAllowed(item) && item.audioId == song.getAudioId()) {
                        song.setDownloaded(true);
                        // Flag 2 marks an accepted match here, while applyMusicScan uses 1.
                        song.setDownloadFlag(2);
                    } else {
                        song.setDownloaded(false);
                        song.setDownloadFlag(0);
                        // The quality level is cleared only for a rejected match, not when there
                        // is no match at all.
                        song.setQualityLevel(0);
                    }
                } else {
                    song.setDownloaded(false);
                    song.setDownloadFlag(0);
                }

                if (localResultHashMap.containsKey(song.hashCode())) {
                    ScanItem item = (ScanItem) localResultHashMap.get(song.hashCode());
                    if (FileScanner.isMatchAllowed(item) && item.audioId == song.getAudioId()) {
                        song.setFileDownloaded(true);
                    } else {
                        song.setFileDownloaded(false);
                    }
                } else {
                    song.setFileDownloaded(false);
                }
            }
            if (DebugLog.isDebug) {
                logSongs(songs);
                DebugLog.i(logTag, "scanKGSong time = " + (System.currentTimeMillis() - s) + ", count = " + songs.size());
            }
        }
    }

    /**
     * Keeps, in their original order, the rows whose path is non-empty and reported as existing by
     * FileUtils.
     */
    private static ArrayList<ScanItem> filterExistingFiles(List<ScanItem> allResult) {
        ArrayList<ScanItem> localResult = new ArrayList();
        Iterator resultIterator = allResult.iterator();

        while (resultIterator.hasNext()) {
            ScanItem item = (ScanItem) resultIterator.next();
            if (!TextUtils.isEmpty(item.filePath) && FileUtils.isFileExists(item.filePath)) {
                localResult.add(item);
            }
        }

        return localResult;
    }

    /**
     * The all pass uses checkAppendix so a kge file is returned at once; the local pass does not.
     * When needCheckFileStatus is false, both matchers work on the same list. A later query with
     * the same key overwrites an earlier entry, and the given all map is returned.
     */
    private static HashMap<Integer, ScanItem> matchAll(ArrayList<ScanItem> items, @NonNull HashMap<Integer, ScanItem> allResultHashMap, @NonNull HashMap<Integer, ScanItem> localResultHashMap, boolean needCheckFileStatus) {
        long s = System.currentTimeMillis();
        ArrayList<ScanItem> allResult = FileScanner.filterCandidates(items, needCheckFileStatus);
        // Local matches only keep existing files when the file status is checked
        ArrayList<ScanItem> localResult = needCheckFileStatus ? filterExistingFiles(allResult) : allResult;

        ItemMatcher matcherAll = new ItemMatcher(allResult);
        ScanItem item;
        for (Iterator allIterator = items.iterator(); allIterator.hasNext(); ) {
            item = (ScanItem) allIterator.next();
            ScanItem matched = matcherAll.findMatch(item.queryAudioId, item.queryName, item.queryHash, true);
            if (matched != null) {
                allResultHashMap.put(item.key, matched);
            }
        }

        ItemMatcher matcherLocal = new ItemMatcher(localResult);
        for (Iterator localIterator = items.iterator(); localIterator.hasNext(); ) {
            item = (ScanItem) localIterator.next();
            ScanItem localMatched = matcherLocal.findMatch(item.queryAudioId, item.queryName, item.queryHash);
            if (localMatched != null) {
                localResultHashMap.put(item.key, localMatched);
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.i(logTag, "scanFile matche  time = " + (System.currentTimeMillis() - s) + ", count = " + items.size());
        }

        return allResultHashMap;
    }

    /**
     * Logs each key with its matched file path, and only in debug builds.
     */
    public static void logMap(HashMap<Integer, ScanItem> map) {
        if (DebugLog.isDebug) {
            Iterator keyIterator = map.keySet().iterator();

            while (keyIterator.hasNext()) {
                Integer key = (Integer) keyIterator.next();
                ScanItem item = (ScanItem) map.get(key);
                DebugLog.e(logTag, "[key=" + key + " ," + item.filePath + "]");
            }

        }
    }

    /**
     * Runs only in debug builds, and a null or empty list logs nothing.
     */
    private static void logSongs(List<KGSong> songs) {
        if (DebugLog.isDebug) {
            if (songs == null || songs.size() == 0) {
                return;
            }

            Iterator songIterator = songs.iterator();

            while (songIterator.hasNext()) {
                KGSong song = (KGSong) songIterator.next();
                DebugLog.e(logTag, "[" + song.getHashValue() + " ,isDownloaded " + song.isDownloaded() + " ,isFileDownloaded " + song.isFileDownloaded() + "]");
            }

        }
    }

    private static void logMusics(List<KGMusicForUI> songs) {
        if (!DebugLog.isDebug || songs != null && songs.size() != 0) {
            Iterator musicIterator = songs.iterator();

            while (musicIterator.hasNext()) {
                KGMusicForUI music = (KGMusicForUI) musicIterator.next();
                DebugLog.e(logTag, "[" + music.getHashValue() + " ,isDownloaded " + music.isDownloaded() + " , isFileDownloaded " + music.isFileDownloaded() + "]");
            }

        }
    }
}
