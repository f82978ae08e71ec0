/*
 * Wraps one lazily created KGPlayer behind play, pause, stop and data-source calls, and turns the
 * player's callbacks into numbered states that a QueueDispatcher forwards to registered
 * PlayStateListeners, after a PlayerEventReporter has seen them. Nearly every public method first
 * calls ensurePlayer, which builds the player on first use, and then checks for null, so calls do
 * nothing or return 0, false or null when no player can be created. Setting a data source or
 * starting playback calls PlayControl.askOthersStop and pushes this instance's id to PlayerOwner,
 * and that ownership decides whether a prepared track auto-plays. An optional MediaFadeInAndOut
 * can fade the volume before a pause, and a per-instance timer is scheduled on pause and cancelled
 * on play.
 */
package com.zaltatro.common.player.manager;

import android.content.Context;
import android.os.Message;
import android.view.SurfaceHolder;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.datacollect.player.PlayerEventReporter;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kgplayer.KGPlayer;
import com.zaltatro.common.player.kgplayer.KGPlayerWrapper;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.TimerHelper;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;

import java.util.Map;

/**
 * 音乐播放基类
 * <br>Description: 用于保存一些所有播放器子类需要实现的方法，以及部分实现。
 */
public class BasePlayerManager implements PlayerControl, ControlledPlayer {

