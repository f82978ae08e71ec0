package com.zaltatro.android.app.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zaltatro.android.app.eq.EQFunctionUtil;
import com.zaltatro.android.app.player.climax.data.ClimaxPointData;
import com.zaltatro.android.app.player.config.PlayerConfig;
import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.domain.func.view.BottomFuncView;
import com.zaltatro.android.app.player.domain.func.view.CtrlFuncView;
import com.zaltatro.android.app.player.domain.func.view.TitleFuncView;
import com.zaltatro.android.app.player.domain.func.view.TopFuncView;
import com.zaltatro.android.app.player.domain.lyric.view.PlayerFrontLyric;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerPopLayout;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.netmusic.personalfm.NetRequestor;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.viper.R;

/**
 * The old player page's controller. It works on the page's title, top, bottom and control bars and
 * front lyric (handed in through {@link PlayerCallback}), tells the page of mode changes through
 * {@link PlayerStateListener}, and reads the playing state from PlaybackServiceUtil.
 */
public class PlayerControllerImpl implements PlayerController {

    private final OldPlayerFragment fragment;
    private boolean released;
    private boolean controlsEnabled = true;
    private boolean menuOpened;
    private boolean editMode;
    private boolean statusEnabled = true;
    private boolean lyricPending;
    private int commentCount;
    private int runState;
    private long duration;
    private LyricData lyricData;

    public PlayerControllerImpl(OldPlayerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void init() {
        released = false;
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null) {
            ctrl.setPrevAndNextBtnStatus(true);
        }
        refreshClimaxPoint();
    }

    @Override
    public void release() {
        released = true;
        lyricData = null;
    }

    @Override
    public View getHostView() {
        return fragment.getView();
    }

    @Override
    public View getAnchorView() {
        return getHostView();
    }

    @Override
    public void refreshViews() {
        refreshViews(false);
    }

    @Override
    public void refreshViews(boolean animate) {
        if (released) {
            return;
        }
        KGSong song = PlaybackServiceUtil.getCurrentSong();
        if (song != null) {
            updateCurrentSong(song);
        } else {
            setSongName(PlaybackServiceUtil.getCurrentSongName());
        }
        setPlaying(PlaybackServiceUtil.isPlaying(), !animate);
        refreshFuncViews();
    }

