package com.zaltatro.android.app.player;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import com.zaltatro.android.app.config.ConfigKeys;
import com.zaltatro.android.app.player.comment.CommentsListFragment;
import com.zaltatro.android.app.player.comment.protocol.SimpleCommentHandler;
import com.zaltatro.android.app.player.event.PlayerBitmapEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.event.PlayerUiEvent;
import com.zaltatro.android.app.player.musicpkg.MusicPackageHelper;
import com.zaltatro.android.app.player.notify.RefreshNotifyEvent;
import com.zaltatro.android.app.player.status.PlayerModeHelper;
import com.zaltatro.android.app.player.status.PlayerStatus;
import com.zaltatro.android.app.player.utils.PlayerUtils;
import com.zaltatro.android.app.player.utils.ScreenMode;
import com.zaltatro.android.app.player.utils.request.LyricLoadRequest;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.core.state.KuqunModeState;
import com.zaltatro.android.lyric.LyricManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicManager;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmFormat;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.config.KGConfigManager;
import com.zaltatro.common.service.apm.ApmReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.KGFile;
import com.zaltatro.fanxing.event.FxEvent;
import com.zaltatro.framework.avatar.format.AvatarFormat;
import com.zaltatro.framework.common.utils.LoopTimer;
import com.zaltatro.framework.database.KGFileDao;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.netmusic.manager.NetMusicManager;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.PlayTraceTask;

import de.greenrobot.event.EventBus;

