package com.zaltatro.android.app.player;

import android.content.Intent;

import com.zaltatro.android.app.player.view.PlayerMode;
import com.zaltatro.common.base.mvp.FlexoPageManager;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.widget.KGSeekBar;

/**
 * Operations the player screen exposes: playback-state callbacks, song and artist setters,
 * progress and seek bar access, and lyric page visibility.
 */
public abstract interface PlayerView
  extends FlexoPageManager
{
  public abstract long getCurrentPosition();
  
  public abstract KGSeekBar getSeekBar();
  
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
  
  public abstract void setPlaying(boolean paramBoolean);
  
  public abstract void setPlayerMode(@PlayerMode String paramString);
  
  public abstract void setPlayerState(boolean paramBoolean, PlayMode paramPlayMode);
  
  public abstract void setSeekable(boolean paramBoolean);
  
  public abstract void setSongName(String paramString);
  
  public abstract void showLyricPage();
  
  public abstract void showPlayerView();
  
  public abstract void updateProgress();
  
  public abstract void updateView();
  
  /**
   * Lets the view react to an incoming intent for the given fragment.
   */
  public abstract void handleIntent(Intent paramIntent, PlayerFragment paramPlayerFragment);
  
  public abstract String getArtistName();
  
  public abstract String getSongName();
}
