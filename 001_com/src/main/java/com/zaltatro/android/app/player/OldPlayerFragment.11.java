package com.zaltatro.android.app.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import com.zaltatro.android.app.lockscreen.LockScreenActivity;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.helper.LockScreenHelper;
import com.zaltatro.android.app.player.helper.PlayerViewUtil;
import com.zaltatro.android.app.player.helper.ViewModeHelper;
import com.zaltatro.android.app.player.state.PlayerModeCallback;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.HeadsetHelper;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.share.PromotingSharingView;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.avatar.entity.AuthorBaseInfo;
import com.zaltatro.framework.database.MusicDao;
import com.zaltatro.framework.lyric.entity.language.LyricLanguage;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.musicfees.FeeUtils;
import com.zaltatro.framework.musicfees.converter.SongConverter;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Player page fragment that reacts to playback, lyric, avatar and system broadcasts through
 * FragmentWeakReceiver. It also receives player, music package, lyric load and net music
 * callbacks.
 */
@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerStateListener,
        com.zaltatro.android.app.player.musicpkg.MusicPackageHelper.MusicPackageListener,
        com.zaltatro.android.common.utils.ResultCallback<com.zaltatro.android.app.player.helper.LyricLoader.LyricLoadRequest, Void>,
        com.zaltatro.common.base.BaseListener,
        com.zaltatro.framework.netmusic.api.NetMusicHelper.NetMusicListener {
    public static boolean isPlayerShown;
    private PlayerSwitchCard switchCard;
    private DoubleClickView doubleClickView;
    private View.OnClickListener clickListener;
    private LyricFailLayout.Listener lyricFailListener;
    private PlayerPercentRelativeLayout.Listener percentLayoutListener;
    private LyricSelectView.Listener lyricSelectListener;
    private View contentView;
    private ImageButton actionButton;
    private View accompanimentRedDotLayout;
    private RecAdapter recAdapter;
    private LyricHeaderMessage lyricManager;
    private rx.l subscription;
    private FragmentHandler mainHandler;
    private QueueHandler lyricHandler;
    private FragmentWeakReceiver playerReceiver;
    private PlayerController playerController;
    private boolean hasPendingCommand;
    private ArrayList<AuthorBaseInfo> authorInfoList;
    public ImageView leftImage;
    public ImageView rightImage;
    public View rootView;
    public View bottomHolderView;
    private View mainView;
    public boolean isActive = false;
    private boolean isPaused = false;
    private String avatarPath = null;
    private boolean isLyricEnabled = true;
    private boolean isCoverRotating = false;
    private boolean isDragging = false;
    private boolean isActivityVisible = true;
    private Bitmap blurBitmap = null;
    private AudioInfo currentAudioInfo = null;
    private boolean isFirstMetaChange = true;
    private KGFile currentFile = null;
    /**
     * Starts true, and a full-screen avatar change sets it back to true.
     */
    private AtomicBoolean avatarChanged = new AtomicBoolean(true);
    private boolean hasShownLyric = false;
    private boolean hasLyricHeader = false;
    private boolean hasShownShare = false;
    private boolean isOriginLanguage = true;
    private String currentHash = null;
    private String currentLyricText = "";
    private LyricLanguage lyricType = LyricLanguage.Origin;
    /**
     * Refreshes the listen panel only while one exists, so running it with no panel does nothing.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (OldPlayerFragment.this.getListenPanel() != null) {
                OldPlayerFragment.this.refreshListenPanel();
            }

        }
    };
    public String lastPlayedPath = null;
    /**
     * Fixed at construction from this instance's hash code, e.g. a hash of 12345678 gives
     * "12345678".
     */
    private final String instanceTag = String.valueOf(this.hashCode());
    private boolean lyricPendingFlag = false;
    private boolean isLyricFailNoNetwork = false;
    private boolean isLyricLoading = false;
    private String currentFragmentPath = null;
    private boolean autoPlayPending = false;
    private PromotingSharingView sharingView = null;

    private class PagerItemListener implements ViewPagerItemLayout.Listener {}

    /**
     * Receiver that holds its fragment only through a WeakReference, so being registered does not
     * keep the fragment alive. Each action is handled by one branch that returns, so at most one
     * branch runs per broadcast; actions with no matching branch are ignored.
     */
    static class FragmentWeakReceiver extends BroadcastReceiver {
        private final WeakReference<OldPlayerFragment> fragmentRef;
        private final String receiverTag;

        FragmentWeakReceiver(OldPlayerFragment fragment, String receiverTag) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.receiverTag = receiverTag;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            OldPlayerFragment fragment = fragmentRef.get();
            // Broadcasts that arrive after the fragment is collected or no longer alive are
            // dropped, so no branch below needs its own liveness check.
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.d("OldPlayerFragment", "player,action:" + action);
            }

            // The mode is delivered through a callback. The callback keeps a strong reference to
            // the fragment from the moment it is created until it is released.
            if ("com.zaltatro.android.music.playmodechanged".equals(action)) {
                PlayerViewUtil.getInstance().requestPlayerMode(
                        new PlayerModeCallback.ModeListener() {
                            @Override
                            public void onModeReady(@PlayerMode String mode) {
                                // Radio passes a null channel name when there is no current
                                // channel. Unknown modes leave the controller unchanged.
                                switch (mode) {
                                    case "Normal":
                                        fragment.playerController.setModeState(false, PlaybackServiceUtil.getPlayModeState());
                                        break;
                                    case "Radio":
                                        Channel channel = PlaybackServiceUtil.getCurrentChannel();
                                        String tag = channel != null ? channel.getChannelName() : null;
                                        fragment.playerController.setChannelName(tag);
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayModeState());
                                        fragment.playerController.setSongName(PlaybackServiceUtil.getDisplaySongName());
                                        break;
                                    case "KuqunMode":
                                        fragment.playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunId());
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayModeState());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                return;
            }

            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                // Nothing is updated when the controller has not been set yet.
                if (fragment.playerController == null) {
                    return;
                }
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());

                if (DebugLog.isDebug) {
                    DebugLog.d("OldPlayerFragment", "startLyricRefresh:" + action);
                }
                LyricRefreshManager.getInstance().startRefresh();
                if (DebugLog.isDebug) {
                    DebugLog.d("OldPlayerFragment", "startLyricRefresh1:" + action);
                }
                fragment.applyPlayerMode(PlayerViewUtil.getInstance().playerMode);

                // In Radio or KuqunMode the stored mode is left untouched and a radio mode
                // listener is registered instead. In every other mode the stored mode follows the
                // view util's current mode.
                if (!"Radio".equals(PlayerState.currentMode)
                        && !"KuqunMode".equals(PlayerState.currentMode)) {
                    PlayerState.setMode(PlayerViewUtil.getInstance().playerMode);
                } else {
                    fragment.registerRadioModeListener();
                }
                // Removing before sending coalesces repeated broadcasts, so at most one message 4
                // is queued on the avatar handler at a time. The same pattern is used below for
                // messages 1, 5, 6 and 24.
                fragment.getAvatarHandler().removeMessages(4);
                fragment.getAvatarHandler().sendEmptyMessage(4);
                EventBus.getDefault().post(new PlayerEvent(7));
                if (PlayerMenuHandler.getInstance() != null && PlayerMenuHandler.getInstance().isMenuShowing()) {
                    fragment.showPlayerMenuWithSong();
                }
                return;
            }

            if ("com.zaltatro.android.music.playbackcomplete".equals(action)) {
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.viper.action.eq.change".equals(action)) {
                fragment.playerController.onEqChanged();
                return;
            }

            if ("com.zaltatro.viper.action.eq.enter".equals(action)) {
                fragment.playerController.onEqEnter();
                return;
            }

            if ("com.zaltatro.viper.action_unicom_proxy_tip".equals(action)) {
                return;
            }

            if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                fragment.playerController.setSongName(PlaybackServiceUtil.getDisplaySongName());
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                // Only the first buffering resume after a meta change schedules work message 7,
                // delayed by 500 ms. Later resumes for the same song skip it until metachanged
                // sets the flag back to true.
                if (fragment.isFirstMetaChange) {
                    fragment.isFirstMetaChange = false;
                    fragment.getWorkHandler().removeMessages(7);
                    fragment.getWorkHandler().sendEmptyMessageDelayed(7, 500L);
                }
                return;
            }

            if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                fragment.refreshListenPanel();
                return;
            }

            if ("com.zaltatro.android.music.metachanged".equals(action)) {
                Preconditions.check();
                // Each new song starts by re-arming the first-resume flag and clearing every
                // pending work-handler message. This includes a delayed message 7 left over from
                // the previous song, so that message cannot fire against the new one.
                fragment.isFirstMetaChange = true;
                fragment.getWorkHandler().removeCallbacksAndMessages(null);
                fragment.getTopFuncView().setSongInfoVisible(View.GONE);
                fragment.isLyricLoading = true;
                fragment.setBottomViewVisible(PlaybackServiceUtil.isLoadingMode());
                fragment.updateLyricSelectVisibility((View) null);
                fragment.resetLyricLanguage();
                if (MetaChangeHandler.hasInstance()) {
                    MetaChangeHandler.getInstance().onMetaChanged();
                }
                fragment.sendFuncShowEvent();
                fragment.showShareView(false);
                if (fragment.isCoverRotating) {
                    fragment.updateSourceIdSuffix();
                }

                PlayerViewUtil.getInstance().requestPlayerMode(
                        new PlayerModeCallback.ModeListener() {
                            @Override
                            public void onModeReady(@PlayerMode String mode) {
                                fragment.applyPlayerMode(mode);
                                switch (mode) {
                                    case "Normal":
                                        fragment.playerController.setModeState(false, PlaybackServiceUtil.getPlayModeState());
                                        break;
                                    case "Radio":
                                        Channel channel = PlaybackServiceUtil.getCurrentChannel();
                                        String tag = channel != null ? channel.getChannelName() : null;
                                        fragment.playerController.setChannelName(tag);
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayModeState());
                                        fragment.playerController.setSongName(PlaybackServiceUtil.getDisplaySongName());
                                        break;
                                    case "KuqunMode":
                                        fragment.playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunName(), PlaybackServiceUtil.getKuqunId());
                                        fragment.playerController.setModeState(true, PlaybackServiceUtil.getPlayModeState());
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                fragment.playerController.onMetaChanged();
                fragment.getAvatarHandler().removeMessages(1);
                fragment.getAvatarHandler().sendEmptyMessage(1);
                fragment.updateLocalSongState();
                // The lyric offset is reset to 0 before refresh restarts, so the new song's lyrics
                // don't inherit the previous song's offset.
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();
                // A collapsed switch card while the cover is rotating clears isOriginLanguage for
                // the new song. An expanded card leaves it unchanged.
                if (fragment.isCoverRotating && !fragment.switchCard.isExpanded()) {
                    fragment.isOriginLanguage = false;
                }

                fragment.playerController.setSongName(PlaybackServiceUtil.getDisplaySongName());
                fragment.getAvatarHandler().removeMessages(5);
                fragment.scheduleAvatarRestore();
                PlayerEventBus.post(new com.zaltatro.android.app.player.domain.lyric.event.LyricEvent((short) 18));

                // Recommendation data is reset and reloaded only when the service has a current
                // wrapper. Without one, the existing list stays as it is.
                if (PlaybackServiceUtil.getCurrentMusicWrapper() != null) {
                    if (fragment.recAdapter != null) {
                        fragment.recAdapter.resetData();
                        fragment.recAdapter.notifyDataSetChanged();
                    }

                    fragment.setCurrentPlayingHash(null);
                    fragment.refreshRecommend();
                }

                fragment.playerController.getPlayQueue().refresh();
                com.zaltatro.android.app.player.domain.content.ContentManager.getInstance().onSongChanged();
                // The panel is locked only while the page is showing or the fragment is active.
                if (fragment.isPageShowing() || fragment.isActive) {
                    fragment.setPlayerPanelLocked(true);
                }

                if (PlayerMenuHandler.hasInstance()) {
                    PlayerMenuHandler.getInstance().refreshMenuItems();
                    if (PlayerMenuHandler.getInstance().isMenuShowing()) {
                        fragment.updateMenuAlbum(true);
                    }
                }

                // The pending flag is pushed and the views refreshed before the per-song lyric and
                // share flags are cleared.
                fragment.playerController.updateLyricPending(fragment.lyricPendingFlag);
                fragment.playerController.refreshViews();
                fragment.hasShownLyric = false;
                fragment.hasLyricHeader = false;
                fragment.hasShownShare = false;
                fragment.refreshFavState();

                if (PlayerState.displayType == 3) {
                    // The share flag is read before the button is hidden, so it records whether
                    // the button was shown before this song's update. Moving the call below
                    // hideButton would always record it as hidden.
                    fragment.setShareFlag(PlayerViewUtil.isButtonShown(fragment.actionButton));
                    PlayerViewUtil.hideButton(fragment.actionButton, fragment.accompanimentRedDotLayout);
                    fragment.onPlayStateChanged(false);
                    fragment.getTitleFuncView().setButtonShareVisible(View.GONE);
                } else {
                    // The share flag is captured before the accompaniment manager may change the
                    // button. The play-state call then uses the button's visibility after that
                    // update.
                    fragment.setShareFlag(PlayerViewUtil.isButtonShown(fragment.actionButton));
                    com.zaltatro.android.app.player.domain.accompaniment.AccompanimentManager.getInstance()
                            .updateButton(fragment.actionButton, fragment.accompanimentRedDotLayout, false);
                    fragment.onPlayStateChanged(PlayerViewUtil.isButtonShown(fragment.actionButton));
                    fragment.getTitleFuncView().setButtonShareVisible(View.VISIBLE);
                }

                EventBus.getDefault().post(new PlayerEvent(6));

                // A local path is kept only while a local path is still playing. Any other source
                // clears it.
                if (!PlaybackServiceUtil.isPlayingLocalPath()) {
                    fragment.lastPlayedPath = null;
                }

                KGMusic music = MusicDao.queryByHash(PlaybackServiceUtil.getCurrentHash());
                KGSong song = PlaybackServiceUtil.getCurrentSong();
                // With no current song the song is treated as free. Either a free song or a cloud
                // song sets the second flag, for example a paid song stored in the cloud still
                // passes true.
                boolean feeFree = song != null ? FeeUtils.isFree(SongConverter.convert(song)) : true;
                boolean cloudFlag = MusicCloudManager.getInstance().isCloudSong(PlaybackServiceUtil.getCurrentMusicWrapper(), true);
                fragment.playerController.updateSongFlags(ScanUtil.isLocalMusic(music), feeFree || cloudFlag);
                return;
            }

            if (action.equals("com.zaltatro.android.music.meta.had.changed")) {
                if (DebugLog.isDebug) {
                    DebugLog.d("zlx_dev8", "meta change finish");
                }

                fragment.playerController.updateLyricPending(fragment.lyricPendingFlag);
                fragment.sendApmMessage();

                // The func event is posted only when the func view isn't showing and the switch
                // card is collapsed.
                if (!fragment.playerController.isFuncShowing() && !fragment.switchCard.isExpanded()) {
                    PlayerEventBus.post(new com.zaltatro.android.app.player.domain.func.event.FuncEvent((short) 18));
                }
                return;
            }

            if ("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish".equals(action)) {
                String hash = intent.getStringExtra("hash");
                // The hash result repeats metachanged's button handling, but without the
                // accompaniment manager update.
                fragment.playerController.onHashCalculated(hash);
                fragment.updateLocalSongState();

                if (PlayerState.displayType == 3) {
                    fragment.setShareFlag(PlayerViewUtil.isButtonShown(fragment.actionButton));
                    PlayerViewUtil.hideButton(fragment.actionButton, fragment.accompanimentRedDotLayout);
                    fragment.onPlayStateChanged(false);
                } else {
                    fragment.setShareFlag(PlayerViewUtil.isButtonShown(fragment.actionButton));
                    fragment.onPlayStateChanged(PlayerViewUtil.isButtonShown(fragment.actionButton));
                }
                return;
            }

            if ("com.zaltatro.android.music.music_hash_updated".equals(action)) {
                fragment.refreshFavState();
                return;
            }

            if ("com.zaltatro.viper.action.download_complete".equals(action)
                    || "com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH".equals(action)) {
                fragment.sendApmMessage();
                fragment.playerController.updateLyricPending(fragment.lyricPendingFlag);
                // The audio info and the current file are stored together only when the broadcast
                // carries song info, so both describe the same finished download.
                AudioInfo info = (AudioInfo) intent.getParcelableExtra("songInfo");
                if (info != null) {
                    DebugLog.d("OldPlayerFragment", "获取当前歌曲信息:下载歌曲完成==" + info.getSongName() + "," + info.getFilePath());
                    fragment.currentAudioInfo = info;
                    fragment.currentFile = PlaybackServiceUtil.getCurrentKGFile();
                }
                return;
            }

            if ("com.zaltatro.android.music.playbackend".equals(action)) {
                fragment.resetPlayerState();
                return;
            }

            // A new lyric load clears the fail state and resets the offset to 0 before refresh
            // restarts.
            if ("com.zaltatro.android.music.lyrstartload".equals(action)) {
                fragment.updateLyricFailState(false);
                fragment.isLyricLoading = true;
                PlaybackServiceUtil.setLyricOffset(0L);
                LyricRefreshManager.getInstance().startRefresh();
                return;
            }

            if ("com.zaltatro.android.music.lyrloadsuccess".equals(action)) {
                // Loading is marked finished before the data is synced and a refresh is requested.
                fragment.isLyricLoading = false;
                fragment.updateLyricFailState(false);
                fragment.syncLyricData();
                fragment.sendRefreshMessage(false);
                return;
            }

            if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                fragment.isLyricLoading = false;
                // A failure is shown only when lyrics aren't disabled. The empty and UGC extras
                // default to false when absent.
                if (!PlaybackServiceUtil.isLyricDisabled()) {
                    fragment.applyLyricState(true,
                            intent.getBooleanExtra("lyrc_empty", false),
                            intent.getBooleanExtra("lyrc_ugc", false),
                            true);
                }
                return;
            }

            if ("com.zaltatro.viper.delete_audio_over".equals(action)
                    || "com.zaltatro.viper.update_fav_btn_state".equals(action)) {
                fragment.getAvatarHandler().removeMessages(1);
                fragment.getAvatarHandler().sendEmptyMessage(1);
                return;
            }

            if ("com.zaltatro.viper.action.playback_service_initialized".equals(action)) {
                // An initialized broadcast while the service isn't ready resets the player state
                // instead of registering the play mode listener.
                if (!SystemUtils.isPlaybackServiceReady()) {
                    fragment.resetPlayerState();
                    return;
                }
                fragment.registerPlayModeListener();
                return;
            }

            if ("com.zaltatro.viper.song.change.name.success".equals(action)) {
                // A missing id extra reads as Long.MIN_VALUE, which won't equal an ordinary song
                // id, so the name is not refreshed.
                long id = intent.getLongExtra("_id", Long.MIN_VALUE);
                if (id == PlaybackServiceUtil.getCurrentSongId()) {
                    fragment.playerController.setSongName(PlaybackServiceUtil.getDisplaySongName());
                }
                return;
            }

            if ("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                fragment.getAvatarHandler().removeMessages(4);
                fragment.getAvatarHandler().sendEmptyMessage(4);
                return;
            }

            if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                String avatar = intent.getStringExtra("bar_avatar");
                fragment.getAvatarHandler().removeMessages(24);
                // The avatar path rides along as the message object. Dropping any queued message
                // 24 first means only the latest path is applied when several changes arrive close
                // together.
                fragment.getAvatarHandler().obtainMessage(24, avatar).sendToTarget();
                return;
            }

            if ("com.zaltatro.android.music.avatarfullscreenrepeat".equals(action)) {
                fragment.reportCustomSingerPhoto(fragment.avatarPath);
                return;
            }

            if ("com.zaltatro.android.music.queuechanged".equals(action)) {
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                PlayerEventBus.post(new com.zaltatro.android.app.player.domain.func.event.FuncEvent((short) 18));
                return;
            }

            if ("com.zaltatro.android.reload_queue".equals(action)) {
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                return;
            }

            if ("com.zaltatro.android.play_buffering".equals(action)
                    || "com.zaltatro.android.music.startbuffer".equals(action)) {
                // Only buffering broadcasts whose extras carry QualityBarPosition 0 run the check.
                // The check runs on the io scheduler, and the views are updated back on the main
                // thread.
                if (intent.getExtras() != null
                        && intent.getExtras().getInt("QualityBarPosition") == 0) {
                    // Check the buffering state off the main thread, then update the views on it
                    rx.e_2.a(Integer.valueOf(0))
                            .b(Schedulers.io())
                            .d(new rx.b.f() {
                                @Override
                                public Object call(Object input) {
                                    return checkBuffering((Integer) input);
                                }

                                public Boolean checkBuffering(Integer input) {
                                    // For non-local playback, buffering counts only when a wrapper
                                    // exists and its source type is not 0. Local playback uses the
                                    // service's buffering state directly.
                                    if (!PlaybackServiceUtil.isLocalPlaying()) {
                                        KGMusicWrapper wrapper = PlaybackServiceUtil.getCurrentMusicWrapper();
                                        return wrapper != null
                                                && wrapper.getSourceType() != 0
                                                && PlaybackServiceUtil.isBuffering();
                                    }

                                    return PlaybackServiceUtil.isBuffering();
                                }
                            })
                            .a(AndroidSchedulers.mainThread())
                            .a(new rx.b.b_2() {
                                @Override
                                public void call(Object result) {
                                    onBufferingChecked((Boolean) result);
                                }

                                public void onBufferingChecked(Boolean isBuffering) {
                                    // The bottom view is shown only while buffering. The play
                                    // button state is refreshed whatever the result.
                                    if (isBuffering) {
                                        fragment.setBottomViewVisible(PlaybackServiceUtil.isLoadingMode());
                                    }

                                    fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                                }
                            }, new rx.b.b_2() {
                                @Override
                                public void call(Object error) {
                                    onError((Throwable) error);
                                }

                                // A failed check only prints the stack trace, and the views keep
                                // their current state.
                                public void onError(Throwable throwable) {
                                    throwable.printStackTrace();
                                }
                            });
                }

                return;
            }

            if ("com.zaltatro.android.updata_buffering".equals(action)) {
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.android.turn_on_loading_radio_mode".equals(action)) {
                fragment.setBottomViewVisible(true);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.android.turn_off_loading_radio_mode".equals(action)) {
                fragment.setBottomViewVisible(false);
                fragment.playerController.setPlaying(PlaybackServiceUtil.isPlaying());
                return;
            }

            if ("com.zaltatro.viper.cloud_music_delete_success".equals(action)) {
                fragment.getAvatarHandler().removeMessages(1);
                fragment.getAvatarHandler().sendEmptyMessage(1);
                return;
            }

            if ("android.intent.action.HEADSET_PLUG".equals(action)) {
                if (intent.hasExtra("state")) {
                    // A missing or unexpected state reads as 2 and is ignored. A plug-in (1) calls
                    // the headset helper only when it is enabled, while both plug-in and removal
                    // refresh the menu's volume button.
                    int state = intent.getIntExtra("state", 2);
                    if (state == 1 || state == 0) {
                        if (state == 1 && HeadsetHelper.isEnabled()) {
                            HeadsetHelper.onHeadsetPlugged(fragment.getContext(), false, true);
                        }

                        if (PlayerMenuHandler.hasInstance()) {
                            PlayerMenuHandler.getInstance().updateVolumeButton(false);
                        }
                    }
                }
                return;
            }

            if ("com.zaltatro.viper.action.ACTION_SHOW_PLAY_QUEUE".equals(action)) {
                fragment.getAvatarHandler().removeMessages(6);
                fragment.getAvatarHandler().sendEmptyMessage(6);
                fragment.playerController.handleMenuCommand(55);
                return;
            }

            if ("android.intent.action.cloudmusic.success".equals(action)) {
                String tag = intent.getStringExtra("android.intent.action.cloudmusic.success.tag");
                // Only results tagged for the player page are handled. Missing extras default to
                // true, true and 0.
                if (tag.equals("PlayerFragment")) {
                    fragment.onCloudMusicResult(
                            intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true),
                            intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true),
                            intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0));
                }
                return;
            }

            if ("com.zaltatro.android.action.play_from_h5".equals(action)) {
                fragment.playerController.playFromH5(intent, fragment);
                return;
            }

            if ("com.zaltatro.viper.action.local_audio_change".equals(action)) {
                fragment.sendApmMessage();
                return;
            }

            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                if (DebugLog.isDebug) {
                    DebugLog.d("wuLogin", "login and into chatFragment");
                }

                // Message 55 goes to the main handler only while chat is showing. The APM message
                // is sent either way.
                if (fragment.isChatShowing()) {
                    fragment.getMainHandler().sendEmptyMessage(55);
                }

                fragment.sendApmMessage();
                return;
            }

            if ("com.zaltatro.viper.action.notify_refresh_climax_point".equals(action)) {
                fragment.playerController.refreshClimaxPoint();
                return;
            }

            if ("android.intent.action.SCREEN_OFF".equals(action)) {
                fragment.logPlayer("receive intent - screen off");
                return;
            }

            if ("android.intent.action.SCREEN_ON".equals(action)) {
                fragment.logPlayer("receive intent -- screen on");
                return;
            }

            if ("android.intent.action.USER_PRESENT".equals(action)) {
                fragment.logPlayer("receive intent -- unlock screen");
                // The unlock event is posted only when music is playing, the lock screen isn't
                // showing and the player is on top.
                if (PlaybackServiceUtil.isPlaying()
                        && !LockScreenHelper.isShowing()
                        && fragment.isPlayerOnTop) {
                    EventBus.getDefault().post(new PlayerEvent(3));
                }
                return;
            }

            if ("com.zaltatro.android.music.dlnavolumechanged".equals(action)) {
                int volume = intent.getIntExtra("volume", 0);
                // Volume follows the DLNA device only while the menu is open and DLNA is playing.
                // For example, volume 50 with a bar maximum of 15 gives ceil(0.5 × 15) = ceil(7.5)
                // = 8. A missing extra reads as 0, which gives progress 0.
                if (PlayerMenuHandler.hasInstance()
                        && PlayerMenuHandler.getInstance().isMenuShowing()
                        && PlaybackServiceUtil.isDlnaPlaying()) {
                    // Map the device volume percentage onto the menu's volume bar
                    int progress = (int) Math.ceil(volume * 1.0F / 100.0F * PlayerMenuHandler.getInstance().getVolumeMax());
                    if (DebugLog.isDebug) {
                        DebugLog.d("DLNA", "DLNA_VOLUME_CHANGED volume = " + volume + " progress = " + progress);
                    }
                    PlayerMenuHandler.getInstance().setVolumeProgress(progress);
                }
                return;
            }

            if ("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
                String fullAvatar = intent.getStringExtra("full_screen_avatar");
                int apmKey = intent.getIntExtra("apm_key", 0);
                ViewModeHelper.PlayerViewMode screenMode = PlayerState.getViewMode();
                // With no view mode, the path is forced to "default_full_path". Otherwise, while
                // the lock screen activity is alive, the APM key is zeroed so the photo isn't
                // counted.
                if (screenMode == ViewModeHelper.PlayerViewMode.None) {
                    fullAvatar = "default_full_path";
                } else if (LockScreenActivity.sIsAlived) {
                    DebugLog.i("vz-apm-PlayerFragment", "AVATAR_FULL_SCREEN_CHANGED 写真模式下锁屏存在播放页的写真图APM不统计");
                    apmKey = 0;
                }

                // The view mode is pushed to the controller only when it differs from the cached
                // one, and the cache is updated in the same step.
                if (screenMode != PlayerState.currentViewMode) {
                    fragment.playerController.setViewMode(screenMode);
                    PlayerState.currentViewMode = screenMode;
                }

                // Any pending avatar restore is cancelled before the new cover is switched in.
                fragment.cancelAvatarRestore();
                // The flag ends up true on either path.
                if (!fragment.avatarChanged.get()) {
                    fragment.avatarChanged.set(true);
                }

                fragment.switchCover(fullAvatar, false, apmKey);
                fragment.postHideLyricDelayed();
                return;
            }

            if ("com.zaltatro.viper.action.author_base_detail".endsWith(action)) {
                fragment.authorInfoList = intent.getParcelableArrayListExtra("com.zaltatro.viper.action.author_base_detail");
                return;
            }

            if ("com.zaltatro.viper.dlna_devicestate_change".equals(action)) {
                intent.getBooleanExtra("DLNA_SHOW", false);
                return;
            }

            if ("com.zaltatro.android.dlnafunctionchange".equals(action)) {
                return;
            }

            if ("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER".equals(action)) {
                return;
            }

            if ("android.kugou.fm.playdata.complete.init".equals(action)) {
                return;
            }

            // This is the last branch, so no return is needed.
            if ("com.zaltatro.viper.action.usb_audio_output_state_changed".equals(action)) {
                fragment.onUsbAudioStateChanged();
            }
        }
    }

}
