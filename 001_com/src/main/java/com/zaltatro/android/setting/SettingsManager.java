package com.zaltatro.android.setting;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import com.zaltatro.android.setting.bootsound.event.BootSoundChangedEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

/**
 * The settings that act beyond their stored value: the defaults of the settings screen, the
 * keep-screen-on row, the launch sound and the boot sound files that clearing the cache removes.
 */
public class SettingsManager {

    /** Stores the default value of each row of the settings screen that has none stored yet. */
    public static void applyDefaults(Context context) {
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }

    /**
     * After a file event of the file service (FileNotifier): the settings rows get their defaults
     * again where none is stored.
     */
    public static void refreshSettings() {
        applyDefaults(KGCommonApplication.getContext());
    }

    /** Whether the launch sound plays when the app starts (the boot sound switch). */
    public static boolean isBootSoundEnabled(Context context) {
        return AudioSettingsPreferences.getInstance().isBootSoundOn();
    }

    /** Keeps the screen on while music plays when the SCREEN_ON_KEY row is on. */
    public static void applyScreenOnSetting(Activity activity) {
        boolean on = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("SCREEN_ON_KEY", false);
        if (on && PlaybackServiceUtil.isPlaying()) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Removes the cached and downloaded boot sounds; a boot sound among them goes back to the
     * default one.
     */
    public static void clearSettingsCache() {
        FileUtils.clearDir(CommonConstants.BOOT_SOUND_CACHE_DIR);
        FileUtils.clearDir(CommonConstants.BOOT_SOUND_DOWNLOAD_DIR);
        String path = AudioSettingsPreferences.getInstance().getBootSoundPath();
        if (path != null && (path.startsWith(CommonConstants.BOOT_SOUND_CACHE_DIR)
                || path.startsWith(CommonConstants.BOOT_SOUND_DOWNLOAD_DIR))) {
            AudioSettingsPreferences.getInstance().setBootSoundPath(CommonConstants.DEFAULT_BOOT_SOUND);
            EventBus.getDefault().post(new BootSoundChangedEvent());
        }
    }
}
