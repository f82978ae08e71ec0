package com.zaltatro.android.app;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.LyricSearchResultActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** The playback region's jobs open from the running app. */
public class PlaybackJobsTest extends JobsTestBase {

    @Test
    public void jobsOpen() throws Exception {
        openAll(
                "com.zaltatro.android.dlna1.widget.DLNASettingActivity",
                "com.zaltatro.common.player.usbaudio.USBSoundBroadcastReceiver",
                "com.zaltatro.framework.service.KugouBackgroundService",
                "com.zaltatro.framework.service.KugouPlaybackService",
                "com.zaltatro.framework.service.ipc.peripheral.connect.SupportService",
                "com.zaltatro.android.desktoplyric.DesktopLyricPermissionActivity");
    }

    /** The lyric search opens with the extras the player page passes for its song. */
    @Test
    public void lyricSearchOpens() throws Exception {
        boot();
        KGSong song = new KGSong("test");
        song.setSongName("Track");
        song.setSingerName("Artist");
        song.setDuration(240000L);
        Intent intent = new Intent(app, LyricSearchResultActivity.class);
        intent.putExtra("artist_name", "Artist");
        intent.putExtra("track_name", "Track");
        intent.putExtra("track_time", song.getDuration());
        intent.putExtra("hash", "");
        intent.putExtra("kgSong", (Parcelable) song);
        intent.putExtra("displayName", "Artist - Track");
        Activity activity = Robolectric.buildActivity(LyricSearchResultActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }
}
