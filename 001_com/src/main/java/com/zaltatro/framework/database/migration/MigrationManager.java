/*
 * Keeps a map of registered migrations keyed by id, each wrapped in a NotifyingMigration that is
 * handed the shared MigrationQueue. runMigrations reads the ids already stored in the migrate
 * table and drops those from the map. It sorts the rest with Migration.VERSION_COMPARATOR and runs
 * them in that order. It then empties the map and flushes the queue, whose background task writes
 * ids into the migrate table through MigrationRecorder. Registration has to happen before
 * runMigrations, because the map is cleared after each non-empty run.
 */
package com.zaltatro.framework.database.migration;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.crash.CrashHandler;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.NotifyingMigration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 负责注册、管理和执行 migration 操作
 */
public class MigrationManager {
    /**
     * Registered migrations by id. A second registration with an existing id is dropped, and the
     * map is emptied at the end of each non-empty run.
     */
    private final Map<String, Migration> operations = new HashMap<>();
    private final MigrationQueue queue = new MigrationQueue();

    /**
     * 执行 operation 并更新 operation 幂等表
     *
     * @return 所有 operation 是否成功执行
     */
    public boolean runMigrations(Context context, SQLiteDatabase db) {
        // Stays true when nothing is registered. A failing migration turns it false without
        // stopping the ones after it: with three pending and the second throwing, the result is
        // false, yet the third still runs.
        boolean result = true;
        if (operations.size() != 0) {
            List<Migration> pending = collectPending(db);
            for (Migration operation : pending) {
                try {
                    operation.migrate(context, db);
                } catch (Exception e) {
                    result = false;
                }
            }
            // Cleared even when some migrations failed, so a repeated call returns true and runs
            // nothing until migrations are registered again.
            operations.clear();
            queue.flush();
        }
        return result;
    }

    /**
     * Only flushes the queue; registered migrations stay in the map.
     */
    public void reset() {
        queue.flush();
    }

    private List<Migration> collectPending(SQLiteDatabase db) {
        // Ids found in the migrate table are removed from the map itself, so already-executed
        // migrations are gone from it before anything runs.
        for (String id : loadExecutedIds(db)) {
            operations.remove(id);
        }
        List<Migration> dataList = new ArrayList<>(operations.values());
        Collections.sort(dataList, Migration.VERSION_COMPARATOR);
        return dataList;
    }

    private List<String> loadExecutedIds(SQLiteDatabase db) {
        List<String> ids = new ArrayList<>();
        // Without the migrate table the list stays empty, and every registered migration is
        // treated as pending.
        if (SqlSchemaUtils.tableExists(db, "migrate")) {
            Cursor c = null;
            try {
                c = db.query("migrate", new String[]{"id"}, null, null, null, null, null);
                while (c.moveToNext()) {
                    ids.add(c.getString(c.getColumnIndex("id")));
                }
            } catch (Exception e) {
                DebugLog.logException(e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return ids;
    }

    public void register(@NonNull Migration operation) {
        if (operations.containsKey(operation.getId())) {
            // Outside debug builds a duplicate id is silently ignored; in debug builds it is
            // reported with both class names. In both cases the first registration is kept.
            if (!DebugLog.isDebug) {
                return;
            }
            CrashHandler.reportCaught(new IllegalStateException(
                    "The operation Id already exist in operation sequence.\nClassName: " +
                            operations.get(operation.getId()).getClass().getCanonicalName() +
                            "\nClassName: " +
                            operation.getClass().getCanonicalName()));
        } else {
            // The map stores the wrapper, which is given the shared queue, under the wrapper's id.
            operation = new NotifyingMigration(queue, operation);
            operations.put(operation.getId(), operation);
        }
    }

    /**
     * The parameter shadows the field, so the loop walks the caller's collection; null is ignored.
     */
    public void registerAll(Collection<Migration> operations) {
        if (operations == null) {
            return;
        }
        for (Migration operation : operations) {
            register(operation);
        }
    }

    /**
     * Removal goes by id, and ids that are not in the map are ignored.
     */
    public void unregisterAll(@NonNull Collection<Migration> all) {
        for (Migration item : all) {
            this.operations.remove(item.getId());
        }
    }

    /**
     * Adds straight to the queue, bypassing the map; these ids are written only when a flush
     * schedules the record task.
     */
    public void enqueue(Collection<Migration> all) {
        queue.enqueueAll(all);
    }
}
