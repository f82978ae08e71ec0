package com.zaltatro.fm.mycenter;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.db.dao.RadioEntryDao;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * The collected radios: kept in RadioEntryDao as type 1, with their keys held in memory for the
 * list rows that ask. Each change is broadcast as KG_ACTION_COLLECT_DATA with "collect" and the
 * page it came from (KG_COLLECT_FROM_WHERE_PAGE), so the FM pages refresh.
 */
public class CollectManager {

    public static final String ACTION_COLLECT_DATA = "KG_ACTION_COLLECT_DATA";

    private static volatile CollectManager instance;

    private HashSet<Long> keys;

    private CollectManager() {
    }

    public static CollectManager getInstance() {
        if (instance == null) {
            synchronized (CollectManager.class) {
                if (instance == null) {
                    instance = new CollectManager();
                }
            }
        }
        return instance;
    }

    private synchronized HashSet<Long> keys() {
        if (keys == null) {
            keys = new HashSet<Long>();
            ArrayList<RadioEntry> entries = RadioEntryDao.getInstance().query("type = ?",
                    new String[]{String.valueOf(RadioEntryDao.TYPE_COLLECT)}, null);
            for (RadioEntry entry : entries) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    public synchronized boolean isCollect(long key) {
        return keys().contains(key);
    }

    /** Read by RadioFMFragment through reflection: no radio is collected. */
    public synchronized boolean isCollectionEmpty() {
        return keys().isEmpty();
    }

    /**
     * Collects the radio or drops it from the collection, then tells the pages; source is the page
     * the change came from (4: the collect list, which already removed the row itself).
     */
    public void setCollect(RadioEntry entry, boolean collected, int source) {
        synchronized (this) {
            if (collected) {
                RadioEntryDao.getInstance().insert(entry, RadioEntryDao.TYPE_COLLECT);
                keys().add(entry.getKey());
            } else {
                RadioEntryDao.getInstance().delete("key = ? and type = ?",
                        new String[]{String.valueOf(entry.getKey()), String.valueOf(RadioEntryDao.TYPE_COLLECT)});
                keys().remove(entry.getKey());
            }
        }
        Intent intent = new Intent(ACTION_COLLECT_DATA);
        intent.putExtra("collect", collected);
        intent.putExtra("KG_COLLECT_FROM_WHERE_PAGE", source);
        BroadcastUtils.send(intent);
    }
}
