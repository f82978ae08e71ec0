/*
 * Opens the floating identify ball after a floating-window permission check, stores the on/off
 * result and reports it to the caller. On confirmation it starts FloatForegroundService before
 * saving true. On cancellation it saves false. Both paths then call FloatCallback.onToggle with
 * the value just saved.
 */
package com.zaltatro.android.audioidentify.util;

import android.content.Context;

import com.zaltatro.android.app.deskwidget.FloatForegroundService;
import com.zaltatro.android.desktoplyric.FloatWindowPermissionHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 *
 * 听歌识曲悬浮球打开帮助类
 *
 */
public class AudioIdentifyFloatOpenHelper {

    /**
     * 打开悬浮球
     * */
    public static void openFloatWindow(Context context, String tag,FloatCallback callback) {
        // callback is used without a null check, so callers must pass one. The preference is
        // written before onToggle, so a callback that reads AudioSettingsPreferences sees the new
        // state.
        FloatWindowPermissionHelper.checkPermission(context, 1, new FloatWindowPermissionHelper.SimplePermissionCallback() {
            @Override
            public void onConfirmed() {
                FloatForegroundService.startForegroundCompat(context);
                AudioSettingsPreferences.getInstance().setIdentifyBallOpen(true);
                callback.onToggle(true);
            }

            @Override
            public void onCancelled() {
                AudioSettingsPreferences.getInstance().setIdentifyBallOpen(false);
                callback.onToggle(false);
            }
        });
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface TipType {

    }

    /**
     * 用于通知 动效开关状态
     * */
    public interface FloatCallback{
        void onToggle(boolean open);
    }

}