    @Override
    public void refreshFuncViews() {
        BottomFuncView bottom = fragment.getBottomFuncView();
        if (bottom != null) {
            bottom.setCommentBtn(commentCount);
            bottom.setDownBtnEnable(controlsEnabled);
        }
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null) {
            ctrl.setPrevAndNextBtnStatus(controlsEnabled);
        }
    }

    @Override
    public void refreshPlayer() {
        refreshViews(false);
        getProgressInterval();
    }

    /**
     * Runs on a background thread (StoreEvent), so the views are touched on the host's thread.
     */
    @Override
    public void refreshState() {
        View host = getHostView();
        if (host != null) {
            host.post(new Runnable() {
                @Override
                public void run() {
                    setPlaying(PlaybackServiceUtil.isPlaying());
                    refreshFuncViews();
                }
            });
        }
    }

    @Override
    public void refreshClimaxPoint() {
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null && ctrl.seekBar != null) {
            ctrl.seekBar.setClimaxPointPosPercentage(ClimaxPointData.climaxPercentage);
        }
    }

    @Override
    public void refreshRecommendPanel(boolean animate) {
        PlayerPanelHost panel = fragment.getPlayerDelegate();
        if (panel != null && panel.getContentView() != null) {
            panel.getContentView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void resetViews() {
        setSongTexts(null, null);
        resetProgress();
        setPlaying(false, true);
        commentCount = 0;
        refreshFuncViews();
    }

    private TextView textView(int id) {
        View view = fragment.getView() == null ? null : fragment.getView().findViewById(id);
        return view instanceof TextView ? (TextView) view : null;
    }

    private void setText(int id, String text) {
        TextView view = textView(id);
        if (view != null) {
            view.setText(text == null ? "" : text);
        }
    }

    @Override
    public void setTitle(String title) {
        setText(R.id.player_song_name, title);
    }

    @Override
    public void setSubtitle(String subtitle) {
        setText(R.id.player_singer_name, subtitle);
    }

    @Override
    public void setSongName(String songName) {
        setText(R.id.player_song_name, songName);
    }

    @Override
    public void setSingerName(String singerName) {
        setText(R.id.player_singer_name, singerName);
    }

    @Override
    public void setSongTexts(String songName, String singerName) {
        setSongName(songName);
        setSingerName(singerName);
    }

    @Override
    public void setSingerInfo(String singerName, String singerId) {
        setSingerName(singerName);
    }

    @Override
    public void setChannelName(String channelName) {
        if (fragment.getPlayerRadioPanel() != null) {
            fragment.getPlayerRadioPanel().setChannelName(channelName);
        }
    }

    @Override
    public void setKuqunInfo(String kuqunName, String kuqunSubTitle) {
        setTitle(kuqunName);
        setSubtitle(kuqunSubTitle);
    }

    @Override
    public void updateCurrentSong(KGSong song) {
        if (song == null) {
            setSongTexts(null, null);
            return;
        }
        String name = !TextUtils.isEmpty(song.getTrackName()) ? song.getTrackName() : song.getDisplayName();
        setSongTexts(name, song.getArtistName());
    }

    /**
     * Messages 25 and 50 hand in the playing song's display name.
     */
    @Override
    public void updateSourcePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            setSongName(path);
        }
    }

    /**
     * The hash is known now, so the buttons that depend on the song are refreshed as on a meta
     * change.
     */
    @Override
    public void onHashCalculated(String hash) {
        if (!TextUtils.isEmpty(hash) && hash.equals(PlaybackServiceUtil.getCurrentHash())) {
            refreshFuncViews();
        }
    }

    @Override
    public void onMetaChanged() {
        duration = 0;
        resetProgress();
        refreshViews(false);
        refreshClimaxPoint();
    }

    @Override
    @PlayerMode
    public String getPlayerMode() {
        return PlayerConfig.playerMode;
    }

    @Override
    public void switchMode(@PlayerMode String mode) {
        if (mode == null || mode.equals(PlayerConfig.playerMode)) {
            return;
        }
        PlayerConfig.playerMode = mode;
        fragment.setPlayerMode(mode);
        fragment.setCanScrollNext(!"KuqunMode".equals(mode));
    }

    @Override
    public void resetMode() {
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null) {
            ctrl.setPrevAndNextBtnVisible(false);
            ctrl.setDisEnableDragSeekBar(false);
        }
        fragment.setCanScrollNext(true);
    }

    @Override
    public void setRadioMode(boolean radio, PlayMode playMode) {
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl == null) {
            return;
        }
        ctrl.setPrevAndNextBtnVisible(radio);
        // The play-mode button has no meaning for a radio or kuqun stream.
        if (ctrl.playbackModeBtn != null) {
            ctrl.playbackModeBtn.setVisibility(radio ? View.GONE : View.VISIBLE);
        }
        // Kuqun streams can not be sought.
        ctrl.setDisEnableDragSeekBar(radio && "KuqunMode".equals(PlayerConfig.playerMode));
        fragment.setCanScrollNext(!radio || !"KuqunMode".equals(PlayerConfig.playerMode));
    }

    @Override
    public void setModeState(boolean radio, PlayMode playMode) {
        setRadioMode(radio, playMode);
    }

    @Override
    public void setViewMode(CoverTypeHelper.CoverType coverType) {
        setRunReadyVisible(coverType == CoverTypeHelper.CoverType.Run);
    }

    @Override
    public long getCurrentChannelId() {
        Channel channel = PlaybackServiceUtil.getChannel();
        return channel == null ? 0 : channel.getChannelId();
    }

    @Override
    public void exitSimilarChannel() {
        setRadioMode(false, PlaybackServiceUtil.getPlayMode());
        setSongName(PlaybackServiceUtil.getCurrentSongName());
    }

    @Override
    public void setPlaying(boolean playing) {
        setPlaying(playing, false);
    }

    @Override
    public void setPlaying(boolean playing, boolean immediately) {
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null && ctrl.playToggleBtn != null) {
            ctrl.playToggleBtn.setImageResource(playing ? R.drawable.viper_playerpage_toggle_pause
                    : R.drawable.viper_playerpage_toggle_play);
        }
    }

    @Override
    public void updatePlayState(boolean immediately, int playState) {
        setPlaying(PlaybackServiceUtil.isPlaying(), immediately);
    }

    @Override
    public void setProgress(int progress) {
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null && ctrl.seekBar != null) {
            ctrl.seekBar.setProgress(progress);
        }
    }

    @Override
    public void resetProgress() {
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl == null) {
            return;
        }
        ctrl.seekBar.setProgress(0);
        ctrl.seekBar.setSecondaryProgress(0);
        ctrl.currentTimeView.setText(R.string.player_seeker_time_def);
        ctrl.totalTimeView.setText(R.string.player_seeker_time_def);
    }

    /**
     * Shows where playback is and returns the delay to the next whole second of playback, or
     * 500 ms while the player is not ready.
     */
    @Override
    public long getProgressInterval() {
        if (!PlaybackServiceUtil.isPlayerReady()) {
            return 500;
        }
        long position = PlaybackServiceUtil.getPosition();
        long nextDelay = 1000 - (Math.max(position, 0) % 1000);
        long durationSafe = PlaybackServiceUtil.getDuration();
        if (durationSafe > 0) {
            duration = durationSafe;
        }
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl == null || position < 0 || duration <= 0 || fragment.getContext() == null) {
            return nextDelay;
        }
        ctrl.seekBar.setProgress((int) Math.round(position * 100.0d / duration));
        ctrl.currentTimeView.setText(DateFormatUtils.formatDuration(fragment.getContext(), (long) (position / 1000.0f + 0.5f)));
        ctrl.totalTimeView.setText(DateFormatUtils.formatDuration(fragment.getContext(), (long) (duration / 1000.0f + 0.5f)));
        return nextDelay;
    }

    @Override
    public void setLoadingState(int type) {
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayerControllerImpl", "loading state " + type);
        }
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null) {
            // Seeking is refused until the song has loaded.
            ctrl.setDisEnableDragSeekBar(type != 0);
        }
    }

    @Override
    public void setLoadComplete(boolean complete) {
        CtrlFuncView ctrl = fragment.getCtrlFuncView();
        if (ctrl != null) {
            ctrl.setDisEnableDragSeekBar(!complete);
        }
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        controlsEnabled = enabled;
        refreshFuncViews();
    }

    @Override
    public void setEnabledState(boolean enabled) {
        setControlsEnabled(enabled);
    }

    @Override
    public void setStatusEnabled(boolean enabled) {
        statusEnabled = enabled;
    }

    @Override
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        setControlsVisible(!editMode);
    }

    @Override
    public void initStatusBar() {
        TitleFuncView title = fragment.getTitleFuncView();
        if (title != null && title.getImmersiveView() != null) {
            title.getImmersiveView().setVisibility(statusEnabled ? View.VISIBLE : View.GONE);
        }
    }

    private static void setAlpha(View view, float alpha) {
        if (view != null) {
            view.setAlpha(alpha);
        }
    }

    @Override
    public void setTitleAlpha(float alpha) {
        setAlpha(fragment.getTitleFuncView(), alpha);
    }

    @Override
    public void setTopAlpha(float alpha) {
        setAlpha(fragment.getTopFuncView(), alpha);
    }

    @Override
    public void setBottomAlpha(float alpha) {
        setAlpha(fragment.getBottomFuncView(), alpha);
    }

    @Override
    public void setCtrlAlpha(float alpha) {
        setAlpha(fragment.getCtrlFuncView(), alpha);
    }

    @Override
    public void setRadioAlpha(float alpha) {
        setAlpha(fragment.getPlayerRadioPanel(), alpha);
    }

    @Override
    public void setControlsVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        if (fragment.getCtrlFuncView() != null) {
            fragment.getCtrlFuncView().setVisibility(visibility);
        }
        if (fragment.getBottomFuncView() != null) {
            fragment.getBottomFuncView().setVisibility(visibility);
        }
    }

    @Override
    public void setThemeColor(int color) {
        if (fragment.getCtrlFuncView() != null) {
            fragment.getCtrlFuncView().setBtnColor(color);
        }
        if (fragment.getBottomFuncView() != null) {
            fragment.getBottomFuncView().setBtnColor(color);
        }
    }

    @Override
    public void setShareVisible(boolean visible) {
        if (fragment.getTitleFuncView() != null) {
            fragment.getTitleFuncView().setButtonShareVisible(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Runs on a background thread (PlayerStateQueryEvent).
     */
    @Override
    public void hideShareFromPlaybar() {
        View host = getHostView();
        if (host != null) {
            host.post(new Runnable() {
                @Override
                public void run() {
                    setShareVisible(false);
                }
            });
        }
    }

    @Override
    public void setFavorite(boolean favorite) {
        View like = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.player_like_btn);
        if (like != null) {
            like.setSelected(favorite);
        }
    }

    @Override
    public void setCommentCount(int count) {
        commentCount = count;
        if (fragment.getBottomFuncView() != null) {
            fragment.getBottomFuncView().setCommentBtn(count);
        }
    }

    @Override
    public void updateCommentCount(int count) {
        setCommentCount(count);
    }

    /**
     * Message 57 hands in the comment count cached for the current song.
     */
    @Override
    public void setIndex(int index) {
        setCommentCount(index);
    }

    /**
     * 0 is no download; any other state of LocalMusicManager counts as downloaded.
     */
    @Override
    public void updateDownloadState(int state) {
        View icon = fragment.getView() == null ? null : fragment.getView().findViewById(R.id.playerfragment_song_downloaded_icon);
        if (icon != null) {
            icon.setVisibility(state != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void updateLocalState(boolean hasLocalFile, boolean playable) {
        updateDownloadState(hasLocalFile ? 1 : 0);
        if (fragment.getBottomFuncView() != null) {
            fragment.getBottomFuncView().setDownBtnEnable(playable && !hasLocalFile);
        }
    }

    @Override
    public void updateSongFlags(boolean local, boolean free) {
        if (fragment.getBottomFuncView() != null) {
            fragment.getBottomFuncView().setDownBtnEnable(!local && free);
        }
    }

    @Override
    public void updateListenState() {
        setPlaying(PlaybackServiceUtil.isPlaying());
    }

    @Override
    public void setMenuOpened(boolean opened) {
        menuOpened = opened;
    }

    @Override
    public void setCoverSelected(boolean selected) {
        setMenuOpened(!selected);
    }

    @Override
    public boolean isFuncShowing() {
        TopFuncView top = fragment.getTopFuncView();
        return top != null && top.getVisibility() == View.VISIBLE && top.getAlpha() > 0;
    }

    @Override
    public boolean isPopupShowing() {
        return fragment.getPlayerPopLayout() != null && fragment.getPlayerPopLayout().isShowing();
    }

    private final com.zaltatro.android.app.player.domain.ad.LyricAdController lyricAdController =
            new com.zaltatro.android.app.player.domain.ad.LyricAdController();

    @Override
    public com.zaltatro.android.app.player.domain.queue.QueueManager getPlayQueue() {
        return com.zaltatro.android.app.player.domain.queue.QueueManager.getInstance(fragment.getContext());
    }

    @Override
    public com.zaltatro.android.app.player.domain.ad.LyricAdController getLyricAdController() {
        return lyricAdController;
    }

    @Override
    public PlayerPopLayout getLiveRoomDelegate() {
        return fragment.getPlayerPopLayout();
    }

    @Override
    public void dismissPopup() {
        if (fragment.getPlayerPopLayout() != null) {
            fragment.getPlayerPopLayout().setFanxingLiveEntryPopVisibility(View.GONE);
        }
    }

    @Override
    public void hidePopups() {
        dismissPopup();
        if (fragment.getStarLivePopLayout() != null) {
            fragment.getStarLivePopLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Command 55 shows the play queue (ACTION_SHOW_PLAY_QUEUE).
     */
    @Override
    public void handleMenuCommand(int command) {
        if (command == 55) {
            fragment.togglePlayQueue();
        }
    }

    /**
     * Plays the radio (2), album (3) or playlist (4) that an H5 page asked for.
     */
    @Override
    public void playFromH5(Intent intent, OldPlayerFragment fragment) {
        Bundle bundle = intent.getBundleExtra("com.zaltatro.android.action.play_from_h5");
        if (bundle == null) {
            return;
        }
        NetRequestor requestor = new NetRequestor(fragment, fragment, "播放页");
        switch (bundle.getInt("playType")) {
            case 2:
                requestor.setRadioKey(bundle.getString("fmName"));
                requestor.setKeyword("播放页-h5跳电台播放页");
                requestor.playByType(null, bundle.getInt("fmID"), bundle.getInt("fmType"), 5);
                break;
            case 3:
                requestor.setRadioKey(bundle.getString("playlist_name"));
                requestor.setKeyword("播放页-h5跳专辑播放页");
                requestor.clickDiscoveryById(null, bundle.getInt("list_id"));
                break;
            case 4:
                requestor.setRadioKey(bundle.getString("playlist_name"));
                requestor.setKeyword("播放页-h5跳歌单播放页");
                requestor.clickPlaylistWithSource(null, bundle.getLong("list_user_id"), bundle.getInt("specialid"),
                        bundle.getString("global_collection_id"));
                break;
            default:
                break;
        }
    }

    @Override
    public void onEqChanged() {
        if (fragment.getBottomFuncView() != null) {
            // No effect name means the EQ is bypassed.
            fragment.getBottomFuncView().setEQDrawable(TextUtils.isEmpty(EQFunctionUtil.getCurrentEffectName()));
        }
    }

    @Override
    public void onEqEnter() {
        onEqChanged();
    }

    @Override
    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    @Override
    public LyricData getLyricData(View lyricView) {
        return lyricData;
    }

    @Override
    public void seekLyric(long time) {
        if (PlaybackServiceUtil.isSeekAllowed()) {
            PlaybackServiceUtil.seekTo((int) time);
        }
    }

    @Override
    public void enterLyricMaker() {
        fragment.openLyricMakerPage("播放页/歌词制作");
    }

    @Override
    public void toggleLyric() {
        PlayerFrontLyric lyric = fragment.getFrontLyric();
        if (lyric != null) {
            lyric.setVisiability(!lyric.isLyricShown());
        }
    }

    @Override
    public void toggleDesktopLyric() {
        if (fragment.getContext() == null) {
            return;
        }
        boolean show = !AudioSettingsPreferences.getInstance().isDesktopLyr();
        AudioSettingsPreferences.getInstance().setDesktopLyr(show);
        if (show) {
            PlaybackServiceUtil.showDeskLyric();
        } else {
            PlaybackServiceUtil.hideDeskLyric();
        }
    }

    @Override
    public void showLyricSearch() {
        fragment.searchLyric();
    }

    @Override
    public void showSongInfo() {
        if (fragment.getTopFuncView() != null) {
            fragment.getTopFuncView().setSongInfoVisible(View.VISIBLE);
        }
    }

    @Override
    public void setPendingFlag(boolean pending) {
        updateLyricPending(pending);
    }

    @Override
    public void updateLyricPending(boolean pending) {
        // The page sets the flag in lyric mode 3, where the bars give way to the lyric.
        if (lyricPending != pending) {
            lyricPending = pending;
            setControlsVisible(!pending);
        }
    }

    @Override
    public void onNormalLyricMode() {
        setControlsVisible(true);
        setTitleAlpha(1.0F);
    }

    @Override
    public void onFullLyricMode() {
        setControlsVisible(true);
        setTitleAlpha(1.0F);
    }

    @Override
    public void onXFullLyricMode() {
        setControlsVisible(false);
        setTitleAlpha(0.0F);
    }

    /**
     * The touch is taken while the menu is open or the page is in edit mode.
     */
    @Override
    public boolean handlePreTouch() {
        return menuOpened || editMode;
    }

    @Override
    public void handleTouchRelease() {
    }

    @Override
    public void recordManualClick(int x, int y) {
        if (DebugLog.isDebug) {
            DebugLog.debug("PlayerControllerImpl", "manual click " + x + "," + y);
        }
    }

    @Override
    public void prepareRunMode() {
        runState = 0;
        setControlsVisible(false);
    }

    @Override
    public void showRunMode() {
        setRunReadyVisible(true);
    }

    @Override
    public void startRunMode() {
        prepareRunMode();
        showRunMode();
    }

    @Override
    public void updateRunMode(boolean animate) {
        boolean run = PlayerConfig.getCoverStyle() == CoverTypeHelper.CoverType.Run;
        setRunReadyVisible(run && runState == 0);
        setControlsVisible(!run || runState != 0);
    }

    @Override
    public void setRunState(int state) {
        runState = state;
    }

    @Override
    public void showRunResult(boolean show) {
        setRunReadyVisible(!show);
        setControlsVisible(show);
    }

    @Override
    public void setRunViewVisibility(int visibility) {
        if (fragment.getRunReadyView() != null) {
            fragment.getRunReadyView().setVisibility(visibility);
        }
    }

    @Override
    public void setRunReadyVisible(boolean visible) {
        setRunViewVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public Bitmap getRunModeBitmap() {
        if (fragment.getContext() == null) {
            return null;
        }
        return BitmapFactory.decodeResource(fragment.getContext().getResources(), R.drawable.run_mode_bg);
    }

    @Override
    public void onPageShown() {
        refreshViews(false);
        getProgressInterval();
    }

    @Override
    public void onPageResume() {
        refreshViews(false);
        refreshClimaxPoint();
    }

    @Override
    public void onPageHidden() {
        hidePopups();
    }

    @Override
    public void onFragmentPause() {
        hidePopups();
    }
}
