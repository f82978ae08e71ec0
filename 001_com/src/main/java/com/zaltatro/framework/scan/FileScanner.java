/*
 * Decides which songs in a list already have a usable file on the device. Each input becomes a
 * ScanItem that holds the query fields and a key taken from its hashCode. filterCandidates fetches
 * candidate rows from KGFileDao in batches and keeps those with a local holder, or, when file
 * status is checked, a cloud or cache holder that has a download state. ItemMatcher then picks at
 * most one candidate per query, and isMatchAllowed decides whether that match may count, given the
 * fee status and the file's extension. scanFiles runs this whole path and writes the outcome back
 * to each KGFileForUI, and ScanResultApplier reuses the same pieces for other entity types.
 */
package com.zaltatro.framework.scan;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGFileForUI;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FileScanner {
    private static String logTag = "jdoe_" + FileScanner.class.getSimpleName();

    /**
     * Carries one query and, once matched, one candidate file. The caller sets key and the query
     * fields from the object being scanned. fileId, filePath, audioId, musicName, hashValue,
     * quality and the rest are read from the candidate items that KGFileDao.fetchScanItems
     * returns.
     */
    public static class ScanItem {
        /**
         * The scanned object's hashCode. Result maps are keyed by it, so two inputs with equal
         * hash codes share one result entry.
         */
        public int key;
        public String queryName;
        public long queryAudioId;
        public String queryHash;
        public long fileId;
        public String fileName;
        public String hashValue;
        public String musicName;
        public long audioId;
        public long extraId;
        public String filePath;
        public int quality;
        /** The candidate file's extension (file.extname). */
        public String extName;
        /** The candidate file's size in bytes (file.filesize). */
        public long fileSize;
    }

    /**
     * Holds a fixed candidate list and scans it linearly for each query, so matching n queries
     * against m candidates costs n times m checks, each with a file-existence test.
     */
    public static class ItemMatcher {
        private ArrayList<ScanItem> items;

        public ItemMatcher(ArrayList<ScanItem> items) {
            this.items = items;
        }

        public ScanItem findMatch(long audioId, String name, String hash) {
            return findMatch(audioId, name, hash, false);
        }

        /**
         * A candidate with a positive audioId matches only by an equal audioId. A candidate
         * without one matches by an equal musicName, an equal hashValue, or a filePath containing
         * "/" + hash + ".". In both cases the file must exist on disk. The first suitable match is
         * returned at once, encrypted ones are held back as a fallback, and null means nothing
         * matched.
         */
        public ScanItem findMatch(long audioId, String name, String hash, boolean checkAppendix) {
            ScanItem audioMatched = null;
            for (ScanItem item : items) {
                if (item.audioId > 0) {
                    if (item.audioId == audioId && fileExists(item.filePath)) {
                        // Return a playable match right away, keep encrypted ones as a fallback
                        if (checkAppendix && !FileTypeUtils.hasEncryptedAudioExtension(item.filePath)
                                || !FileTypeUtils.hasEncryptedExtension(item.filePath)) {
                            return item;
                        }
                        // Each later encrypted match overwrites this one, so the fallback is the
                        // last such candidate in list order.
                        audioMatched = item;
                    }
                } else if ((TextUtils.equals(item.musicName, name) || TextUtils.equals(item.hashValue, hash) ||
                        !TextUtils.isEmpty(item.filePath) && item.filePath.contains("/" + hash + ".")) && fileExists(item.filePath)) {
                    // The condition groups as (checkAppendix and no encrypted-audio extension) or
                    // no encrypted extension at all. With checkAppendix a kge file, which is
                    // encrypted but not encrypted audio, returns at once; without it only fully
                    // plain files do.
                    if (checkAppendix && !FileTypeUtils.hasEncryptedAudioExtension(item.filePath)
                            || !FileTypeUtils.hasEncryptedExtension(item.filePath)) {
                        return item;
                    }
                    audioMatched = item;
                }
            }

            return audioMatched;
        }

        /**
         * Null or empty paths count as missing without touching the file system.
         */
        private boolean fileExists(String path) {
            FileHelper2 helper = null;
            if (!TextUtils.isEmpty(path)) {
                helper = new FileHelper2(path);
            }

            return helper != null && helper.exists();
        }
    }

    /**
     * Sets the file-downloaded flag on every entry of files, and a null or empty list returns
     * without work. A file counts as downloaded only when it has a match and isMatchAllowed
     * accepts that match.
     */
    public static void scanFiles(List<KGFileForUI> files, boolean checkFileStatus) {
        if (files != null && files.size() != 0) {
            long s = System.currentTimeMillis();
            ArrayList<ScanItem> items = new ArrayList();

            ScanItem is;
            // The for-update clause adds each ScanItem after its fields are filled, which gives
            // one item per file in list order.
            for (Iterator iterator = files.iterator(); iterator.hasNext(); items.add(is)) {
                KGFileForUI file = (KGFileForUI) iterator.next();
                is = new ScanItem();
                is.key = file.hashCode();
                is.queryName = file.getKGFile().getDisplayName();
                is.queryAudioId = file.getKGFile().getAudioId();
                is.queryHash = file.getKGFile().getHashValue();
            }

            // checkFileStatus reaches filterCandidates unchanged, so true also admits cloud and
            // cache holders that have a download state.
            HashMap<Integer, ScanItem> allResultHashMap = matchItems(items, checkFileStatus);
            Iterator fileIterator = files.iterator();

            while (fileIterator.hasNext()) {
                KGFileForUI file = (KGFileForUI) fileIterator.next();
                if (allResultHashMap.containsKey(file.hashCode())) {
                    if (isMatchAllowed((ScanItem) allResultHashMap.get(file.hashCode()))) {
                        file.setFileDownloaded(true);
                    } else {
                        file.setFileDownloaded(false);
                    }
                } else {
                    file.setFileDownloaded(false);
                }
            }

            if (DebugLog.isDebug) {
                DebugLog.i(logTag, "scanKGFileForUI time = " + (System.currentTimeMillis() - s) + ", count = " + files.size());
            }

        }
    }

    /**
     * Fetches rows for all queries, loads their download states and holder types, then keeps rows
     * by holder type. An empty items list still makes one fetch with an empty batch.
     */
    public static ArrayList<ScanItem> filterCandidates(ArrayList<ScanItem> items, boolean checkFileStatus) {
        long s = System.currentTimeMillis();
        long step = System.currentTimeMillis();

        // Query the database in batches of 150 items
        ArrayList queue = new ArrayList();
        ArrayList subListQuery = new ArrayList();
        int size = items.size();
        for (int i = 0; i < size; i++) {
            // A batch is flushed before adding item i when i is a positive multiple of 150, so 320
            // items go out as 150 and 150 here and the last 20 after the loop.
            if (i > 0 && i % 150 == 0) {
                queue.addAll(KGFileDao.fetchScanItems(subListQuery));
                subListQuery.clear();
            }
            subListQuery.add(items.get(i));
        }

        queue.addAll(KGFileDao.fetchScanItems(subListQuery));

        if (DebugLog.isDebug) {
            DebugLog.i(logTag, "query kgfile count =" + items.size() + ", resultSize = " + queue.size() + "time = " + (System.currentTimeMillis() - step));
            step = System.currentTimeMillis();
        }
        // Only tested below with containsKey on a row's fileId.
        HashMap fileDownloading = KGFileDao.getDownloadStates(queue);
        if (DebugLog.isDebug) {
            DebugLog.i(logTag, "query fileDownloading count =" + queue.size() + ", resultSize = " + fileDownloading.size() + "time = " + (System.currentTimeMillis() - step));
            step = System.currentTimeMillis();
        }
        HashMap fileHoder = KGFileDao.getHolderTypes(queue);
        if (DebugLog.isDebug) {
            DebugLog.i(logTag, "query fileHoder count =" + queue.size() + ", resultSize = " + fileHoder.size() + "time = " + (System.currentTimeMillis() - step));
            step = System.currentTimeMillis();
        }

        ArrayList filterResult = new ArrayList();
        int localHolder = FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue();
        int cloudHolder = FileHolderType.FILE_HOLDER_TYPE_LISTEN.getValue();
        int cacheHolder = FileHolderType.FILE_HOLDER_TYPE_CACHE.getValue();
        Iterator queueIterator = queue.iterator();

        while (queueIterator.hasNext()) {
            ScanItem item = (ScanItem) queueIterator.next();
            long fileId = item.fileId;
            // Rows with no holder entry are dropped. A row is added once per qualifying holder
            // type, so a row held both locally and as cache, with checkFileStatus set, appears
            // twice in the result.
            ArrayList holders = (ArrayList) fileHoder.get(fileId);
            if (holders != null) {
                Iterator holderIterator = holders.iterator();

                while (holderIterator.hasNext()) {
                    Integer type = (Integer) holderIterator.next();
                    if (type.intValue() == localHolder) {
                        filterResult.add(item);
                    } else if (checkFileStatus && (type.intValue() == cloudHolder || type.intValue() == cacheHolder) && fileDownloading.containsKey(fileId)) {
                        filterResult.add(item);
                    }
                }
            }
        }

        if (DebugLog.isDebug) {
            DebugLog.i(logTag, "filterResult = " + filterResult.size() + "time = " + (System.currentTimeMillis() - step));
            DebugLog.i(logTag, "scanFileList query db time = " + (System.currentTimeMillis() - s) + ", count=" + items.size());
        }

        return filterResult;
    }

    /**
     * Maps each query's key to the candidate that ItemMatcher picks without checkAppendix. A query
     * with no match gets no entry.
     */
    private static HashMap<Integer, ScanItem> matchItems(ArrayList<ScanItem> items, boolean checkFileStatus) {
        HashMap<Integer, ScanItem> allResultHashMap = new HashMap();
        ArrayList<ScanItem> candidates = filterCandidates(items, checkFileStatus);
        long s = System.currentTimeMillis();
        ItemMatcher matcher = new ItemMatcher(candidates);
        ScanItem matched;
        for (Iterator itemIterator = items.iterator(); itemIterator.hasNext(); ) {
            ScanItem item = (ScanItem) itemIterator.next();
            matched = matcher.findMatch(item.queryAudioId, item.queryName, item.queryHash);
            if (matched != null) {
                allResultHashMap.put(item.key, matched);
            }
        }

        if (DebugLog.isDebug) {
            ScanResultApplier.logMap(allResultHashMap);
            DebugLog.i(logTag, "scanFile matche  time = " + (System.currentTimeMillis() - s) + ", count = " + items.size());
        }

        return allResultHashMap;
    }

    /**
     * A null item never counts. Otherwise the match counts when isFeeOffOrVip() is true, when
     * isPackUserHighestQuality accepts item.quality, or when the path has no encrypted-audio
     * extension, so plain and kge files always pass.
     */
    public static boolean isMatchAllowed(ScanItem item) {
        if (item == null) {
            return false;
        } else {
            return MusicFeeHelper.isFeeOffOrVip() || MusicFeeHelper.isPackUserHighestQuality(item.quality) || !FileTypeUtils.hasEncryptedAudioExtension(item.filePath);
        }
    }
}
