/*
 * Supplies the permission dialog's two tip texts and its settings Intent from a config string that
 * subclasses return, parsed once into a PermissionListProtocol.PermissionBean. Every getter calls
 * loadPermissionBean first, because the base constructor calls releaseBlur and the text getters
 * before any subclass constructor body runs.
 */
package com.zaltatro.android.desktoplyric;

import android.content.Context;
import android.content.Intent;

import com.zaltatro.android.lyric.utils.PermissionListProtocol;

/**
 * 使用配置作为Intent
 */
public abstract class ConfiguredPermissionDialog extends LyricPermissionDialog {

    /**
     * Parsed config, null until the first getter needs it; later calls reuse it rather than
     * parsing getPermissionConfig again.
     */
    private PermissionListProtocol.PermissionBean permissionBean;

    public ConfiguredPermissionDialog(Context context, int permissionType) {
        super(context, permissionType);
    }

    protected abstract String getPermissionConfig();

    @Override
    protected String getPathToastText() {
        loadPermissionBean();
        return permissionBean.pathToast;
    }

    @Override
    protected String getActToastText() {
        loadPermissionBean();
        return permissionBean.actToast;
    }

    @Override
    protected Intent releaseBlur() {
        loadPermissionBean();
        // Explicit Intent built from the config's action, package and class, carrying this app's
        // package name as an extra; it is returned only when canHandleIntent finds an exported
        // activity for it. Returning null makes the base dialog use the app-details Intent
        // instead.
        Intent intent = new Intent(permissionBean.actionName);
        intent.setClassName(permissionBean.packageName, permissionBean.className);
        intent.putExtra("packageName", context.getPackageName());
        if (canHandleIntent(intent)) {
            return intent;
        }

        return null;
    }

    private void loadPermissionBean() {
        if (permissionBean == null) {
            permissionBean = PermissionListProtocol.PermissionBean.fromJson(getPermissionConfig());
        }
    }

    /**
     * Returning false makes the base dialog show the tips layout with the config texts and hide
     * the MIUI V6 content.
     */
    @Override
    protected boolean applyBlur() {
        return false;
    }
}
