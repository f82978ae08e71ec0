package com.zaltatro.framework.database;

/**
 * The data a new install starts with ("初始化电台数据", AppInitializer). The radio channels live in
 * ChannelDao's table, filled from what the server sends; the app ships no default channel list, so
 * a new install seeds none.
 */
public class DatabaseInitializer {

    private static volatile DatabaseInitializer instance;

    public static DatabaseInitializer getInstance() {
        if (instance == null) {
            synchronized (DatabaseInitializer.class) {
                if (instance == null) {
                    instance = new DatabaseInitializer();
                }
            }
        }
        return instance;
    }

    private DatabaseInitializer() {
    }

    /**
     * Seeds the opened database's tables with their start rows (KugouSongsProvider, on every
     * start; force would seed tables that already hold rows). No table has start rows, so nothing
     * is written.
     */
    public void initTables(android.database.sqlite.SQLiteDatabase db, boolean force) {
    }

    /** Seeds the default radio data; the tree has none, so nothing is written. */
    public void initData() {
    }
}
