/*
 * Adds a migration bookkeeping table and hands a subclass's registered Migration list to a
 * MigrationManager when the database is created, opened, upgraded or downgraded. With an explicit
 * version, onUpgrade and onDowngrade record whether checkUpdate succeeded, and onOpen, which
 * SQLiteOpenHelper calls after those callbacks, rolls the stored version back on failure. With the
 * default-version constructor the version stays at 1024, so the upgrade callbacks do nothing and
 * onOpen runs checkUpdate on every open instead.
 */
package com.zaltatro.framework.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.NonNull;

import com.zaltatro.framework.database.migration.MigrationManager;
import com.zaltatro.framework.database.migration2.Migration;

import java.util.ArrayList;
import java.util.List;

public abstract class KGSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final int DEFAULT_DB_VERSION = 1024;
    private static final int FAIL = 2;
    private static final int SUCCESS = 1;
    private static final int UNKNOWN = 0;
    private Context mContext;
    private int mOldVersion;
    /**
     * Holds the literal values of UNKNOWN, SUCCESS or FAIL; only FAIL (2) changes what onOpen
     * does.
     */
    private int mUpdateStatus = 0;
    private boolean mUseDefaultVersion = false;

    protected abstract void onDbCreate(SQLiteDatabase sQLiteDatabase);

    protected abstract List<Migration> onRegisterOperation();

    public KGSQLiteOpenHelper(@NonNull Context context, @NonNull String str, SQLiteDatabase.CursorFactory cursorFactory, int i) {
        super(context, str, cursorFactory, i);
        this.mContext = context.getApplicationContext();
        this.mUseDefaultVersion = false;
        // Starts as the requested version and is replaced by the on-disk version when an upgrade
        // or downgrade runs.
        this.mOldVersion = i;
    }

    public KGSQLiteOpenHelper(@NonNull Context context, @NonNull String str, SQLiteDatabase.CursorFactory cursorFactory) {
        super(context, str, cursorFactory, 1024);
        this.mContext = context.getApplicationContext();
        this.mUseDefaultVersion = true;
    }

    @Override
    public final void onCreate(SQLiteDatabase sQLiteDatabase) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS migrate(id VARCHAR(128) PRIMARY KEY, type INTEGER, time INTEGER);");
        onDbCreate(sQLiteDatabase);
        MigrationManager migrationManager = new MigrationManager();
        migrationManager.enqueue(onRegisterOperation());
        migrationManager.reset();
    }

    @Override
    public final void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        if (!this.mUseDefaultVersion) {
            // Example: opening a version 3 file with version 4 requested runs checkUpdate(db, 3);
            // a false result stores 2 and mOldVersion 3, so onOpen sets the file back to 3 and the
            // next open calls onUpgrade again.
            this.mUpdateStatus = checkUpdate(sQLiteDatabase, i) ? 1 : 2;
            this.mOldVersion = i;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onDowngrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        if (!this.mUseDefaultVersion) {
            this.mUpdateStatus = checkUpdate(sQLiteDatabase, i) ? 1 : 2;
            this.mOldVersion = i;
        }
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public final void onOpen(SQLiteDatabase sQLiteDatabase) {
        if (this.mUseDefaultVersion) {
            // The result is discarded and mUpdateStatus stays 0, so in default-version mode a
            // failed run is not rolled back.
            checkUpdate(sQLiteDatabase, 1024);
        }
        if (this.mUpdateStatus == 2) {
            sQLiteDatabase.setVersion(this.mOldVersion);
        }
    }

    private boolean checkUpdate(SQLiteDatabase sQLiteDatabase, int i) {
        sQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS migrate(id VARCHAR(128) PRIMARY KEY, type INTEGER, time INTEGER);");
        MigrationManager migrationManager = new MigrationManager();
        migrationManager.registerAll(onRegisterOperation());
        // Operations the subclass names for the old version are taken out of the registered set
        // and enqueued instead; the default hook below returns an empty list, so nothing moves.
        List<Migration> ignoreOperationsOnOldVersion = ignoreOperationsOnOldVersion(i);
        migrationManager.unregisterAll(ignoreOperationsOnOldVersion);
        migrationManager.enqueue(ignoreOperationsOnOldVersion);
        return migrationManager.runMigrations(this.mContext, sQLiteDatabase);
    }

    protected List<Migration> ignoreOperationsOnOldVersion(int i) {
        return new ArrayList<>(0);
    }
}
