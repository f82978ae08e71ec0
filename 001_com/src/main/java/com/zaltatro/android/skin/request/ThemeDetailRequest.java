/*
 * Fetches detailed information for one theme through the shared ThemeRequest flow. It sends the
 * platform, app version, current skin version, theme id and a fixed publish flag of 1, using the
 * theme info endpoint key.
 */
package com.zaltatro.android.skin.request;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DisplayUtils;

import java.util.Hashtable;

public class ThemeDetailRequest extends ThemeRequest {
    public ThemeDetailRequest(ThemeItem theme) {
        super(theme);
    }

    @Override
    void addRequestParams(Hashtable cachedParms) {
        cachedParms.put("plat", DisplayUtils.getPlatform(KGApplication.getContext()));
        cachedParms.put("version", DisplayUtils.getVersionCode(KGApplication.getContext()));
        cachedParms.put("tversion", SkinPrefs.getSkinVersion());

        // The theme id is sent as a decimal string, so id 42 becomes "42".
        cachedParms.put("themeid", String.valueOf(theme.getThemeId()));
        cachedParms.put("publish", String.valueOf(1));
    }

    @Override
    ConfigKey getConfigKey() {
        return AppConfigKeys.LISTEN_UTILMODULE_THEME_INFO;
    }

}
