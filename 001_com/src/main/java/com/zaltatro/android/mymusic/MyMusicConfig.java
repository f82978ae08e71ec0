package com.zaltatro.android.mymusic;

import com.zaltatro.android.musiccloud.MusicCloudUtils;

/**
 * Switches of the "my music" part: whether the music cloud is on for the signed-in user.
 */
public class MyMusicConfig {

    private MyMusicConfig() {
    }

    /** The cloud is offered to the user (its rollout) and can be used (free mode or opened). */
    public static boolean isCloudEnabled() {
        return MusicCloudUtils.isCloudSupported() && MusicCloudUtils.isCloudAvailable();
    }
}
