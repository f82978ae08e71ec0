/*
 * Declares the contract between the player page and its presenter, on top of PlayerPage; it holds
 * no state or logic, so all behaviour comes from implementers.
 */
package com.zaltatro.android.app.player;

import android.content.Intent;

import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.widget.KGSeekBar;

/**
 * What the player page's presenter does for the page: progress and seek bar, play mode and
 * state, favourite, song info, lyric, menu and download actions; beside them, the page's
 * playback-state callbacks, song and artist setters and lyric page visibility.
 */
public abstract interface PlayerView
  extends PlayerPage
{
  public abstract long getCurrentPosition();
  
  /**
   * Exposes the seek bar itself, so callers can act on it directly rather than through the other
   * progress methods.
   */
  public abstract KGSeekBar getSeekBar();
  
  public abstract void refreshBottomBar();
  
  public abstract void resetSoundEffect();
  
  public abstract void start();
  
  public abstract boolean isTopFuncShowing();
  
  public abstract void stop();
  
  public abstract void refreshLyric();
  
  public abstract void playSimilarSongs();
  
  public abstract void updateEqIcon();
  
  public abstract void release();
  
  public abstract void reset();
  
  public abstract void clear();
  
  public abstract void resetProgress();
  
  public abstract void querySongInfo(String paramString);
  
  public abstract void updateMvState(boolean paramBoolean);
  
  public abstract void updateMenu(boolean paramBoolean1, boolean paramBoolean2);
  
  public abstract void updateNoticeTime(long paramLong);
  
  public abstract void onLyricUpdate(int[] paramArrayOfInt);
  
  public abstract void setFavorite(boolean paramBoolean1, boolean paramBoolean2);
  
  public abstract void refreshProgress(boolean paramBoolean);
  
  /**
   * Takes an int, a value the implementer interprets.
   */
  public abstract void scheduleUpdate(int paramInt);
  
  public abstract void setPlaying(boolean paramBoolean);
  
  /**
   * The string argument is limited to the values allowed by the PlayerMode annotation.
   */
  public abstract void onPlayerModeChanged(@PlayerMode String paramString);
  
  /**
   * Pairs a boolean flag with the PlayMode to apply.
   */
  public abstract void setPlayMode(boolean paramBoolean, PlayMode paramPlayMode);
  
  public abstract void updatePlayingState(boolean paramBoolean);
  
  public abstract void updateSongHash(String paramString);
  
  public abstract void updateDuration();
  
  public abstract void downloadCurrentSong();
  
  public abstract void updateProgressBar();
  
  public abstract void updateView();
  
  /**
   * Receives the hosting PlayerFragment along with the Intent, so the implementer can act on the
   * page that got it.
   */
  public abstract void handlePlayFromH5(Intent paramIntent, PlayerFragment paramPlayerFragment);
  
  public abstract String getFmName();
  
  public abstract String getCurSongName();

  public abstract void updateButtons();
  
  public abstract void clearLyric();
  
  public abstract void hideLoading();
  
  public abstract void hideLyricPage();
  
  public abstract void hidePlayerView();
  
  public abstract boolean isLyricVisible();
  
  public abstract void onFinish();
  
  public abstract void onNext();
  
  public abstract void onPlayError();
  
  public abstract void onPlayPause();
  
  public abstract void onPlayStart();
  
  public abstract void onPrevious();
  
  public abstract void onSongChanged();
  
  public abstract void refreshFavorite();
  
  public abstract void setArtistName(String paramString);
  
  public abstract void setBuffering(boolean paramBoolean);
  
  public abstract void setControlsEnabled(boolean paramBoolean1, boolean paramBoolean2);
  
  public abstract void setDuration(long paramLong);
  
  public abstract void setEqualizerBands(int[] paramArrayOfInt);
  
  public abstract void setFavoriteState(boolean paramBoolean1, boolean paramBoolean2);
  
  public abstract void setLoading(boolean paramBoolean);
  
  public abstract void setPageIndex(int paramInt);
  
  /**
   * Takes the same annotated mode strings as onPlayerModeChanged.
   */
  public abstract void setPlayerMode(@PlayerMode String paramString);
  
  /**
   * Takes the same boolean and PlayMode pairing as setPlayMode.
   */
  public abstract void setPlayerState(boolean paramBoolean, PlayMode paramPlayMode);
  
  public abstract void setSeekable(boolean paramBoolean);
  
  public abstract void setSongName(String paramString);
  
  public abstract void showLyricPage();
  
  public abstract void showPlayerView();
  
  public abstract void updateProgress();
  
  /**
   * Like handlePlayFromH5, takes the Intent together with the hosting PlayerFragment.
   */
  public abstract void handleIntent(Intent paramIntent, PlayerFragment paramPlayerFragment);
  
  public abstract String getArtistName();
  
  public abstract String getSongName();
}
