/*
 * Switches the playing song to another audio quality and stores the chosen quality as a
 * per-network preference. play can first save the quality through applyQualitySetting. It then
 * either hands a KuqunQuality request to the playback service when Kuqun is playing, or asks the
 * service to switch directly. applyQualitySetting writes the Wi-Fi or mobile preference only when
 * isQualityAllowed accepts the code for the current network and the stored value differs.
 * saveQualityChoice writes without those checks and broadcasts that the setting was saved.
 */
package com.zaltatro.framework.musicfees.privilege;

import android.content.Intent;
import android.text.TextUtils;

import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.entity.PlayQuality;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

public class QualitySwitcher {

    public static boolean play(String hash, int quality, boolean forceQuality, boolean switchQuality, MusicTransParamEnenty musicTransParamEnenty) {
        // An empty or null hash returns before anything is saved, so forceQuality has no effect
        // then.
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        // Saving happens before the mute check, so the preference stays changed even when the
        // switch below is refused.
        if (forceQuality) {
            applyQualitySetting(quality);
        }
        if (PlaybackServiceUtil.isKuqunPlaying()) {
            // While muted, the user sees a message and false is returned without any switch
            // request.
            if (PlaybackServiceUtil.isKuqunMuted()) {
                ToastUtils.show(KGCommonApplication.getContext(), "群主直播中，您暂时无法切换音质");
                return false;
            }
            // The request carries the current EQ preset and hash alongside the target hash and
            // quality.
            KuqunQuality quality2 = new KuqunQuality();
            quality2.setEqPreset(PlaybackServiceUtil.getEqPreset());
            quality2.setCurrentHash(PlaybackServiceUtil.getCurrentHash());
            quality2.setTargetHash(hash);
            quality2.setTargetQuality(quality);
            PlaybackServiceUtil.setKuqunQuality(quality2);
        } else {
            PlaybackServiceUtil.switchQuality(hash, quality, switchQuality, musicTransParamEnenty);
        }
        // True means the request was handed to the playback service, not that the switch has
        // completed.
        return true;
    }

    public static void applyQualitySetting(int quality) {
        boolean isWifi = NetworkUtils.isWifi(KGCommonApplication.getContext());
        // For example, the low-quality code on Wi-Fi is rejected here and nothing is written.
        if (!isQualityAllowed(isWifi, quality)) {
            return;
        }
        if (isWifi) {
            // If the stored value already equals quality, the option and manual-switch flag are
            // left untouched.
            if (SettingPreferences.getInstance().getPlayWifiQuality() != quality) {
                SettingPreferences.getInstance().setPlayWifiQuality(quality);
                SettingPreferences.getInstance().setPlaySongQualityOption(PlayQuality.PLAY_LOW_QUALITY.getCode());
                // The Wi-Fi path records the manual switch as the int 2, while the mobile path
                // uses a boolean.
                SettingPreferences.getInstance().setHasManualSwitchWifiPlayQualityFlag(2);
            }
        } else if (SettingPreferences.getInstance().getPlay2gQuality() != quality) {
            SettingPreferences.getInstance().setPlay2gQuality(quality);
            SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
            SettingPreferences.getInstance().setPlaySongQualityOption4g(PlayQuality.PLAY_LOW_QUALITY.getCode());
        }
    }

    /**
     * Low quality is accepted only off Wi-Fi. High, highest, super, hi-res, DSD and both Viper
     * codes are accepted on any network, and any other code returns false.
     */
    private static boolean isQualityAllowed(boolean iWifi, int quality) {

        if (quality == AudioQuality.QUALITY_LOW.getCode()) {
            return !iWifi;
        } else if (quality == AudioQuality.QUALITY_HIGH.getCode()) {
            return true;
        } else if (quality == AudioQuality.QUALITY_HIGHEST.getCode()) {
            return true;
        } else if (quality == AudioQuality.QUALITY_SUPER.getCode()) {
            return true;
        } else if (quality == AudioQuality.QUALITY_HI_RES.getCode()) {
            return true;
        } else if (quality == AudioQuality.QUALITY_DSD.getCode()) {
            return true;
        } else if (quality == AudioQuality.QUALITY_VIPER_CLEAR.getCode()) {
            return true;
        } else if (quality == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode())
            return true;
        return false;
    }

    public static void saveQualityChoice(int id, int type) {
        // Type 0 writes the mobile quality and 1 the Wi-Fi quality. Any other type writes nothing,
        // yet the broadcast is still sent.
        if (type == 0) {
            SettingPreferences.getInstance().setPlay2gQuality(id);
            SettingPreferences.getInstance().setHasManualSwitch2gPlayQuality(true);
        } else if (type == 1) {
            SettingPreferences.getInstance().setPlayWifiQuality(id);
            SettingPreferences.getInstance().setHasManualSwitchWifiPlayQualityFlag(2);
        }
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action.online_listen_quality_set_sucess"));
    }

}
