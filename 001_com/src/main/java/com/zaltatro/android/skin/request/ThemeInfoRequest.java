/*
 * Asks for the latest information on one theme through the shared ThemeRequest flow. It sends the
 * same parameters as the detail request except the publish flag, and uses the latest-theme
 * endpoint key.
 */
package com.zaltatro.android.skin.request;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

public class ThemeInfoRequest extends ThemeRequest {
    public ThemeInfoRequest(ThemeItem theme) {
        super(theme);
    }

    @Override
    void addRequestParams(Hashtable cachedParms) {
        cachedParms.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
        cachedParms.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        cachedParms.put("tversion", SkinPrefs.getSkinVersion());

        // Reads the theme given to the constructor, so that theme must not be null by the time
        // load runs.
        cachedParms.put("themeid", String.valueOf(theme.getThemeId()));
    }

    @Override
    ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_UTILMODULE_THEME_GET_LASTEST;
    }

}
