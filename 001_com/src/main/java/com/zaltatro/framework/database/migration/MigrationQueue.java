/*
 * Collects migrations and, on flush, records each one's id in the migrate table on a TaskExecutor
 * thread, using the writable database from DatabaseHelperV7.
 */
package com.zaltatro.framework.database.migration;

import android.database.sqlite.SQLiteDatabase;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.DatabaseHelperV7;
import com.zaltatro.framework.database.migration2.Migration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 管理已执行过的 migration 操作的持久化
 */
public class MigrationQueue {
    /**
     * Static, so every queue shares it. It only goes from false to true here, so at most one flush
     * task is scheduled per process.
     */
    private static final AtomicBoolean scheduled = new AtomicBoolean(false);
    private final List<Migration> pending = new ArrayList<>();

    public void enqueue(Migration operation) {
        pending.add(operation);
    }

    public void enqueueAll(Collection<Migration> all) {
        pending.addAll(all);
    }

    public void flush() {
        // An empty list schedules nothing and leaves the flag unset, so a later flush with items
        // can still run.
        if (!pending.isEmpty() && scheduled.compareAndSet(false, true)) {
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SQLiteDatabase db = DatabaseHelperV7.getHelper(KGCommonApplication.getContext()).getWritableDatabase();
                    // The list is read when the task runs and is not cleared afterwards. A failed
                    // record is logged, and the loop moves on to the next id.
                    for (Migration operation : pending) {
                        try {
                            MigrationRecorder.recordMigration(db, operation.getId());
                        } catch (Exception e) {
                            DebugLog.logException(e);
                        }
                    }
                }
            });
        }
    }
}
