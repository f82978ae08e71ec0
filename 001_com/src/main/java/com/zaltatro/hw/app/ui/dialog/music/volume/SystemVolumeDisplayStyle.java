/*
 * Display style for the device's system volume. The upper bound and current value come from
 * PlayerUtils on each call, and applyColor writes through AudioPlaybackUtils. When the write fails
 * with a SecurityException naming the WRITE_SETTINGS permission, it shows a permission prompt
 * whose confirm action starts KGPermission's settings request. Any other SecurityException is
 * rethrown to the caller.
 */
package com.zaltatro.hw.app.ui.dialog.music.volume;

import android.Manifest;
import android.content.Context;

import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.common.permission.KGPermission;
import com.zaltatro.common.permission.PermissionHandler;
import com.zaltatro.hw.app.ui.dialog.music.DisplayStyle;

public class SystemVolumeDisplayStyle implements DisplayStyle {

    // Upper bound of the adjustable value
    @Override
    public int getColor(Context context) {
        return PlayerUtils.getMaxVolume(context);
    }

    @Override
    public int getTextColor(Context context) {
        return PlayerUtils.getCurrentVolume(context);
    }

    @Override
    public boolean isEnabled() { return true; }

    @Override
    public void applyColor(final Context context, int value) {
        try {
            // Exceptions other than SecurityException pass through unchanged.
            AudioPlaybackUtils.setVolume(value);
        } catch(SecurityException ex) {
            // Without the WRITE_SETTINGS permission, ask the user to grant it in the system settings
            if(ex.toString().contains("android.permission.WRITE_SETTINGS"))
                PermissionHandler.requestPermission(
                        context,
                        Manifest.permission.WRITE_SETTINGS,
                        "设置音量失败！请在【设置-应用-VIPER HiFi-修改系统设置】开启修改系统设置权限。",
                        new Runnable() {
                            @Override
                            public void run() {
                                // Runs only from the prompt's confirm action and does not retry
                                // the volume change.
                                KGPermission.with(context).runtime().setting().start();
                            }
                        },
                        new Runnable() {
                            // The second action is empty, so that choice leaves the volume as it
                            // was.
                            @Override
                            public void run() {
                            }
                        });
            else
                throw ex;
        }
    }

    @Override
    public int getStyle() {
        return 1;
    }
}
