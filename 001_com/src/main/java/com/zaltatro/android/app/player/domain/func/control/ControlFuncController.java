/*
 * Drives the player page's bottom control bar: it binds ViperBottomFuncView's buttons, seek bar
 * and climax marker, turns taps into presenter calls or posted player events, and redraws play
 * state, play mode and progress. Clicks pass a 300 ms debounce and, for six of the buttons, a
 * non-empty queue check before they are dispatched. refreshProgress reads position and duration,
 * builds percent and time strings, and hands them to updateProgress through a posted command.
 * seekPosition holds a pending seek target, -1 for none; drags, climax taps and IntHolder jumps
 * set it, and applySeek consumes and clears it. The player mode string gates prev/next, dragging
 * and the mode button, and the play mode dialog is shown only after two posted callbacks supply
 * its bitmap and colour.
 */
package com.zaltatro.android.app.player.domain.func.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.SeekBar;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.MediaActivity;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageDialog;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageItems;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingMainFragment;
import com.zaltatro.android.app.player.PlayerFragment;
import com.zaltatro.android.app.player.climax.data.ClimaxPointData;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.PlayerStatTrace;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.domain.BaseDomainController;
import com.zaltatro.android.app.player.domain.func.dialog.FuncPresenter;
import com.zaltatro.android.app.player.domain.func.dialog.PlayModeDialog;
import com.zaltatro.android.app.player.domain.func.dialog.PlaybackSwitchController;
import com.zaltatro.android.app.player.domain.func.event.DataEvent;
import com.zaltatro.android.app.player.domain.func.event.PlayerCommandEvent;
import com.zaltatro.android.app.player.domain.func.event.ProgressUpdateEvent;
import com.zaltatro.android.app.player.domain.func.event.ViewEvent;
import com.zaltatro.android.app.player.domain.func.event.button.ButtonEvent;
import com.zaltatro.android.app.player.domain.func.event.payload.PayloadEvent;
import com.zaltatro.android.app.player.domain.func.event.payload.ProgressRefreshEvent;
import com.zaltatro.android.app.player.domain.func.view.ViperBottomFuncView;
import com.zaltatro.android.app.player.event.CommandEvent;
import com.zaltatro.android.app.player.event.EventPoster;
import com.zaltatro.android.app.player.event.ExtendedCommandEvent;
import com.zaltatro.android.app.player.event.IntentEvent;
import com.zaltatro.android.app.player.event.TypedEvent;
import com.zaltatro.android.app.player.event.command.BaseCommand;
import com.zaltatro.android.app.player.event.command.SimpleCommand;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.SingerInfo;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.android.kuqun.kuqunchat.entities.KuqunRoleHelper;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.share.countersign.event.CountersignEvent;
import com.zaltatro.android.share.countersign.event.PlaylistShowEvent;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.monitor.ForceEventCounter;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtil;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.musicfees.IntHolder;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * Created once per bar; the constructor binds every listener straight away through init.
 */
