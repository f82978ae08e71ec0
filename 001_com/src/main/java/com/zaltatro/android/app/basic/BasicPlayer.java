/*
 * Plays audio paths through one shared KGPlayerWrapper that lives on a dedicated HandlerThread.
 * Public request and setter methods only post message codes, and the handler dispatches each code
 * to a private method on that thread, so player calls run one at a time in queue order. While
 * playing with a callback set, a self-reposting progress message reports duration and position
 * once per second. On completion the player is started again through the resume path. release
 * tears everything down, so the next getInstance call builds a fresh thread and player.
 */
package com.zaltatro.android.app.basic;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;

public class BasicPlayer {
  /**
   * Cleared by release, so the next getInstance call builds a new player and thread.
   */
  private static volatile BasicPlayer instance;
  /**
   * Static: set to 1 on resume, 2 on pause and 0 on halt.
   */
  private static int playState;
  @NonNull private final HandlerThread playerThread;
  @NonNull private final Handler handler;
  private KGPlayerWrapper player;
  private StateCallback callback;

  public static synchronized BasicPlayer getInstance() {
    if (instance == null) {
      synchronized (BasicPlayer.class) {
        if (instance == null) {
          instance = new BasicPlayer();
        }
      }
    }
    return instance;
  }

  private BasicPlayer() {
    playerThread = new HandlerThread("BasicPlayer");
    playerThread.start();
    handler =
        new Handler(
            playerThread.getLooper(),
            new Handler.Callback() {
              @Override
              public boolean handleMessage(@NonNull Message msg) {
                // Each code runs one private method, and 1000 is the progress tick. Codes that
                // carry a value read it from obj (a path or a listener) or from arg1, where 1
                // means true.
                switch (msg.what) {
                  case 1001:
                    initPlayer();
                    break;
                  case 1013:
                    destroyPlayer();
                    break;
                  case 1002:
                    playPath((String) msg.obj);
                    break;
                  case 1003:
                    stopPlayer();
                    break;
                  case 1004:
                    startPlayer();
                    break;
                  case 1005:
                    resumePlayer();
                    break;
                  case 1008:
                    setMuted(msg.arg1 == 1);
                    break;
                  case 1009:
                    setLooping(msg.arg1 == 1);
                    break;
                  case 1006:
                    pausePlayer();
                    break;
                  case 1000:
                    updateProgress();
                    break;
                  case 1007:
                    haltPlayer();
                    break;
                  case 1010:
                    applyStateListener((KGPlayer.StateListener) msg.obj);
                    break;
                  case 1011:
                    applyCompletionListener((KGPlayer.CompletionListener) msg.obj);
                    break;
                  case 1012:
                    applyErrorListener((KGPlayer.ErrorListener) msg.obj);
                    break;
                  default:
                    break;
                }
                return true;
              }
            });
    // Runs on the constructing thread rather than through the handler, so a player exists as soon
    // as the instance is returned.
    initPlayer();
  }

