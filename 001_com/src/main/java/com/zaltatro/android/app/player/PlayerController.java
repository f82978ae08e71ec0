package com.zaltatro.android.app.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.domain.poppanel.view.PlayerPopLayout;
import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.framework.lyric.LyricData;

/**
 * What the old player page asks of its controller: the title, function and control bars, the
 * player's mode (normal, radio, kuqun), progress and playing state, the lyric and run mode, and
 * the page's show / hide steps. {@link PlayerControllerImpl} does it on the page's views.
 */
public interface PlayerController {

    void init();

    void release();

    View getHostView();

    /** The view that the offset and time tips are shown under. */
    View getAnchorView();

    void refreshViews();

    void refreshViews(boolean animate);

    void refreshFuncViews();

    void refreshPlayer();

    void refreshState();

    void refreshClimaxPoint();

    void refreshRecommendPanel(boolean animate);

    void resetViews();

    // title and song texts

    void setTitle(String title);

    void setSubtitle(String subtitle);

    void setSongName(String songName);

    void setSingerName(String singerName);

    void setSongTexts(String songName, String singerName);

    void setSingerInfo(String singerName, String singerId);

    void setChannelName(String channelName);

    void setKuqunInfo(String kuqunName, String kuqunSubTitle);

    void updateCurrentSong(KGSong song);

    void updateSourcePath(String path);

    void onHashCalculated(String hash);

    void onMetaChanged();

    // mode

    @PlayerMode
    String getPlayerMode();

    void switchMode(@PlayerMode String mode);

    void resetMode();

    void setRadioMode(boolean radio, PlayMode playMode);

    void setModeState(boolean radio, PlayMode playMode);

    void setViewMode(CoverTypeHelper.CoverType coverType);

    long getCurrentChannelId();

    void exitSimilarChannel();

    // playing state and progress

    void setPlaying(boolean playing);

    void setPlaying(boolean playing, boolean immediately);

    void updatePlayState(boolean immediately, int playState);

    void setProgress(int progress);

    void resetProgress();

    /** Refreshes the progress and returns the delay in ms until the next refresh. */
    long getProgressInterval();

    void setLoadingState(int type);

    void setLoadComplete(boolean complete);

    void setControlsEnabled(boolean enabled);

    void setEnabledState(boolean enabled);

    void setStatusEnabled(boolean enabled);

    void setEditMode(boolean editMode);

    void initStatusBar();

    // bars

    void setTitleAlpha(float alpha);

    void setTopAlpha(float alpha);

    void setBottomAlpha(float alpha);

    void setCtrlAlpha(float alpha);

    void setRadioAlpha(float alpha);

    void setControlsVisible(boolean visible);

    void setThemeColor(int color);

    void setShareVisible(boolean visible);

    void hideShareFromPlaybar();

    void setFavorite(boolean favorite);

    void setCommentCount(int count);

    void updateCommentCount(int count);

    void setIndex(int index);

    void updateDownloadState(int state);

    void updateLocalState(boolean hasLocalFile, boolean playable);

    void updateSongFlags(boolean local, boolean free);

    void updateListenState();

    void setMenuOpened(boolean opened);

    void setCoverSelected(boolean selected);

    boolean isFuncShowing();

    boolean isPopupShowing();

    /** The page's copy of the play queue, read again when the song changes. */
    com.zaltatro.android.app.player.domain.queue.QueueManager getPlayQueue();

    /** The ad a lyric line may carry; the page hides, resets and seeks it with the lyric. */
    com.zaltatro.android.app.player.domain.ad.LyricAdController getLyricAdController();

    /** The singer's live-room entry (the page's fan live pop); the page stops it when it hides. */
    PlayerPopLayout getLiveRoomDelegate();

    void dismissPopup();

    void hidePopups();

    void handleMenuCommand(int command);

    void playFromH5(Intent intent, OldPlayerFragment fragment);

    void onEqChanged();

    void onEqEnter();

    // lyric

    void setLyricData(LyricData lyricData);

    LyricData getLyricData(View lyricView);

    void seekLyric(long time);

    void enterLyricMaker();

    void toggleLyric();

    void toggleDesktopLyric();

    void showLyricSearch();

    void showSongInfo();

    void setPendingFlag(boolean pending);

    void updateLyricPending(boolean pending);

    void onNormalLyricMode();

    void onFullLyricMode();

    void onXFullLyricMode();

    boolean handlePreTouch();

    void handleTouchRelease();

    void recordManualClick(int x, int y);

    // run mode

    void prepareRunMode();

    void showRunMode();

    void startRunMode();

    void updateRunMode(boolean animate);

    void setRunState(int state);

    void showRunResult(boolean show);

    void setRunViewVisibility(int visibility);

    void setRunReadyVisible(boolean visible);

    Bitmap getRunModeBitmap();

    // page

    void onPageShown();

    void onPageResume();

    void onPageHidden();

    void onFragmentPause();
}
