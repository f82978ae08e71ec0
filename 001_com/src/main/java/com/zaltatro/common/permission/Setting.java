package com.zaltatro.common.permission;

import android.content.Context;

/**
 * Opens the app's page in the system settings; onComeback runs when the user returns from it.
 */
public class Setting {

    public interface Action {
        void onAction();
    }

    private final Context context;
    private Action comeback;

    Setting(Context context) {
        this.context = context;
    }

    public Setting onComeback(Action action) {
        this.comeback = action;
        return this;
    }

    public void start() {
        PermissionActivity.permissionSetting(context, new PermissionActivity.RequestListener() {
            @Override
            public void onRequestCallback() {
                if (comeback != null) {
                    comeback.onAction();
                }
            }
        });
    }
}
