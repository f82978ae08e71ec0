package com.zaltatro.framework.share.entity;

import com.zaltatro.common.settings.AudioSettingsPreferences;

/**
 * What a song share says about where the song came from: the source type (1 radio, 2 playlist,
 * 3 rank, 4 album, 6 recognition, 7 effect, 8 other), the matching "&source_type=N..." suffix for
 * the share link, the title, the description text and whether a screenshot goes with it.
 */
public class ShareSongInfo {
    private int type;
    private String extra;
    private String title;
    private String desc;
    private boolean screenshot;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /** The source suffix appended to the share link. */
    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setScreenshot(boolean screenshot) {
        this.screenshot = screenshot;
    }

    /** Whether the viper sound effect is on, so the share names it. */
    public boolean isEffectEnabled() {
        return AudioSettingsPreferences.getInstance().isViperEqOpen();
    }

    @Override
    public String toString() {
        return "ShareSongInfo{type=" + type + ", extra='" + extra + "', title='" + title + "', desc='" + desc
                + "', screenshot=" + screenshot + "}";
    }
}
