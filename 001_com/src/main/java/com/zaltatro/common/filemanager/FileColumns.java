/*
 * Content URIs and schema migrations for the file table of the app's content provider. fileUri
 * addresses the table directly. The WithName and Alt URIs append the provider class name to the
 * table URI and to the rawQueryUri inherited from ViperProviderUris. Each factory returns a
 * SqlStatementUpgrade that adds one column, tagged with a fixed id and the caller's target
 * version.
 */
package com.zaltatro.common.filemanager;

import android.net.Uri;
import android.provider.BaseColumns;

import com.zaltatro.common.database.ViperProviderUris;
import com.zaltatro.framework.database.migration2.Migration;
import com.zaltatro.framework.database.migration2.SqlStatementUpgrade;

public class FileColumns implements BaseColumns, ViperProviderUris {
	public static final String providerName = ViperProvider.class.getName();
	public static final Uri fileUri = Uri.parse("content://com.zaltatro.viper.provider" + "/file");
	public static final Uri fileUriWithName = Uri.withAppendedPath(fileUri, providerName);
    public static final Uri fileUriAlt = Uri.withAppendedPath(rawQueryUri, providerName);

    /**
     * Existing rows get an empty string in the new songname column because of its default.
     */
    public static final Migration addSongNameColumn(int newTargetVersion) {
        return new SqlStatementUpgrade("84072db8-3499-11e7-a24f-f48e38a6dce6", newTargetVersion, "file", "songname", "ALTER TABLE " + "file" + " ADD COLUMN " + "songname" + " " + "text  DEFAULT ''");
    }

    public static final Migration addThumbnailColumn(int newTargetVersion) {
        return new SqlStatementUpgrade("338b3cd2-349c-11e7-a24f-f48e38a6dce6", newTargetVersion, "file", "thumbnail", "ALTER TABLE " + "file" + " ADD COLUMN " + "thumbnail" + " " + "text");
    }

    /**
     * Existing rows read 0 in the new raw_bits_per_sample column because of its default.
     */
    public static final Migration addRawBitsPerSampleColumn(int newTargetVersion) {
        return new SqlStatementUpgrade("e371e94c-5da1-11f1-ad53-02818511629a", newTargetVersion, "file", "raw_bits_per_sample",
                "ALTER TABLE file ADD COLUMN raw_bits_per_sample integer DEFAULT 0");
    }
}
