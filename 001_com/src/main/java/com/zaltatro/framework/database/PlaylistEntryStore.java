package com.zaltatro.framework.database;

import android.database.Cursor;
import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The played playlists that SpecialPlayRecorder counts in collect_special_play (one row per
 * playlist and day), summed per playlist for the FM's upload: the playlist id and global id, the
 * days it was played on, the last of those days, and its play and full-listen counts.
 */
public class PlaylistEntryStore {

    public static class PlaylistEntry {
        private int id;
        private String globalId;
        private int trackCount;
        private long updateTime;
        private int ppCount;
        private int spCount;

        public int getId() {
            return id;
        }

        public String getGlobalId() {
            return globalId;
        }

        /** The days the playlist was played on (the rows' time cycles). */
        public int getTrackCount() {
            return trackCount;
        }

        /** The last day it was played on, in ms. */
        public long getUpdateTime() {
            return updateTime;
        }

        /** Plays listened to the end (full_count). */
        public int getPpCount() {
            return ppCount;
        }

        /** Plays of the playlist (special_count). */
        public int getSpCount() {
            return spCount;
        }
    }

    public static List<PlaylistEntry> getAll() {
        Map<String, PlaylistEntry> entries = new LinkedHashMap<>();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Cursor cursor = null;
        try {
            cursor = KGCommonApplication.getContext().getContentResolver().query(CollectSpecialPlayContract.contentUri,
                    new String[]{"global_id", "special_id", "play_time", "time_cycle", "special_count", "full_count"},
                    null, null, "play_time");
            while (cursor != null && cursor.moveToNext()) {
                String globalId = cursor.getString(0);
                if (TextUtils.isEmpty(globalId)) {
                    continue;
                }
                PlaylistEntry entry = entries.get(globalId);
                if (entry == null) {
                    entry = new PlaylistEntry();
                    entry.globalId = globalId;
                    entries.put(globalId, entry);
                }
                try {
                    entry.id = Integer.parseInt(cursor.getString(1));
                } catch (NumberFormatException e) {
                    // keeps the id of an earlier row
                }
                try {
                    entry.updateTime = Math.max(entry.updateTime, dayFormat.parse(cursor.getString(2)).getTime());
                } catch (Exception e) {
                    // a day that does not parse leaves the last time as it was
                }
                entry.trackCount += cursor.getInt(3);
                entry.spCount += cursor.getInt(4);
                entry.ppCount += cursor.getInt(5);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return new ArrayList<>(entries.values());
    }
}
