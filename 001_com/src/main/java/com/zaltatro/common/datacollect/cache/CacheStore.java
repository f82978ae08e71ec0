package com.zaltatro.common.datacollect.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.cache.entry.CacheIndex;
import com.zaltatro.common.datacollect.cache.entry.DataCache;
import com.zaltatro.common.datacollect.cache.entry.PendingPageData;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The collected events in data_collect_info (DataCollectorDatabaseHelper). A record is known by its
 * time: DataCache lists the times of the records it holds, and deleting or marking goes by those
 * times. A record whose upload failed carries the time of that attempt (first_post_time); records
 * without it are the unsent ones.
 */
public class CacheStore {

    private static final String TABLE = "data_collect_info";
    /** At most this many unsent records go into one batch. */
    private static final int BATCH_SIZE = 200;
    private static final String UNSENT = "(first_post_time IS NULL OR first_post_time = 0)";

    private static volatile CacheStore instance;

    private CacheStore() {
    }

    public static CacheStore getInstance() {
        if (instance == null) {
            synchronized (CacheStore.class) {
                if (instance == null) {
                    instance = new CacheStore();
                }
            }
        }
        return instance;
    }

    private SQLiteDatabase db() {
        return DataCollectorDatabaseHelper.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
    }

    /** The version of the cache's schema, sent with every packet. */
    public int getVersion() {
        return db().getVersion();
    }

