package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.kuqun.KuqunPrefs;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.base.StringRes;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.musicfees.FeeDialogHelper;
import com.zaltatro.common.player.kgplayer.impl.NativePlayerCore;
import com.zaltatro.common.player.kgplayer.impl.SystemPlayerCore;
import com.zaltatro.common.player.manager.IKGPlayerSessionListener;
import com.zaltatro.common.player.manager.KGPlayerSessionEntity;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PlaybackModeHelper;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.musicfees.privilege.PlayQueueRefresher;
import com.zaltatro.framework.player.RemoteControlClientManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.statistics.session.SessionTracker;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Queue player for KGMusicWrapper items. It adds DLNA routing, kuqun volume rules, online quality
 * filtering and play-time records.
 */
public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction
{
  public static boolean autoPlayEnabled = true;
  public static int launchMode = 0;
  public static volatile int maxRetries = 6;
  public int lastState;
  private PlayerEngine channelSource;
  private KGMusicWrapper[] filteredWrappers;
  private int lastPosition;
  private boolean isConnected;
  private long endMs;
  public boolean loopEnabled;
  private boolean autoNext2 = true;
  private boolean autoNext = true;
  public long lastMixId = -1L;
  public final int playMode;
  public final int defaultPlayMode;
  private String currentKey;
  private IKGPlayerSessionListener[] playerPool;
  public final int bufferSize;
  public final int minBuffer;
  public final int stateLoading;
  public final int statePaused;
  public final int stateBuffering;
  public final int stateSeeking;
  public final int retryLimit;
  public final int statePlaying;
  public final char[] hexDigits;
  public byte[] dataBuffer;
  public boolean isSuspended;
  private long lastSeekTime;
  private int bufferCount;
  private int failCount;
  private int errorCount2;
  private int bufferRetries;
  private String currentUrl;
  private volatile boolean isStopping;
  public boolean isNetworkMusic;
  private int playMode2;
  private boolean isEncrypted;
  private long lastSwitchTime;
  private final List<QueueEntry> pendingRecords;
  private boolean backgroundListenerEnabled;
  private boolean isFinished;
  private int connectRetry;
  private int connectCount;
  private final Object kuqunLock;
  protected PlayStateListener audioPlayer;
  protected volatile int playerStatus;
  private long kuqunStartTime;
  private boolean isSwitching;
  private Context context;
  private ThreadPoolExecutor executor;
  public PlayerHandler handler;
  private DlnaPlayerManager audioSession;
  private ChangeNotifier backgroundTasks;
  
  /**
   * Immutable holder for the arguments of one play request.
   */
  private static class PlayRequest
  {
    public final List<QueueEntry> records;
    public final boolean autoPlay;
    public final boolean fromUser;
    public final int index;
    public final boolean resume;
    public final boolean append;
    public final boolean insert;
    public final String source;
    public final boolean replace;
    public final boolean keepPosition;
    public final int quality;
    
    public PlayRequest(List<QueueEntry> records, int index, boolean autoPlay, boolean fromUser, boolean resume, boolean append,
        boolean insert, String source, boolean replace, boolean keepPosition, int quality)
    {
      this.records = records;
      this.autoPlay = autoPlay;
      this.fromUser = fromUser;
      this.index = index;
      this.resume = resume;
      this.append = append;
      this.insert = insert;
      this.source = source;
      this.replace = replace;
      this.keepPosition = keepPosition;
      this.quality = quality;
    }
  }
  
  public void volumeBoost(int dBEnergy)
  {
    if (DebugLog.isDebug) {
      DebugLog.verbose("KGPlayerManager", "volumeBoost: dBEnergy = " + dBEnergy);
    }
    if (useNativeCore()) {
      ((NativePlayerCore)getPlayer()).setVolumeBoost(dBEnergy);
    } else {
      ((SystemPlayerCore)getPlayer()).setVolumeBoost(dBEnergy);
    }
  }
  
  public boolean isWithinSwitchWindow()
  {
    // True only while autoNext2 is set and setAutoPlay2 ran less than 3000 ms ago. The absolute
    // value keeps a wall clock that moved backwards inside the window.
    return autoNext2 && Math.abs(System.currentTimeMillis() - lastSwitchTime) < 3000L;
  }
  
  public void setAutoPlay2(boolean flag)
  {
    autoNext2 = flag;
    lastSwitchTime = System.currentTimeMillis();
  }
  
  public void stopDlnaSearch()
  {
    audioSession.release();
  }
  
  public boolean isDlnaSearching()
  {
    return audioSession.startComponent();
  }
  
  /**
   * The search runs on its own thread. With waitForResult set, the caller blocks until that thread
   * ends. Exceptions and Errors, including an interrupted join, are printed and swallowed.
   */
  public void startDlnaSearch(boolean waitForResult)
  {
    try
    {
      if (DebugLog.isDebug) {
        DebugLog.debug("DLNA search", "begin searchRenderer");
      }
      final boolean blocking = waitForResult;
      Thread thread1 = new Thread(new Runnable()
      {
        public void run()
        {
          audioSession.searchRenderer(blocking);
        }
      });
      thread1.start();
      if (waitForResult) {
        thread1.join();
      }
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    catch (Error error)
    {
      error.printStackTrace();
    }
  }
  
  public void releaseDlna()
  {
    audioSession.searchRendererForIcon();
  }
  
  public boolean switchToLocalPlayer()
  {
    // The remote state is read before the remote player is stopped, so playback resumes only if
    // the remote player was playing. The effect reload runs on the executor and does not delay the
    // resume. Always returns true.
    boolean wasPlaying = audioSession.isRemotePlaying();
    audioSession.stopRemotePlayer();
    PlayerModeStore.save(getAppContext(), 1);
    executor.execute(new Runnable()
    {
      public void run()
      {
        reloadAudioEffects();
      }
    });
    resumeOnLocal(getCurrentWrapper(), wasPlaying, lastPosition);
    dispatchIntent(new Intent("com.zaltatro.viper.action.SWITCH_TO_LOCALPLAYER"));
    return true;
  }
  
  public void closeDlnaPlayer()
  {
    audioSession.closePlayer();
  }
  
  public boolean buildDlnaPlayer(String pXmlUrl)
  {
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "buildDLNAPlayer");
    }
    return audioSession.buildPlayer(pXmlUrl);
  }
  
  public boolean isDlnaConnected()
  {
    return audioSession.isConnected();
  }
  
  /**
   * The local player is released before the DLNA state changes.
   */
  public boolean setDlnaEnabled(boolean enabled)
  {
    super.releaseLocalPlayer();
    return audioSession.setEnabled(enabled);
  }
  
  public String getDlnaRendererName()
  {
    return audioSession.getRendererName();
  }
  
  public boolean isDlnaActive()
  {
    // This is the only DLNA accessor that tolerates a null session.
    DlnaPlayerManager session = audioSession;
    if (session == null) {
      return false;
    }
    return session.isActive();
  }
  
  public String getDlnaDeviceName()
  {
    return audioSession.getDeviceName();
  }
  
  public String getDlnaDeviceId()
  {
    return audioSession.getDeviceId();
  }
  
  public SSDPSearchInfo getDlnaSearchInfo()
  {
    return audioSession.getSearchInfo();
  }
  
  public boolean selectDlnaDevice(String pUDN)
  {
    super.releaseLocalPlayer();
    return audioSession.selectDevice(pUDN);
  }
  
  public void resetDlnaState()
  {
    audioSession.resetState();
    audioSession.startComponent();
  }
  
  public void showSilentMessage(String pMsg)
  {
    // The engine is read once, so the null check and the call use the same reference.
    PlayerEngine engine = channelSource;
    if (engine != null) {
      AppLog.info("KGPlayerManager", "showMsg silent: " + pMsg);
      engine.showSilentText(pMsg);
    }
  }
  
  public void showStatusMessage(String pMsg)
  {
    PlayerEngine engine = channelSource;
    if (engine != null) {
      engine.showStatusText(pMsg);
    }
  }
  
  private Context getAppContext()
  {
    return context.getApplicationContext();
  }
  
  private void dispatchIntent(Intent pIntent)
  {
    BroadcastUtils.send(pIntent);
  }
  
  public String getStringResource(final int pResId)
  {
    return context.getResources().getString(pResId);
  }
  
  public void showMessageById(final int pMsg)
  {
    PlayerEngine engine = channelSource;
    if (engine != null) {
      engine.showTextRes(pMsg);
    }
  }
  
  public void showMessage(final String pMsg)
  {
    PlayerEngine engine = channelSource;
    if (engine != null) {
      engine.showText(pMsg);
    }
  }
  
  /**
   * The retry count is picked before pause(), so it reflects whether playback was running when
   * this was called: 5 if playing, 7 if not.
   */
  public void pauseOnExit()
  {
    if (isPlaying()) {
      maxRetries = 5;
    } else {
      maxRetries = 7;
    }
    pause();
    DebugLog.debug("test", "播放时长===pauseWhenExit");
    finishPlayRecord(true);
  }
  
  private void requestWrapperPlay(KGMusicWrapper wrapper, boolean next)
  {
    if (DebugLog.isDebug) {
      DebugLog.debug("devuser1", "切歌：save args and call request");
    }
    // Played time is converted to whole seconds, so 95400 ms becomes 95. The last argument is the
    // number of songs after the current one; a queue of 10 at index 3 gives 6.
    int num = (int)(getPlayedTime() / 1000L);
    if (FavPlaylistLoader.getInstance().requestSwitch(wrapper, !next, num, getQueueSize() - playQueue.getCurrentIndex() - 1)) {
      PlayerEngine engine = channelSource;
      if (engine != null) {
        engine.onSwitchSong(next);
      }
    }
  }
  
  public void handlePrevious(boolean pFromUser)
  {
    if (RunnerManager.isRunningMode()) {
      showSilentMessage(getStringResource(StringRes.show_tips_on_running_radio_prev));
    } else if (FavPlaylistLoader.isPersonalFmPlaying()) {
      showSilentMessage(getStringResource(StringRes.show_tips_on_personal_fm_prev));
    } else {
      playPrevious();
    }
  }
  
  public int getNextPosition(boolean forward)
  {
    return playQueue.getNextIndex(forward);
  }
  
  public int getPlaylistLength()
  {
    return playQueue.getLength();
  }
  
  public void setAutoNext(boolean flag)
  {
    autoNext = flag;
  }
  
  /**
   * The play mode changes before the flag is written under kuqunLock. The fav list is cleared only
   * when leaving the mode after a positive play count.
   */
  public void setKuqunMode(boolean enabled)
  {
    if (enabled) {
      setPlayModeRepeatAll();
    } else {
      restorePlayMode(true);
    }
    synchronized (kuqunLock)
    {
      backgroundListenerEnabled = enabled;
    }
    if (connectCount > 0 && !backgroundListenerEnabled) {
      PlaybackServiceUtil.clearFavList();
    }
    KuqunPrefs.getInstance().setPlaying(backgroundListenerEnabled);
    if (backgroundListenerEnabled)
    {
      if (AudioPlaybackUtils.isAccountFlagSet(KGCommonApplication.getContext()))
      {
        PlaybackServiceUtil.stopChannelMode();
        if (DebugLog.isDebug) {
          DebugLog.info("devuser2", "播放酷群禁止摇一摇切歌");
        }
      }
    }
    else if (AudioPlaybackUtils.isAccountFlagSet(KGCommonApplication.getContext()))
    {
      PlaybackServiceUtil.startChannelMode();
      if (DebugLog.isDebug) {
        DebugLog.info("devuser2", "退出酷群恢复摇一摇切歌");
      }
    }
  }
  
  /**
   * Read under the same lock that setKuqunMode writes under.
   */
  public boolean isKuqunMode()
  {
    synchronized (kuqunLock)
    {
      return backgroundListenerEnabled;
    }
  }
  
  public void setLastVolumeLevel(int level)
  {
    connectRetry = level;
  }
  
  public void setPlayerCore(PlayStateListener listener)
  {
    audioPlayer = listener;
  }
  
  public void setKuqunPlayCount(int count)
  {
    connectCount = count;
  }
  
  public int getKuqunPlayCount()
  {
    return connectCount;
  }
  
  /**
   * The order of the checks decides the result. Recording ducks to 0.05, a live kuqun session to
   * 0.15, and other fav or kuqun cases to 0.7.
   */
  @Override
  public void onAskPauseVolume(PlayControl control)
  {
    if (!PlaybackServiceUtil.isPreparing() && !PlaybackServiceUtil.isKuqunLive()) {
      super.onAskPauseVolume(control);
    } else if (PlaybackServiceUtil.isRecording()) {
      setVolume(0.05F);
    } else if (isKuqunMode() && PlaybackServiceUtil.isFavSynced()) {
      super.onAskPauseVolume(control);
    } else if (!PlaybackServiceUtil.isFavEnabled() && !PlaybackServiceUtil.isKuqunEnabled()) {
      super.onAskPauseVolume(control);
    } else if (PlaybackServiceUtil.isKuqunLive()) {
      setVolume(0.15F);
    } else {
      setVolume(0.7F);
    }
  }
  
  /**
   * When neither branch applies, the volume is left as it is.
   */
  @Override
  public void onAskResumeVolume(PlayControl control)
  {
    if (PlaybackServiceUtil.isPreparing()) {
      super.onAskResumeVolume(control);
    } else if (PlaybackServiceUtil.isKuqunEnabled() && PlaybackServiceUtil.isFavSupported()) {
      if (DisplayUtils.isScreenOn(context)) {
        super.onAskResumeVolume(control);
      } else {
        setVolume(0.15F);
      }
    }
  }
  
  /**
   * Slot 1 holds the client from this process and slot 0 holds any other process; a new
   * registration replaces the previous one. The first notification runs off the caller's thread
   * with previous state -1.
   */
  public void registerPlayerClient(IKGPlayerSessionListener listener, int pid)
  {
    if (pid == android.os.Process.myPid()) {
      playerPool[1] = listener;
    } else {
      playerPool[0] = listener;
    }
    TaskExecutor.getInstance().execute(new Runnable()
    {
      public void run()
      {
        notifySessionChanged(getPlayStatus(), -1, false);
      }
    });
  }
  
  /**
   * Does nothing while pendingIndex is negative. Both listener slots share one try block, so a
   * RemoteException from slot 0 skips slot 1 for that update, but the remote-control session
   * update still runs.
   */
  private void notifySessionChanged(int pState, int pPreviousState, boolean pUseMaxValue)
  {
    if (pendingIndex >= 0)
    {
      KGPlayerSessionEntity entity = new KGPlayerSessionEntity();
      entity.setSessionId(pendingIndex);
      entity.setState(pState);
      entity.setPreviousState(pPreviousState);
      if (pUseMaxValue)
      {
        // When pUseMaxValue is set, position and duration are sent as 0 rather than the player's
        // current values.
        entity.setPosition(0L);
        entity.setDuration(0L);
      }
      else
      {
        entity.setPosition((long)getCurrentPosition());
        entity.setDuration((long)getDuration());
      }
      entity.setTimestamp(SystemClock.elapsedRealtime());
      entity.setDlna(isDlnaActive());
      try
      {
        if (DebugLog.isDebug) {
          DebugLog.debug("KGPlayerManager", "onKGPlayerSessionChanged start " + entity.toString());
        }
        if (playerPool[0] != null) {
          playerPool[0].onSessionChanged(entity);
        }
        if (playerPool[1] != null) {
          playerPool[1].onSessionChanged(entity);
        }
      }
      catch (RemoteException exception)
      {
        exception.printStackTrace();
      }
      int defaultType = isActivePlayback() ? 6 : 2;
      // Session type 3 is sent only when the new state is 5 and the previous state is neither 0
      // nor 2; otherwise it is 6 during active playback and 2 when not. For example,
      // registerPlayerClient passes previous state -1, so a state of 5 there yields 3.
      int sessionType = pState == 5 && pPreviousState != 0 && pPreviousState != 2 ? 3 : defaultType;
      RemoteControlClientManager.getInstance().onMediaSessionChanged(RemoteControlClientManager.playerTypeMusic, pendingIndex, sessionType);
    }
  }
  
  /**
   * Records a status change for the current song and does nothing when there is no current song.
   * The entry holds the status, the playback position and the elapsed-realtime timestamp, in that
   * order.
   */
  private void recordPlayStatus(int pStatus)
  {
    if (currentMedia != null)
    {
      long now = SystemClock.elapsedRealtime();
      if (DebugLog.isDebug) {
        DebugLog.error("playtime", "add status: " + pStatus + ", statusString = " + (pStatus == 3 ? "Stop" : pStatus == 2 ? "Pause" : "Play")
            + ", time = " + now + ", currentPlayData.name = " + currentMedia.getSongName());
      }
      try
      {
        synchronized (pendingRecords)
        {
          pendingRecords.add(new QueueEntry(currentMedia, pStatus, getCurrentPosition(), now));
        }
      }
      catch (ArrayIndexOutOfBoundsException ignored) {}
      // On a status of 1, with end checking on and no DLNA session, message 2 is scheduled 1200 ms
      // before the earlier of endMs and the duration. For example, endMs 200000, duration 240000
      // and position 50000 give a delay of 148800 ms. A negative delay is clamped to 0.
      if (pStatus == 1 && endCheckEnabled && !isDlnaActive())
      {
        long delay;
        if (endMs <= getDuration()) {
          delay = endMs - getCurrentPosition() - 1200;
        } else {
          delay = getDuration() - getCurrentPosition() - 1200;
        }
        sendPlayerMessage(2, null, delay < 0L ? 0L : delay);
      }
    }
  }
  
  public void applyPlayFlag(boolean flag)
  {
    setPlayFlag(flag);
  }
  
  public synchronized void setNewEhcc(int newEhcc)
  {
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "setSongNewEHC: newehcc = " + newEhcc);
    }
    playerStatus = newEhcc;
  }
  
  public boolean canSeek2()
  {
    if (isReady()) {
      return ((NativePlayerCore)getPlayer()).canSeek();
    }
    return false;
  }
  
  public void setSeekEnabled(boolean enabled)
  {
    if (isReady()) {
      ((NativePlayerCore)getPlayer()).setSeekEnabled(enabled);
    }
  }
  
  /**
   * The timestamp is updated on every call, including suppressed ones, so a run of calls spaced
   * under 3 ms apart shows the dialog only once.
   */
  private void showHighQualityDialogThrottled(boolean flag)
  {
    long now = System.currentTimeMillis();
    // Calls arriving within 3 ms of the previous one do not show the dialog again
    if (now - kuqunStartTime >= 3L) {
      FeeDialogHelper.showHighQualityDialog(flag);
    }
    kuqunStartTime = now;
  }
  
  /**
   * Shows the message at most once for each time isSwitching is set, because the flag is cleared
   * here.
   */
  private void showPendingMessage(String pMsg)
  {
    if (isSwitching)
    {
      showStatusMessage(pMsg);
      isSwitching = false;
    }
  }
  
  /**
   * Returns true when the quality rule took over (state 2 or 1), so the caller should not play the
   * song as normal. An empty or null queue also returns true, with no action taken.
   */
  private boolean filterCurrentSongByQuality(String pName, int pQuality, boolean pPreview)
  {
    boolean avail = DisplayUtils.isWifiAvailable(context);
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "displayName=" + pName + ", mQuality=" + pQuality + ", isPlayError=" + pPreview);
    }
    PlaybackModeHelper.resolveQuality(avail, pQuality, pPreview);
    if (DebugLog.isDebug) {
      DebugLog.debug("KGPlayerManager", "filterCurrentSongByPlayOption returnType=" + PlaybackModeHelper.qualityState + ", mQuality=" + pQuality);
    }
    if (PlaybackModeHelper.qualityState == 2)
    {
      KGMusicWrapper[] arr = PlaybackServiceUtil.getQueue();
      int index = PlaybackServiceUtil.getPlayMode();
      if ((arr == null) || (arr.length == 0)) {
        return true;
      }
      int nextIndex = PlaybackModeHelper.getNextIndex(arr);
      StringUtils.toInt(AudioPlaybackUtils.getListenQualitySetting());
      if (PlaybackModeHelper.nextState == 4)
      {
        showPendingMessage("当前歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
        pause();
      }
      else if (PlaybackModeHelper.nextState == 1)
      {
        showPendingMessage("当前列表歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
        pause();
      }
      else if (PlaybackModeHelper.nextState == 2)
      {
        showPendingMessage("已为您过滤不符合您设置的在线播放音质要求的歌曲，接下来为您播放《" + arr[nextIndex].getSongName() + "》");
        playIndex(nextIndex);
      }
      else if (PlaybackModeHelper.nextState == 3)
      {
        // The message differs only when the replacement is the song directly after the current
        // index.
        if (nextIndex == index + 1) {
          showPendingMessage("当前歌曲不符合您设置的在线播放音质要求，已为您切换到下一首");
        } else {
          showPendingMessage("已为您过滤不符合您设置的在线播放音质要求的歌曲，接下来为您播放《" + arr[nextIndex].getSongName() + "》");
        }
        playIndex(nextIndex);
      }
      return true;
    }
    if (PlaybackModeHelper.qualityState == 1)
    {
      // State 1 hands the decision to the handler as message 12, with the quality as arg1.
      handler.obtainMessage(12, pQuality, 0, currentMedia).sendToTarget();
      return true;
    }
    return false;
  }
  
  /**
   * The filtered list is taken from a static snapshot that is then cleared, so the next call
   * cannot reuse it. Messages are suppressed only when flag 10094 is false, and the flag is reset
   * to true afterwards, so suppression lasts for a single call.
   */
  private int filterPlaylistByQuality(KGMusicWrapper[] pArr, int pQuality, boolean pPreview)
  {
    isSwitching = false;
    int check = PlaybackModeHelper.filterByQuality(DisplayUtils.isWifiAvailable(context), pArr, pQuality, pPreview);
    filteredWrappers = PlaybackModeHelper.playlistSnapshot;
    if (VariableStore.getInstance().getBoolean(10094, true))
    {
      if (PlaybackModeHelper.qualityState == 3) {
        showStatusMessage("当前列表歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
      } else if (PlaybackModeHelper.qualityState == 5) {
        showStatusMessage("当前列表歌曲不符合您设置的在线播放音质要求，请重新选择歌曲播放");
      } else if (PlaybackModeHelper.qualityState == 4) {
        // The count is the number of songs removed; for example, 12 offered and 9 kept shows 3.
        showStatusMessage("有" + (pArr.length - filteredWrappers.length) + "首歌曲不符合您设置的在线播放音质要求，不会添加到播放列表哦");
      } else if (PlaybackModeHelper.qualityState == 6) {
        showStatusMessage("有" + (pArr.length - filteredWrappers.length) + "首歌曲不符合您设置的在线播放音质要求，无法插入播放列表");
      }
    }
    PlaybackModeHelper.playlistSnapshot = null;
    VariableStore.getInstance().putBoolean(10094, true);
    return check;
  }
  
  /**
   * Acts only when the current song's mixId matches. A non-positive position restarts from 0.
   * loopEnabled and state 42 are set before the replay starts.
   */
  public boolean retryOnHashUpdateFail(long pMixId)
  {
    KGMusicWrapper video = currentMedia;
    if ((video == null) || (video.getMixId() != pMixId))
    {
      AppLog.info("KGPlayerManager", "dealWhenHashUpdatePlayFail false mixId: " + pMixId);
      return false;
    }
    loopEnabled = true;
    long position = getCurrentPosition();
    if (position <= 0L) {
      position = 0L;
    }
    setNewEhcc(42);
    AppLog.info("KGPlayerManager", "dealWhenHashUpdatePlayFail replayCurrent: " + video.getDisplayName() + ",hash:" + video.getKgFile().getHash() + ",isAutoPlay：" + isAutoPlay() + ",curPos: " + position);
    if (DebugLog.isDebug) {
      AppLog.debug("KGPlayerManager", "dealWhenHashUpdatePlayFail QualityBarPosition: " + bufferCount + ", getCurrentPosition: " + position + ", savePositionForUserSelQuality:" + lastSeekTime);
    }
    playWrapperAt(video, isAutoPlay(), position);
    return true;
  }
  
  /**
   * The queue is copied before the permission refresh. Message 19 is debounced to 1000 ms after
   * the latest change. Any Throwable stops the remaining steps without being reported.
   */
  public void onQueueChanged(int[] ids)
  {
    try
    {
      PlayQueueRefresher.refreshSongPermission(ids, new ArrayList<KGMusicWrapper>(getQueueList()));
      if (handler != null)
      {
        handler.removeMessages(19);
        handler.sendEmptyMessageDelayed(19, 1000L);
      }
      showMessage("com.zaltatro.android.music.queuechanged");
      saveQueue(true);
    }
    catch (Throwable ignored) {}
  }
  
  /**
   * Sends message 19 at once and replaces any delayed one still pending.
   */
  private void sendQueueRefresh()
  {
    if (handler != null)
    {
      handler.removeMessages(19);
      handler.sendEmptyMessage(19);
    }
  }
  
  public void formatDebugInfo(String first, String second, String third, StringBuilder builder)
    throws RemoteException
  {}
  
  @Override
  public int getInstanceId()
  {
    return 0;
  }
  
  /**
   * Play duration is the wall time since the song opened minus the time spent paused. For example,
   * opened 70 s ago with 10 s paused gives 60000, and the result never goes below 0.
   */
  class ChangeNotifier
  {
    private String logTag;
    private long activeTime;
    private long endTime;
    private boolean isPaused;
    private long pauseStart;
    private long pausedTotal;
    private long startTime;
    
    ChangeNotifier()
    {
      logTag = "PlayDurationRecorder";
      isPaused = false;
    }
    
    public void onSongOpened()
    {
      if (DebugLog.isDebug) {
        DebugLog.verbose(logTag, "onOpenSong");
      }
      activeTime = 0L;
      pausedTotal = 0L;
      pauseStart = 0L;
      isPaused = false;
      endTime = 0L;
      startTime = System.currentTimeMillis();
      sendQueueRefresh();
    }
    
    public void onPlayResumed()
    {
      if (DebugLog.isDebug) {
        DebugLog.verbose(logTag, "onPlay");
      }
      // Paused time is added only when a pause is open, so repeated play calls add nothing.
      if (isPaused)
      {
        isPaused = false;
        long pausedFor = System.currentTimeMillis() - pauseStart;
        pausedTotal += pausedFor;
      }
      SessionTracker.onPlay();
    }
    
    /**
     * A second call without onPlayResumed in between restarts the pause from now.
     */
    public void onPaused()
    {
      if (DebugLog.isDebug) {
        DebugLog.verbose(logTag, "onPause");
      }
      isPaused = true;
      pauseStart = System.currentTimeMillis();
    }
    
    public long getPlayDuration()
    {
      if (isPaused)
      {
        long pausedFor = System.currentTimeMillis() - pauseStart;
        pausedTotal += pausedFor;
      }
      endTime = System.currentTimeMillis();
      activeTime = (endTime - startTime - pausedTotal);
      long activeTime2 = activeTime;
      return activeTime2 <= 0L ? 0L : activeTime2;
    }
  }
  
  class QueueEntry
  {
    public KGMusicWrapper wrapper;
    public int index;
    public long startTime;
    public long endTime;
    
    public QueueEntry(KGMusicWrapper wrapper1, int index1, long startTime1, long endTime1)
    {
      wrapper = wrapper1;
      index = index1;
      startTime = startTime1;
      endTime = endTime1;
    }
  }
}
