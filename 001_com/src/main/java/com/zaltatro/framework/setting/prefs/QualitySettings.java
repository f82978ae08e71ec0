package com.zaltatro.framework.setting.prefs;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.common.preferences.BasePreferences;

/**
 * The player page's display choices and its one-time hints. Kept in the "setting" store that
 * SettingPreferences also uses, so the cover type written here is the one that
 * SettingPreferences.getShowAlbumScreenAvatarDft reads, and the high-quality mark that it sets is
 * the tip pending here.
 */
public class QualitySettings extends BasePreferences {

    private static volatile QualitySettings instance;

    private QualitySettings() {
        super("setting");
    }

    public static QualitySettings getInstance() {
        if (instance == null) {
            synchronized (QualitySettings.class) {
                if (instance == null) {
                    instance = new QualitySettings();
                }
            }
        }
        return instance;
    }

    /** The player's cover type, stored as its index like getShowAlbumScreenAvatarDft reads it. */
    public void setViewMode(CoverTypeHelper.CoverType mode) {
        putInt("show_album_screen_avatar_dft", mode.ordinal());
    }

    public void setAvatarType(CoverTypeHelper.CoverType type) {
        setViewMode(type);
    }

    /** Keeps the cover type that was shown when the avatar was closed, to restore it later. */
    public void saveAvatarType(CoverTypeHelper.CoverType type) {
        putInt("saved_avatar_type", type.ordinal());
    }

    public CoverTypeHelper.CoverType getSavedAvatarType() {
        return CoverTypeHelper.fromIndex(getInt("saved_avatar_type", CoverTypeHelper.CoverType.Album.ordinal()));
    }

    /** The code of the last cover type other than the run mode. */
    public void setLastViewMode(int code) {
        putInt("last_view_mode", code);
    }

    public void setPhotoDisplayMode(int mode) {
        putInt("photo_display_mode", mode);
    }

    public boolean isShareLyricGuideShown() {
        return getBoolean("share_lyric_guide_shown", false);
    }

    public void setShareLyricGuideShown(boolean shown) {
        putBoolean("share_lyric_guide_shown", shown);
    }

    public boolean isLyricGuideDisabled() {
        return getBoolean("lyric_guide_disabled", false);
    }

    /** 1 once a lyric has been shared. */
    public int getShareLyricFlag() {
        return getInt("share_lyric_flag", 0);
    }

    public void markLyricShared() {
        putInt("share_lyric_flag", 1);
    }

    public void setAlbumPulled(boolean pulled) {
        putBoolean("album_pulled", pulled);
    }

    public boolean isXFullLyricFirstTime() {
        return getBoolean("xfull_lyric_first_time", true);
    }

    public void setXFullLyricFirstTime(boolean firstTime) {
        putBoolean("xfull_lyric_first_time", firstTime);
    }

    public boolean isNewShareHintShown() {
        return getBoolean("new_share_hint_shown", false);
    }

    public void markNewShareHintShown() {
        putBoolean("new_share_hint_shown", true);
    }

    public boolean isPromotingShareShown() {
        return getBoolean("promoting_share_shown", false);
    }

    public void markPromotingShareShown() {
        putBoolean("promoting_share_shown", true);
    }

    public boolean isPromotingShareDismissed() {
        return getBoolean("promoting_share_dismissed", false);
    }

    /** Set by the quality selector (setHighQualityEvent) when a VIP could play a higher quality. */
    public boolean isHighQualityTipPending() {
        return getBoolean("high_quality_event", false);
    }

    public void setHighQualityTipPending(boolean pending) {
        putBoolean("high_quality_event", pending);
    }

    public void setShowShortcutTip(boolean show) {
        putBoolean("show_shortcut_tip", show);
    }

    public void setIdentifyResultPlayed(boolean played) {
        putBoolean("identify_result_played", played);
    }
}
