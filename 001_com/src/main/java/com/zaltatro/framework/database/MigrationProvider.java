package com.zaltatro.framework.database;

import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

/**
 * Gives DatabaseHelperV7 the migration of a schema version that changes no table the app reads:
 * it is recorded as done and runs no statement.
 */
public class MigrationProvider {

    private static final MigrationProvider INSTANCE = new MigrationProvider();

    public static MigrationProvider getInstance() {
        return INSTANCE;
    }

    public Migration createMigration(int version) {
        return new RawSqlMigration("migration-provider-" + version, version,
                Collections.<String>emptyList());
    }
}
