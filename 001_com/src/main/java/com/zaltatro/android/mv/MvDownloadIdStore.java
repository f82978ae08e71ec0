/*
 * Clears the saved MV download id list by overwriting its preference value with an empty string.
 */
package com.zaltatro.android.mv;

import com.zaltatro.common.settings.AudioSettingsPreferences;

public class MvDownloadIdStore {

    /**
     * 清除下载信息
     */
    public static boolean clearDownloadIds() {
        AudioSettingsPreferences.getInstance().putString("key_mv_download_id_arr", "");
        return true;
    }
}
