/*
 * Watches play-state broadcasts and, while playing with KGPlayerManager.autoPlayEnabled set,
 * schedules one check at the track's midpoint. That check clears autoPlayEnabled and sets APM flag
 * 45003 to whether the play queue is non-empty. Each broadcast replaces the pending check, and a
 * broadcast while not playing cancels it.
 */
package com.zaltatro.android.app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class MonitorPlayerProgressReceiver extends BroadcastReceiver {

    /**
     * Once it runs, autoPlayEnabled is false, so later broadcasts schedule no new check until
     * something sets it again.
     */
    private Runnable progressCheckTask = new Runnable() {
        @Override
        public void run() {
            KGPlayerManager.autoPlayEnabled = false;
            ApmReporter.getInstance().setApmFlag(45003, PlaybackServiceUtil.isQueueEmpty() == false);
        }
    };

    /**
     * One handler for the instance; removing callbacks before each post keeps at most one check
     * pending.
     */
    private Handler handler = new Handler();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.zaltatro.android.music.playstatechanged")) {
            // Without a bound, connected service the position and duration calls are not made.
            if (!PlaybackServiceUtil.isServiceBound() || !PlaybackServiceUtil.isServiceConnected()) {
                return;
            }

            if (PlaybackServiceUtil.isPlaying() && KGPlayerManager.autoPlayEnabled) {
                long position = PlaybackServiceUtil.getPosition();
                long duration = PlaybackServiceUtil.getDuration();

                // 在播放到一半时检查
                long startDelay = (duration) / 2 - position;
                // With duration 200000 and position 30000 the delay is 70000 ms. At position
                // 150000 it would be -50000, clamped to 0 so the check runs at once.
                startDelay = startDelay >= 0 ? startDelay : 0;

                handler.removeCallbacks(progressCheckTask);
                handler.postDelayed(progressCheckTask, startDelay);
            } else if (!PlaybackServiceUtil.isPlaying()) {
                handler.removeCallbacks(progressCheckTask);
            }
        }
    }
}
