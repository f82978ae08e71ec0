/*
 * Runs the personal FM middle page. It inflates the player layout, hands its views to
 * MiddlePagePresenter through the ViewProvider getters, and routes clicks, tab switches and
 * seek-bar drags to PersonalFmManager and PlaybackServiceUtil. Progress is polled on a worker
 * looper by PlaybackHandler: updateProgress packs each reading into a ProgressInfo and posts it to
 * the main-thread MiddlePageHandler, which draws it. Local broadcasts come in through
 * ActionReceiver and EventBus events through the onEvent methods; both restart the poll or ask the
 * presenter to refresh. Views are bound in onViewCreated, then handlers, presenter, receiver and
 * EventBus are set up in onActivityCreated, and onDestroyView undoes them. The fields playMode
 * (1281 for the left tab, 1282 for the right, climax tab) and seekPosition are shared by all these
 * paths.
 */
package com.zaltatro.android.app.personalfm.middlepage;

import com.zaltatro.common.utils.PreferenceUtils;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.personalfm.PersonalFmEvent;
import com.zaltatro.android.app.personalfm.PersonalFmUtils;
import com.zaltatro.android.app.personalfm.exclusive.garbage.GarbageDialog;
import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.RecommendSettingMainFragment;
import com.zaltatro.android.app.personalfm.feedback.FeedbackManager;
import com.zaltatro.android.app.personalfm.widget.DonutProgress;
import com.zaltatro.android.app.player.SongInfoHolder;
import com.zaltatro.android.app.player.comment.draft.CommentCountChangedEvent;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.rx.SubscriptionHolder;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.PersonalFmUpdater;
import com.zaltatro.android.mymusic.model2.PositionHolder;
import com.zaltatro.android.mymusic.personalfm.PersonalFmConstants;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.useraccount.login.LoginManager;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.common.widget.KGSeekBar;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric2.EventLyricView;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.musicfees.FeeChecker;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Besides the ViewProvider getters, the class acts as PersonalFmManager's ActiveCheck through
 * isActive and as its PlayCallback through onPlayingPause, onLoadStart, onLoadFailed,
 * onQueueNotEmpty and onSongsLoaded.
 */
@AnimationAccelerate(backgroundColor = R.color.kg_middle_page_fragment_fake_background, skinEnable = false,
        titleBarTransparent = true, animationFirstForbiddenEnable = true, hasPlayingBar = false)
