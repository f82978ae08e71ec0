/*
 * For users without a valid VIP, resets the stored playback quality preferences. 2G and Wi-Fi
 * playback quality become AudioQuality.QUALITY_SUPER, and both song quality options, including the
 * 4G one, become PlayQuality.PLAY_LOW_QUALITY. Valid VIP users keep their settings.
 */
package com.zaltatro.android.app;

import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

class QualitySettingInitializer {

    public void initQualitySettings() {
        boolean isVipValid = UserVipHelper.isVipValid();
        if (!isVipValid) {
            SettingPreferences.getInstance().setPlay2gQuality(AudioQuality.QUALITY_SUPER.getCode());
            SettingPreferences.getInstance().setPlayWifiQuality(AudioQuality.QUALITY_SUPER.getCode());
            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
            SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
        }
    }
}
