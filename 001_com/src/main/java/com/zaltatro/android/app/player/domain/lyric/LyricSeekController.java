/*
 * Connects the lyric seek view to the player. Taps on its text or button go through onClick to
 * onSeekClick, which hides the view and, when playback allows seeking, posts a CommandEvent
 * wrapping a command; that command in turn posts a LyricEvent and queues a trace task.
 * onLyricUpdate shows the view again, but only after enable has been called and not while
 * PlayerConfig.playerMode is "KuqunMode". hideLyricInfoDelayed, refresh and onLyricUpdate share
 * one hideRunnable, so each removes a pending hide before acting. The lyricView field is set once
 * in the constructor and most methods work through it.
 */
package com.zaltatro.android.app.player.domain.lyric;

import android.content.Context;
import android.view.View;

import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.domain.BaseDomainController;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.event.command.BaseCommand;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.tool.ToolColors;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

public class LyricSeekController extends BaseDomainController implements View.OnClickListener {

    /**
     * Taken from the view at construction and kept for the trace task that the posted command
     * creates.
     */
    private Context context;
    /**
     * Stays false until enable is called; until then onLyricUpdate returns before touching the
     * view or its pending hide.
     */
    private boolean seekEnabled = false;

    /**
     * Registers this controller as the click listener of both the lyric text and the seek button,
     * so the view must already hold both children.
     */
    public LyricSeekController(PlayerFrontLyric lyricView) {
        this.lyricView = lyricView;
        context = lyricView.getContext();

        this.lyricView.setSeekToBtnClickListener(this);
    }

    /**
     * The view is hidden and the skin preference cleared before the seek check, so both happen
     * even when seeking is refused. The command is not run here: it is wrapped in a CommandEvent
     * and posted, and whoever handles that event calls execute.
     */
    public void onSeekClick() {
        hideLyricInfo();
        SettingPreferences.getInstance().setSkinLastUsed(false);
        if (PlaybackServiceUtil.isSeekAllowed()) {
            BaseCommand<Void> command = new BaseCommand<Void>(new Void[0]) {
                @Override
                public void execute(Object... pObjects) {
                    // The argument array is checked for non-null and for exactly one element
                    // before any event is posted.
                    ErrorReporter.checkNotNull(pObjects);
                    ErrorReporter.checkArgument(pObjects.length == 1);
                    EventPoster.postPlayerEvent(new LyricEvent((short) 1));
                    BackgroundServiceUtil
                            .trackTask(new EasyTraceTask(LyricSeekController.this.context, EasyTraceIds.mvEntry));
                }
            };
            EventPoster.postPlayerEvent(new CommandEvent((short) 52, command));
        }
    }


    /**
     * Assigned once in the constructor; every view change in this controller goes through it.
     */
    private PlayerFrontLyric lyricView;

    public void onPlayerModeChanged(@PlayerMode String mode) {

    }


    @Override
    protected String getTag() {
        // Uses the runtime class name, so a subclass reports under its own name.
        return this.getClass().getSimpleName();
    }

    @Override
    public void onClick(View v) {
        // Text and button share this listener, so either id leads to the same seek; any other view
        // id is ignored.
        switch (v.getId()) {
            case R.id.player_slide_lyric_info_right_btn:
            case R.id.player_slide_lyric_info_left_text:
                onSeekClick();
                break;
        }
    }

    /**
     * Only type 19 is handled: it repaints text and button in ToolColors.colorPeach, the colors
     * the view sets when built, and expects data to be an Integer, since the cast fails on null or
     * other types. Other types have no effect.
     */
    public void onEvent(LyricEvent event) {
        switch (event.type) {
            case 19:
                int d = (int) event.data;
                lyricView.lyricText.setTextColor(ToolColors.colorPeach);
                lyricView.seekButton.setColorFilter(ToolColors.colorPeach);
                break;
        }
    }

    /**
     * Passes the position straight to the view, which only updates its text while it is visible.
     */
    public void updateNoticeTime(long ms) {
        lyricView.setNoticeTime(ms);
    }

    /**
     * The pending hide is removed before the mode check, so in "KuqunMode" a hide queued by
     * hideLyricInfoDelayed is dropped while the view is not shown either.
     */
    public void onLyricUpdate(int[] result) {
        if (!seekEnabled) {
            return;
        }
        lyricView.removeCallbacks(hideRunnable);

        if ("KuqunMode".equals(PlayerConfig.playerMode)) {
            return;
        }
        // Skipped when already visible; setVisiability itself also ignores a call that changes
        // nothing.
        if (!lyricView.isLyricShown())
            lyricView.setVisiability(true);

    }


    /**
     * One shared instance, since removeCallbacks matches by identity; this lets each caller cancel
     * a hide queued by the others.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideLyricInfo();
        }
    };

    /** Hides the lyric info after HIDE_DELAY ms, so its seek button can still be tapped. */
    public void hideLyricInfoDelayed() {
        // Removing first restarts the timer, so repeated calls keep the view up until HIDE_DELAY
        // after the last call.
        lyricView.removeCallbacks(hideRunnable);
        lyricView.postDelayed(hideRunnable, HIDE_DELAY);
    }

    /**
     * Three seconds, in the milliseconds that postDelayed expects.
     */
    private static final long HIDE_DELAY = 3000L;

    public void hideLyricInfo() {

        // Alpha is reset to 1 while hiding, so the next time the view is shown it starts opaque.
        if (lyricView.isLyricShown()) {
            lyricView.setAlpha(1f);
            lyricView.setVisiability(false);
        }

    }

    /** The lyric was loaded anew: a seek notice about the lyric before is taken down. */
    public void refresh() {
        // Removing first means a queued hideRunnable cannot run again after this immediate hide.
        lyricView.removeCallbacks(hideRunnable);
        hideLyricInfo();
    }

    /**
     * One-way: nothing in this class sets seekEnabled back to false.
     */
    public void enable() {
        this.seekEnabled = true;
    }
}