public class MiddlePageFragment extends DelegateFragment implements View.OnClickListener, View.OnLongClickListener,
        MiddlePageViewRegistry.ViewProvider, PersonalFmManager.ActiveCheck, PersonalFmManager.PlayCallback {

    /**
     * Snapshot built by updateProgress on the worker looper and carried to MiddlePageHandler as
     * msg.obj. progress and secondaryProgress are percentages from 0 to 100.
     */
    private static class ProgressInfo {

        /*
         * 播放完的比例
         */
        int progress;
        /*
         * 整体缓冲完的比例
         */
        int secondaryProgress;
        /*
         * 当前已经播放多长时间
         */
        String currentTime;
        /*
         * 总长度
         */
        String totalTime;

        @Override
        public String toString() {
            // Gives a one-line dump such as
            // "progress:50;;secondaryProgress:100;;;currentTime:…;;;totalTime:…" for logging.
            StringBuilder builder = new StringBuilder();
            builder.append("progress:").append(progress);
            builder.append(";;secondaryProgress:").append(secondaryProgress);
            builder.append(";;;currentTime:").append(currentTime);
            builder.append(";;;totalTime:").append(totalTime);
            return builder.toString();
        }
    }

    /**
     * 播放状态（进度、缓冲）刷新Handler
     */
    public class PlaybackHandler extends Handler {
        /**
         * The handler runs on the work looper and can hold queued messages after the fragment is
         * gone, so it keeps only a weak reference and drops messages once the fragment is
         * collected or isAlive is false.
         */
        private final WeakReference<MiddlePageFragment> fragmentRef;

        public PlaybackHandler(Looper looper, MiddlePageFragment middlePageFragment) {
            super(looper);
            fragmentRef = new WeakReference<>(middlePageFragment);
        }

        public void handleMessage(Message message) {
            MiddlePageFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;

            // Each early return below ends the poll loop, because nothing is rescheduled. It
            // restarts only when a broadcast or onActivityCreated sends PLAYBACKSERVICE_STATUS_MSG
            // again. The poll stops while the FM playback service is playing, while the service is
            // disconnected, or while FM is not activated.
            if (message.what == PLAYBACKSERVICE_STATUS_MSG) {
                if (KGFmPlaybackServiceUtil.isKGFmPlaying()) {
                    return;
                }
                if (!PlaybackServiceUtil.isServiceConnected()) {
                    return;
                }
                if (!FavPlaylistLoader.isFmActivated()) {
                    return;
                }
                // The delay returned lines the next tick up with the next 100 ms boundary of the
                // position (500 ms when disconnected). Removing any pending copy first keeps a
                // single loop alive, however many broadcasts restart it.
                long delay = fragment.updateProgress();
                removeMessages(PLAYBACKSERVICE_STATUS_MSG);
                sendEmptyMessageDelayed(PLAYBACKSERVICE_STATUS_MSG, delay);
            }
        }
    }

    /**
     * Dispatches local broadcasts by action string. Each action handled here is also added to the
     * IntentFilter in onActivityCreated, so a new branch needs its action added there too, or it
     * is never delivered.
     */
    private static class ActionReceiver extends BroadcastReceiver {
        private WeakReference<MiddlePageFragment> fragmentRef;
        private MiddlePageFragment fragment;

        public ActionReceiver(MiddlePageFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        public void onReceive(Context context, Intent intent) {
            fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive())
                return;

            String action = intent.getAction();
            if (DebugLog.isDebug) {
                DebugLog.error(fragment.tag, "action::::" + action);
            }

            // Play state flipped: the button is redrawn and the poll is restarted at once, without
            // waiting for the current delay.
            if ("com.zaltatro.android.music.playstatechanged".equals(action)) {
                fragment.updatePlayButton();
                fragment.playbackHandler.removeMessages(PLAYBACKSERVICE_STATUS_MSG);
                fragment.playbackHandler.sendEmptyMessage(PLAYBACKSERVICE_STATUS_MSG);
            } else if ("com.zaltatro.android.music.metachanged".equals(action)) {
                // A new song is playing. Clearing the preload and comment flags makes the
                // presenter fetch both again. musicConInfo is fetched again for the new hash
                // because updateProgress takes the climax segment bounds from it.
                FeedbackManager.getInstance().showFeedbackIfNeeded(fragment.getActivity());
                fragment.updatePlayButton();
                if (FavPlaylistLoader.isFmActivated()) {
                    fragment.presenter.setPreloaded(false);
                    fragment.presenter.setCommentLoaded(false);
                    fragment.presenter.updateSongInfo(false, 1283);
                    fragment.musicConInfo = PlaybackServiceUtil.getControlInfo(PlaybackServiceUtil.getCurrentHash());
                    fragment.playbackHandler.removeMessages(PLAYBACKSERVICE_STATUS_MSG);
                    fragment.playbackHandler.sendEmptyMessage(PLAYBACKSERVICE_STATUS_MSG);
                }
            } else if ("com.zaltatro.android.buffering_resume_play".equals(action)) {
                if (!FavPlaylistLoader.isFmActivated()) {
                    return;
                }

            } else if ("com.zaltatro.viper.action.playback_service_initialized".equals(action)) {
                fragment.updatePlayButton();
            } else if ("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED".equals(action)) {
                fragment.playbackHandler.removeMessages(PLAYBACKSERVICE_STATUS_MSG);
                fragment.playbackHandler.sendEmptyMessage(PLAYBACKSERVICE_STATUS_MSG);
            } else if ("com.zaltatro.android.music.avatarchanged".equals(action)) {
                if (FavPlaylistLoader.isFmActivated()) {
                    String imgUrl = CommonServiceUtil2.getAvatarPath();
                    fragment.presenter.loadAvatar(imgUrl, null);
                }
            } else if ("android.intent.action.cloudmusic.success".equals(action)) {
                // Only cloud results tagged personal_fm are handled. The fail result extra
                // defaults to 0, and onDownloadResult acts only when flag is true.
                if (intent.getStringExtra("android.intent.action.cloudmusic.success.tag").equals("personal_fm")) {
                    boolean flag = intent.getBooleanExtra("android.intent.action.cloudmusic.success.flag", true);
                    boolean isShowDialog = intent.getBooleanExtra("android.intent.action.cloudmusic.success.isshowdialog", true);
                    int result = intent.getIntExtra("android.intent.action.cloudmusic.fail.result", 0);
                    fragment.onDownloadResult(flag, isShowDialog, result);
                }
            } else if ("com.zaltatro.viper.action.download_complete".equals(action)) {
                // With no current song, null is passed so the presenter can clear the download
                // state.
                KGSong song = PersonalFmManager.getInstance().getCurPersonalSong();
                KGMusic kgMusic = song != null ? song.toKGMusic() : null;
                fragment.presenter.updateDownloadState(kgMusic);
            } else if ("com.zaltatro.viper.user_login_success".equals(action)) {
                // Logins made with LoginManager.autoLoginFlag set are ignored. A manual login
                // clears the cached avatar URL so it is loaded again, and in mode 1282 the donut
                // is reset to an empty, idle state.
                if (LoginManager.autoLoginFlag) {
                    return;
                }
                PersonalFmManager.getInstance().getPlayData().setAvatarUrl((String) null);
                fragment.presenter.resetLoadState();
                fragment.presenter.showLoadState(1);
                if (fragment.playMode == 1282) {
                    fragment.presenter.setIdle(true);
                    fragment.climaxProgress.setVisibility(View.VISIBLE);
                    fragment.climaxProgress.setProgress(0.0F);
                    fragment.climaxProgress.setText("");
                }
            } else if ("com.zaltatro.android.music.lyrloadfail".equals(action)) {
                fragment.resetLyricMessage();
            } else if ("com.zaltatro.viper.update_fav_btn_state".equals(action)) {
                fragment.presenter.refreshState();
            } else if ("android.intent.action.cloudmusic.fail.song.outofspace".equals(action)
                    || "android.intent.action.cloudmusic.fail.fav.outofspace".equals(
                    action)) {
                fragment.presenter.refreshState();
            } else if ("ACTION_PERSONAL_FM_ON_STOP".equals(action)) {
                fragment.presenter.resetSongInfo();
                fragment.presenter.onStopped();
                fragment.presenter.refreshState();
            } else if ("com.zaltatro.viper.action.personal.refesh_preload".equals(action)) {
                fragment.presenter.setPreloaded(false);
                fragment.presenter.setHasData(true);
                fragment.presenter.updateSongInfo(true, 1296);
            } else if ("com.zaltatro.android.music.listen_part_changed".equals(action)) {
                fragment.updatePlayButton();
                // A listening-part change makes any drag value stale, so seekPosition goes back to
                // -1 and the next poll reads the live position.
                fragment.seekPosition = -1;
                fragment.playbackHandler.removeMessages(PLAYBACKSERVICE_STATUS_MSG);
                fragment.playbackHandler.sendEmptyMessage(PLAYBACKSERVICE_STATUS_MSG);
            }
        }
    }

    private ActionReceiver actionReceiver;
    /**
     * Set while the user drags (onProgressChanged), used as the target in onStopTrackingTouch and
     * as the displayed position in updateProgress, then reset to -1 once the seek is sent.
     */
    private long seekPosition = -1;//为负数时使用当前播放位置

    /**
     * Bound to the main looper, because it is built on the main thread in onActivityCreated; every
     * view update from the poll goes through it.
     */
    private MiddlePageHandler uiHandler;
    /**
     * Bound to getWorkLooper(), so updateProgress and the service queries it makes run off the
     * main thread.
     */
    private PlaybackHandler playbackHandler;

    private RadioGroup tabGroup;
    private ScaleAnimatorImageView favButton;
    private View moreButton;
    private MiddlePagePresenter presenter;
    private View backButton;
    private ImageView playButton;
    private View playingLayout;
    private ImageView background;
    public ImageView backgroundFore;
    private KGNewLyricView lyricView;
    private View playClickLayer;
    private View singerNameLayout;

    private ImageView singerAvatar;
    private TextView singerName;
    private KGMarqueeTextView3 songName;
    private ImageView albumAvatar;
    /**
     * One 0→1 animator is reused for every lyric/cover cross-fade. onClick checks isRunning so
     * that a toggle cannot start mid-fade.
     */
    ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0, 1);
    private TextView stopTipText;

    private View recommendSettingLayout;
    private TextView commentCount;

    private View startPlayText;
    private View startPlayLayout;
    private LinearLayout buttonLayout;

    private View downloadLayout;
    private DonutProgress climaxProgress;

    @Override
    public NewLyricView getLyricView() {
        return getLyricView2();
    }

    /**
     * Counts next-song requests made by playNext. Increments happen under countLock, an empty
     * array used only as a monitor.
     */
    private int nextCount = 0;
    private TimeTipPopup lyricPresenter;
    private final byte[] countLock = new byte[0];
    private ImageView downloadSpan;
    private View downloadButton;
    private View garbageButton;
    private View nextButton;
    private RadioButton tabLeftBtn, tabRightBtn;
    /**
     * Makes the tab listener skip its first callback, which is expected from the setChecked call
     * in onViewCreated.
     */
    private boolean firstCheck = true;
    /**
     * 1281 when the left tab is checked and 1282 when the right one is, matching
     * PlaybackServiceUtil.setClimaxMode(false/true). Several methods read it to choose the climax
     * donut and the 30 s button background.
     */
    private int playMode = 1281;
    private MusicConInfo musicConInfo;
    // 当前播放歌曲总时长
    private long totalDuration;
    private final String tag = getClass().getSimpleName();
    /**
     * Event 279 sets this and event 280 clears it. The dialog runnable reads it 500 ms later, so a
     * load that ends within 500 ms never shows the progress dialog.
     */
    private boolean loading = true;

    private boolean showLyric = false;
    private KGSeekBar seekBar;

    /**
     * Holds the Rx subscriptions from onActivityCreated and playNext. onDestroyView clears it so
     * that no callback reaches a destroyed view.
     */
    private SubscriptionHolder downloadTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_personal_fm_middle_page_fragment, container, false);

    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The start screen is used only when the door-page config equals 1 and FM is not yet
        // marked started. If FM is already activated and playing, it is marked started and the
        // screen is skipped. startPlayLayout then stays null, which isActive and
        // showProgressDialog treat as "no start screen".
        if (isFmConfigEnabled() && !UserVipHelper.isFmStarted()) {
            if (FavPlaylistLoader.isFmActivated() && PlaybackServiceUtil.isPlaying()) {
                UserVipHelper.setFmStarted(true);
            } else {
                //展示开始播放界面
                startPlayLayout = view.findViewById(R.id.relative_layout_start_play);
                startPlayLayout.setVisibility(View.VISIBLE);
                startPlayLayout.setOnClickListener(this);
                startPlayText = view.findViewById(R.id.text_view_start_play);
                startPlayText.setOnClickListener(this);

                backButton = view.findViewById(R.id.button_back);
                backButton.setOnClickListener(this);

                DisplayUtils.fitStatusBar(view.findViewById(R.id.relative_layout_back), getContext());
            }
        }

        playClickLayer = view.findViewById(R.id.personal_fm_play_click_layer);
        playClickLayer.setOnClickListener(this);
        playButton = (ImageView) view.findViewById(R.id.personal_fm_middle_page_play_iv);
        playButton.setOnClickListener(this);
        singerNameLayout = findViewById(R.id.fl_singer_name);
        findViewById(R.id.fl_singer_name).setOnClickListener(this);

        stopTipText = (TextView) view.findViewById(R.id.tip1_when_stop_text);
        stopTipText.setOnClickListener(this);

        commentCount = (TextView) view.findViewById(R.id.tv_comment_count);
        commentCount.setOnClickListener(this);
        // The tip depends on the KEY_PERSONALFM_RMLOCK preference (default false). Event 291 runs
        // the same expression again when that preference changes.
        stopTipText.setText(getText(PreferenceUtils.getBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", false) ? R.string.personal_fm_recommend_setting_lock_tip : R.string.personal_fm_recommend_setting_tip));
        singerAvatar = (ImageView) view.findViewById(R.id.personal_fm_singer_avatar);
        singerName = (TextView) view.findViewById(R.id.personal_fm_play_singer_name);
        singerName.setOnClickListener(this);
        songName = (KGMarqueeTextView3) view.findViewById(R.id.personal_fm_play_song_name);


        albumAvatar = (ImageView) findViewById(R.id.personal_fm_album_avatar);
        albumAvatar.setOnClickListener(this);

        fmPlayLayout = findViewById(R.id.fl_personfm_play);
        recommendSettingLayout = findViewById(R.id.personal_fm_recommend_setting_layout);

        seekBar = (KGSeekBar) findViewById(R.id.personal_fm_seek_bar);
        seekBar.setDisableTapAndDrag(true);

        nextButton = findViewById(R.id.personal_fm_next_btn);
        nextButton.setOnClickListener(this);

        moreButton = findViewById(R.id.common_title_bar_btn_more);
        moreButton.setOnClickListener(this);
        downloadButton = findViewById(R.id.personal_fm_download_btn);
        findViewById(R.id.personal_fm_download_layout).setOnClickListener(this);
        downloadLayout = findViewById(R.id.personal_fm_download_layout);
        downloadSpan = (ImageView) findViewById(R.id.personal_fm_download_span);

        favButton = (ScaleAnimatorImageView) findViewById(R.id.personal_fm_fav_btn);
        favButton.setClickListener(this);


        background = (ImageView) findViewById(R.id.personal_fm_background);
        backgroundFore = (ImageView) findViewById(R.id.personal_fm_background_fore);


        garbageButton = findViewById(R.id.personal_fm_garbage_btn);
        garbageButton.setOnClickListener(this);
        garbageButton.setOnLongClickListener(this);

        initSeekBar();
        buttonLayout = (LinearLayout) findViewById(R.id.personal_fm_btn_layout);

        tabGroup = (RadioGroup) findViewById(R.id.switch_tab);
        playingLayout = findViewById(R.id.ll_personal_fm_play);
        // Must follow the playingLayout lookup above, because initLyricView sets playingLayout's
        // visibility.
        initLyricView();

        tabLeftBtn = (RadioButton) findViewById(R.id.left);
        tabRightBtn = (RadioButton) findViewById(R.id.right);

        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Only the first callback is dropped. The setChecked call below runs after this
                // listener is attached, and dropping that callback stops the initial selection
                // from clearing the cache and starting a request.
                if (firstCheck) {
                    firstCheck = false;
                    return;
                }
                // When isIpForbidden returns false, tip 1010 is shown and the mode is left
                // unchanged.
                if (!IpCheckHelper.isIpForbidden()) {
                    IpCheckHelper.showForbiddenTip(1010);
                    return;
                }
                // The switch runs in this order. Any running request is marked as stopped, the
                // service's climax mode is set, the new mode is stored and published, the FM
                // cache, song list and loader state are cleared, and a fresh request is started
                // with flag false. Event 279 is posted only if startRequest reports that the
                // request started. Finally the lyric view is rewound to 0.
                PersonalFmManager.getInstance().setRequesting(false);
                int target_mode = 1281;

                if (checkedId == R.id.left) {
                    BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.FM_MODE_NORMAL));
                    PlaybackServiceUtil.setClimaxMode(false);
                } else if (checkedId == R.id.right) {
                    target_mode = 1282;
                    BackgroundServiceUtil.trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.FM_MODE_CLIMAX));
                    PlaybackServiceUtil.setClimaxMode(true);
                }
                PersonalFmUtils.setAndPostEvent(target_mode);
                playMode = target_mode;
                PersonalFmManager.getInstance().getFmCache().reset();
                PersonalFmManager.getInstance().clearSongs();
                FavPlaylistLoader.resetState();
                PersonalFmManager.playState = 1;

                PersonalFmManager.getInstance().refreshChannelType();
                PersonalFmManager.getInstance().getFmModel().flag = false;
                if (PersonalFmManager.getInstance().startRequest(true)) {
                    EventBus.getDefault().post(new PersonalFmEvent(279));
                }
                lyricView.refreshToTime(0L);
            }
        });
        // Restores the saved mode. setChecked triggers the listener, which firstCheck makes a
        // no-op.
        if (AudioSettingsPreferences.getInstance().getPersonalFmMode() == 1281) {
            tabLeftBtn.setChecked(true);
            playMode = 1281;
        } else {
            tabRightBtn.setChecked(true);
            playMode = 1282;
        }

        climaxProgress = (DonutProgress) findViewById(R.id.climax_donut_progress);
        // climaxProgress is found last, but updatePlayButton first runs in onActivityCreated,
        // after this method has returned.
        climaxProgress.setProgressOpposite(true);

    }

    /**
     * Reads the lyric-mode preference, forces it off while FM is not activated, and writes the
     * result back. The stored value then matches what is shown, which updateLyricMode relies on
     * when it compares against it.
     */
    private void initLyricView() {
        showLyric = AudioSettingsPreferences.getInstance().isPersonalFmLyric();
        if (!FavPlaylistLoader.isFmActivated()) {
            showLyric = false;//未开通之前无法使用歌词/封面切换
        }
        lyricView = (KGNewLyricView) findViewById(R.id.middle_page_lyric);
        lyricView.setDefaultMsg(
                getResources().getString(R.string.kg_playingbar_default_loading_lrc));
        int frontColor = AudioSettingsPreferences.getInstance().getLyticFrontColor();

        // Unknown colors are replaced with a theme color. Text size and row margin use 18f and 9f
        // as defaults when nothing is stored.
        lyricView.setFrontColor(resolveFrontColor(frontColor));
        lyricView.setTextSize((int) PlayerUtils.toTextSize(getContext(),
                AudioSettingsPreferences.getInstance().getLyricTextSize(18f)));
        lyricView.setCellMargin((int) PlayerUtils
                .toCellMargin(getContext(), AudioSettingsPreferences.getInstance().getLyricRowMargin(9f)));
        lyricView.setShadowColor(
                getResources().getColor(R.color.share_lyric_selected_item_color));
        lyricView.setCanSlide(false);

        lyricView.setOnClickListener(this);

        lyricView.setLanguage(LyricVersion.Translation);

        // A tap on the lyrics is passed to onClick with this view (id middle_page_lyric), which
        // toggles between lyrics and cover.
        lyricView.setLyricViewClickListener(new EventLyricView.LyricClickListener() {
            @Override
            public void onLyricClick(View view) {
                MiddlePageFragment.this.onClick(view);
            }

            @Override
            public void onLyricRelease() {

            }
        });
        lyricView.setIsFadeMode(true);
        // Registers the view for lyric updates. onDestroyView removes it again.
        LyricManager.getInstance().addView(lyricView);

        // The cover layout becomes INVISIBLE rather than GONE, so it keeps its space in the layout
        // while lyrics show; the lyric view is removed from the layout when hidden.
        playingLayout.setVisibility(showLyric ? View.INVISIBLE : View.VISIBLE);
        lyricView.setVisibility(showLyric ? View.VISIBLE : View.GONE);
        AudioSettingsPreferences.getInstance().setPersonalFmLyric(showLyric);

    }

    /**
     * Keeps a stored color only if it is one of PlayerConfig.themeColors; otherwise it returns the
     * entry at index 2. For example, with themeColors {A, B, C, D}, B comes back as B and an
     * unlisted value becomes C.
     */
    private int resolveFrontColor(int frontColor) {
        for (int index = 0; index < PlayerConfig.themeColors.length; index++) {
            if (frontColor == PlayerConfig.themeColors[index]) {
                return frontColor;
            }
        }
        return PlayerConfig.themeColors[2];
    }


    private boolean isFmConfigEnabled() {

        // The config value defaults to 1, so the start screen is on unless the config sets another
        // number.
        return ConfigManager2.getInstance().getInt(ListenConfigKeys.listenOtherparamPersonalFmDoorPage, 1) == 1;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Handlers are built before the presenter and receiver, because the receiver, the
        // presenter (through getUiHandler) and the Rx callbacks below post to them straight away.
        lyricPresenter = new TimeTipPopup(this);

        uiHandler = new MiddlePageHandler(this);
        playbackHandler = new PlaybackHandler(getWorkLooper(), this);

        downloadTask = SubscriptionHolder.create();

        EventBus.getDefault()
                .register(this);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBarStyle(0);
        // Registers this fragment as play callback and active check. onDestroyView clears the
        // visibility check with null.
        PersonalFmManager.getInstance().setPlayCallback(this);
        PersonalFmManager.getInstance().setVisibilityCheck(this);
        presenter = new MiddlePagePresenter(this);
        presenter.init();

        actionReceiver = new ActionReceiver(this);
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.zaltatro.android.music.playstatechanged");
        iFilter.addAction("com.zaltatro.android.music.metachanged");
        iFilter.addAction("com.zaltatro.android.buffering_resume_play");
        iFilter.addAction("com.zaltatro.android.play_buffering");

        iFilter.addAction("com.zaltatro.viper.action.playback_service_initialized");
        iFilter.addAction("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED");

        iFilter.addAction("com.zaltatro.viper.action.download_complete");
        iFilter.addAction("com.zaltatro.android.music.avatarchanged");
        iFilter.addAction("android.intent.action.cloudmusic.success");
        iFilter.addAction("com.zaltatro.viper.user_login_success");
        iFilter.addAction("com.zaltatro.android.music.lyrloadfail");
        iFilter.addAction("com.zaltatro.viper.update_fav_btn_state");
        iFilter.addAction("android.intent.action.cloudmusic.fail.song.outofspace");
        iFilter.addAction("android.intent.action.cloudmusic.fail.fav.outofspace");
        iFilter.addAction("ACTION_PERSONAL_FM_ON_STOP");

        iFilter.addAction("com.zaltatro.viper.action.personal.refesh_preload");
        iFilter.addAction("com.zaltatro.android.music.listen_part_changed");

        //注册receiver
        BroadcastUtils.registerLocal(actionReceiver, iFilter);
        // Runs the initial load on an io thread. It returns early when FM is activated and the FM
        // playback service is not playing. Otherwise an in-flight request leads to the loading
        // state, and if there is none, loadCurrentSong runs. Work that touches views is posted to
        // uiHandler inside those methods.
        Subscription subscription =
                Observable.just((Object) Observable.empty())
                        .subscribeOn(Schedulers.io()).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object t) {
                        logDebug("rx当前线程名字0：" + Thread.currentThread().getName());
                        PersonalFmConstants.enableFlag = ConfigManager2.getInstance().getBoolean(
                                ListenConfigKeys.listenSwitchparamPersnfmActPassiveAction);
                        if (!KGFmPlaybackServiceUtil.isKGFmPlaying() && FavPlaylistLoader.isFmActivated()) {
                            return;
                        }
                        // While a request is under way the loading state shows (event 279);
                        // otherwise the current song is shown from cached data.
                        if (PersonalFmManager.getInstance().isRequesting()) {
                            onLoadStart();
                            EventBus.getDefault().post(
                                    new PersonalFmEvent(279));
                        } else {
                            loadCurrentSong();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable t) {
                        t.printStackTrace();
                        // If the load throws, the presenter's load state is reset and load state 1
                        // is shown.
                        presenter.resetLoadState();
                        presenter.showLoadState(1);
                    }
                });
        downloadTask.add(subscription);

        // Runs on the main thread at once, independently of the io task above.
        presenter.updateSongInfo(false, 1284);

        // Without a connected service, the poll starts later, when a playstatechanged,
        // metachanged, seek or listen-part broadcast sends the status message.
        if (PlaybackServiceUtil.isServiceConnected()) {
            updatePlayButton();
            playbackHandler.sendEmptyMessage(PLAYBACKSERVICE_STATUS_MSG);
        }
    }

    /**
     * Called from the io thread. Online, it requests songs only when the cache is null or empty; a
     * cache that is already filled is left as it is. Offline or without a network, it posts event
     * 280 with arg 1 from the UI handler, which hides the dialog and shows load state 1.
     */
    private void loadFmSongs() {
        if (DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext()) && !DisplayUtils.isOfflineMode(
                KGCommonApplication.getContext())) {
            //只判断是否请求过
            if (PersonalFmManager.getInstance().getFmCache().getSongs() == null
                    || PersonalFmManager.getInstance().getFmCache().getSongs().length <= 0) {
                presenter.setHasData(true);
                PersonalFmManager.getInstance().resetState();
                PersonalFmManager.getInstance().refreshChannelType();
                PersonalFmManager.getInstance().getFmModel().flag = true;
                if (PersonalFmManager.getInstance().startRequest(false)) {
                    EventBus.getDefault().post(
                            new PersonalFmEvent(279));
                }
            }
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.resetLoadState();
                    EventBus.getDefault()
                            .post(new PersonalFmEvent(280, 1));
                }
            });
        }
    }

    /**
     * With no current song, the list is requested again. Otherwise the cached song, the load state
     * and the avatar are shown, posted to the main thread because this runs on the io thread.
     */
    private void loadCurrentSong() {
        //当前歌曲为空时重新加载
        if (PersonalFmManager.getInstance().getCurPersonalSong() == null) {
            loadFmSongs();
        } else {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    presenter.resetLoadState();
                    presenter.setHasData(true);
                    presenter.updateSongInfo(true, 1284);
                    presenter.showLoadState(1);
                    presenter.loadAvatar(PersonalFmManager.getInstance().getPlayData().getAvatarUrl(), null);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * While FM is not activated, lyrics are forced off each time the page resumes; once activated,
     * the presenter state is refreshed.
     */
    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        if (!FavPlaylistLoader.isFmActivated()) {
            showLyric = false;
            updateLyricMode();
        } else {
            presenter.refreshState();
        }
    }


    /**
     * Teardown mirrors onActivityCreated: presenter and manager released, receiver and EventBus
     * unregistered, Rx work cleared, and the lyric view detached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.destroy();
        }
        if (PersonalFmManager.getInstance() != null) {
            PersonalFmManager.getInstance().release();
        }

        BroadcastUtils.unregisterReceiver(actionReceiver);
        EventBus.getDefault().unregister(this);
        // Leaving in mode 1282 with FM activated turns climax playback off completely: a toast is
        // shown, the queue and channel are cleared, the song list is emptied, and playback is
        // reset and paused.
        if (playMode == 1282 && FavPlaylistLoader.isFmActivated()) {
            ToastUtils.showText(getContext(), "已自动退出30秒模式");
            PlaybackServiceUtil.clearQueue();
            PlaybackServiceUtil.setClimaxMode(false);
            PlaybackServiceUtil.setChannel((Channel) null);
            BackgroundServiceUtil.setSongList(new KGSong[0]);
            PlaybackServiceUtil.resetPlayState();
            PlaybackServiceUtil.pause();
        }

        if (downloadTask != null) {
            downloadTask.clear();
        }
        dismissProgressDialog();
        PersonalFmManager.getInstance().setVisibilityCheck(null);

        lyricView.setLyricViewClickListener(null);
        LyricManager.getInstance().removeView(lyricView);

    }


    /**
     * Returns true in every case, so a long press is consumed and no click follows it. Only an
     * activated FM opens the recommend-setting page at its page 1.
     */
    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.personal_fm_garbage_btn:
                if (FavPlaylistLoader.isFmActivated()) {
                    Bundle data = new Bundle();
                    data.putInt("page", 1);
                    startFragment(RecommendSettingMainFragment.class, data);
                    BackgroundServiceUtil
                            .trackTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceIds.FM_GARBAGE_LONG_CLICK)
                                    .setFt("猜你喜欢电台-垃圾桶-不再推荐列表"));
                }
                break;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.personal_fm_middle_page_play_iv:
            case R.id.personal_fm_play_click_layer://播放暂停
                // Both play controls call PersonalFmManager.loadNext and send the play/pause trace
                // task; this method does not check the play state itself.
                PersonalFmManager.getInstance().loadNext();
                BackgroundServiceUtil.trackTask(
                        new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.FM_PLAY_PAUSE));
                break;

            case R.id.fl_singer_name:
                presenter.openSinger();
                break;
            case R.id.common_title_bar_btn_more:

                presenter.showMoreMenu();
                break;
            // Without a login, the offline dialog is shown. With no current song, nothing happens.
            // For a song whose privilege FeeChecker reports as restricted, the quality grade is
            // set to 2728 before downloading.
            case R.id.personal_fm_download_layout:
                // This LoginManager is the com.zaltatro.android.app.login class, not the imported
                // common one.
                if (!com.zaltatro.android.app.login.LoginManager.isLoggedIn()) {
                    DisplayUtils.showOfflineDialog(getContext());
                    return;
                }
                KGSong kgSong = PersonalFmManager.getInstance().getCurPersonalSong();
                KGMusic kgMusic = kgSong != null ? kgSong.toKGMusic() : null;
                if (kgMusic == null) {
                    return;
                }
                if (FeeChecker.isRestricted(kgMusic.getPrivilege())) {
                    kgMusic.setQualityGrade(2728);
                }
                downloadMusic(kgMusic);
                break;
            case R.id.personal_fm_fav_btn:
                presenter.toggleFavorite();
                break;
            case R.id.text_view_start_play:
                //开始播放
                if (startPlayLayout != null) {
                    UserVipHelper.setFmStarted(true);
                    // The start screen fades out over 500 ms, then becomes GONE, which makes
                    // isActive true, and only then does playback start.
                    startPlayLayout.animate().alpha(0).setDuration(500)
                            .setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    startPlayLayout.setVisibility(View.GONE);
                                    playFromStart();
                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });

                }
                break;

            case R.id.personal_fm_next_btn:
                // Blocks the button for 400 ms. With FM activated and the FM playback service
                // idle, the presenter is told and the service skips. Otherwise the FM list is
                // refreshed, its first song is dropped and the next one is loaded.
                ViewUtils.disableTemporarily(v, 400);
                if (FavPlaylistLoader.isFmActivated() && !KGFmPlaybackServiceUtil.isKGFmPlaying()) {
                    presenter.onNextClick();
                    playNext();
                } else {
                    PersonalFmUpdater.refresh();
                    PersonalFmManager.getInstance().removeFirstSong();
                    PersonalFmManager.getInstance().loadNext();
                }
                break;
            case R.id.personal_fm_garbage_btn:
                if (PersonalFmManager.getInstance().getCurPersonalSong() != null) {
                    // The dialog gets source 1288, the same arg that onEventBackgroundThread
                    // checks for event 288 before calling playNext.
                    GarbageDialog dialog = new GarbageDialog(MiddlePageFragment.this,
                            presenter.getDialogSource(),
                            1288,
                            PersonalFmManager.getInstance().getCurPersonalSong().toKGMusic()
                    );
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.show();
                    break;
                }
                // 没有当前歌曲时与点击封面相同
            case R.id.personal_fm_album_avatar:
            case R.id.middle_page_lyric:
                // Clicks during the cross-fade are ignored. Before activation, the lyric/cover
                // toggle does nothing.
                if (alphaAnimator.isRunning()) {
                    return;
                }
                if (FavPlaylistLoader.isFmActivated()) {
                    showLyric = !showLyric;
                    updateLyricMode();
                }
                break;
            case R.id.tip1_when_stop_text:
                startFragment(RecommendSettingMainFragment.class,
                        null);
                BackgroundServiceUtil.trackTask(
                        new EasyTraceTask(KGCommonApplication.getContext(),
                                EasyTraceIds.FM_RECOMMEND_SETTING));
                break;
            case R.id.tv_comment_count:
                presenter.openComments();
                break;

        }
    }

    /**
     * Posting 279 first starts the loading UI if songs are still being requested; loadNext is
     * called in both cases.
     */
    private void playFromStart() {

        // While the song list is still being requested, event 279 starts the loading UI before
        // play is toggled.
        if (PersonalFmManager.getInstance().isRequesting()) {
            EventBus.getDefault().post(
                    new PersonalFmEvent(279));
        }
        PersonalFmManager.getInstance().loadNext();
    }

    /**
     * Animates only when the requested mode differs from the stored preference, then stores it.
     * Listeners are cleared each time so repeated toggles don't stack. Both views are visible
     * during the fade. For example, value 0.25 with showLyric true gives lyric alpha 0.25 and
     * cover alpha 0.75; at the end the hidden view becomes INVISIBLE (cover) or GONE (lyrics).
     */
    private void updateLyricMode() {
        if (showLyric != AudioSettingsPreferences.getInstance().isPersonalFmLyric()) {
            alphaAnimator.setDuration(600);
            alphaAnimator.removeAllListeners();
            alphaAnimator.removeAllUpdateListeners();
            alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (Float) animation.getAnimatedValue();
                    float lyricViewAlpha = showLyric ? value : 1 - value;
                    float playingLayoutAlpha = showLyric ? 1 - value : value;
                    lyricView.setAlpha(lyricViewAlpha);
                    playingLayout.setAlpha(playingLayoutAlpha);
                }
            });
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    playingLayout.setVisibility(View.VISIBLE);
                    lyricView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    playingLayout.setVisibility(showLyric ? View.INVISIBLE : View.VISIBLE);
                    lyricView.setVisibility(showLyric ? View.VISIBLE : View.GONE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }
            });
            alphaAnimator.start();
        }
        AudioSettingsPreferences.getInstance().setPersonalFmLyric(showLyric);
    }

    /**
     * Used for the comment count, not the seek bar. A negative count blanks the label, 42 shows
     * "42", and 1500 shows "999+".
     */
    @Override
    public void setProgress(int progress) {
        if (progress < 0) {
            commentCount.setText("");
        } else {
            commentCount.setText(progress > 999 ? "999+" : "" + progress);
        }
    }

    /**
     * The target folder depends on whether radio is playing, and is resolved through
     * SDcardManager; the song gets source type 10003. The host activity must be an
     * AbsBaseActivity, or the cast fails.
     */
    private void downloadMusic(KGMusic kgMusic) {
        SongInfoHolder.SongInfo info = new SongInfoHolder.SongInfo();
        info.song = kgMusic;
        info.name = PlaybackServiceUtil.isRadioPlaying() ? "/viper/down_c/radio/" : "/viper/down_c/default/";
        info.name = SDcardManager.resolvePath(info.name);
        info.song.setSourceType(10003);
        ((AbsBaseActivity) getActivity())
                .downloadMusicWithSelectorWithType(info.song,
                        info.name, true);
    }

    /**
     * Runs on an io thread so the service call stays off the main thread. The counter is
     * incremented under the lock, a toast is shown when DLNA is connected, and the service skips
     * only while connected. curNextCount is negative only after the int counter wraps past
     * Integer.MAX_VALUE, and then it is set back to 0.
     */
    private void playNext() {
        final Subscription subscription = Observable
                .create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> t) {

                        if (DebugLog.isDebug) {
                            DebugLog.debug(tag, "playNext::nextCondLock:" + nextCount);
                        }
                        synchronized (countLock) {
                            nextCount++;
                        }
                        if (PlaybackServiceUtil.isDlnaConnected()) {
                            ToastUtils
                                    .show(KGApplication.getContext(),
                                            R.string.info_play_dlan_next);
                        }
                        int curNextCount = nextCount;
                        if (PlaybackServiceUtil.isServiceConnected()) {
                            PlaybackServiceUtil.next();
                        }
                        if (curNextCount < 0) {
                            nextCount = 0;
                        }

                        t.onCompleted();
                    }
                }).throttleFirst(1L, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).subscribe();

        downloadTask.add(subscription);
    }

    /**
     * 初始化进度条
     */
    private void initSeekBar() {
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // A release with no drag value seeks from the current position. The target comes
                // from AudioPlaybackUtils using the total duration, that position and the buffered
                // fraction (secondary progress 80 gives 0.8).
                seekPosition = seekPosition < 0 ? PlaybackServiceUtil.getPosition() : seekPosition;
                if (PlaybackServiceUtil.isServiceConnected()) {
                    long seek_to_music = (int) AudioPlaybackUtils
                            .getAdjustedStartPosition(totalDuration, seekPosition,
                                    seekBar.getSecondaryProgress() * 1f / 100);
                    // While paused, a target at or beyond the end is moved 5 s back. With a
                    // duration of 180000 ms, the target becomes 175000.
                    if (!PlaybackServiceUtil.isPlaying()) {
                        if (seek_to_music >= PlaybackServiceUtil.getDuration()) {
                            seek_to_music = (int) PlaybackServiceUtil.getDuration() - 5 * 1000;
                        }
                    }
                    // After the seek, lyric sync and refresh are reset so the lyrics jump to the
                    // new time. The broadcast restarts the poll through ActionReceiver.
                    PersonalFmManager.getInstance().getPlayData().setProgress((int) seek_to_music);
                    PlaybackServiceUtil.seekTo((int) seek_to_music);
                    LyricManager.getInstance().syncLyric();
                    PlaybackServiceUtil.refreshPlayer();

                    LyricRefreshManager.getInstance().reset();
                    LyricRefreshManager.getInstance().refreshLyric();
                }
                seekPosition = -1;
                BroadcastUtils.send(new Intent("com.zaltatro.viper.ACTION_SEEK_BAR_PROGRESS_CHANGED"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (DebugLog.isDebug) {
                    DebugLog.debug("onProgressChanged", "progress=" + progress + "fromuser=" + fromUser);
                }
                if (fromUser) {
                    // Converts the drag percentage into milliseconds. With totalDuration 200000
                    // and progress 30, seekPosition is 60000 and the popup shows 30 and 60 s.
                    seekPosition = (long) (totalDuration * 1.0 * progress / 100.0);
                    MiddlePageFragment.this.lyricPresenter
                            .showTime(progress, Math.round(seekPosition / 1000.0));
                }
            }
        };
        seekBar.setOnSeekBarChangeListener(listener);
        seekBar.resetClimax();
        seekBar.setClimaxPointPosPercentage(0F);
    }

    /**
     * @return 下次刷新的间隔（毫秒）
     */
    private long updateProgress() {
        // With no service, any pending update is dropped, a reset is queued, and the next poll
        // comes in 500 ms.
        if (!PlaybackServiceUtil.isServiceConnected()) {
            uiHandler.removeMessages(UI_STATUS_MSG_MUST_RESET_PROGRESS);
            uiHandler.removeMessages(UI_STATUS_MSG_RESET_PROGRESS);
            uiHandler.sendEmptyMessage(UI_STATUS_MSG_RESET_PROGRESS);
            return PAUSE_REFRESH_MILLISCOND;
        }
        // A drag in progress overrides the live position, so the bar follows the finger. Position
        // 1234 gives delay 100 - 34 = 66 ms.
        long position = seekPosition >= 0 ? seekPosition : PlaybackServiceUtil.getPosition();
        long delay = REFRESH_MILLISCOND - position % REFRESH_MILLISCOND;
        long duration = PlaybackServiceUtil.getDuration();
        // Only positive durations are adopted, so a 0 from a song that is still loading keeps the
        // last known length.
        if (duration > 0 && totalDuration != duration) {
            totalDuration = duration;
        }
        if (position >= 0 && totalDuration > 0) {
            if (playMode == 1282) {
                if (musicConInfo == null) {
                    musicConInfo = PlaybackServiceUtil
                            .getControlInfo(PlaybackServiceUtil.getCurrentHash());
                }
                if (musicConInfo != null) {
                    // The info keeps the segment's start as its type and its end as its level.
                    // For example, start 60000 and end 90000 give songDuration 30000. Position
                    // 75000 is then rebased to 15000, and progress becomes 50.
                    int songDuration = musicConInfo.getLevel() - musicConInfo.getType();
                    presenter.updateClimax(songDuration / 1000, musicConInfo.getType(), musicConInfo.getLevel(), position);
                    // totalDuration keeps this segment length until the next poll restores the
                    // full duration above, so between polls the drag scaling in onProgressChanged
                    // uses the segment.
                    totalDuration = songDuration;
                    position -= musicConInfo.getType();
                    if (position < 0) {
                        position = 0;
                    }
                }

            }
            // For example, position 15000 of 30000 gives 50. totalDuration is known to be positive
            // here, so there is no division by zero.
            int progress = (int) Math.round(position * 100D / totalDuration);

            PersonalFmManager.getInstance().getPlayData().setProgress(progress);
            // Local or DLNA playback counts as fully buffered. A streamed song buffered to 90000
            // of 180000 ms gives 50. A negative percentage gives 0, and one above 100 leaves
            // buffer at 100.
            int buffer = 100;
            if (PlaybackServiceUtil.isStreaming() && !PlaybackServiceUtil.isDlnaConnected()) {
                long bufferPosition = PlaybackServiceUtil.getBufferPosition();
                long duration_ke = PlaybackServiceUtil.getDuration();
                int percent = 0;
                if (duration_ke > 0) {
                    percent = Math.round(bufferPosition * 100f / duration_ke);
                }
                if (percent < 0) {
                    buffer = 0;
                } else if (percent <= 100) {
                    buffer = percent;
                }
            }
            //用于五入校验
            String newPosition = DateFormatUtils
                    .formatDuration(KGCommonApplication.getContext(),
                            (long) (position / 100.0F + 0.5F));
            String newDuration = DateFormatUtils.formatDuration(KGCommonApplication.getContext(),
                    (long) (totalDuration / 100.0F + 0.5F));

            ProgressInfo info = new ProgressInfo();
            info.progress = progress;
            info.secondaryProgress = buffer;
            info.currentTime = newPosition;
            info.totalTime = newDuration;
            // Dropping queued update and reset messages means that only this latest snapshot is
            // drawn.
            uiHandler.removeMessages(UI_STATUS_MSG_MUST_RESET_PROGRESS);
            uiHandler.removeMessages(UI_STATUS_MSG_RESET_PROGRESS);
            uiHandler.obtainMessage(UI_STATUS_MSG_MUST_RESET_PROGRESS, info).sendToTarget();
        }
        return delay;
    }

    /**
     * Disables the bar so it can't be dragged while nothing is connected; updateProgressBar
     * enables it again.
     */
    private void resetProgress() {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
    }

    private void updateProgressBar(int progress, int buffer, String playPosition,
            String mDuration) {
        if (!seekBar.isEnabled()) {
            seekBar.setEnabled(true);
        }
        // The climax range is the offset divided by the full duration. With start 60000, end 90000
        // and duration 180000, the range is about 0.333 to 0.5. Without an offset, the range is
        // cleared.
        if (PlaybackServiceUtil.getHashOffset() != null) {
            HashOffset offset = PlaybackServiceUtil.getHashOffset();
            if (offset != null) {
                seekBar.setClimaxRange((float) offset.getStart() / PlaybackServiceUtil.getDuration(),
                        (float) offset.getEnd() / PlaybackServiceUtil.getDuration(), true);
            } else {
                seekBar.setClimaxRange(0f, 0f, false);
            }
        } else {
            seekBar.setClimaxRange(0f, 0f, false);
        }
        seekBar.setProgress(progress);
        seekBar.setSecondaryProgress(buffer);
    }

    /**
     * Runs when the lyrics fail to load: the view is cleared and the slogan text is shown instead.
     */
    public void resetLyricMessage() {
        if (lyricView != null) {
            lyricView.clearLyric();
            lyricView.setDefaultMsg(getContext().getResources().getString(R.string.kugou_slogan));
        }
    }

    /**
     * There are four combinations. Playing in mode 1282 gives the 30 s background, a transparent
     * icon and a visible donut. Playing in mode 1281 gives the pause icon and no donut. When not
     * playing, the play icon shows, and the donut is visible with empty text only in mode 1282.
     */
    private void updatePlayButton() {
        presenter.setPaused(false);
        if (FavPlaylistLoader.isFmActivated() && PlaybackServiceUtil.isPlaying()) {
            presenter.setIdle(false);
            if (playMode == 1282) {
                climaxProgress.setVisibility(View.VISIBLE);
                fmPlayLayout.setBackgroundResource(R.drawable.personal_fm_play_btn_bg_30s);
                playButton.setImageResource(R.drawable.transparent);
            } else {
                fmPlayLayout.setBackgroundResource(R.drawable.personal_fm_play_btn_bg_normal);
                playButton.setImageResource(R.drawable.personal_fm_pause_ic);
                climaxProgress.setVisibility(View.GONE);
            }
        } else {
            presenter.setIdle(true);
            if (playMode == 1282) {
                fmPlayLayout.setBackgroundResource(R.drawable.personal_fm_play_btn_bg_30s);
                climaxProgress.setVisibility(View.VISIBLE);
                climaxProgress.setText("");
            } else {
                fmPlayLayout.setBackgroundResource(R.drawable.personal_fm_play_btn_bg_normal);
                climaxProgress.setVisibility(View.GONE);
            }
            playButton.setImageResource(R.drawable.personal_fm_play_ic);
        }
    }

    @Override
    public boolean isActive() {
        // The page counts as active when there is no start screen or it has faded to GONE.
        return startPlayLayout == null || startPlayLayout.getVisibility() == View.GONE;
    }

    /**
     * Only successful results are acted on. The audio list is told to update, and the result code
     * goes to the UI handler in arg1.
     */
    private void onDownloadResult(boolean flag, boolean isShowDialog, int result) {
        if (flag) {
            final Intent changeAction = new Intent("com.zaltatro.viper.update_audio_list");
            BroadcastUtils.send(changeAction);

            Message success = uiHandler.obtainMessage(MESSAGE_DOWNLOAD_WHAT, Boolean.valueOf(true));
            success.arg1 = result;
            success.sendToTarget();
        }
    }

    @Override
    public void onPlayingPause() {
        // Switches to the main thread before touching views, because the callback may arrive on
        // another thread.
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                presenter.setPaused(true);
                if (playMode == 1282) {
                    climaxProgress.setVisibility(View.VISIBLE);
                    climaxProgress.setText("");
                } else {
                    climaxProgress.setVisibility(View.GONE);
                }
                playButton.setImageResource(R.drawable.personal_fm_play_ic);
            }
        });

    }

    @Override
    public DelegateFragment getDelegateFragment() {
        return this;
    }

    @Override
    public int getThisPage() {
        return 111;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public ImageView getSingerAvatar() {
        return singerAvatar;
    }

    @Override
    public TextView getSingerNameView() {
        return singerName;
    }

    @Override
    public View getSingerNameLayout() {
        return singerNameLayout;
    }

    public KGNewLyricView getLyricView2() {
        return lyricView;
    }

    @Override
    public KGMarqueeTextView3 getSongNameView() {
        return songName;
    }

    @Override
    public ImageView getAlbumAvatar() {
        return albumAvatar;
    }

    @Override
    public View getCommentCountView() {
        return commentCount;
    }

    public View getMoreButton() {
        return moreButton;
    }

    @Override
    public ImageView getDownloadSpan() {
        return downloadSpan;
    }

    @Override
    public ScaleAnimatorImageView getFavButton() {
        return favButton;
    }

    public ImageView getBackgroundView() {
        return background;
    }

    @Override
    public DonutProgress getDonutProgress() {
        return climaxProgress;
    }

    @Override
    public KGSeekBar getSeekBar() {
        return seekBar;
    }

    @Override
    public ImageView getPlayView() {
        return playButton;
    }

    @Override
    public RadioGroup getModeGroup() {
        return tabGroup;
    }

    @Override
    public View getDownloadButton() {
        return downloadButton;
    }


    @Override
    public View getNextView() {
        return nextButton;
    }

    @Override
    public View getGarbageButton() {
        return garbageButton;
    }

    @Override
    public View getStopTipView() {
        return stopTipText;
    }

    @Override
    public View getRecommendSettingView() {
        return recommendSettingLayout;
    }

    @Override
    public View getDownloadView() {
        return downloadLayout;
    }

    @Override
    public MiddlePageFragment.MiddlePageHandler getUiHandler() {
        return uiHandler;
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onQueueNotEmpty() {
    }

    /**
     * Created on the main thread with the default looper, so every branch runs there. It keeps
     * only a weak reference; progress messages are drawn only while FM is activated.
     */
    public static class MiddlePageHandler extends Handler {
        private final WeakReference<MiddlePageFragment> fragmentRef;

        public MiddlePageHandler(MiddlePageFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MiddlePageFragment fragment = fragmentRef.get();
            if (fragment == null)
                return;
            switch (msg.what) {
                case UI_STATUS_MSG_MUST_RESET_PROGRESS:
                    if (FavPlaylistLoader.isFmActivated()) {
                        ProgressInfo info = (ProgressInfo) msg.obj;
                        fragment.updateProgressBar(info.progress, info.secondaryProgress, info.currentTime, info.totalTime);
                    }
                    break;
                case UI_STATUS_MSG_RESET_PROGRESS:
                    if (FavPlaylistLoader.isFmActivated()) {
                        fragment.resetProgress();
                    }
                    break;
                case MESSAGE_DOWNLOAD_WHAT:
                    // Only onDownloadResult sends this message, and only with true.
                    // PersonalFmUpdater.updateLikeState receives the flag whatever the code.
                    boolean result = (Boolean) msg.obj;
                    int success_result = msg.arg1;
                    if (result) {
                        // Result 2 and result 1 each show their own toast, and other values show
                        // none. updateLikeState runs in every case.
                        if (success_result == 2) {
                            fragment.showToast(R.string.fees_cloud_fail_need_buy);
                        } else if (success_result == 1) {
                            fragment.showToast(R.string.fees_cloud_success_some_need_buy);
                        }
                    }
                    PersonalFmUpdater.updateLikeState(result);
                    break;
            }
        }
    }

    private void logDebug(String str) {
        if (DebugLog.isDebug) {
            DebugLog.error(tag, str);
        }
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        if (lyricPresenter != null) {
            lyricPresenter.refreshSkin();
        }

    }

    /**
     * EventBus delivers this on a background thread. Event 277 starts playback in the mode given
     * by its arg, and event 288 with arg 1288 skips to the next song.
     */
    public void onEventBackgroundThread(PersonalFmEvent event) {
        switch (event.what) {
            case 277:
                int state = event.arg;
                if (state == 1281) {
                    presenter.playNormalMode();
                } else if (state == 1282) {
                    presenter.playClimaxMode();
                }
                break;
            case 288:
                if (event.arg == 1288) {
                    playNext();
                }
                break;

            case 289:
                // Moved onto the poll's looper so that musicConInfo is refreshed and read by
                // updateProgress on the same thread as the regular poll.
                playbackHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        musicConInfo = PlaybackServiceUtil
                                .getControlInfo(PlaybackServiceUtil.getCurrentHash());
                        updateProgress();
                    }
                });
                break;
        }
    }

    public void onEventMainThread(CommentCountChangedEvent event) {
        String content = event.getHash();
        // Events without a hash are ignored.
        if (!TextUtils.isEmpty(content)) {
            presenter.updateCommentTitle(content);
        }
    }

    public void onEventMainThread(PositionHolder positionHolder) {
        int position = positionHolder.position;

    }

    /**
     * Delivered on the main thread. Event 278 shows the new song info and starts playback in the
     * current playMode. Events 279 and 280 open and close the loading state, 291 refreshes the tip
     * text, and 292 clears the song info.
     */
    public void onEventMainThread(PersonalFmEvent event) {
        switch (event.what) {
            case 278:
                presenter.updateSongInfo(true, 1285);
                if (playMode == 1281) {
                    presenter.playNormalMode();
                } else if (playMode == 1282) {
                    presenter.playClimaxMode();
                }
                break;
            case 279:
                loading = true;
                // The dialog appears only if loading is still true 500 ms later, that is, if no
                // event 280 arrived in the meantime.
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (loading) {
                            showProgressDialog(true);
                        }
                    }
                }, 500);
                presenter.resetLoadState();
                break;
            case 280:
                loading = false;
                dismissProgressDialog();
                // The arg of event 280 is passed on as the load state, for example 1 from
                // loadFmSongs when offline.
                presenter.showLoadState(event.arg);
                break;
            case 291:
                stopTipText.setText(
                        getText(PreferenceUtils.getBoolean(getContext(), "KEY_PERSONALFM_RMLOCK", false) ? R.string.personal_fm_recommend_setting_lock_tip : R.string.personal_fm_recommend_setting_tip));
                break;
            case 292:
                presenter.resetSongInfo();
                break;
        }

    }

    @Override
    public void showProgressDialog(boolean cancelable) {
        // No progress dialog is shown while the start screen covers the page.
        if (startPlayLayout != null && startPlayLayout.getVisibility() == View.VISIBLE) {
            if (DebugLog.isDebug) {
                DebugLog.info(tag, "hhh 转场页面展示中，不展示对话框");
            }
        } else {
            super.showProgressDialog(cancelable);
        }
    }

    /**
     * Assigned in onViewCreated; updatePlayButton switches its background between the normal and
     * 30 s drawables.
     */
    View fmPlayLayout;

    /**
     * The poll interval is 100 ms while connected. The pause interval is five times that, 500 ms.
     */
    private static final int REFRESH_MILLISCOND = 100;
    private static final int PAUSE_REFRESH_MILLISCOND = 5 * REFRESH_MILLISCOND;
    /**
     * The what codes only need to be distinct within each handler: 17 is used on PlaybackHandler,
     * and 5, 6 and 38 on MiddlePageHandler.
     */
    private static final int PLAYBACKSERVICE_STATUS_MSG = 17;

    private static final int UI_STATUS_MSG_MUST_RESET_PROGRESS = 6;
    private static final int UI_STATUS_MSG_RESET_PROGRESS = 5;
    private static final int MESSAGE_DOWNLOAD_WHAT = 38;

    /**
     * Empty, so song lists loaded by PersonalFmManager reach this page only through the broadcasts
     * and events above.
     */
    @Override
    public void onSongsLoaded(final KGSong[] songs, int position, int earlyLoadResult,
            Channel currentChannel) {

    }
}
