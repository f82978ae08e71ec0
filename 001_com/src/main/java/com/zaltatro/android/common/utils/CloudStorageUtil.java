package com.zaltatro.android.common.utils;

/**
 * Keys of the cloud store.
 */
public class CloudStorageUtil {

    /**
     * The key of a cloud playlist that a downloaded song came from: its music library id and its
     * name, so that two lists of the same name in different libraries stay apart.
     */
    public static String getListKey(int musicLibId, String name) {
        return musicLibId + "_" + (name == null ? "" : name);
    }
}
