package com.zaltatro.android.app.additionalui.playingbar;

import android.content.Intent;
import android.widget.SeekBar;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.player.climax.data.ClimaxPointData;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.event.IntentEvent;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.musicfees.IntHolder;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

/**
 * The playing bar's seek bar: a drag, a tap on the climax point or a listen-part result
 * (IntHolder) seeks the song. The bar's scale (0 to its max) maps onto the song's duration. While
 * a seek is pending, getCurrentPosition reports its target instead of the player's position.
 */
class SeekBarController {

    private final PlayingBarManager owner;
    /** The pending drag or jump target in ms, or -1 when none is pending. */
    private long seekPosition = -1;
    private long seekStartTime;

    private final KGSeekBar.onAudioClimaxPointClickListener climaxPointClickListener = new KGSeekBar.onAudioClimaxPointClickListener() {
        @Override
        public void onClimaxPointHide() {
        }

        @Override
        public void onClimaxPointClick(boolean fromTip) {
            applySeek(false, fromTip);
        }

        /**
         * The climax lies beyond what may be heard unpaid: playback pauses and the listen-part fee
         * flow starts at that point of the song.
         */
        @Override
        public void onClimaxPointNeedPay(int reason, float percent) {
            PlaybackServiceUtil.pause();
            long position = (long) (PlaybackServiceUtil.getDuration() * percent);
            KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
            if (currentWrapper != null) {
                currentWrapper.setPlayMode(PlaybackServiceUtil.getPlayMode());
            }
            if (owner.activity != null) {
                MusicFeesHelper.startListenPartFees(currentWrapper, owner.activity.getMusicFeesDelegate(), reason, position);
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekStartTime = System.currentTimeMillis();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // A drag sets the target as the same share of the duration: progress 250 of 1000 on a
            // 240,000 ms song is 60,000 ms.
            if (fromUser && seekBar.getMax() > 0) {
                seekPosition = (long) (PlaybackServiceUtil.getDuration() * (double) progress / seekBar.getMax());
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            applySeek(true, false);
        }
    };

    SeekBarController(PlayingBarManager owner) {
        this.owner = owner;
    }

    KGSeekBar.onAudioClimaxPointClickListener getClimaxPointClickListener() {
        return climaxPointClickListener;
    }

    SeekBar.OnSeekBarChangeListener getSeekBarChangeListener() {
        return seekBarChangeListener;
    }

    /**
     * The listen-part fee task's result: 3 drops any pending target, 0 jumps to the start of the
     * part that may be heard, and any other value to 2 s before its end.
     */
    void onEventMainThread(IntHolder holder) {
        KGSeekBar seekBar = owner.viewHolder.getSeekBar();
        if (holder.getValue() == 3) {
            seekPosition = -1;
            return;
        }
        if (holder.getValue() == 0) {
            seekBar.setProgress(seekBar.getMinProgress());
            seekPosition = (long) (PlaybackServiceUtil.getDuration() * seekBar.getMinPercentage());
        } else {
            seekBar.setProgress(seekBar.getMaxProgress());
            seekPosition = (long) (PlaybackServiceUtil.getDuration() * seekBar.getMaxPercentage()) - 2000;
        }
        applySeek(true, false);
    }

    long getCurrentPosition() {
        return seekPosition >= 0 ? seekPosition : PlaybackServiceUtil.getPosition();
    }

    /** Drops any pending target and shows where the player is. */
    void reset() {
        seekPosition = -1;
        long duration = PlaybackServiceUtil.getDuration();
        int max = owner.viewHolder.getSeekBar().getMax();
        owner.setSeekProgress(duration > 0 ? (int) (PlaybackServiceUtil.getPosition() * max / duration) : 0);
    }

    /** Redraws the bar in the colours the new skin gave it. */
    void onSkinChanged() {
        owner.viewHolder.getSeekBar().invalidate();
    }

    void release() {
        KGSeekBar seekBar = owner.viewHolder.getSeekBar();
        seekBar.setOnSeekBarChangeListener(null);
        seekBar.setAudioClimaxPointClickListener(null);
        seekPosition = -1;
    }

    /**
     * A seek that is not the user's goes to the stored climax position. A target at or past the
     * end of a song that is not streamed is pulled back 5 s from the end.
     */
    private void applySeek(boolean fromUser, boolean fromTip) {
        if (!fromUser) {
            seekPosition = ClimaxPointData.climaxPosition;
        }
        long position = seekPosition >= 0 ? seekPosition : PlaybackServiceUtil.getPosition();
        if (fromUser) {
            // A touch shorter than 50 ms is traced as a tap (2), anything longer as a drag (3).
            EasyTraceTask.traceSeek(System.currentTimeMillis() - seekStartTime < 50 ? 2 : 3, KGApplication.getContext());
        } else {
            EasyTraceTask.traceSeek(fromTip ? 3 : 2, KGApplication.getContext());
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.SEEK_TO_CLIMAX));
        }
        if (PlaybackServiceUtil.isPlayerReady()) {
            if (!PlaybackServiceUtil.isStreaming() && position >= PlaybackServiceUtil.getDuration()) {
                position = PlaybackServiceUtil.getDuration() - 5000;
            }
            PlaybackServiceUtil.seekTo((int) position);
            LyricManager.getInstance().syncLyric();
            LyricRefreshManager.getInstance().refreshLyric();
            LyricRefreshManager.getInstance().startRefresh();
        }
        seekPosition = -1;
        EventPoster.postIntentEvent(new IntentEvent(new Intent("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED")));
    }
}
