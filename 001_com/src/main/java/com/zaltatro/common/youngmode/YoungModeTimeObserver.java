/*
 * Checks each track that starts playing while young mode is active. A track with transfer type 1
 * whose params FeeChecker marks as gray is reported by broadcast and paused. Any other track is
 * paused if YoungModeManager reports a restriction, and otherwise starts the young-mode countdown.
 */
package com.zaltatro.common.youngmode;

import android.content.Intent;

import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.FileStateBase;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

public class YoungModeTimeObserver extends FileStateBase {
    public static void onPlay(KGMusicWrapper currentMusic) {
        if (DebugLog.isDebugEnabled()) {
            DebugLog.e("YoungMode", "YoungModeTimeObservor onPlay");
        }
        // Does nothing when there is no track or young mode is off.
        if (currentMusic == null || !YoungModeManager.isYoungModeActive()) {
            return;
        }
        MusicTransParamEnenty transParam = currentMusic.getTransParam();
        // The gray path needs all three conditions: non-null params, transfer type 1 and a gray
        // fee. If any fails, the restriction path runs instead.
        if (transParam == null || currentMusic.getTransType() != 1 || !FeeChecker.isGrayFee(transParam)) {
            PlaybackServiceUtil.isRadioPlaying();
            // When a restriction applies, playback pauses and no countdown starts.
            if (YoungModeManager.handleRestriction(null, null)) {
                PlaybackServiceUtil.pause();
                return;
            }
            if (DebugLog.DEBUG) {
                DebugLog.e("YoungMode", "ignoreTime: ,remain:" + YoungModeManager.getRemainingTime());
            }
            // Starts the countdown on every play that passes the restriction check.
            YoungModeManager.startCountDown();
            return;
        }
        // Gray-listed music is not played in young mode
        BroadcastUtils.send(new Intent("com.zaltatro.viper.action_play_gray_list_music"));
        PlaybackServiceUtil.pause();
    }
}