public class ControlFuncController extends BaseDomainController implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Taken from the func view, so toasts and resources come from the view's context rather than
     * the activity.
     */
    private Context context;
    private Activity activity;
    private ViperBottomFuncView funcView;
    private PlayerFragment playerFragment;
    /**
     * elapsedRealtime of the last accepted playlist open, used by the 1000 ms guard in
     * openPlaylist.
     */
    private long lastPlaylistClickTime = 0;
    /**
     * Set to false only by setPlayerMode("KuqunMode"); it drives the prev/next button state and
     * whether prev/next clicks are traced.
     */
    private boolean prevNextEnabled = true;
    /**
     * Created lazily by getPresenter; go through that method rather than the field, which is null
     * until the first call.
     */
    private FuncPresenter presenter;
    /**
     * When true, the mode button posts a ViewEvent instead of opening the play mode dialog.
     */
    private boolean similarMode = false; // 相似歌曲模式
    /**
     * elapsedRealtime of the last click that onClick let through; clicks within 300 ms of it are
     * dropped.
     */
    private long lastClickTime = 0;

    /**
     * Pending seek target in milliseconds; -1 means none, so getCurrentPosition and
     * refreshProgress fall back to the live position. A drag sets it on each user move, and
     * applySeek resets it to -1.
     */
    private long seekPosition = -1;
    /**
     * Wall-clock times of the drag's start and end; their gap picks the seek trace type in
     * applySeek.
     */
    private long seekStartTime = 0;
    private long seekEndTime = 0;

    /**
     * Rebuilt by toggleModeDialog each time it opens; the event handlers touch it only while it is
     * showing.
     */
    PlayModeDialog playModeDialog;

    /**
     * Given to the view as its callback for a tap that cannot be served; it shows a toast only in
     * KuqunMode, where setPlayerMode disables dragging.
     */
    private Runnable unableTapRunnable = new Runnable() {
        @Override
        public void run() {
            if ("KuqunMode".equals(PlayerConfig.playerMode)) {
                ToastUtils.showToast(context, "酷群模式下，无法对进度进行调节");
            }
        }
    };

    public ControlFuncController(ViperBottomFuncView funcView, Activity activity, PlayerFragment fragment) {
        this.funcView = funcView;
        this.context = funcView.getContext();
        this.activity = activity;
        this.playerFragment = fragment;
        init();
    }

    private void bindListeners() {
        funcView.setFuncViewClickListener(this); // 基础按钮点击监听
        funcView.setOnSeekBarChangeListener(seekListener); // seekbar变化监听
        funcView.setAudioClimaxPointClickListener(climaxPointClickListener);
        funcView.setOnUnableTapCallback(unableTapRunnable); // 无法操作回调处理
    }

    private void init() {
        if (DebugLog.isDebug) {
            DebugLog.d("zlx_dev8","ControlFuncController init");
        }
        bindListeners();
    }

    private void showGarbageDialog() {
        KGSong curKGSong = PlaybackServiceUtil.getCurrentSong();
        ArrayList<GarbageItems.GarbageTag> list = new ArrayList<>();

        // Builds one tag per singer of the current song, from its name and id; with no song or no
        // singers the list stays empty and the dialog still opens.
        if (curKGSong != null) {
            SingerInfo[] singerInfo = curKGSong.getSingerInfos();
            if (singerInfo != null && singerInfo.length > 0) {
                GarbageItems.GarbageTag tag;
                for (SingerInfo info : singerInfo) {
                    tag = new GarbageItems.GarbageTag();
                    tag.setName(info.getName());
                    tag.setTagId(info.getId());
                    list.add(tag);
                }
            }
        }

        // 1289 is the same value that onEventBackgroundThread(PersonalFmEvent) checks as arg
        // before playing the next song.
        GarbageDialog garbageDialog = new GarbageDialog(this.playerFragment, list, 1289, PlaybackServiceUtil.getCurrentWrapper().getKGMusic());
        garbageDialog.setCanceledOnTouchOutside(false);
        garbageDialog.setFilter(new GarbageDialog.GarbageFilter() {
            @Override
            public boolean accept() {
                // The filter returns true only on its first run: it shows the explanation dialog
                // and stores the flag, so later calls return false.
                if (!AudioSettingsPreferences.getInstance().isShowGuessYouLikeTrashCanFirstClickDialog()) {
                    showRemoveRecommendDialog();
                    AudioSettingsPreferences.getInstance().setShowGuessYouLikeTrashCanFirstClickDialog(true);
                    return true;
                }
                return false;
            }
        });
        garbageDialog.show();
    }

    public void refreshDlnaView() {
        ThreadUtil2.runOnUiThread(new Runnable() {
            public void run() {
                if (funcView != null) {
                    funcView.refreshDlnaView();
                }
            }
        });
    }

    public void refreshUsbView() {
        ThreadUtil2.runOnUiThread(new Runnable() {
            public void run() {
                if (funcView != null) {
                    funcView.refreshUsbView();
                }
            }
        });
    }

    public void showRemoveRecommendDialog() {
        // The wrapper is read when the dialog is built, so the OK button removes the song that was
        // current at that moment, even if playback has moved on.
        final KGMusicWrapper curWrapper = PlaybackServiceUtil.getCurrentWrapper();
        MessageDialog messageDialog = new MessageDialog(this.activity);
        messageDialog.setMessage("移除后，将不再为您推荐该歌曲。长按垃圾桶进入不再推荐列表。");
        messageDialog.setTitleVisible(false);
        messageDialog.setCanceledOnTouchOutside(false);
        messageDialog.setButtonMode(1);
        messageDialog.setPositiveText("我知道了");
        messageDialog.setClickListener(new DialogClickListener() {
            public void onPositiveClick() {
                // Removal happens only while the guess-you-like list plays with a non-empty queue;
                // a missing network gives a toast, and a missing service flag gives the offline
                // dialog instead.
                if (FavPlaylistLoader.isGuessYouLikePlaying()) {
                    if (PlaybackServiceUtil.getQueueSize() > 0) {
                        if (!DisplayUtils.isNetworkAvailable(context)) {
                            ToastUtils.showToast(context, "未找到可用网络");
                        } else if (!UserVipHelper.isServiceFlag()) {
                            DisplayUtils.showOfflineDialog(context);
                        } else {
                            ToastUtils.showToast(context, "已移除，将不再为您推荐该歌曲");
                            PlaybackServiceUtil.removeMusic(curWrapper.getKGMusic());
                            if (!(curWrapper == null || curWrapper.getKGMusic() == null)) {
                                KGMusic music = curWrapper.getKGMusic();
                                // The trace carries the removed song's hash, name and source.
                                BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.GUESS_LIKE_TRASH_REMOVE).setFt("猜你喜欢电台-垃圾桶").setSh(music.getHashValue()).setSn(music.getSongName()).setFo(music.getSource()));
                            }
                        }
                    }
                }
            }

            public void onNegativeClick() {
            }

            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        messageDialog.show();
    }

    public void hideModeButton() {
        PlayerUtils.hideViews(new View[]{this.funcView.modeBtn});
    }

    public void updatePlayModeButton(boolean radioMode, PlayMode playMode) {
        // In radio mode the button depends on the channel. KuqunMode hides it. A channel named
        // like the similar-songs menu string turns on similar mode and shows its icon. No channel,
        // or channel type 0, leaves everything as it was. Any other channel clears similar mode
        // and hides the button. Outside radio mode the button is shown with the play mode icon.
        if (radioMode) {
            if ("KuqunMode".equals(PlayerConfig.playerMode)) {
                this.similarMode = false;
                hideModeButton();
                return;
            }
            String string = this.context.getResources().getString(R.string.player_menu_song_similar);
            Channel channel = PlaybackServiceUtil.getChannel();
            if (channel != null && string.equals(channel.getChannelName())) {
                this.similarMode = true;
                // Posts code 85, the code that this class's PayloadEvent handler also maps to
                // similarMode = true.
                EventPoster.postPlayerEvent(new PayloadEvent((short) 85));
                this.funcView.modeBtn.setImageResource(R.drawable.ic_player_mode_similar);
                PlayerUtils.showViews(new View[]{this.funcView.modeBtn});
                return;
            } else if (channel == null || channel.getChannelType() == 0) {
                return;
            } else {
                if (channel.getChannelType() == 2) {
                    this.similarMode = false;
                    EventPoster.postPlayerEvent(new PayloadEvent((short) 84));
                    hideModeButton();
                    return;
                }
                this.similarMode = false;
                EventPoster.postPlayerEvent(new PayloadEvent((short) 84));
                hideModeButton();
                return;
            }
        }
        this.similarMode = false;
        PlayerUtils.showViews(new View[]{this.funcView.modeBtn});
        // The single-repeat icon is the default, so any mode not listed falls through to the
        // REPEAT_SINGLE case and the dialog value 2.
        int i = R.drawable.viper_playerpage_mode_single;
        switch (playMode) {
            case REPEAT_ALL:
                i = R.drawable.viper_playerpage_mode_all;
                // The dialog values are 1 for repeat all, 2 for single and 3 for random;
                // updateModeDialog passes them on only while the dialog is showing.
                updateModeDialog(1);
                break;
            case RANDOM:
                i = R.drawable.viper_playerpage_mode_random;
                updateModeDialog(3);
                break;
            default:
            case REPEAT_SINGLE:
                updateModeDialog(2);
                break;
        }
        this.funcView.modeBtn.setImageDrawable(DrawableUtil.getAlphaDrawable(this.context, i, 122));
    }

    /**
     * Carries the results of one refresh from refreshProgress into the posted command that calls
     * updateProgress.
     */
    static class ProgressInfo {
        int progress;
        int secondary;
        String current;
        String total;
    }

    public void updatePlayToggle(boolean isPlaying) {
        try {
            // The pause icon appears only while playing with a ready player; every other case
            // shows play. In KuqunMode, when local playback is stopped but the group is playing,
            // play is shown. An OutOfMemoryError raised while loading the drawables is caught and
            // printed.
            this.funcView.setPlayLoadingVisible(false);
            if ("KuqunMode".equals(PlayerConfig.playerMode) && !isPlaying && PlaybackServiceUtil.isKuqunPlaying()) {
                this.funcView.toggleBtn.setImageDrawable(this.context.getResources().getDrawable(R.drawable.viper_playerpage_toggle_play));
            } else {
                this.funcView.toggleBtn.setImageDrawable(this.context.getResources().getDrawable(isPlaying ? R.drawable.viper_playerpage_toggle_pause : R.drawable.viper_playerpage_toggle_play));
                if (!PlaybackServiceUtil.isPlayerReady()) {
                    this.funcView.toggleBtn.setImageDrawable(this.context.getResources().getDrawable(R.drawable.viper_playerpage_toggle_play));
                }
            }
            // The buffering flag, not the play flag, drives the loading animation.
            boolean channelActive = PlaybackServiceUtil.isBuffering();
            if (DebugLog.isDebug) {
                DebugLog.d("ViperBottomFuncView", "updateToggleButton: isPlaying=" + isPlaying + ", isbuffering=" + channelActive);
            }
            this.funcView.checkPlayLoadingAnim(channelActive);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        }
    }

    public void setProgressVisible(boolean visible) {
        // 0 and 4 are View.VISIBLE and View.INVISIBLE; invisible keeps the bar's layout space,
        // unlike GONE.
        if (visible) {
            this.funcView.seekBar.setVisibility(0);
            this.funcView.currentTimeView.setVisibility(0);
            this.funcView.totalTimeView.setVisibility(0);
            return;
        }
        this.funcView.seekBar.setVisibility(4);
        this.funcView.currentTimeView.setVisibility(4);
        this.funcView.totalTimeView.setVisibility(4);
    }


    public void resetSeekBar() {
        // Posted to the view's queue, so it runs on the UI thread; the bar stays disabled until
        // updateProgress enables it again.
        this.funcView.post(new Runnable() {
            public void run() {
                ControlFuncController.this.funcView.seekBar.setEnabled(false);
                ControlFuncController.this.funcView.seekBar.setProgress(0);
                ControlFuncController.this.funcView.seekBar.setSecondaryProgress(0);
                ControlFuncController.this.funcView.currentTimeView.setText(R.string.player_seeker_time_def);
                ControlFuncController.this.funcView.totalTimeView.setText(R.string.player_seeker_time_def);
            }
        });
    }

    /**
     * Last positive duration in milliseconds. updateDuration and refreshProgress refresh it, and
     * the drag math in seekListener reads it. It stays zero until the first positive value
     * arrives.
     */
    long duration;

    public void updateProgress(int progress, int secondaryProgress, String currentTime, String totalTime) {
        // Nothing happens while the queue is empty, so the bar stays as resetSeekBar left it.
        if (!PlaybackServiceUtil.isQueueEmpty()) {
            ErrorReporter.report();
            if (!this.funcView.seekBar.isEnabled()) {
                this.funcView.seekBar.setEnabled(true);
            }
            this.funcView.seekBar.setProgress(progress);
            this.funcView.seekBar.setSecondaryProgress(secondaryProgress);
            try {
                this.funcView.currentTimeView.setText(currentTime);
                this.funcView.totalTimeView.setText(totalTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Posted with code 19 after each applied update.
            EventPoster.postPlayerEvent(new ProgressUpdateEvent((short) 19));
        }
    }

    @Override
    protected String getTag() {
        return getClass().getSimpleName();
    }

    public void postCountersignEvent() {
        // Posted on the default EventBus directly, not through EventPoster.
        EventBus.getDefault().post(new CountersignEvent());
    }

    public KGSeekBar getSeekBar() {
        return this.funcView.seekBar;
    }

    public void onEventBackgroundThread(PersonalFmEvent personalFmEvent) {
        // Under greenrobot EventBus naming this runs on a background thread. Only the pair of what
        // 288 and arg 1289, the id the garbage dialog receives, moves playback to the next song.
        if (personalFmEvent.what == 288 && personalFmEvent.arg == 1289) {
            getPresenter().playNext();
        }
    }

    public void onEventBackgroundThread(ProgressRefreshEvent progressRefreshEvent) {
        // Code 2 is what scheduleUpdate posts, so a scheduled refresh lands here.
        if (progressRefreshEvent.code == 2) {
            refreshProgress();
        }
    }

    public void onEventMainThread(ExtendedCommandEvent extendedCommandEvent) {
        // Code 84 carries an Integer cover colour; it is applied only while the mode dialog is
        // showing and dropped otherwise.
        if (extendedCommandEvent.code == 84) {
            int intValue = ((Integer) extendedCommandEvent.payload).intValue();
            PlayModeDialog dialog = this.playModeDialog;
            if (dialog != null && dialog.isShowing()) {
                this.playModeDialog.setCoverColor(intValue);
            }
        }
    }

    public void onEvent(ViewEvent viewEvent) {
        // Codes 64, 65 and 66 map to toggle, previous and next; unlike onClick, these skip the 300
        // ms guard and the KuqunMode checks.
        switch (viewEvent.code) {
            case 64:
                getPresenter().togglePlayPause();
                return;
            case 65:
                getPresenter().playPrevious();
                return;
            case 66:
                getPresenter().playNext();
                return;
            default:
                return;
        }
    }

    public void onEventMainThread(IntHolder intHolder) {
        // Value 3 drops any pending seek. Value 0 jumps to the bar's minimum: the bar is set to
        // its min progress, and the target is the duration times its min percentage. Any other
        // value jumps to the maximum, 2000 ms before the duration times the max percentage. Both
        // jumps go through applySeek as user seeks.
        if (intHolder.getValue() == 3) {
            this.seekPosition = -1;
            return;
        }
        if (intHolder.getValue() == 0) {
            getSeekBar().setProgress(getSeekBar().getMinProgress());
            this.seekPosition = (long) (PlaybackServiceUtil.getDuration() * getSeekBar().getMinPercentage());
        } else {
            getSeekBar().setProgress(getSeekBar().getMaxProgress());
            this.seekPosition = (long) (PlaybackServiceUtil.getDuration() * getSeekBar().getMaxPercentage());
            this.seekPosition -= 2000;
        }
        applySeek(getSeekBar(), true);
    }

    public void onEventMainThread(PayloadEvent payloadEvent) {
        // Code 80 passes a cover bitmap to a showing dialog, 82 hides the mode button, 84 clears
        // similar mode and 85 sets it.
        switch (payloadEvent.code) {
            case 80:
                Bitmap bitmap = (Bitmap) payloadEvent.payload;
                PlayModeDialog dialog = this.playModeDialog;
                if (dialog != null && dialog.isShowing()) {
                    this.playModeDialog.setBackgroundBitmap(bitmap);
                    return;
                }
                return;
            case 82:
                hideModeButton();
                return;
            case 84:
                this.similarMode = false;
                // Command 22 is posted from the view's queue, after this handler has returned.
                this.funcView.post(new Runnable() {
                    public void run() {
                        EventPoster.postPlayerEvent(new CommandEvent((short) 22));
                    }
                });
                return;
            case 85:
                this.similarMode = true;
                return;
            default:
                return;
        }
    }

    public void setQualityAnalyzeVisible(boolean visible) {
        this.funcView.qualityAnalyzeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private FuncPresenter getPresenter() {
        FuncPresenter funcPresenter = this.presenter;
        if (funcPresenter != null) {
            return funcPresenter;
        }
        // The activity must be an AbsBaseActivity, or the cast throws on first use; later calls
        // reuse the same instance.
        PlaybackSwitchController playbackSwitchController = new PlaybackSwitchController((AbsBaseActivity) this.activity);
        this.presenter = playbackSwitchController;
        return playbackSwitchController;
    }

    public void updateDownloadButton(final boolean downloaded, final boolean downloadable) {
        // Posted to the view's queue, so it can be called from any thread.
        this.funcView.post(new Runnable() {
            public void run() {
                if (downloaded) {
                    ControlFuncController.this.funcView.setDownBtnImgResource(R.drawable.viper_playerpage_downloaded_icon);
                } else if (!downloadable) {
                    ControlFuncController.this.funcView.setDownBtnImgResource(R.drawable.viper_playerpage_undownload_icon);
                } else {
                    ControlFuncController.this.funcView.setDownBtnImgResource(R.drawable.viper_playerpage_undownload_icon);
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Logged before the debounce, so ignored double taps on the play button are logged too.
        if (view.getId() == R.id.player_playback_toggle) {
            ForceEventCounter.logMessage("点击播放按钮");
        }
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // For example, after a click accepted at 10,000 ms, one at 10,250 is dropped and one at
        // 10,320 passes; dropped clicks do not move lastClickTime.
        if (elapsedRealtime - this.lastClickTime < 300) {
            return;
        }
        this.lastClickTime = elapsedRealtime;
        // Download, EQ, more, mode, previous and next need a non-empty queue; with an empty queue
        // they post CommandEvent 6 instead. All other views go on.
        if ((view.getId() != R.id.player_download_layout && view.getId() != R.id.player_eq_layout && view.getId() != R.id.player_more_layout && view.getId() != R.id.viper_player_mode_btn && view.getId() != R.id.player_playback_prev && view.getId() != R.id.player_playback_next) || PlaybackServiceUtil.getQueueSize() > 0) {
            // Every click that gets past both guards is traced by its view id.
            ClickEventTrace.traceClick(view.getId());
            if (view.getId() == R.id.quality_layout) {
                // The IP check comes first, then each special song kind in turn; only a song that
                // passes all of them posts PlayerCommandEvent 1.
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1001);
                } else if (SpecialSongHelper.isIsoPlaying()) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "NAS歌曲暂不支持此操作");
                } else if (SpecialSongHelper.isCueTrackPlaying()) {
                    ToastUtils.showToast(KGCommonApplication.getContext(), "百度云盘歌曲暂不支持此操作");
                } else if (SpecialSongHelper.isSpecialPlaying()) {
                    ToastUtils.showToastRes(KGCommonApplication.getContext(), R.string.viper_special_format_operation_not_support);
                } else {
                    EventPoster.postPlayerEvent(new PlayerCommandEvent((short) 1));
                }
            } else if (view.getId() == R.id.player_download_layout) {
                // Both traces are sent before the login check, so offline taps are counted too.
                BackgroundServiceUtil.trackTask(new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.CLICK_PLAYER_DOWNLOAD));
                PlayerStatTrace.sendRadioTrace(EasyTraceIds.PLAYER_DOWNLOAD_STAT);
                if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(this.context);
                } else {
                    EventPoster.postCommand(new ButtonEvent((short) 2));
                }
            } else if (view.getId() == R.id.player_eq_layout) {
                EventPoster.postPlayerEvent(new DataEvent((short) 6));
            } else if (view.getId() == R.id.player_more_layout) {
                EventPoster.postPlayerEvent(new DataEvent((short) 5));
            } else if (view.getId() == R.id.viper_player_current_playlist_btn) {
                openPlaylist();
            } else if (view.getId() == R.id.viper_player_mode_btn) {
                // In similar mode the tap posts ViewEvent 96 with the button instead of opening
                // the dialog.
                if (!this.similarMode) {
                    toggleModeDialog();
                } else {
                    EventPoster.postPlayerEvent(new ViewEvent((short) 96, view));
                }
            } else if (view.getId() == R.id.player_playback_toggle || view.getId() == R.id.player_playback_toggle_btn) {
                // The presenter toggles playback first, then ViewEvent 97 is posted with the
                // tapped view.
                getPresenter().togglePlayPause();
                EventPoster.postPlayerEvent(new ViewEvent((short) 97, view));
                BackgroundServiceUtil.trackTask(new EasyTraceTask(this.context, EasyTraceIds.CLICK_PLAYER_TOGGLE));
            } else if (view.getId() == R.id.player_playback_loading_btn) {
                // The loading button pauses through the view rather than the presenter.
                this.funcView.pausePlayback();
            } else if (view.getId() == R.id.player_playback_prev) {
                // In KuqunMode previous is refused with a toast; next has a separate message for
                // admins.
                if ("KuqunMode".equals(PlayerConfig.playerMode)) {
                    ToastUtils.showToast(this.context, "酷群模式下，您无法进行切歌操作");
                    return;
                }
                getPresenter().playPrevious();
                // The presenter switches songs whatever prevNextEnabled says; only the trace
                // depends on it.
                if (this.prevNextEnabled) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(this.context, EasyTraceIds.CLICK_PLAYER_PREV));
                }
            } else if (view.getId() == R.id.player_playback_next) {
                if ("KuqunMode".equals(PlayerConfig.playerMode)) {
                    if (KuqunRoleHelper.isAdmin(PlaybackServiceUtil.getKuqunRole())) {
                        ToastUtils.showToast(this.context, "酷群模式下，管理员需进入群聊才可以切歌");
                    } else {
                        ToastUtils.showToast(this.context, "酷群模式下，您无法进行切歌操作");
                    }
                } else {
                    getPresenter().playNext();
                    if (this.prevNextEnabled) {
                        BackgroundServiceUtil.trackTask(new EasyTraceTask(this.context, EasyTraceIds.CLICK_PLAYER_NEXT));
                        PlayerStatTrace.sendRadioTraceWithContext(this.context, EasyTraceIds.PLAYER_NEXT_STAT);
                    }
                }
            } else if (view.getId() == R.id.player_radio_playback_prev) {
                // While the guess-you-like list plays, the radio previous button acts as the trash
                // can and opens the garbage dialog; a long press on it opens the not-recommended
                // list.
                if (FavPlaylistLoader.isGuessYouLikePlaying()) {
                    showGarbageDialog();
                } else {
                    getPresenter().playPrevious();
                }
            } else if (view.getId() == R.id.player_radio_playback_next) {
                getPresenter().playNext();
            }
        } else {
            EventPoster.postPlayerEvent(new CommandEvent((short) 6));
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // The long press is consumed when it opens the list, so no normal click follows when the
        // press ends.
        if (view.getId() == R.id.player_radio_playback_prev && FavPlaylistLoader.isGuessYouLikePlaying()) {
            // Opens page 1 of the recommend settings fragment.
            Bundle bundle = new Bundle();
            bundle.putInt("page", 1);
            this.playerFragment.startFragment(RecommendSettingMainFragment.class, bundle);
            BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.GUESS_LIKE_NOT_RECOMMEND_LIST).setFt("猜你喜欢电台-垃圾桶-不再推荐列表"));
            return true;
        }
        return false;
    }

    private void openPlaylist() {
        // Has its own 1000 ms guard on top of the 300 ms click guard: clicks at 0 and 600 ms both
        // pass onClick, but only the first opens the list.
        if (SystemClock.elapsedRealtime() - this.lastPlaylistClickTime < 1000) {
            return;
        }
        this.lastPlaylistClickTime = SystemClock.elapsedRealtime();
        // postPlaylistEvent posts a PlaylistShowEvent on the default EventBus.
        postPlaylistEvent(85);
    }

    /** Shows the bar as it now is: buttons, total time and, with progress, the position. */
    public void refresh(boolean progress) {
        updateButtons();
        updateDuration();
        if (progress) {
            refreshProgress();
        }
    }

    /** The sound effects were reset: the bar's buttons are shown again as they now are. */
    public void onSoundEffectReset() {
        updateButtons();
    }

    /** The song's MV state changed; the bar has no MV button, so its buttons are shown again. */
    public void updateMvState() {
        updateButtons();
    }

    /** The song's like state; the bar keeps it for its like button (pending: the change is on its way). */
    public void setFavorite(boolean favorited, boolean pending) {
        this.favorited = favorited;
        this.favoritePending = pending;
    }

    private boolean favorited;
    private boolean favoritePending;

    /** Shows the play state and the previous and next buttons as they now are. */
    public void updateButtons() {
        // Reads the play flag from the service rather than taking it as a parameter.
        updatePlayToggle(PlaybackServiceUtil.isPlaying());
        this.funcView.setPrevAndNextBtnStatus(this.prevNextEnabled);
    }

    /** Where playback is, or the target of a drag or jump that is still pending. */
    public long getCurrentPosition() {
        return this.seekPosition >= 0 ? this.seekPosition : PlaybackServiceUtil.getPosition();
    }

    /** Reads the song's length again and shows it as the total time. */
    public void updateDuration() {
        long durationSafe = PlaybackServiceUtil.getDuration();
        // A zero or negative duration is ignored, keeping the last shown total and the cached
        // duration. The text is rounded to the nearest second: 215,400 ms becomes 215.9 after
        // adding 0.5 and truncates to 215, while 215,600 gives 216.
        if (durationSafe > 0) {
            this.duration = durationSafe;
            this.funcView.totalTimeView.setText(DateFormatUtils.formatDuration(this.context, (long) ((durationSafe / 1000.0f) + 0.5f)));
        }
    }

    /** Asks for a progress refresh after delayed ms; it runs on the background thread (see ProgressRefreshEvent). */
    public void scheduleUpdate(int delayed) {
        // delayed is in milliseconds; the runnable only posts the event, and the work happens in
        // refreshProgress.
        this.funcView.postDelayed(new Runnable() {
            @Override
            public void run() {
                EventPoster.postPlayerEvent(new ProgressRefreshEvent((short) 2));
            }
        }, delayed);
    }

    /**
     * 刷新进度条
     */
    public long refreshProgress() {
        // Returns the delay in milliseconds for the next refresh. While the player is not ready it
        // posts two TypedEvent 5 posts and asks to be called again in 500 ms.
        if (!PlaybackServiceUtil.isPlayerReady()) {
            EventPoster.postTypedEvent(new TypedEvent(5, Integer.valueOf(Integer.MIN_VALUE)));
            EventPoster.postTypedEvent(new TypedEvent(5));
            return 500;
        }
        long storedPosition = this.seekPosition;
        long positionSafe = storedPosition < 0 ? PlaybackServiceUtil.getPosition() : storedPosition;
        // Delay to the next whole second of playback: at 12,340 ms it is 660, and at 12,000 it is
        // a full 1000.
        long nextDelay = 1000 - (positionSafe % 1000);
        long durationSafe = PlaybackServiceUtil.getDuration();
        // Keeps the cached duration in step with the service; a zero from the service leaves the
        // cache as it was.
        if (durationSafe > 0 && this.duration != durationSafe) {
            this.duration = durationSafe;
        }
        // Nothing is drawn without a position and both durations, but the next delay is still
        // returned.
        if (positionSafe < 0 || this.duration <= 0 || durationSafe <= 0) {
            return nextDelay;
        }
        // Percent of the song played, rounded: 90,000 of 240,000 ms is 37.5, which gives 38.
        int round = (int) Math.round((((double) positionSafe) * 100.0d) / ((double) this.duration));
        // The secondary bar is full unless playback was paused by the user away from DLNA. In that
        // case it shows the buffered share: 120,000 buffered of 240,000 gives 50. A negative share
        // gives 0, and one above 100 leaves it at 100.
        int secondaryProgress = 100;
        if (PlaybackServiceUtil.isPausedByUser() && !PlaybackServiceUtil.isDlnaConnected()) {
            long bufferedTime = PlaybackServiceUtil.getBufferPosition();
            long durationSafe2 = PlaybackServiceUtil.getDuration();
            int bufferedPercent;
            if (durationSafe2 > 0) {
                bufferedPercent = Math.round((((float) bufferedTime) * 100.0f) / ((float) durationSafe2));
            } else {
                bufferedPercent = 0;
            }
            if (bufferedPercent < 0) {
                secondaryProgress = 0;
            } else if (bufferedPercent <= 100) {
                secondaryProgress = bufferedPercent;
            }
        }
        // Adding 0.5 before the cast rounds to the nearest second: 12,340 ms gives 12.84 and shows
        // 12 s, while 12,600 gives 13.1 and shows 13 s.
        float positionSeconds = (((float) positionSafe) / 1000.0f) + 0.5f;
        String currentTime = DateFormatUtils.formatDuration(this.context, (long) positionSeconds);
        float durationSeconds = (((float) this.duration) / 1000.0f) + 0.5f;
        String totalTime = DateFormatUtils.formatDuration(this.context, (long) durationSeconds);
        ProgressInfo progressInfo = new ProgressInfo();
        progressInfo.progress = round;
        progressInfo.secondary = secondaryProgress;
        progressInfo.current = currentTime;
        progressInfo.total = totalTime;
        EventPoster.postTypedEvent(new TypedEvent(5, Integer.valueOf(Integer.MIN_VALUE)));
        // The progress reaches the bar only through this command; updateProgress runs when the
        // command's first argument is false.
        EventPoster.postPlayerEvent(new ExtendedCommandEvent((short) 2, new BaseCommand<Void>(new Void[0]) {
            @Override
            public void execute(Object... args) {
                if (!((Boolean) args[0]).booleanValue()) {
                    ControlFuncController.this.updateProgress(progressInfo.progress, progressInfo.secondary, progressInfo.current, progressInfo.total);
                }
            }
        }));
        return nextDelay;
    }

    public void refreshClimaxPoint() {
        // Moves the bar's climax marker to the shared ClimaxPointData percentage.
        float f = ClimaxPointData.climaxPercentage;
        if (getSeekBar() != null) {
            if (DebugLog.isDebug) {
                DebugLog.e("AudioClimaxPresenter", "refreshSeekerClimaxPoint");
            }
            getSeekBar().setClimaxPointPosPercentage(f);
        }
    }

    public void toggleModeDialog() {
        PlayModeDialog dialog = this.playModeDialog;
        // Each open builds a new dialog and asks for the cover bitmap; the dialog is shown later,
        // from requestCoverBitmap's callbacks. A tap while it is showing dismisses it.
        if (dialog == null || !dialog.isShowing()) {
            this.playModeDialog = new PlayModeDialog(this.context);
            requestCoverBitmap();
            return;
        }
        this.playModeDialog.dismiss();
    }

    public void updateModeDialog(int i) {
        PlayModeDialog dialog = this.playModeDialog;
        if (dialog != null && dialog.isShowing()) {
            this.playModeDialog.setPlayMode(i);
        }
    }

    public void requestCoverBitmap() {
        // Command 82 answers with one bitmap; only then is command 81 posted for the cover colour,
        // and only its answer shows the dialog at the mode button. If the first reply does not
        // carry exactly one argument, the dialog is not shown.
        EventPoster.postCommand(new SimpleCommand((short) 82, new BaseCommand<Void>(new Void[0]) {
            @Override
            public void execute(Object... args) {
                if (args != null && args.length == 1) {
                    ControlFuncController.this.playModeDialog.setBackgroundBitmap((Bitmap) args[0]);
                    EventPoster.postPlayerEvent(new ExtendedCommandEvent((short) 81, new BaseCommand<Void>(new Void[0]) {
                        @Override
                        public void execute(Object... args) {
                            int intValue = ((Integer) args[0]).intValue();
                            ControlFuncController.this.playModeDialog.setCoverColor(intValue);
                            // Reads playModeDialog when the callback runs, so a newer dialog from
                            // a later toggle would receive these values.
                            ControlFuncController.this.playModeDialog.showAtView(ControlFuncController.this.funcView.modeBtn, 83);
                        }
                    }));
                }
            }
        }));
    }

    /**
     * Public so the view can hold it; bound in bindListeners.
     */
    public KGSeekBar.onAudioClimaxPointClickListener climaxPointClickListener = new KGSeekBar.onAudioClimaxPointClickListener() {
        @Override
        public void onClimaxPointHide() {
        }

        @Override
        public void onClimaxPointClick(boolean fromTip) {
            ControlFuncController controlFuncController = ControlFuncController.this;
            // A climax tap seeks as a non-user seek, so applySeek takes its target from
            // ClimaxPointData.climaxPosition; fromTip picks the trace type.
            controlFuncController.applySeek(controlFuncController.getSeekBar(), false, fromTip);
        }

        @Override
        public void onClimaxPointNeedPay(int i, float f) {
            // Playback is paused first; the song length scaled by f is passed to the fees flow
            // together with i. The activity must be a MediaActivity for the cast.
            PlaybackServiceUtil.pause();
            long durationSafe = (long) (PlaybackServiceUtil.getDuration() * f);
            KGMusicWrapper currentWrapper = PlaybackServiceUtil.getCurrentWrapper();
            if (currentWrapper != null) {
                // The wrapper gets the current play mode before it is handed to the fees helper.
                currentWrapper.setPlayMode(PlaybackServiceUtil.getPlayMode());
            }
            MusicFeesHelper.startListenPartFees(currentWrapper, ((MediaActivity) ControlFuncController.this.activity).getMusicFeesDelegate(), i, durationSafe);
        }
    };

    public void postPlaylistEvent(int code) {
        EventBus.getDefault().post(new PlaylistShowEvent());
    }

    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Wall-clock time, paired with seekEndTime in applySeek.
            ControlFuncController.this.seekStartTime = System.currentTimeMillis();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (DebugLog.isDebug) {
                DebugLog.d("onProgressChanged", "progress=" + progress + "fromuser=" + fromUser);
            }
            // Only user drags set a target, computed as duration times progress over 100. For
            // example, 240,000 ms at 25 gives 60,000 ms, and the time tip shows round(60.0) = 60
            // seconds. Programmatic setProgress calls leave seekPosition alone.
            if (fromUser) {
                ControlFuncController controlFuncController = ControlFuncController.this;
                ControlFuncController.this.seekPosition = (long) (((double) controlFuncController.duration) * 1.0d * ((double) progress) / 100.0d);
                ControlFuncController.this.funcView.showTimeTip(progress, Math.round(ControlFuncController.this.seekPosition / 1000.0d));
            }
        }


        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Releasing the bar applies the target set by the last move, or the live position when
            // no move happened.
            ControlFuncController.this.applySeek(seekBar, true);
        }
    };

    /**
     * Shared by drag release and IntHolder jumps, both with fromUser true, and by climax taps,
     * which pass fromUser false and climaxFlags[0] as the from-tip flag.
     */
    private void applySeek(SeekBar seekBar, boolean fromUser, boolean... climaxFlags) {
        if (!fromUser) {
            this.seekPosition = ClimaxPointData.climaxPosition;
        }
        long position = this.seekPosition;
        // A missing target falls back to the live position, so a release with no move seeks to
        // where playback already is.
        if (position < 0) {
            position = PlaybackServiceUtil.getPosition();
        }
        this.seekPosition = position;
        if (fromUser) {
            this.seekEndTime = System.currentTimeMillis();
            // A touch shorter than 50 ms is traced as type 2 and a longer drag as type 3; for
            // climax taps, a from-tip tap is type 3 and any other is type 2.
            if (this.seekEndTime - this.seekStartTime < 50) {
                EasyTraceTask.traceSeek(2, this.context);
            } else {
                EasyTraceTask.traceSeek(3, this.context);
            }
        } else {
            if (climaxFlags != null && climaxFlags.length > 0) {
                EasyTraceTask.traceSeek(climaxFlags[0] ? 3 : 2, this.context);
            }
            BackgroundServiceUtil.trackTask(new EasyTraceTask(this.context, EasyTraceIds.SEEK_TO_CLIMAX));
        }
        // The seek and lyric sync happen only with a ready player; otherwise the target is simply
        // dropped.
        if (PlaybackServiceUtil.isPlayerReady()) {
            // For local playback, a target at or past the end is pulled back to 5000 ms before it:
            // a duration of 240,000 gives 235,000.
            if (!PlaybackServiceUtil.isStreaming() && this.seekPosition >= PlaybackServiceUtil.getDuration()) {
                this.seekPosition = ((long) ((int) PlaybackServiceUtil.getDuration())) - 5000;
            }
            PlaybackServiceUtil.seekTo((int) this.seekPosition);
            // Lyrics are synced and their refresh restarted after the seek, so they follow the new
            // position.
            LyricManager.getInstance().syncLyric();
            PlaybackServiceUtil.refreshPlayer();
            LyricRefreshManager.getInstance().refreshLyric();
            LyricRefreshManager.getInstance().startRefresh();
        }
        // Cleared in every case, so progress refreshes read the live position again.
        this.seekPosition = -1;
        // The seek is announced as an intent event only after it is done.
        EventPoster.postIntentEvent(new IntentEvent(new Intent("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED")));
    }

    /**
     * 设置类型，普通、电台等
     */
    public void setPlayerMode(@PlayerMode String type) {
        char modeIndex;
        // Maps the three mode names to 0, 1 and 2; any other string gives 65535, and the method
        // then changes nothing.
        switch (type.hashCode()) {
            case -1955878649:
                if (type.equals("Normal")) {
                    modeIndex = 0;
                    break;
                }
                modeIndex = 65535;
                break;
            case 78717915:
                if (type.equals("Radio")) {
                    modeIndex = 1;
                    break;
                }
                modeIndex = 65535;
                break;
            case 292550339:
                if (type.equals("KuqunMode")) {
                    modeIndex = 2;
                    break;
                }
                modeIndex = 65535;
                break;
            default:
                modeIndex = 65535;
                break;
        }
        switch (modeIndex) {
            case 0:
                // Normal turns prev/next and dragging back on.
                this.prevNextEnabled = true;
                this.funcView.setPrevAndNextBtnStatus(this.prevNextEnabled);
                this.funcView.setDisEnableDragSeekBar(false);
                return;
            case 1:
                // Radio re-enables dragging but leaves prevNextEnabled as it was before.
                this.funcView.setDisEnableDragSeekBar(false);
                return;
            case 2:
                // KuqunMode disables both prev/next and dragging.
                this.prevNextEnabled = false;
                this.funcView.setPrevAndNextBtnStatus(this.prevNextEnabled);
                this.funcView.setDisEnableDragSeekBar(true);
                return;
            default:
                return;
        }
    }

    /**
     * 设置歌曲音质分析UI状态
     */
    public void setQualityState(boolean state) {
        // Passes the state on to the quality layout's presenter.
        funcView.qualityLayout.getPresenter().refreshQuality(state);
    }

}
