/*
 * Defines the content URIs, column names and a schema migration for the break_in_device table,
 * which BreakInDeviceDao reads and writes through the content resolver. Each URI ends in the
 * provider class's fully qualified name. The migration adds the two user-selection columns to
 * databases that lack them.
 */
package com.zaltatro.framework.database.breakin;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.KugouSongsProvider;
import com.zaltatro.framework.database.migration.SqlSchemaUtils;
import com.zaltatro.framework.database.migration2.BaseMigration;
import com.zaltatro.framework.database.migration2.Migration;

/**
 * desc : 磨合功能大小品牌、设备表
 */

public class BreakInDeviceContract implements BaseColumns, ViperProviderUris {
    /**
     * Fully qualified name of the provider class, appended as the last path segment of each URI
     * below.
     */
    public final static String tablePath = KugouSongsProvider.class.getName();
    public static final Uri baseUri = Uri.parse("content://com.zaltatro.viper.provider/break_in_device");
    /**
     * The content URI for this table.
     */
    public static final Uri contentUri = Uri.withAppendedPath(baseUri, tablePath);
    /**
     * The same suffix goes on the rawQueryUri and rawQueryAttachUri bases inherited from
     * ViperProviderUris; the Dao in this package uses contentUri alone.
     */
    public static final Uri altContentUri = Uri.withAppendedPath(rawQueryUri, tablePath);
    public static final Uri thirdContentUri = Uri.withAppendedPath(rawQueryAttachUri, tablePath);

    /**
     * Table column definitions.
     */
    public interface BreakInDeviceColumns {
        String BRAND_ID = "brand_id";
        String BRAND_NAME = "brand_name";
        String BRAND_LOGO = "brand_logo";
        String MODEL_COUNT = "model_count";

        String MODEL_ID = "model_id";
        String MODEL_NAME = "model_name";
        String MODEL_ICON = "model_icon";
        String DEVICE_USING = "device_using";
        String MODEL_BREAK_IN_TIME = "model_break_in_time";
        String MODEL_STAGE_REMAIN_TIME = "model_stage_remain_time";
        String MODEL_BREAK_IN_PROGRESS = "model_break_in_progress";
        String MODEL_BREAK_IN_STAGE = "model_break_in_stage";
        String MODEL_USER_SELECT_BREAK_IN_TIME = "model_user_select_break_in_time";
        String MODEL_USER_SELECT_BREAK_IN_STAGE = "model_user_select_break_in_stage";

        /**
         * Every Dao write stores the logged-in user's id here, and every query, update and delete
         * filters on it, so rows of different users share one table.
         */
        String USER_ID = "user_id";
    }

    /**
     * Adds the user-selected break-in columns when they are missing.
     */
    public static Migration createMigration(int toVersion) {
        // The fixed identifier string and toVersion are handed to BaseMigration, and migrate does
        // the schema work.
        return new BaseMigration("f6e2b8e7-3de0-43ab-86ef-26d3bc106b4f", toVersion) {
            @Override
            public void migrate(Context context, SQLiteDatabase db) {
                // Each ALTER is guarded by a column check, so running the migration on a table
                // that already has the column does nothing instead of failing with a
                // duplicate-column error.
                if (!SqlSchemaUtils.columnExists(db,"break_in_device","model_user_select_break_in_stage")) {
                    // Default -1 matches the initial value of Model.userSelectBreakInStage and the
                    // fallback in Model.fromJson, so old rows read back as "no stage chosen".
                    db.execSQL("ALTER TABLE break_in_device ADD COLUMN " + BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_STAGE + " INTEGER default -1");
                }

                if (!SqlSchemaUtils.columnExists(db,"break_in_device","model_user_select_break_in_time")) {
                    db.execSQL("ALTER TABLE break_in_device ADD COLUMN " + BreakInDeviceColumns.MODEL_USER_SELECT_BREAK_IN_TIME  + " LONG");
                }
            }
        };
    }
}
