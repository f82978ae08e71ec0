package com.zaltatro.android.app.player;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.palette.graphics.Palette;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeHelper;
import com.zaltatro.android.app.eq.widget.EqGuidePopup;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.domain.SendLyricErrorDialog;
import com.zaltatro.android.app.player.domain.func.list.event.RadioListEvent;
import com.zaltatro.android.app.player.domain.lyric.event.LyricEvent;
import com.zaltatro.android.app.player.domain.menu.LyricStyleMenu;
import com.zaltatro.android.app.player.domain.menu.MoreMenu;
import com.zaltatro.android.app.player.domain.menu.PlayModeMenu;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerPopLayout;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerStarLivePopLayout;
import com.zaltatro.android.app.player.domain.radio.event.RadioDataEvent;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.domain.rec.RecDomain;
import com.zaltatro.android.app.player.event.PlayerEvent;
import com.zaltatro.android.app.player.event.PlayerEventBus;
import com.zaltatro.android.app.player.musicpkg.MusicPackageManager;
import com.zaltatro.android.app.player.palette.PaletteColors;
import com.zaltatro.android.app.player.palette.PaletteData;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.util.AvatarUtils;
import com.zaltatro.android.app.player.util.LyricLoadManager;
import com.zaltatro.android.app.player.util.PlayerViewUtil;
import com.zaltatro.android.app.player.view.DoubleClickView;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerImageLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.PlayerTipPopup;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.lyric.LyricSearchResultActivity;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.config.CommonSettings;
import com.zaltatro.common.environment.NetworkUtil;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinResourceManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.EventReporter;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.Preconditions;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.utils.TimeFormatUtil;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.MusicDao;
import com.zaltatro.framework.database.PlaylistSongDao;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.netmusic.search.NetMusicSearcher;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.config.PlayerSettings;
import com.zaltatro.framework.statistics.easytrace.task.FragmentExitTask;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback, PlayerViewProvider,
        MusicPackageManager.MusicPackageListener,
        ResultCallback<LyricLoadManager.LyricLoadRequest, Void>, BaseListener,
        NetMusicSearcher.NetMusicListener {
    public static boolean isPlayerShown;

    private PlayerSwitchCard switchCard;
    private DoubleClickView doubleClickView;
    private PlayerPanelHost lyricPanel;
    private LyricSelectView.OnSelectListener lyricSelectListener;
    private View containerView;
    private ImageView rightImage;
    private TextView titleText;
    private boolean isCoverRotating;
    private LyricSelectView lyricSelectView;
    private PlayerImageButton menuButton;
    private RelativeLayout bottomLayout;
    private RecAdapter recAdapter;
    private UiHandler uiHandler;
    private PlayerController controller;
    private RecDomain recDomain;
    private EqGuidePopup eqGuidePopup;
    private EqPrivilegeHelper eqPrivilegeHelper;
    private rx.l subscription;
    public ImageView coverImage;
    public PlayerImageLayout albumLayout;
    private LyricFailLayout lyricFailLayout;
    public boolean isActive = false;
    private boolean isPaused = false;
    private int currentPageIndex = 0;
    private int currentSongIndex = -1;
    private PlayerTipPopup currentView = null;
    private PlayerTipPopup offsetTipView = null;
    private boolean isFirstShow = true;
    private boolean isDragging = false;
    private boolean isLyricInited = false;
    private Bitmap coverBitmap = null;
    private boolean isAnimationEnabled = true;
    private boolean albumPending = false;
    private boolean isLoadingSong = false;
    private boolean isLoadingBlur = false;
    private boolean isLyricFailNoNetwork = false;
    private boolean isLyricLoading = false;
    private boolean isLyricSearchable = true;
    private LyricLoadManager lyricCache = null;
    private String lastHash = null;
    private boolean hasPendingRefresh = false;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (DebugLog.enabled) {
            DebugLog.log("player_guide", "setMenuVisibility: " + menuVisible);
        }
    }

    private void scheduleAutoHide() {
        if (!isLyricStateFullMode())
            postHideLyricDelayed();
    }

    private void postHideLyricDelayed() {
        getAvatarHandler().removeMessages(5);
        getAvatarHandler().sendEmptyMessageDelayed(5, 15000L);
    }

    // Modes 1 and 3 are the full lyric layouts
    private boolean isLyricStateFullMode() {
        if (DebugLog.enabled)
            DebugLog.e("isLyricStateFullMode", "" + PlayerSettings.getInstance().getLyricShowMode());
        return PlayerState.mode == 3 || PlayerState.mode == 1;
    }

    private boolean isLyricStateAlbumMode() {
        if (DebugLog.enabled)
            DebugLog.e("isLyricStateAlbumMode", "" + PlayerSettings.getInstance().getLyricShowMode());
        return PlayerState.mode == 1;
    }

    public View getPlayerView() {
        return isAlbumPlaying() ? albumLayout : switchCard;
    }

    private void updateLyricFailState(boolean failDownload) {
        applyLyricState(failDownload, false, false, false);
    }

    private void applyLyricState(boolean isFailedDownloadLyric, boolean isLoadingLyric, boolean isNoNetwork, boolean isBlurred) {
        isLoadingSong = isFailedDownloadLyric;
        isLoadingBlur = isLoadingLyric;
        isLyricFailNoNetwork = isNoNetwork;
        switchCard.setDownloadLyricFail(isFailedDownloadLyric);
        updateLyricViews();
    }

    private void updateLyricViews() {
        if (PlayerPopupManager.hasInstance()) {
            PlayerPopupManager.getInstance().reset();
        }

        if (isLoadingSong) {
            PlayerEventBus.post(new LyricEvent((short) 32));
            lyricPanel.setPanelVisibility(View.GONE, View.GONE, false);
            PlayerViewUtil.showViews(new View[]{getLyricView()});
        } else {
            PlayerEventBus.post(new LyricEvent((short) 33));
            switch (PlayerState.mode) {
                case 1:
                    lyricPanel.setPanelVisibility(View.VISIBLE, View.GONE, false);
                    PlayerViewUtil.showViews(new View[]{getLyricView()});
                    break;
                case 2:
                    lyricPanel.setPanelVisibility(View.GONE, View.VISIBLE, false);
                    PlayerViewUtil.showViews(new View[]{getLyricView()});
                    break;
                case 3:
                    if (isAlbumPlaying()) {
                        PlayerViewUtil.hideViews(new View[]{});
                        lyricPanel.setPanelVisibility(View.GONE, View.GONE, false);
                    } else {
                        PlayerViewUtil.showViews(new View[]{getLyricView()});
                        lyricPanel.setPanelVisibility(View.VISIBLE, View.GONE, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isLyricShowable() {
        if (DebugLog.enabled) {
            DebugLog.log("", isLoadingSong + " " + isLoadingBlur + " " + isLyricLoading + " " + (LyricManager.getInstance().getLyric() != null));
        }
        return !(isLoadingSong || isLoadingBlur
                || (LyricManager.getInstance().getLyric() == null && isLyricLoading));
    }

    private boolean isSongInFavorites() {
        String hash = PlaybackServiceUtil.getCurrentHash();

        if (TextUtils.isEmpty(hash)) {
            return false;
        }

        long pos = -1;

        try {
            Playlist list = KGPlayListDao.getPlaylist("", 2);
            if (NetworkUtil.getUserId() == 0 || list == null)
                list = KGPlayListDao.getPlaylistById(1L);
            if (list != null) {
                pos = PlaylistSongDao.findPosition((long) list.getListId(), hash);
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            Preconditions.reportError();
        }

        if (pos > 0)
            return true;
        else
            return false;
    }

    private void sendAudioListUpdate(boolean success, boolean playSong, int position) {
        if (success) {
            BroadcastSender.send(new Intent("com.zaltatro.viper.update_audio_list"));
            Message message = getMainHandler().obtainMessage(38, Boolean.valueOf(true));
            message.arg1 = position;
            message.sendToTarget();
        } else {
            getMainHandler().removeMessages(19);
            Message message = getMainHandler().obtainMessage();
            message.what = 19;
            getMainHandler().sendMessage(message);
        }
    }

    public boolean isLyricViewReady() {
        return (getLyricView3() != null) && (getMiniLyricData() != null);
    }

    // Snaps a stored text size of 16..28 to a whole step and derives the line space from it
    private float[] computeLyricFontSize(float pagerTextSize, float lineSpace) {
        float fontSize = 18.0f;
        float spaceMultiplier = 20.0f;
        if (pagerTextSize <= 28.0f && pagerTextSize >= 16.0f && lineSpace <= 14.0f && lineSpace >= 8.0f) {
            switch ((int) pagerTextSize) {
                case 28:
                    fontSize = 28;
                    break;
                case 27:
                    fontSize = 27;
                    break;
                case 26:
                    fontSize = 26;
                    break;
                case 25:
                    fontSize = 25;
                    break;
                case 24:
                    fontSize = 24;
                    break;
                case 23:
                    fontSize = 23;
                    break;
                case 22:
                    fontSize = 22;
                    break;
                case 21:
                    fontSize = 21;
                    break;
                case 20:
                    fontSize = 20;
                    break;
                case 19:
                    fontSize = 19;
                    break;
                case 18:
                    fontSize = 18;
                    break;
                case 17:
                    fontSize = 17;
                    break;
                case 16:
                    fontSize = 16;
                    break;
                default:
                    break;

            }
            spaceMultiplier = (float) (fontSize * 0.5);
        }
        return new float[]{fontSize, spaceMultiplier};
    }

    public void applySkinColor(int newColor) {
        CommonSettings.getInstance().setLyricColor(newColor);
        lyricPanel.setLyricColor(newColor);
        notifyMenuColorChanged(newColor);
        if (PlayerMenuHandler.hasInstance())
            PlayerMenuHandler.getInstance().refreshColor();
        lyricSelectView.refreshColor();
    }

    private void notifyMenuColorChanged(int newColor) {
        if (LyricStyleMenu.hasInstance())
            LyricStyleMenu.getInstance().setLyricColor(newColor);
    }

    private int validateLyricSpeed(int lyricSpeed) {
        for (int i = 0; i < PlayerState.modes.length; i++) {
            if (lyricSpeed == PlayerState.modes[i])
                return lyricSpeed;
        }

        return PlayerState.modes[2];
    }

    private void applyLyricLayout(float textSize, float lineSpace) {
        CommonSettings.getInstance().setLyricLineSpace(lineSpace);
        CommonSettings.getInstance().setLyricTextSize(textSize);
        lyricPanel.setLineSpace(PlayerViewUtil.getLineSpacePx(getContext(), lineSpace));
        lyricPanel.setTextSize(PlayerViewUtil.getTextSizePx(getContext(), textSize));
    }

    private void saveLyricOffset() {
        long offset = PlaybackServiceUtil.getPlayPosition()
                + PlaybackServiceUtil.getSeekOffset()
                + PlaybackServiceUtil.getAdOffset()
                + PlaybackServiceUtil.getBufferOffset();
        LyricManager.getInstance().setOffset(offset);
        LyricManager.getInstance().save();
    }

    public void showLyricOffsetToast(long offset) {
        if (offsetTipView != null) {
            String text;
            if (offset == 0)
                text = this.getContext().getString(com.zaltatro.viper.R.string.lyric_offset_recover);
            else if (offset > 0)
                text = this.getContext().getString(com.zaltatro.viper.R.string.lyric_offset_prev, String.valueOf(Math.abs(offset / 1000F)));
            else
                text = this.getContext().getString(com.zaltatro.viper.R.string.lyric_offset_next, String.valueOf(Math.abs(offset / 1000F)));
            if (offsetTipView.isShowing()) {
                offsetTipView.setText(text);
            } else {
                int yOffset = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_page_menu_height) + 25;
                offsetTipView.show(getContext(), this.controller.getAnchorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset, text);
            }
        }
    }

    private void showPlayTimeToast(long realPlayTime) {
        if (currentView != null) {
            String currentDuration = TimeFormatUtil.formatDuration(getContext(), realPlayTime);
            if (currentView.isShowing()) {
                currentView.setText(currentDuration);
            } else {
                int yOffset = getResources().getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_page_menu_height) + 25
                        + SystemUtils.getStatusBarHeight(getActivity());
                currentView.show(getContext(), this.controller.getAnchorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset, currentDuration);
            }
        }
    }

    private void syncLyricData() {
        if (!lyricPanel.isLyricSynced()) {
            lyricPanel.startLyricSync();
            BroadcastSender.send(new Intent("com.zaltatro.android.music.SYNC_LYRIC_DATA"));
        }
    }


    private void setLyricBitmap(Bitmap bitmap) {
        lyricPanel.setLyricBitmap(bitmap);
    }

    private void applyPaletteResult(PaletteData data) {
        Preconditions.check();
        boolean isAlbumBackCover = data.hasCover;
        Bitmap bitmap = data.smallCover;
        Bitmap bigCover = data.bigCover;
        AvatarUtils.AvatarType avatarType = PlayerViewUtil.getAvatarType();
        boolean done = false;
        if (AvatarUtils.AvatarType.Album != avatarType && isAlbumBackCover) {
            if (DebugLog.enabled) {
                DebugLog.log("", "getPaletteAsync AvatarUtils.AvatarType.None");
            }
            if (AvatarUtils.AvatarType.Run == avatarType) {
                currentSongIndex = Color.parseColor("");
                done = true;
            } else {
                currentSongIndex = SkinResourceManager.getInstance().getColor(SkinColorType.PLAYERPAGE_CONTROL);
            }
            if (currentSongIndex != 0) {
                currentPageIndex = ImageUtil.getContrastColor(currentSongIndex);
                if (currentPageIndex == 0)
                    currentPageIndex = ImageUtil.getContrastColor(ImageUtil.adjustColor(currentSongIndex, 1));
                done = true;
            }
        }

        if (!done) {

            Palette.Swatch swatch = Palette.generate(bitmap).getVibrantSwatch();
            if (swatch == null)
                swatch = Palette.generate(bitmap).getDarkVibrantSwatch();
            if (swatch == null)
                currentSongIndex = ImageUtil.getDominantColor(bitmap, 1);
            else
                currentSongIndex = ImageUtil.adjustColor(swatch.getRgb(), 1);
            currentPageIndex = ImageUtil.getContrastColor(currentSongIndex);
        }
        PaletteColors paletteColors = new PaletteColors();
        paletteColors.textColor = currentPageIndex;
        paletteColors.themeColor = currentSongIndex;
        data.colors = paletteColors;

        PlayerEventBus.post(new PlayerEvent((short) 80, Integer.valueOf(currentSongIndex)));
        PlayerEventBus.post(new PlayerEvent((short) 84, Integer.valueOf(currentPageIndex)));
        int left = bigCover.getWidth() / 5;
        int top = bigCover.getHeight() / 5;
        coverBitmap = Bitmap.createBitmap(bigCover,
                left, top * 4, left, top);

        PlayerEventBus.post(new RadioListEvent((short) 80,
                coverBitmap));

        PlayerEventBus.post(new RadioDataEvent((short) 5,
                coverBitmap, currentSongIndex));
    }

    public void refreshLyricView() {
        controller.setControlsVisible(false);
        controller.setRunReadyVisible(false);
        if (getPlayerRunReadyView() != null)
            getPlayerRunReadyView().setWhereVisible(View.GONE);
    }

    public void openSongInfo() {
        EventReporter.onEvent(getContext(), "");
        controller.showSongInfo();
    }

    public void openLyricSearch() {
        EventReporter.onEvent(getContext(), "");
        controller.showLyricSearch();
    }

    public void toggleLyricPlayback() {
        controller.toggleLyric();
    }

    void showLyricErrorReport() {
        if (PlaybackServiceUtil.getCurrentSongId() != -1) {
            Intent intent = new Intent(getContext(), SendLyricErrorDialog.class);
            intent.putExtra("canSwipe", false);
            startActivity(intent);
        } else {
            showToastLong("当前没有播放歌曲，无法进行歌词报错");
        }
    }

    void searchLyric() {
        if (!LoginManager.isLoggedIn()) {
            SystemUtils.showLoginDialog(getContext());
            return;
        }
        String curSongName = PlaybackServiceUtil.getCurrentDisplayName();
        if (TextUtils.isEmpty(curSongName)) {
            String hash = PlaybackServiceUtil.getCurrentHash();
            if (!TextUtils.isEmpty(hash)) {
                KGMusic curMusic = MusicDao.getByHash(hash);
                if (curMusic != null) {
                    curSongName = curMusic.getDisplayName();
                }
            }
        }
        if (!TextUtils.isEmpty(curSongName)) {
            String artist = BackgroundServiceUtil.splitDisplayName(curSongName)[0];
            String track = BackgroundServiceUtil.splitDisplayName(curSongName)[1];

            KGSong song = PlaybackServiceUtil.getCurrentKGSong();
            if (song == null)
                return;
            if (PlaybackServiceUtil.isTrialListening()) {
                song.setDuration(PlaybackServiceUtil.getFullDuration());
            } else {
                song.setDuration(PlaybackServiceUtil.getDuration());
            }
            if (!SystemUtils.isNetworkAvailable(getContext())) {
                showToast(com.zaltatro.viper.R.string.network_error_find_avatar);
                return;
            }
            if (TextUtils.isEmpty(artist) && TextUtils.isEmpty(track)) {
                showToast(com.zaltatro.viper.R.string.no_search_key);
                return;
            }
            if (song.getDuration() == -1) {
                showToast(com.zaltatro.viper.R.string.no_playing_song);
                return;
            }
            Intent intent = new Intent(getContext(), LyricSearchResultActivity.class);
            intent.putExtra("artist_name", artist);
            intent.putExtra("track_name", track);
            intent.putExtra("track_time", song.getDuration());
            intent.putExtra("hash", PlaybackServiceUtil.getHashValue());
            intent.putExtra("kgSong", (Parcelable) song);
            intent.putExtra("displayName", curSongName);
            intent.putExtra("mixId", PlaybackServiceUtil.getMixId());
            intent.putExtra("lyricPath", PlaybackServiceUtil.getLyricPath());
            startActivity(intent);
            isLyricSearchable = false;
        }
    }

    public PlayerPopLayout getPlayerPopLayout() {
        return (PlayerPopLayout) $(com.zaltatro.viper.R.id.player_pop_layout);
    }

    @Override
    public PlayerStarLivePopLayout getStarLivePopLayout() {
        return (PlayerStarLivePopLayout) $(com.zaltatro.viper.R.id.player_star_live_pop_layout);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
                recordListenDuration();
                break;
            case KeyEvent.KEYCODE_BACK:
                if (!isAnimationEnabled) {
                    return true;
                }
                if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
                    PlayerMenuHandler.getInstance().dismiss();
                    return true;
                }

                if (controller.isPopupShowing()) {
                    controller.dismissPopup();
                    return true;
                }
                if (PlayerPopupManager.hasInstance() && PlayerPopupManager.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismiss();
                    return true;
                }

                if (LyricStyleMenu.hasInstance()
                        && LyricStyleMenu.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismissLyricStyleMenu();
                    return true;
                }

                if (PlayerPopupManager.hasInstance()
                        && PlayModeMenu.hasInstance()
                        && PlayModeMenu.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismissPlayModeMenu();
                    return true;
                }

                if (MoreMenu.hasInstance()
                        && MoreMenu.getInstance().isShowing()) {
                    PlayerPopupManager.getInstance().dismissMoreMenu();
                    return true;
                }

                if (isPlayerFragmentShowing()) {
                    if (PlayerState.mode == 3) {
                        switchLyricMode(true, true, false);
                        return true;
                    }

                    FragmentExitTask.traceFragmentExit(8);
                    recordListenDuration();
                    finish();
                    return true;

                }

                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
                    PlayerMenuHandler.getInstance().volumeUp();
                    if (PlaybackServiceUtil.isVolumeSyncEnabled())
                        PlaybackServiceUtil.setVolumePercent((int) ((PlayerMenuHandler.getInstance().getVolume() * 1.0f) / PlayerMenuHandler.getInstance().getMaxVolume() * 100));
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (PlayerMenuHandler.hasInstance() && PlayerMenuHandler.getInstance().isShowing()) {
                    PlayerMenuHandler.getInstance().volumeDown();
                    if (PlaybackServiceUtil.isVolumeSyncEnabled())
                        PlaybackServiceUtil.setVolumePercent((int) ((PlayerMenuHandler.getInstance().getVolume() * 1.0f) / PlayerMenuHandler.getInstance().getMaxVolume() * 100));
                }
                break;
            case KeyEvent.KEYCODE_MENU:
                if (PlayerState.mode == 3)
                    return true;
                else {
                    handleMenuKey();
                    return true;
                }
        }
        return super.onKeyDown(keyCode, event);
    }

    private void handleMenuKey() {
        if (!PlayerMenuHandler.hasInstance()) {
            if (!PlayerMenuHandler.getInstance().isShowing()) {
                PlayerMenuHandler.getInstance().show();

                showPlayerMenuWithSong();
                updateRecState(false);
            } else {
                PlayerMenuHandler.getInstance().dismiss();
            }
        }
    }

    @Override
    public void onResult(LyricLoadManager.LyricLoadRequest result) {
        PlayerMenuHandler.getInstance().setSongInfo(result);
    }

    private void showPlayerMenuWithSong() {
        runOnUITread(new Runnable() {
            @Override
            public void run() {
                if (PlayerMenuHandler.getInstance() != null) {
                    if (lyricCache == null)
                        lyricCache = new LyricLoadManager();
                    if (!lyricCache.canLoad(PlaybackServiceUtil.getPlayingHash()))
                        return;
                    PlayerMenuHandler.getInstance().bindSong(PlaybackServiceUtil.getTrackName(), null,
                            PlaybackServiceUtil.getPlayingHash());

                    Bundle data = new Bundle();
                    data.putString("hash", PlaybackServiceUtil.getPlayingHash());
                    data.putString("track_name", PlaybackServiceUtil.getTrackName());
                    data.putInt("album_id", (int) PlaybackServiceUtil.getAlbumId());
                    lyricCache.requestLoad(data, OldPlayerFragment.this);
                }
            }
        });
    }

    private void updateRecState(boolean updateData) {
        if (recAdapter != null && !recAdapter.hasItems()) {
            if (recDomain != null) {
                recDomain.showRec(true, false);
            }
        } else {
            updateMenuAlbumInfo(updateData);
            updateMenuAlbum(updateData);
        }
    }
}
