package com.zaltatro.android.app;

import org.junit.Test;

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
}