    /** Stores one record of the given type (PAGE_TYPE_VALUE, START_UP, ...) for the running app version. */
    public void insertData(String type, byte[] data, long time, String pagePath) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data", data);
        values.put("time", time);
        values.put("app_version", SystemUtils.getAppVersionCode(KGCommonApplication.getContext()));
        if (pagePath != null && pagePath.length() > 0) {
            values.put("page_path", pagePath);
        }
        try {
            db().insert(TABLE, null, values);
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore insert", e);
        }
    }

    /** Stores the given rows in one transaction. */
    public void bulkInsert(ContentValues[] rows) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (ContentValues row : rows) {
                db.insert(TABLE, null, row);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore bulkInsert", e);
        } finally {
            db.endTransaction();
        }
    }

    /** The number of unsent records. */
    public long getCount() {
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT COUNT(*) FROM " + TABLE + " WHERE " + UNSENT, null);
            return c.moveToFirst() ? c.getLong(0) : 0;
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore count", e);
            return 0;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The app version that wrote the latest record; -1 while the cache is empty. */
    public int getDataVersion() {
        Cursor c = null;
        try {
            c = db().query(TABLE, new String[]{"app_version"}, null, null, null, null, "time DESC", "1");
            return c.moveToFirst() ? c.getInt(0) : -1;
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore version", e);
            return -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /** The batches whose upload failed, one per attempt, oldest first. */
    public ArrayList<CacheIndex> getAllIndexes() {
        ArrayList<CacheIndex> indexes = new ArrayList<CacheIndex>();
        Cursor c = null;
        try {
            c = db().rawQuery("SELECT MIN(time), MAX(time), first_post_time FROM " + TABLE
                    + " WHERE first_post_time > 0 GROUP BY first_post_time ORDER BY first_post_time", null);
            while (c.moveToNext()) {
                indexes.add(new CacheIndex(c.getLong(0), c.getLong(1), c.getLong(2)));
            }
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore indexes", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return indexes;
    }

    /**
     * The failed records with times from firstId to lastId; with both 0, the next batch of unsent
     * records, oldest first. Null when nothing could be read.
     */
    public DataCache loadCache(long firstId, long lastId) {
        if (firstId == 0 && lastId == 0) {
            return load(UNSENT, null, String.valueOf(BATCH_SIZE));
        }
        return load("first_post_time > 0 AND time >= ? AND time <= ?",
                new String[]{String.valueOf(firstId), String.valueOf(lastId)}, null);
    }

    /** Every cached page record, sent or not: the pages the last run left behind. */
    public DataCache getBackupCache() {
        DataCache cache = load("type = ?", new String[]{"PAGE_TYPE_VALUE"}, null);
        return cache != null ? cache : new DataCache();
    }

    private DataCache load(String selection, String[] args, String limit) {
        Cursor c = null;
        try {
            c = db().query(TABLE, new String[]{"type", "data", "time", "pair_bean"}, selection, args,
                    null, null, "time ASC", limit);
            DataCache cache = new DataCache();
            while (c.moveToNext()) {
                String type = c.getString(0);
                byte[] data = c.getBlob(1);
                long time = c.getLong(2);
                String pair = c.getString(3);
                if (data == null) {
                    continue;
                }
                try {
                    add(cache, type, data);
                } catch (Exception e) {
                    // A record that no longer parses is still listed, so that it gets deleted.
                    DebugLog.logThrowable("CacheStore parse", e);
                }
                cache.getTimestamps().add(time);
                cache.putLongById(Arrays.hashCode(data), time);
                if (pair != null && pair.length() > 0) {
                    cache.getTexts().add(pair);
                }
            }
            return cache;
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore load", e);
            return null;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    private static void add(DataCache cache, String type, byte[] data) throws Exception {
        if ("PAGE_TYPE_VALUE".equals(type)) {
            cache.addPageData(data);
        } else if ("VIEW_TYPE_VALUE".equals(type)) {
            cache.addClickData(data);
        } else if ("SLIDE_TYPE_VALUE".equals(type)) {
            cache.addSlideData(data);
        } else if ("SCROLL_TYPE_VALUE".equals(type)) {
            cache.addListBSData(data);
        } else if ("PLAYER_TYPE_VALUE".equals(type)) {
            cache.addPlayerData(data);
        } else if ("APP_STATE_TYPE_VALUE".equals(type)) {
            cache.addAppInfoData(data);
        } else if ("FILE_OPERATE_TYPE_VALUE".equals(type)) {
            cache.addFileData(data);
        } else if ("START_UP".equals(type)) {
            cache.addStartUpData(data);
        }
    }

    /** Deletes the records with the given times. */
    public void deleteRecords(List<Long> times) {
        if (times == null || times.isEmpty()) {
            return;
        }
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            for (Long time : times) {
                db.delete(TABLE, "time = ?", new String[]{String.valueOf(time)});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore delete", e);
        } finally {
            db.endTransaction();
        }
    }

    /** Marks the unsent records from firstTime to lastTime as a batch whose upload was tried at postTime. */
    public void updatePostTime(long postTime, long firstTime, long lastTime) {
        ContentValues values = new ContentValues();
        values.put("first_post_time", postTime);
        try {
            db().update(TABLE, values, UNSENT + " AND time >= ? AND time <= ?",
                    new String[]{String.valueOf(firstTime), String.valueOf(lastTime)});
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore post time", e);
        }
    }

    /** The page records cached under the given page path, oldest first. */
    public ArrayList<PendingPageData> loadPendingPages(String pagePath) {
        ArrayList<PendingPageData> pages = new ArrayList<PendingPageData>();
        if (pagePath == null) {
            return pages;
        }
        Cursor c = null;
        try {
            c = db().query(TABLE, new String[]{"time", "data"}, "type = ? AND page_path = ?",
                    new String[]{"PAGE_TYPE_VALUE", pagePath}, null, null, "time ASC");
            while (c.moveToNext()) {
                pages.add(new PendingPageData(pagePath, c.getLong(0), c.getBlob(1)));
            }
        } catch (Exception e) {
            DebugLog.logThrowable("CacheStore pending", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return pages;
    }

    /** Writes back each page record whose type changes now that its page turned out to hold others. */
    public void savePendingPages(List<PendingPageData> pages) {
        if (pages == null) {
            return;
        }
        for (PendingPageData page : pages) {
            if (!page.upgradeTypeId()) {
                continue;
            }
            ContentValues values = new ContentValues();
            values.put("data", page.getData());
            try {
                db().update(TABLE, values, "type = ? AND page_path = ? AND time = ?",
                        new String[]{"PAGE_TYPE_VALUE", page.getPath(), String.valueOf(page.getTime())});
            } catch (Exception e) {
                DebugLog.logThrowable("CacheStore pending save", e);
            }
        }
    }
}