   private static String TAG = "BasePlayerManager";
   /**
    * The single underlying player: null until ensurePlayer or initPlayer2 builds it, and still
    * null if the native library fails to load, which is why each call below checks it again.
    */
   protected KGPlayer player;
    /**
     * Set only by initEffect, which initPlayer2 runs only when passed true; ensurePlayer passes
     * false, so this stays null unless a subclass asks for effects.
     */
    protected com.zaltatro.common.player.kgplayer.effect.PlayerEffect effectManager;
   /**
    * Read in onPrepared: when true and this instance is the current owner, a finished prepare goes
    * straight to play(); pause and onPlaybackComplete set it back to false.
    */
   private boolean autoPlay = false;  //是否自动播放
   protected boolean pausedFlag = false;
   /**
    * Raw player messages go only to the event reporter and produce no state for listeners.
    */
   protected KGPlayer.OnMessageListener messageListener = new KGPlayer.OnMessageListener() {
      @Override
      public void onMessage(KGPlayer player, Message message) {
         dataCollector.playerListener.onMessage(player, message);
      }
   };
   /**
    * Most callbacks feed the event reporter first and then turn the event into a dispatcher state;
    * video size changes skip the reporter and go only to the dispatcher.
    */
   protected KGPlayer.SimplePlayerCallback playerListener = new KGPlayer.SimplePlayerCallback() {

      @Override
      public void onVideoSizeChanged(KGPlayer player, int width, int height) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onVideoSizeChanged:" + width + ";" + height);
         }
         dispatchVideoSize(width, height);
      }

      @Override
      public void onSeekComplete(KGPlayer player) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onSeekComplete");
         }

         dataCollector.playerStateListener.onSeekComplete(player);
         // Listeners hear state 9 only after the reporter has seen the seek.
         notifySeekComplete();
      }

      @Override
      public void onInfo(KGPlayer player, int what, int extra) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onInfo what = " + what + ", extra = " + extra);
         }
         dataCollector.playerStateListener.onInfo(player, what, extra);
         // The null text makes dispatchInfo use the argument-only dispatch form; the overload
         // below passes the JSON text through instead.
         dispatchInfo(what, extra, null);
      }

      @Override
      public void onInfo(KGPlayer player, int what, int extra, String jsonData) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onInfo what = " + what + ", extra = " + extra + ", data = " + jsonData);
         }
         dataCollector.playerStateListener.onInfo(player, what, extra, jsonData);
         dispatchInfo(what, extra, jsonData);
      }

      @Override
      public void onError(KGPlayer player, int what, int extra) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onError what = " + what + ", extra = " + extra);
         }
         dataCollector.playerStateListener.onError(player, what, extra);
         dispatchError(what, extra);
      }

      /* 结束播放 */
      @Override
      public void onCompletion(KGPlayer player) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onCompletion");
         }

         dataCollector.playerStateListener.onCompletion(player);

         if (DebugLog.isDebug) {
            DebugLog.d("xhc", "onCompletion");
         }
         // Clears auto-play and dispatches state 6 before the timing and flag below are reset.
         onPlaybackComplete();
         // Every completion stops playback timing and clears flag86, matching the start done in
         // dispatchInfo for status 5.
         com.zaltatro.common.statistics.easytrace.UseTimeManager.getInstance().stopPlaybackTiming();
         UserVipHelper.setFlag86(false);

      }

      /* 资源加载完成可以准备播放 */
      @Override
      public void onPrepared(KGPlayer player) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "onPrepared");
         }
         dataCollector.playerStateListener.onPrepared(player);
         // Qualified with the outer class because this anonymous class has its own
         // onPrepared(KGPlayer); the outer no-argument method is the one that decides whether to
         // auto-play.
         BasePlayerManager.this.onPrepared();
      }

      @Override
      public void onBufferingUpdate(KGPlayer player, int percent) {
         dataCollector.playerStateListener.onBufferingUpdate(player, percent);
         dispatchBuffering(percent);
      }
   };

   /**
    * Fading takes effect only when this flag is true and a fader exists; isFadeActive checks both.
    */
   protected boolean fadeEnabled = false;
   protected MediaFadeInAndOut fader = null;

   /**
    * Used by pause: the player is paused only when the fade finishes. If the fade is interrupted,
    * the player is paused at once and the volume is put back to 1.0.
    */
   private MediaFadeInAndOut.FadeListener pauseFadeListener = new MediaFadeInAndOut.FadeListener() {
      @Override
      public void onFadeInterrupt() {
         if (DebugLog.isDebug) {
            DebugLog.e(TAG, "pauseFadeListener: onFadeInterrupt: " + "setVolume: 1.0");
         }
         if (player != null) {
            player.pause();
         }
         setVolume(1.0f);
      }

      @Override
      public void onFadeEnd() {
         if (DebugLog.isDebug) {
            DebugLog.e(TAG, "pauseFadeListener: onFadeEnd:");
         }
         if (player != null) {
            player.pause();
         }
      }
   };
   /**
    * Stops the player only when a fade reaches its end; an interrupted fade only logs and leaves
    * the player running.
    */
   private MediaFadeInAndOut.FadeListener stopFadeListener = new MediaFadeInAndOut.FadeListener() {
      @Override
      public void onFadeInterrupt() {
         if (DebugLog.isDebug) {
            DebugLog.e(TAG, "stopFadeListener: " + "onFadeInterrupt");
         }
      }

      @Override
      public void onFadeEnd() {
         if (DebugLog.isDebug) {
            DebugLog.e(TAG, "stopFadeListener: onFadeEnd");
         }
         if (player != null) {
            player.stop();
         }
      }
   };
   /**
    * Created once in the constructor, scheduled for 60 000 ms on every pause, cancelled by play
    * and play4, and released in release.
    */
   private TimerHelper.Timer pauseTimer;

   /**
    * Receives the numbered states; setPlayStateListener and removePlayerListener manage the
    * listeners it delivers to.
    */
   protected QueueDispatcher statsReporter;
   /**
    * Built with this instance and handed the raw player callbacks and messages before the
    * dispatcher gets the derived states.
    */
   private PlayerEventReporter dataCollector;

   /**
    * Creates the timer, dispatcher and reporter; the player itself is not built here but on first
    * use through ensurePlayer.
    */
   public BasePlayerManager() {//这里使用this逃逸,并不能保证线程安全
      PlayControl.getInstance().registerMember(this);
      pauseTimer = TimerHelper.getInstance().createTimer();

      statsReporter = new QueueDispatcher();
      dataCollector = new PlayerEventReporter(this);
   }

   /**
    * Creates a player only if none exists and the native library loads. Whenever a player is
    * present it attaches the message listener and callback, so calling this again rebinds the same
    * listeners; with isNeedInitEffect true it also builds the effect manager.
    */
   protected void initPlayer2(boolean isNeedInitEffect) {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "initPlayer() isNeedInitEffect = " + isNeedInitEffect);
      }
      if (null == player) {
         // When loadLibrary returns false the player stays null and all setup below is skipped.
         if (com.zaltatro.common.player.kugouplayer.LibraryManager.loadLibrary()) {
            player = com.zaltatro.common.player.kgplayer.KugouPlayer.create(KGCommonApplication.getContext());
         }
      }

      if (null != player) {
         player.setOnMessageListener(messageListener);
         player.setPlayerCallback((KGPlayer.PlayerCallback) playerListener);

         if (isNeedInitEffect) {
            initEffect();
         }
      }

   }

   /**
    * Picks the effect class by player kind: a KugouPlayer gets KugouPlayerEffect, and anything
    * else, including a null player, is cast to KGPlayerWrapper and given WrapperPlayerEffect.
    */
   protected void initEffect() {
      if (null != player && player.isKugouPlayer()) {
         effectManager = new com.zaltatro.common.player.kgplayer.effect.KugouPlayerEffect((com.zaltatro.common.player.kgplayer.KugouPlayer) player);
      } else {
         effectManager = new com.zaltatro.common.player.kgplayer.effect.WrapperPlayerEffect((KGPlayerWrapper)player);
      }
   }

   /**
    * The fast path returns without locking when a player exists. Otherwise creation runs under the
    * class lock and the field is read again afterwards, so false means no player could be created.
    */
   protected boolean ensurePlayer() {
      if (player != null)
         return true;
      synchronized (BasePlayerManager.class) {
         initPlayer2(false);
      }
      if (player == null) {
         return false;
      } else {
         return true;
      }
   }

   /**
    * 准备播放
    */
   public void prepare() {
      // Dispatches state 1 right after asking the player to prepare; the matching state 2 comes
      // later from onPrepared.
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "prepare");
      }
      if (ensurePlayer()) {
         if (null != player) {
            player.prepare();
         }

         if (null != statsReporter) {
            statsReporter.dispatchState(1); //BufferingStart
         }
      }
   }

   /**
    * 异步准备播放
    */
   public void prepareAsync() {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "prepareAsync");
      }
      // Same steps as prepare; onPrepared later dispatches states 2 and 8 and may start playback.
      if (ensurePlayer()) {
         if (null != player) {
            player.prepareAsync();
         }

         if (null != statsReporter) {
            statsReporter.dispatchState(1); //BufferingStart
         }
      }
   }

   /**
    * 播放
    */
   public void play4() {
      // Unlike play, this starts without checking whether playback or buffering is already under
      // way and dispatches only state 3, with no state 2 first. Ownership is claimed before
      // anything else, so other players are asked to stop even if no player can be created.
      unregisterListeners();
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "play");
      }
      if (ensurePlayer()) {
         pauseTimer.cancel();
         // With fading on, the volume is set to 1.0 before starting.
         if (isFadeActive())
            setVolume(1.0f);

         if (null != player) {
            player.start();
         }

         if (null != statsReporter) {
            statsReporter.dispatchState(3); //Play
         }
      }
   }

   /**
    * 暂停
    */
   @Override
   public void pause() {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "pause");
      }
      if (ensurePlayer()) {
         // Clearing auto-play here means a later onPrepared will not start this instance by
         // itself.
         setAutoPlay(false);
         //handle the pause timer
         pauseTimer.schedule(60 * 1000L);
         // With fading on, the actual pause happens in pauseFadeListener when the fade ends or is
         // interrupted; direction 2 and a track duration of 0 go to the fader.
         if (isFadeActive()) {
            fadeTo(2, pauseFadeListener, 0);
         } else {
            if (null != player) {
               player.pause();
            }
         }
      }

      // State 4 is dispatched even when no player exists, and before an active fade has paused the
      // player.
      if (null != statsReporter) {
         statsReporter.dispatchState(4); //Pause
      }
   }

   /**
    * 停止
    */
   @Override
   public void stop() {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "stop");
      }
      if (ensurePlayer()) {
         if (null != player) {
            player.stop();
         }
      }

      // Stop reports the same state 4 as pause, so listeners cannot tell the two apart by state
      // alone.
      if (null != statsReporter) {
         statsReporter.dispatchState(4);//Pause
      }
   }

   /**
    * Stops the player like stop does but dispatches no state to listeners.
    */
   protected void stopWithNoDispatcher() {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "stopWithNoDispatcher");
      }
      if (ensurePlayer()) {
         if (null != player) {
            player.stop();
         }
      }
   }

   /**
    * 开始播放
    */
   @Override
   public void play() {
      unregisterListeners();
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "start");
      }
      if (ensurePlayer()) {
         // Returns early if already playing, or if buffering while auto-play is set; since &&
         // binds tighter than ||, playing alone is enough to skip. Example: isPlaying false,
         // isBuffering true, autoPlay false gives false, so start is called and states 2 and 3
         // follow.
         if (this.isPlaying() || this.isBuffering() && this.isAutoPlay()) {
            return;
         }
         pauseTimer.cancel();
         if (isFadeActive())
            setVolume(1.0f);
         if (null != player) {
            player.start();
         }

         if (null != statsReporter) {
            statsReporter.dispatchState(2); //BufferingEnd
            statsReporter.dispatchState(3); //Play
         }
      }
   }

   /**
    * 重置
    */
   public void reset() {
      // Only the player is reset; ownership, fader, timer and listeners are left as they are.
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "reset");
      }
      if (ensurePlayer()) {
         if (null != player) {
            player.reset();
         }
      }
   }

   /**
    * 释放
    */
   @Override
   public void release() {
      // The fader is released before the player it was built on; then the timer and player are
      // freed, the log is released, and this instance leaves PlayControl and has its id popped
      // from PlayerOwner.
      destroyFader();
      if (ensurePlayer()) {
         pauseTimer.release();
         if (null != player) {
            player.release();
         }
      }
      AppLog.release();
      PlayControl.getInstance().unregisterMember(this);
      PlayerOwner.getInstance().popOwner(this.getInstanceId());
   }

   /**
    * 跳转到指定位置（可 seek 时）
    */
   @Override
   public void seekTo(int position) {
      if (ensurePlayer()) {
         // Negative positions are clamped to 0 unless the instance id equals 6, e.g. -500 becomes
         // 0. When canSeek is false the seek is dropped with no notice.
         if (this.getInstanceId() != 6) {
            position = position > 0 ? position : 0;
         }
         if (canSeek()) {
            if (null != player) {
               player.seekTo(position);
            }
         }
      }
   }

   /**
    * 设置音量
    *
    * @param vol 音量 0~1
    */
   public void setVolume(float vol) {
      // Called with 0.0 and 1.0 by the PlayControl volume requests and with 1.0 by the fade paths.
      if (ensurePlayer()) {
         if (null != player) {
            player.setVolume(vol);
         }
      }
   }

   @Override
   public void init(Context ctx, int s) {
      if (ensurePlayer()) {
         if (null != player) {
            player.init(ctx, s);
         }
      }
   }

   /**
    * 判断是否播放中
    *
    * @return true 播放中
    */
   @Override
   public boolean isPlaying() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.isPlaying();
         }
      }

      return false;
   }

   /**
    * 判断播放器是否准备完毕
    *
    * @return true 准备完毕
    */
   public boolean isPlayerReady() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.isPrepared();
         }
      }

      return false;
   }

   /**
    * 判断是否可以seek
    *
    * @return true 可以seek
    */
   public boolean canSeek() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.canSeek();
         }
      }

      return false;
   }

   /**
    * 获取音乐的毫秒数
    *
    * @return 返回音乐毫秒数
    */
   @Override
   public int getDuration() {
      // Returns 0 unless the player can seek, so canSeek also gates the reported length.
      if (ensurePlayer()) {
         return player != null && player != null && player.canSeek() ? player.getDuration() : 0;
      }

      return 0;
   }

   /**
    * Same canSeek gate as getDuration, but reads the player's total duration.
    */
   public int getTotalDuration() {
      if (ensurePlayer()) {
         return player != null && player != null && player.canSeek() ? player.getTotalDuration() : 0;
      }

      return 0;
   }

   /**
    * 获取当前的播放位置
    *
    * @return 返回当前播放位置
    */
   @Override
   public int getPosition() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.getCurrentPosition();
         }
      }

      return 0;
   }

   /**
    * Removes no listeners: it calls PlayControl.askOthersStop with this instance and pushes this
    * instance's id to PlayerOwner, then always returns true. Called first by play, play4 and every
    * setDataSource overload.
    */
   public boolean unregisterListeners() {
      PlayControl.getInstance().askOthersStop(this);
      PlayerOwner.getInstance().pushOwner(getInstanceId());
      return true;
   }

   /**
    * Compares PlayerOwner's current owner with this id; onPrepared auto-plays only on a match, so
    * a track prepared after another instance took over does not start.
    */
   public boolean isCurrentInstance() {
      return PlayerOwner.getInstance().getOwner() == getInstanceId();
   }

   /**
    * The id is this object's hashCode, which, unless overridden, is the identity hash; it is the
    * key used with PlayerOwner.
    */
   public int getInstanceId() {
      return this.hashCode();
   }

   /**
    * 设置播放路径
    *
    * @param path 播放路径
    */
   public void setDataSource(String path) {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "setDataSource: path = " + path);
      }
      // Ownership is claimed before the player is ensured, so loading a source asks others to stop
      // even if no player can be created.
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(path);
         }
      }
   }

   /**
    * 设置播放路径(设置开始结束时间)
    *
    * @param path          播放路径
    * @param startPostion  开始时间
    * @param endPositon    结束时间
    * @param audioTypeInfo 音频类型信息
    */
   public void setDataSource(String path, long startPostion, long endPositon, AudioTypeInfo audioTypeInfo) {
      // Start and end positions pass through unchanged; no check that start is below end is made
      // here.
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "setDataSource: path = " + path + ", audioTypeInfo = " + audioTypeInfo);
      }
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(path, startPostion, endPositon, audioTypeInfo);
         }
      }
   }

   /**
    * 设置播放路径和类型信息
    *
    * @param path          播放路径
    * @param audioTypeInfo 音频类型信息
    */
   public void setDataSource(String path, AudioTypeInfo audioTypeInfo) {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "setDataSource: path = " + path + ", audioTypeInfo = " + audioTypeInfo);
      }
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(path, audioTypeInfo);
         }
      }
   }

   /**
    * 设置播放路径(设置开始时间)
    *
    * @param path         播放路径
    * @param startPostion 开始时间
    */
   public void setDataSource(String path, long startPostion) {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "setDataSource: path = " + path + ", startMs = " + startPostion);
      }
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(path, startPostion);
         }
      }
   }

   /**
    * 设置起始位置播放
    *
    * @param path      播放路径
    * @param startMsec 开始时间
    * @param endMsec   结束时间
    */
   public void setDataSource(String path, long startMsec, long endMsec) {
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(path, startMsec, endMsec);
         }
      }
   }

   /**
    * 设置播放源
    *
    * @param source 播放源
    */
   public void setDataSource(PlayerSession source) {
      // The PlayerSession variants follow the same claim-ownership-then-delegate order as the path
      // variants.
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(source);
         }
      }
   }

   public void setDataSource(PlayerSession source, long startPostion, long endPostion, AudioTypeInfo audioTypeInfo) {
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(source, startPostion, endPostion, audioTypeInfo);
         }
      }
   }

   /**
    * 设置播放源，起始位置
    *
    * @param source       播放源
    * @param startPostion 开始时间
    * @param endPostion   结束时间
    */
   public void setDataSource(PlayerSession source, long startPostion, long endPostion) {
      unregisterListeners();
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSource(source, startPostion, endPostion);
         }
      }
   }

   /**
    * 获取视频的宽
    *
    * @return 返回视频的宽
    */
   public int getVideoWidth() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.getVideoWidth();
         }
      }

      return 0;
   }

   /**
    * 获取视频的高
    *
    * @return 返回视频的高
    */
   public int getVideoHeight() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.getVideoHeight();
         }
      }

      return 0;
   }

   /**
    * 清除视图绑定
    */
   public void clearVideoSurface() {
      if (ensurePlayer()) {
         if (null != player) {
            player.clearVideoSurface();
         }
      }
   }

   /**
    * 设置播放的显示区域
    *
    * @param left   距离左边距离
    * @param top    距离顶部距离
    * @param width  宽
    * @param height 高
    */
   public void setDisplayRect(int left, int top, int width, int height) {
      if (ensurePlayer()) {
         if (null != player) {
            player.setDisplayRect(left, top, width, height);
         }
      }
   }

   public void setExtra(Object obj) {
      if (ensurePlayer()) {
         if (null != player) {
            player.setExtra(obj);
         }
      }
   }

   /**
    * 设置界面持有者
    *
    * @param handle 界面持有者
    */
   public void setDisplay(SurfaceHolder handle) {
      if (ensurePlayer()) {
         if (null != player) {
            player.setDisplay(handle);
         }
      }
   }

   /**
    * 设置循环
    *
    * @param loop true 循环
    */
   public void setLooping(boolean loop) {
      if (ensurePlayer()) {
         if (null != player) {
            player.setLooping(loop);
         }
      }
   }

   /**
    * 设置静音
    *
    * @param mute true 静音
    */
   public void setMute(boolean mute) {
      if (ensurePlayer()) {
         if (null != player) {
            player.setMute(mute);
         }
      }
   }

   /**
    * True only for a created player that reports itself as a KugouPlayer; a wrapper player counts
    * as not initialized.
    */
   public boolean isPlayerInitialized() {
      return player != null && player.isKugouPlayer();
   }

   /**
    * May return null; unlike the other accessors it does not create the player.
    */
   public KGPlayer getPlayer() {
      return player;
   }

   public boolean isAutoPlay() {
      return autoPlay;
   }

   public void setAutoPlay(boolean autoPlay) {
      this.autoPlay = autoPlay;
   }

   /**
    * The player's raw status code, or 0 when no player exists; onAskStop compares it against 0 to
    * 5.
    */
   public int getPlayStatus2() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.getPlayStatus();
         }
      }

      return 0;
   }

   public boolean isBuffering() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.isBuffering();
         }
      }

      return false;
   }

   /**
    * 获取缓冲进度
    *
    * @return 缓冲进度
    */
   @Override
   public int getBufferPercent() {
      if (ensurePlayer()) {
         if (null != player) {
            return player.getBufferPercent();
         }
      }

      return 0;
   }

   //effect
   public com.zaltatro.common.player.kgplayer.effect.PlayerEffect getEffectManager() {
      // Returns null whenever initPlayer2 ran without effects, even though the player exists.
      if (ensurePlayer()) {
         return effectManager;
      }

      return null;
   }

   //status
   @Override
   public void setPlayStateListener(PlayStateListener listener) {
      // Adds a listener rather than replacing one; removePlayerListener undoes it.
      if (null != statsReporter) {
         statsReporter.addListener(listener);
      }
   }

   /**
    * 移除播放器中监听
    */
   public void removePlayerListener(PlayStateListener listener) {
      if (null != statsReporter) {
         statsReporter.removeListener(listener);
      }
   }

   protected void notifySeekComplete() {
      if (null != statsReporter) {
         statsReporter.dispatchState(9); //SeekEnd
      }
   }


   /**
    * Every info event first reaches listeners as state 7 with the type and status, plus the JSON
    * text when present; types 0 and 1 then also send states 1 and 2.
    */
   protected void dispatchInfo(int infoType, int status, String data) {
      if (null != statsReporter) {
         if (null == data) {
            statsReporter.dispatchStateWithArgs(7, infoType, status); //Info
         } else {
            statsReporter.dispatchStateWithText(7, infoType, status, data); //Info
         }
      }

      if (DebugLog.isDebug) {
         DebugLog.e("xhc", "BasePlayerManager what = " + infoType + " status = " + status);
      }
      switch (infoType) {
         case 0:
            if (null != statsReporter) {
               statsReporter.dispatchState(1); //BufferingStart
            }
            break;
         case 1:
            if (null != statsReporter) {
               statsReporter.dispatchState(2); //BufferingEnd
            }
            break;
         case 2:
         case 5:
            // Types 2 and 5 share this branch: status 5 sets flag86 and starts playback timing,
            // while status 6, 7 or 8 clears it and stops timing. Both run on TaskExecutor and do
            // nothing while isKuqunPlaying is true. Example: type 2, status 5 gives state 7, then
            // timing starts off the calling thread.
            if (status == 5) {
               TaskExecutor.getInstance().execute(new Runnable() {
                  @Override
                  public void run() {
                     if (!PlaybackServiceUtil.isKuqunPlaying()) {
                        com.zaltatro.common.environment.UserVipHelper.setFlag86(true);
                        com.zaltatro.common.statistics.easytrace.UseTimeManager.getInstance().startPlaybackTiming();
                     }
                  }
               });
            } else if (status == 6 || status == 8 || status == 7) {
               TaskExecutor.getInstance().execute(new Runnable() {
                  @Override
                  public void run() {
                     if (!PlaybackServiceUtil.isKuqunPlaying()) {
                        com.zaltatro.common.environment.UserVipHelper.setFlag86(false);
                        com.zaltatro.common.statistics.easytrace.UseTimeManager.getInstance().stopPlaybackTiming();
                     }
                  }
               });
            }
            break;
      }
   }


   /**
    * Both codes pass through unchanged as the two arguments of state 5.
    */
   protected void dispatchError(int error, int error2) {
      if (null != statsReporter) {
         statsReporter.dispatchStateWithArgs(5, error, error2); //Error
      }
   }

   /**
    * Auto-play is cleared before state 6 is reported, so a later prepare does not start playback
    * by itself.
    */
   protected void onPlaybackComplete() {
      setAutoPlay(false);
      if (null != statsReporter) {
         statsReporter.dispatchState(6); //Stop
      }
   }

   /**
    * Dispatches states 2 and 8, then starts playback when auto-play is set and this instance still
    * owns playback, or calls onReadyNotAutoPlay when auto-play is off. With auto-play on but
    * ownership lost, nothing more happens.
    */
   protected void onPrepared() {
      if (null != statsReporter) {
         statsReporter.dispatchState(2);//BufferingEnd
         statsReporter.dispatchState(8); //PrepareEnd
      }

      if (isAutoPlay() && isCurrentInstance()) {
         if (DebugLog.isDebug) {
            DebugLog.d(TAG, "autoPlay");
         }
         play();
      } else {
         if (!isAutoPlay()) {
            onReadyNotAutoPlay();
         }
      }
   }

   /**
    * The percent travels as the second argument of state 11's neighbour, state 10, with 0 as the
    * first.
    */
   protected void dispatchBuffering(int percent) {
      if (null != statsReporter) {
         statsReporter.dispatchStateWithArgs(10, 0, percent); //BufferingPercentUpdate
      }
   }

   /**
    * Width and height are sent in that order as the two arguments of state 11.
    */
   protected void dispatchVideoSize(int width, int height) {
      if (null != statsReporter) {
         statsReporter.dispatchStateWithArgs(11, width, height); //VideoSizeChange
      }
   }

   /**
    * 设置http协议header
    */
   public void setHeaders(Map<String, String> hearders) {
      if (ensurePlayer()) {
         if (null != player) {
            player.setHeaders(hearders);
         }
      }
   }

   /**
    * 设置播放路径及附加参数
    */
   public void setDataSourceWithOffset(String path, int mediasize) {
      // Unlike the setDataSource overloads, this does not claim ownership or ask other players to
      // stop.
      if (ensurePlayer()) {
         if (null != player) {
            player.setDataSourceWithOffset(path, mediasize);
         }
      }
   }

   /**
    * Called through PlayControl. Pauses only when the status is 0 through 5; any other status is
    * left alone. getPlayStatus2 is read again for each comparison, so the status could change
    * between reads.
    */
   @Override
   public void onAskStop(PlayControl playControl) {
      if (DebugLog.isDebug) {
         DebugLog.d(TAG, "getPlayStatus() = " + getPlayStatus2());
      }
      if (getPlayStatus2() == 0
              || getPlayStatus2() == 1
              || getPlayStatus2() == 2
              || getPlayStatus2() == 3
              || getPlayStatus2() == 4
              || getPlayStatus2() == 5) {
         // pause also clears auto-play, so a pending prepare of this instance will not start
         // playback afterwards.
         pause();
      }
   }

   @Override
   public void onAskPauseVolume(PlayControl playControl) {
      // Volume requests only change the level; playback state and ownership are left as they are.
      setVolume(0.0f);
   }

   @Override
   public void onAskResumeVolume(PlayControl playControl) {
      setVolume(1.0f);
   }

   //override when needed
   protected void onPlayStart() {

   }

   //override when needed
   protected void onPlayEnd() {

   }

   //override when needed, Preparation finished, but will not call play();
   protected void onReadyNotAutoPlay() {

   }

   //just for fade
	//--------------------------------------------------------------------------

	protected void onFadeChanged(boolean fading) { //override if needed

	}

	/**
	 * Created once and reused; it takes whatever player the field holds at that moment.
	 */
	protected void createFader() {
		if (fader == null) {
			fader = new MediaFadeInAndOut(KGCommonApplication.getContext(), player);
			if (DebugLog.isDebug) {
				DebugLog.e(TAG, "creatPlayerFadeInAndOut: ");
			}
		}
	}

	/**
	 * Released and set to null, so isFadeActive turns false at once.
	 */
	protected void destroyFader() {
		if (fader != null) {
			fader.release();
			fader = null;
			if (DebugLog.isDebug) {
				DebugLog.e(TAG, "destroyPlayerFadeInAndOut: ");
			}
		}
	}

	/**
	 * Synchronized on this instance. Enabling twice keeps the first fader; disabling destroys it
	 * and sets the volume back to 1.0.
	 */
	protected synchronized void setPlayerFadeInAndOut(boolean enable) {
		if (DebugLog.isDebug) {
			DebugLog.e(TAG, "setPlayerFadeInAndOut: fadeInAndOut: " + enable);
		}
		fadeEnabled = enable;
		if (fadeEnabled) {
			createFader();
		} else {
			destroyFader();
			setVolume(1.0f);
		}
	}

	protected boolean isFadeActive() {
		return fadeEnabled && fader != null;
	}

	/**
	 * Does nothing when fading is inactive, so the listener is then never called; pause checks
	 * isFadeActive itself and pauses directly in that case.
	 */
	protected void fadeTo(int dir, MediaFadeInAndOut.FadeListener onFadeFinishListener, long trackDuration) {
		if (isFadeActive()) {
			fader.startFade(dir, onFadeFinishListener, trackDuration);
		}
	}

	//end


	public boolean isLocalOnly() {
		// The base class reports false; subclasses may override it.
		return false;
	}

	/**
	 * The base class has no media and returns null.
	 */
	public IMedia getMedia() {
		return null;
	}

}
