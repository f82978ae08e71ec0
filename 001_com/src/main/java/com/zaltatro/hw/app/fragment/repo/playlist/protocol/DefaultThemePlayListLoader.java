/*
 * Reads the bundled theme playlist JSON from a raw resource as UTF-8 text and turns it into a
 * ViperThemePlayList with Gson.
 */
package com.zaltatro.hw.app.fragment.repo.playlist.protocol;

import com.google.gson.Gson;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.fragment.repo.playlist.dao.ViperThemePlayList;
import com.zaltatro.viper.R;

public class DefaultThemePlayListLoader {

    private static final String CONFIG_KEY = CommonConstants.VIPER_THEME_PLAYLIST_KEY;

    /**
     * Returns null when Gson throws on the resource text. The exception is only printed, so
     * callers must check the result for null.
     */
    public ViperThemePlayList loadDefault() {
        String viperConfigString = DisplayUtils.readRawResource(KGCommonApplication.getContext(), R.raw.viper_theme_playlist, "UTF-8");
        if (DebugLog.isDebug) {
            DebugLog.debug("ViperCustomPlayListUtils", "loadDefaultEntity viperConfigString:" + viperConfigString);
        }
        try {
            Gson gson = new Gson();
            // A null or empty string makes Gson return null instead of throwing, so null can also
            // come back without reaching the catch.
            return gson.fromJson(viperConfigString, ViperThemePlayList.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


}
