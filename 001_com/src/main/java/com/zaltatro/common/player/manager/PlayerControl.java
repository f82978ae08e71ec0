/*
 * Sets out the playback contract: initialise with a context and channel, register a
 * PlayStateListener, and control and query play, pause, seek, stop, position, duration and
 * buffering.
 */
package com.zaltatro.common.player.manager;

import android.content.Context;

import com.zaltatro.common.playcontrol.PlayControlListener;

public interface PlayerControl extends PlayControlListener {
  void seekTo(int position);

  void init(Context ctx, int channel);

  void setPlayStateListener(PlayStateListener listener);

  void play();

  void pause();

  void stop();

  boolean isPlaying();

  int getDuration();

  int getPosition();

  int getBufferPercent();

  void release();
}
