package com.zaltatro.framework.common.utils;

import android.content.Context;

import com.zaltatro.common.constant.StorageValidator;

/**
 * Run by the playback service when a storage is mounted: the storage roots that scans and path
 * checks use are read again, so the new card is among them.
 */
public class StorageRefreshUtil {

    public static void refresh(Context context) {
        StorageValidator.getInstance().refreshScanPaths();
    }
}
