/*
 * Used for type 14. It reads its two step strings from a PermissionBean parsed from the
 * desktop-lyric permission JSON in AudioSettingsPreferences, and never hides the tips.
 */
package com.zaltatro.android.app.overlay.tips;

import android.content.Context;

import com.zaltatro.android.lyric.utils.PermissionListProtocol;
import com.zaltatro.common.settings.AudioSettingsPreferences;

public class ProtocolTipsProvider extends BaseTipsProvider {

    private PermissionListProtocol.PermissionBean permissionBean;

    public ProtocolTipsProvider(Context context, int type) {
        super(context, type);
    }

    @Override
    public boolean shouldHideTips() {
        return false;
    }

    @Override
    public String getSecondaryText1() {
        loadPermissionBean();
        return permissionBean.pathToast;
    }

    @Override
    public String getSecondaryText2() {
        loadPermissionBean();
        return permissionBean.actToast;
    }

    private void loadPermissionBean() {
        // Parses once on first use and caches the bean. Both getters share that one parse, and
        // this instance won't see later changes to the stored JSON.
        if (permissionBean == null) {
            permissionBean = PermissionListProtocol.PermissionBean
                    .fromJson(AudioSettingsPreferences.getInstance().getDesktopLyricPermission());
        }
    }
}
