/*
 * Wraps another migration and reports that migration's id and version as its own. After the
 * wrapped migrate returns, it enqueues this wrapper on the MigrationQueue; if the wrapped migrate
 * throws, nothing is enqueued.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.zaltatro.framework.database.migration.MigrationQueue;

public final class NotifyingMigration implements Migration {

    private Migration     delegate = null;
    private MigrationQueue listener;

    public NotifyingMigration(MigrationQueue listener, Migration delegate) {
        this.listener = listener;
        this.delegate = delegate;
    }

    @Override
    @NonNull
    public String getId() {
        return delegate.getId();
    }

    @Override
    public int getVersion() {
        return delegate.getVersion();
    }

    @Override
    public final void migrate(Context context, SQLiteDatabase database) {
        delegate.migrate(context, database);
        // The queue receives the wrapper, not the delegate.
        listener.enqueue(this);
    }
}
