/*
 * Contract for one schema step: a non-null id, a version, and migrate, which applies the step to
 * an open database.
 */
package com.zaltatro.framework.database.migration2;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import java.util.Comparator;

public interface Migration {

    Comparator<Migration> VERSION_COMPARATOR = new Comparator<Migration>() {
        @Override
        public int compare(Migration lhs, Migration rhs) {
            // Compares with < and > instead of subtracting, so versions such as Integer.MIN_VALUE
            // and 1 cannot overflow into the wrong sign. Equal versions give 0.
            if (lhs.getVersion() < rhs.getVersion()) {
                return -1;
            } else if (lhs.getVersion() > rhs.getVersion()) {
                return +1;
            }
            return 0;
        }
    };

    @NonNull
    String getId();

    int getVersion();

    void migrate(Context context, SQLiteDatabase database);
}