import java.io.File;
import rx.Subscription;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerStateListener,
        MusicPackageHelper.MusicPackageListener, ResultCallback<LyricLoadRequest, Void>, BaseListener,
        NetMusicManager.NetMusicListener {
    public static boolean isPlayerShown;

    public View rootView;

    public ImageView leftImage;
    public ImageView rightImage;

    public boolean isActive = false;
    private boolean isPaused2 = false;
    private View mainView;

    private String currentLyricPath = null;
    private String avatarPath = null;
    private boolean isCoverRotating = false;

    private boolean isDragging = false;
    // 封面是否加黑色
    private boolean blurDarkened = false;
    private boolean isActivityVisible = true;
    private Bitmap blurredBitmap = null;

    private boolean albumPending = false;

    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the refresh while there is no listen panel.
            if (getListenPanel() != null) {
                refreshListenPanel();
            }
        }
    };

    public String lastPlayedPath = null;

    /**
     * The tag is derived from the instance's hash code and is passed to the broadcast receiver
     * created in onActivityCreated.
     */
    private final String instanceTag = String.valueOf(hashCode());

    private HandlerThread handlerThread;

    private FragmentWeakReceiver headerView;

    private PlayerController playerController;

    private Subscription subscription;

    private View.OnClickListener clickListener;
    private LyricFailLayout.Callback lyricFailCallback;
    private EventLyricView.OnLyricEventListener lyricEventListener;
    private PlayerPercentRelativeLayout.OnPercentChangedListener percentChangedListener;
    private View overlayView;
    private ImageButton actionButton;
    private View actionContainer;
    private TextView hintText;
    private UiHandler uiHandler;
    private ApmHandler apmHandler;
    private boolean isReady;
    private LoopTimer loopTimer;

    private class ItemLayoutCallback implements ViewPagerItemLayout.Callback {}

    public void showComments(final String hash, String albumAudioId) {
        SimpleCommentHandler.CommentSimpleEntity simpleEntity = new SimpleCommentHandler()
                .request(hash);
        hideLoadingState();
        // A null result or any status other than 1 shows the no-network toast. An unsupported song
        // shows its own toast.
        if (simpleEntity != null && simpleEntity.status == 1) {
            if (simpleEntity.supported) {
                CommentsListFragment.show("fc4be23b4e972707f36b8a828a93ba8a",
                        this, hash, null, albumAudioId, 3,
                        PlaybackServiceUtil.getCurrentSongId(),"播放页");
            } else {
                showToast(com.zaltatro.viper.R.string.kg_comment_no_support);
            }
        } else {
            showToast(com.zaltatro.viper.R.string.no_network);
        }
    }

    private boolean lyricPendingFlag = false;

    private PlayerSwitchCard switchCard;

    private boolean isLoadingSong = false, isLoadingBlur = false;

    private FragmentHandler mainHandler;

    private void loadSongCover(String image, boolean needLoadDefaultAfterDestroy) {
        switchCover(image, needLoadDefaultAfterDestroy, 0);
    }

    public void onEvent(RefreshNotifyEvent event) {
        if (event != null) {
            sendRefreshMessage(event.isOn());
        }
    }


    /**
     * Previous messages are not removed, so each event queues its own refresh 500 ms later. The
     * flag travels boxed in msg.obj.
     */
    private void sendRefreshMessage(boolean isDelay) {
        Message msg = Message.obtain();
        msg.what = 64;
        msg.obj = isDelay;
        getAvatarHandler().sendMessageDelayed(msg, 500L);
    }


    /**
     * With isPlaying true the report is always sent. Otherwise it is skipped for an empty hash,
     * for the hash already reported, while hidden or switching cards, or while a song or blur is
     * loading.
     */
    private void reportPlayStatistics(final boolean isPlaying) {
        final String hash = PlaybackServiceUtil.getCurrentHash();
        if (!isPlaying) {
            if (TextUtils.isEmpty(hash) || hash.equals(lastPlayedPath)) {
                return;
            } else if (!isFragmentVisible || switchCard.isSwitching()) {
                return;
            } else if (isLoadingSong || isLoadingBlur) {
                return;
            }
        }
        String filename = PlaybackServiceUtil.getDisplayName();
        String startDuration = String.valueOf(PlaybackServiceUtil.getPlayDuration());
        String fileTag = PlaybackServiceUtil.getFileTag();
        String fileSize;
        if (!TextUtils.isEmpty(fileTag)) {
            fileSize = String.valueOf(KGFileDao.getFileSize(fileTag));
        } else {
            // Without a file tag the size is reported as "-1".
            fileSize = "-1";
        }
        // Recorded before sending, so a later non-playing call for the same hash is dropped as a
        // duplicate.
        lastPlayedPath = hash;
        PlayTraceTask tasks = new PlayTraceTask(KGCommonApplication.getContext(), EasyTraceIds.PLAYER_SONG_PLAY);
        BackgroundServiceUtil.trace(tasks.setHash(hash).setFileName(filename)
                .setDuration(startDuration).setFileSize(fileSize));
    }


    /**
     * currentLyricPath receives the previous avatarPath before it is overwritten, so the two can
     * be compared to skip a redundant blur.
     */
    private void switchCover(String image, boolean needLoadDefaultAfterDestroy, int typeID) {
        currentLyricPath = avatarPath;
        avatarPath = image;
        String path = avatarPath;
        String oldPath = currentLyricPath;
        // An empty path, the "default_full_path" marker or needLoadDefaultAfterDestroy all fall
        // back to the default cover.
        if (!TextUtils.isEmpty(path) && !path.equals("default_full_path") && !needLoadDefaultAfterDestroy) {
            // For the same image with no pending lyric flag, no new blur is made. Only
            // PlayerUiEvent(4) is posted.
            if (path.equals(oldPath) && !lyricPendingFlag) {
                if (path.equals(oldPath)) {
                    EventBus.getDefault().post(new PlayerUiEvent(4));
                }
            } else {
                processBlurBitmap(false, typeID);
            }
        } else {
            processBlurBitmap(true, typeID);
        }

        // Runs on every call, whichever cover branch was taken.
        reportCustomSingerPhoto(avatarPath);
    }


    private void refreshCover(boolean needDefault) {
        processBlurBitmap(needDefault, 0);
    }

    public boolean isShowing() {
        return isCoverRotating;
    }

    /**
     * Runs the cover work on the io scheduler and returns null, so the subscriber only triggers it
     * and receives nothing. Any earlier run still in flight is unsubscribed first, so only the
     * latest cover request can reach the shared fields below.
     */
    private void processBlurBitmap(final boolean defaultCover, final int typeID) {
        // 取消仍在进行的上一次模糊处理
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        // The flag and type id travel as a Pair so the worker reads its inputs from the emitted
        // value. Note that avatarPath itself is still read live on the worker thread.
        subscription = rx.e_2.just(new Pair<>(defaultCover, typeID))
                .b(Schedulers.io())
                .d(new Func1<Pair<Boolean, Integer>, Object>() {
                    @Override
                    public Object call(Pair<Boolean, Integer> args) {
                        final boolean defaultCover = args.first;
                        final int p = args.second.intValue();
                        final int[] dispSize = PlayerUtils.getScreenSize((Context) OldPlayerFragment.this.getContext());
                        Bitmap result = null;
                        int apmKey = 0;
                        boolean success = false;
                        if (defaultCover) {
                            // 默认壁纸
                            if (PlayerStatus.getViewMode() == ScreenMode.PlayerViewMode.Run) {
                                result = playerController.getRunModeBitmap();
                            } else {
                                result = getCoverBitmap();
                            }
                            apmKey = 0;
                            // A default cover counts as success only when a bitmap was obtained.
                            success = result != null;
                        } else {
                            // 应用封面
                            if (PlayerStatus.getViewMode() == ScreenMode.PlayerViewMode.Run) {
                                result = playerController.getRunModeBitmap();
                            } else {
                                result = PlayerUtils.decodeBitmap(avatarPath, dispSize, false);
                            }
                            if (result == null) {
                                apmKey = 0;
                            } else {
                                apmKey = 1;
                            }
                            // In the cover branch success is always true, even when decoding
                            // returned null. The null case is told apart only by apmKey staying 0.
                            success = true;
                        }

                        final boolean isAlbumDefaultPhoto = defaultCover && isAlbumPlaying();
                        final boolean isBlackEnabled = defaultCover && !isAlbumPlaying();

                        // The cached background is replaced only by a usable bitmap. If decoding
                        // fails, the previous blurredBitmap stays and is reused below.
                        if (result != null && !result.isRecycled()) {
                            // In album mode the default cover is the shared default album bitmap,
                            // not the bitmap fetched above.
                            blurredBitmap = isAlbumDefaultPhoto ? PlayerStatus.getDefaultAlbumBitmap() : result;
                            isDragging = true;
                            blurDarkened = isBlackEnabled;
                        }

                        // The background is applied here only while isCoverRotating is set.
                        // Subscribers still get the raw result through the bitmap event either
                        // way.
                        if (isCoverRotating) {
                            applyBlurBackground(blurredBitmap, isBlackEnabled, false);
                        }

                        PlayerEventBus.post(new PlayerBitmapEvent((short) 20, result));

                        // A type id of 0 means no APM report. loadSongCover and refreshCover both
                        // pass 0.
                        if (p != 0) {
                            ApmDataEnum powerDataEnum = null;
                            if (isAlbumPlaying()) {
                                powerDataEnum = ApmDataEnum.APM_TING_ALUM_PHOTO;
                            } else if (PlayerStatus.getViewMode() == ScreenMode.PlayerViewMode.FullScreen) {
                                powerDataEnum = ApmDataEnum.APM_TING_FULLSCREEN_PHOTO;
                            }
                            if (!TextUtils.isEmpty(avatarPath)) {
                                File path = new KGFile(avatarPath);
                                ApmReporter.putParam(p, "format", String.valueOf(AvatarFormat.isNewFormat() ? ApmFormat.FORMAT_NEW : ApmFormat.FORMAT_OLD));
                                // Reports file size in whole KB by integer division, for example
                                // 2,560,000 bytes gives "2500".
                                ApmReporter.putParam(p, "ss", String.valueOf(path.length() / 1024L));
                            }
                            // apmKey is a bit set: 1 means the cover was decoded, 2 means success,
                            // 4 means a default cover. A decoded cover gives 1|2 = 3. A default
                            // cover with a bitmap gives 2|4 = 6, and without one it gives 4.
                            if (success) {
                                apmKey |= 2;
                            }
                            if (defaultCover) {
                                apmKey |= 4;
                            }
                            ApmReporter.report(p, System.currentTimeMillis(), 18, powerDataEnum, apmKey);
                        }
                        if (DebugLog.isDebug) {
                            DebugLog.e("vz-apm-PlayerFragment", "processBlurBmpAndApm,apmKey " + p);
                        }
                        return null;
                    }
                }).subscribe();
    }

    private boolean isAlbumPlaying() {
        return PlayerStatus.getViewMode() == ScreenMode.PlayerViewMode.Album;
    }

    /**
     * Debounce: each call drops the pending message 7 and restarts the 1 s wait. Only the last
     * call in a burst fires.
     */
    private void scheduleLyricUpdate2() {
        getSecondaryWorkHandler().removeMessages(7);
        getSecondaryWorkHandler().sendEmptyMessageDelayed(7, 1000L);
    }

    /**
     * Does nothing while isActivityVisible is false. onActivityCreated sets it false when
     * PLAYER_LOCAL_STATE is 0.
     */
    private  void updateLocalSongState() {

        if(!isActivityVisible){
            return;
        }
        final String hash = PlaybackServiceUtil.getCurrentHash();
        if (!TextUtils.isEmpty(hash)) {
            if (LocalMusicManager.getInstance().contains(hash)) {

                int state = LocalMusicManager.getInstance().getState(hash);
                playerController.updateDownloadState(state);
            } else {
                // For a song the local manager does not track, a refresh through message 1 is
                // queued only while the cover is rotating. The remove before send keeps at most
                // one pending.
                if(isCoverRotating){
                    getSecondaryWorkHandler().removeMessages(1);
                    getSecondaryWorkHandler().sendEmptyMessage(1);
                }
            }
        } else {
            // With no current hash, the download state is reset to 0.
            playerController.updateDownloadState(0);
        }
    }


    private void registerPlayModeListener() {
        PlayerUtils.getInstance().requestPlayerMode(new PlayerModeHelper.OnPlayerModeListener() {
            @Override
            public void onPlayerMode(@PlayerMode String mode) {
                // Every message is removed before it is sent, so repeated mode changes leave at
                // most one pending copy of each.
                getAvatarHandler().removeMessages(6);
                getAvatarHandler().sendEmptyMessage(6);
                getAvatarHandler().removeMessages(1);
                getAvatarHandler().sendEmptyMessage(1);
                Intent intent2 = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
                intent2.putExtra("source_apm_lyric_load", 5);
                BroadcastSender.send(intent2);
                // 刷新头像
                BroadcastSender.send(new Intent("com.zaltatro.android.music.musicservicecommand.change_avatar_full_screen"));

                playerController.setSongName(PlaybackServiceUtil.getDisplayName());

                refreshListenPanel();

                playerController.updateCurrentSong(PlaybackServiceUtil.getCurrentSong());

                getAvatarHandler().removeMessages(4);
                getAvatarHandler().sendEmptyMessage(4);

                // Clears the lyric first, so the refresh cannot show the previous song's lines.
                LyricManager.getInstance().clear();
                LyricManager.getInstance().refresh();

                switchPlayerMode(mode);
                switch (mode) {
                    case "Normal":
                        playerController.setRadioMode(false, PlaybackServiceUtil.getPlayingAudio());
                        break;
                    case "KuqunMode":
                        playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunTitle(), PlaybackServiceUtil.getKuqunSubTitle());
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayingAudio());
                        break;
                    case "Radio":
                        Channel current = PlaybackServiceUtil.getCurrentChannel();
                        // With no current channel, a null channel name is passed on.
                        String channelName = null;
                        if (current != null) {
                            channelName = current.getChannelTitle();
                        }
                        playerController.setChannelName(channelName);
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayingAudio());
                        // Radio mode sets the song name a second time, after the radio state has
                        // been applied.
                        playerController.setSongName(PlaybackServiceUtil.getDisplayName());
                        break;
                    default:
                        break;
                }
            }
        });
    }


    private void registerRadioModeListener() {
        PlayerUtils.getInstance().requestPlayerMode(new PlayerModeHelper.OnPlayerModeListener() {
            @Override
            public void onPlayerMode(@PlayerMode String mode) {
                // Unlike registerPlayModeListener, this only updates the mode-specific header.
                // Normal mode does nothing here.
                switch (mode) {
                    case "Normal":
                        break;
                    case "KuqunMode":
                        playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunTitle(), PlaybackServiceUtil.getKuqunSubTitle());
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayingAudio());
                        break;
                    case "Radio":
                        Channel current = PlaybackServiceUtil.getCurrentChannel();
                        String channelName = null;
                        if (current != null) {
                            channelName = current.getChannelTitle();
                        }
                        playerController.setChannelName(channelName);
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayingAudio());
                        playerController.setSongName(PlaybackServiceUtil.getDisplayName());
                        break;
                    default:
                        break;
                }

            }
        });

    }

    private void sendApmMessage() {
        apmHandler.removeMessages(52);
        apmHandler.sendEmptyMessage(52);
    }

    /**
     * The thread is created on the first call and reused on later ones.
     */
    public Looper getLightWorkLooper() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("PlayerFragmentLightWork", getWorkLooperThreadPriority());
            handlerThread.start();
        }
        return handlerThread.getLooper();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainHandler = new FragmentHandler(this);
        getSecondaryWorkHandler();
        getAvatarHandler();
        preLoadAvatar();
        headerView = new FragmentWeakReceiver(this, instanceTag);
        loopTimer = new LoopTimer(getContext());

        // A PLAYER_LOCAL_STATE of 0 turns off updateLocalSongState for this fragment.
        if (KGConfigManager.getInstance().getInt(ConfigKeys.PLAYER_LOCAL_STATE) == 0) {
            isActivityVisible = false;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.android.music.dlnavolumechanged");
        filter.addAction("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM");
        filter.addAction("com.zaltatro.android.music.playmodechanged");
        filter.addAction("com.zaltatro.android.music.playstatechanged");
        filter.addAction("com.zaltatro.android.music.playbackcomplete");
        filter.addAction("com.zaltatro.android.music.metachanged");
        filter.addAction("com.zaltatro.android.music.meta.had.changed");
        filter.addAction("com.zaltatro.android.buffering_resume_play");
        filter.addAction("com.zaltatro.android.updata_buffering");

        filter.addAction("com.zaltatro.android.music.music_hash_updated");
        filter.addAction("com.zaltatro.android.music.listen_part_changed");
        filter.addAction("com.zaltatro.viper.action.ACTION_DOWNLOAD_SONG_FINISH");
        filter.addAction("com.zaltatro.viper.action.download_complete");
        filter.addAction("com.zaltatro.viper.action.local_audio_change");
        filter.addAction("com.zaltatro.android.music.playbackend");
        filter.addAction("com.zaltatro.android.music.lyrloadsuccess");
        filter.addAction("com.zaltatro.android.music.lyrstartload");
        filter.addAction("com.zaltatro.android.music.lyrloadfail");

        filter.addAction("com.zaltatro.viper.delete_audio_over");
        filter.addAction("com.zaltatro.viper.update_fav_btn_state");
        filter.addAction("com.zaltatro.viper.action.eq.change");
        filter.addAction("com.zaltatro.viper.action.eq.enter");
        filter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        filter.addAction("com.zaltatro.viper.song.change.name.success");
        filter.addAction("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenrepeat");
        filter.addAction("com.zaltatro.android.music.avatarchanged");
        filter.addAction("com.zaltatro.android.music.queuechanged");
        filter.addAction("com.zaltatro.android.reload_queue");
        filter.addAction("com.zaltatro.android.play_buffering");
        filter.addAction("com.zaltatro.viper.action_unicom_proxy_tip");
        filter.addAction("com.zaltatro.android.music.startbuffer");
        filter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
        filter.addAction("com.zaltatro.android.turn_on_loading_radio_mode");
        filter.addAction("com.zaltatro.android.turn_off_loading_radio_mode");
        filter.addAction("com.zaltatro.viper.cloud_music_delete_success");
        filter.addAction("com.zaltatro.android.dlnafunctionchange");
        filter.addAction("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER");
        filter.addAction("android.kugou.fm.playdata.complete.init");
        filter.addAction("com.zaltatro.viper.dlna_devicestate_change");
        filter.addAction("android.intent.action.HEADSET_PLUG");
        filter.addAction("com.zaltatro.viper.action.ACTION_SHOW_PLAY_QUEUE");
        filter.addAction("com.zaltatro.android.action.play_from_h5");
        filter.addAction("android.intent.action.cloudmusic.success");
        filter.addAction("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
        filter.addAction("com.zaltatro.android.music.musicservicecommand.calcu_music_hash_finish");
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.action.notify_refresh_climax_point");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.USER_PRESENT");
        filter.addAction("com.zaltatro.viper.action.author_base_detail");
        filter.addAction("com.zaltatro.viper.action.usb_audio_output_state_changed");

        // Registered before the initial avatar messages are queued, so broadcasts sent in response
        // can reach this fragment.
        BroadcastSender.registerReceiver(headerView, filter);

        // These messages go to one handler with no delay, so they are handled in this order: 4, 1,
        // 2, 6, then 32.
        getAvatarHandler().sendEmptyMessage(4);
        getAvatarHandler().sendEmptyMessage(1);
        getAvatarHandler().sendEmptyMessage(2);
        getAvatarHandler().sendEmptyMessage(6);
        getAvatarHandler().sendEmptyMessage(32);

        PlayerUtils.getInstance().requestPlayerMode(new PlayerModeHelper.OnPlayerModeListener() {
            @Override
            public void onPlayerMode(@PlayerMode String mode) {
                switchPlayerMode(mode);
                switch (mode) {
                    case "KuqunMode":
                        PlayerStatus.setPlayerMode("KuqunMode");
                        // In Kuqun mode, titles come from KuqunManager when its state is enabled,
                        // and otherwise from the playback service.
                        if (KuqunModeState.isEnabled()) {
                            playerController.setKuqunInfo(KuqunManager.getInstance().getKuqunTitle(), KuqunManager.getInstance().getKuqunSubTitle());
                        } else {
                            playerController.setKuqunInfo(PlaybackServiceUtil.getKuqunTitle(), PlaybackServiceUtil.getKuqunSubTitle());
                        }
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayingAudio());
                        break;
                    case "Radio":
                        PlayerStatus.setPlayerMode("Radio");
                        Channel current = PlaybackServiceUtil.getCurrentChannel();
                        // Here the channel name is left unchanged when there is no current
                        // channel, whereas the listeners above pass null.
                        if (current != null) {
                            playerController.setChannelName(current.getChannelTitle());
                        }
                        playerController.setRadioMode(true, PlaybackServiceUtil.getPlayingAudio());
                        playerController.setSongName(PlaybackServiceUtil.getDisplayName());
                        break;
                    default:
                        break;
                }

                // Runs for every mode after the switch, so Radio sets the song name twice.
                playerController.setSongName(PlaybackServiceUtil.getDisplayName());

                refreshListenPanel();

                // Work message 7 is queued only while playback is running, with any pending copy
                // dropped first.
                if (PlaybackServiceUtil.isPlaying()) {
                    getWorkHandler().removeMessages(7);
                    getWorkHandler().sendEmptyMessage(7);
                }

                // The current song is posted to the main looper, so the update happens there
                // whichever thread delivers this callback.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        playerController.updateCurrentSong(PlaybackServiceUtil.getCurrentSong());
                    }
                });

            }
        });
        // 获取一次歌词
        Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
        // The lyric load source is 4 here and 5 from the play-mode listener.
        intent.putExtra("source_apm_lyric_load", 4);
        BroadcastSender.send(intent);

        EventBus.getDefault().post(new FxEvent(276));

        showNewShareHint();
    }

}
