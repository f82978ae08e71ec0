/*
 * Holds the id and version that each concrete migration passes in. Both getters are final, so
 * subclasses supply only migrate.
 */
package com.zaltatro.framework.database.migration2;

import androidx.annotation.NonNull;

public abstract class BaseMigration implements Migration {

    final String migrationId;
    final int    version;

    public BaseMigration(String migrationId, int version) {
        this.migrationId = migrationId;
        this.version = version;
    }

    @NonNull
    @Override
    public final String getId() {
        return migrationId;
    }

    @Override
    public final int getVersion() {
        return version;
    }

}