  public void release() {
    try {
      // Drops every queued command first, so only the destroy message posted next is left to run.
      handler.removeCallbacksAndMessages(null);
      // the player is destroyed on its own thread before the looper quits
      handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 1013));
    } catch (Exception ignored) {
    } finally {
      try {
        // quitSafely lets messages that are already due, including the destroy posted just above,
        // run before the looper stops.
        if (playerThread.isAlive()) playerThread.quitSafely();
      } catch (Exception ignored) {
      }
      instance = null;
    }
  }

  private void initPlayer() {
    this.player = new KGPlayerWrapper(null);
    this.player.setStreamType(3);
    this.player.setWakeMode(KGCommonApplication.getContext(), 1);
    this.player.setCompletionListener(
        new KGPlayer.CompletionListener() {
          @Override
          public void onCompletion(KGPlayer kgPlayer) {
            // Playback restarts on completion by posting the same code as requestResume.
            BasicPlayer.this.handler.sendEmptyMessage(1005);
          }
        });

    this.player.setStateListener(
        new KGPlayer.StateListener() {
          @Override
          public void onStateChanged(KGPlayer kgPlayer) {
            if (BasicPlayer.this.callback != null) {
              // Every state change of the player is reported as state 3, whatever the player's
              // actual state.
              BasicPlayer.this.callback.onPlayStateChanged(3);
            }
          }
        });
  }

  private void destroyPlayer() {
    try {
      if (player == null) return;
      // Listeners and the callback are cleared before stop and release, so those calls can't call
      // back into this class or its client.
      player.setCompletionListener((KGPlayer.CompletionListener) null);
      player.setStateListener((KGPlayer.StateListener) null);
      player.setErrorListener((KGPlayer.ErrorListener) null);
      callback = null;
      player.stop();
      player.release();
      player = null;
    } catch (Exception ignored) {
    }
  }

  private void updateProgress() {
    // The loop ends by itself once playback stops or the callback is cleared; e.g. after a resume,
    // reports go out at 0 s, 1 s and 2 s until a pause removes the pending tick.
    if (player != null && callback != null && player.isPlaying()) {
      callback.onProgressChanged(player.getDuration(), getCurrentPosition());
      handler.sendEmptyMessageDelayed(1000, 1000);
    }
  }

  public void requestPlayPath(String path) {
    handler.obtainMessage(1002, path).sendToTarget();
  }

  private void playPath(String path) {
    if (player != null) {
      player.setDataSource(path);
    }
  }

  public void requestStop() {
    handler.sendEmptyMessage(1003);
  }

  /**
   * requestStop leads here, and the player is asked to prepareAsync rather than to stop.
   */
  private void stopPlayer() {
    if (player != null) {
      player.prepareAsync();
    }
  }

  private void startPlayer() {
    if (player != null) {
      player.prepare();
    }
  }

  private void setMuted(boolean muted) {
    if (player != null) {
      player.setMute(muted);
    }
  }

  private void setLooping(boolean looping) {
    if (player != null) {
      player.setLoop(looping);
    }
  }

  public void requestPause() {
    handler.sendEmptyMessage(1006);
  }

  private void pausePlayer() {
    if (player != null && player.isPlaying()) {
      player.pause();
      handler.removeMessages(1000);
      playState = 2;

      if (callback != null) {
        callback.onPlayStateChanged(2);
      }
    }
  }

  public void requestResume() {
    handler.sendEmptyMessage(1005);
  }

  private void resumePlayer() {
    if (player != null) {
      player.start();
      // Removing any pending tick before sending a new one keeps a single progress loop running,
      // even if resume arrives twice.
      handler.removeMessages(1000);
      handler.sendEmptyMessage(1000);
      playState = 1;

      if (callback != null) {
        callback.onPlayStateChanged(1);
      }
    }
  }

  public void requestHalt() {
    handler.sendEmptyMessage(1007);
  }

  private void haltPlayer() {
    if (player != null) {
      player.stop();
      handler.removeMessages(1000);
      playState = 0;
    }
  }

  private void applyStateListener(KGPlayer.StateListener listener) {
    if (this.player != null) {
      this.player.setStateListener(listener);
    }
  }

  public void setErrorListener(KGPlayer.ErrorListener listener) {
    handler.obtainMessage(1012, listener).sendToTarget();
  }

  private void applyErrorListener(KGPlayer.ErrorListener listener) {
    if (this.player != null) {
      this.player.setErrorListener(listener);
    }
  }

  public void setCompletionListener(KGPlayer.CompletionListener listener) {
    handler.obtainMessage(1011, listener).sendToTarget();
  }

  private void applyCompletionListener(KGPlayer.CompletionListener listener) {
    if (this.player != null) {
      this.player.setCompletionListener(listener);
    }
  }

  public void setCallback(StateCallback callback) {
    this.callback = callback;
  }

  /**
   * Reads the player directly on the caller's thread rather than through the handler.
   */
  public boolean isReady() {
    return player.isPrepared();
  }

  public int getCurrentPosition() {
    return player != null ? player.getCurrentPosition() : 0;
  }

  public boolean isPlayerPlaying() {
    return player.isPlaying();
  }

  public interface StateCallback {
    void onPlayStateChanged(int state);

    void onProgressChanged(int duration, int position);
  }
}
