package com.zaltatro.framework.database.dao;

import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.RawSqlMigration;

import java.util.Collections;

/**
 * The schema step of DatabaseHelperV7's version 99. No table of the app is named for it, so the
 * step is recorded as done and runs no statement.
 */
public class DaoTableContract {

    public static Migration createTable(int version) {
        return new RawSqlMigration("dao-table-contract-" + version, version,
                Collections.<String>emptyList());
    }
}
