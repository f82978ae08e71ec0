package com.zaltatro.framework.service;

import android.content.BroadcastReceiver;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.player.PlayQueueRecoverHelper;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback;
import com.zaltatro.android.kuqun.player.KuqunPlayerImpl;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunningRadioPlayerHelper;
import com.zaltatro.android.netmusic.radio.runner.sound.SoundManager;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.notification.INotificationCallback;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.service.ServiceErrorHandler;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.async.AsyncLoader;
import com.zaltatro.framework.async.LoadCallback;
import com.zaltatro.framework.service.callback.CallbackHolder;
import com.zaltatro.framework.service.c.PlayStatusCallback;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.channel.ShakeDetector;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenListener, INotificationCallback,
        KugouPlaybackAction {
    
    private KGPlayerManager playerManager;
    private ListenNetStateReceiver netStateReceiver = null;
    private MonitorPlayerProgressReceiver progressReceiver = null;
    private ShakeDetector fileManager = null;
    private ChannelOperator channelController = null;
    private KuqunPlayer kuqunPlayer = null; 
    /**
     * Filled in only by the async loads in the stub. It stays null until a load succeeds, and
     * every use in the stub checks for null first.
     */
    private KuqunPlayerImpl kuqunPlayer2 = null;
    private MiniLyricController playerHelper;
    private HandlerThread handlerThread;
    /**
     * Built during field initialization with this service as its listener, before any constructor
     * body runs.
     */
    private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
    
    /**
     * The stub posts messages 2 and 3 here. It must be set before setFlagWithCount or setFlagAt is
     * called. If it is null, the resulting exception only goes to ServiceErrorHandler.
     */
    public PlaybackHandler playbackHandler;
    
    /**
     * These final fields have no initializer, so every constructor must assign them.
     */
    public final int baseMode;
    public final int statePlaying;
    public final int statePaused;
    public final int stateBuffering;
    
    public int playMode;
    
    /**
     * Set to true whenever setFlagWithCount schedules a delayed BPM message.
     */
    private boolean bpmActive;
    
    /**
     * Final with no initializer, so it must be assigned in every constructor.
     */
    private final BroadcastReceiver mediaReceiver;
    
    private final BroadcastReceiver avatarReceiver;

    /**
     * 实现跨服务调用方法
     */
    private final IBinder binder = new PlaybackStub();
    
    
    /**
     *************************************************** 跨进程 Binder **********************************************************
     */
    
    class PlaybackStub extends IKugouPlaybackService.Stub {
        ExecutorService executor = Executors.newSingleThreadExecutor();

        /**
         * Most stub methods follow one pattern. Each call is delegated, any exception is passed to
         * ServiceErrorHandler, and a neutral value is returned: false, 0, -1 or null. Callers
         * cannot tell that default from a real result of the same value.
         */
        @Override
        public void attachListener(PlayStateListener callback) throws RemoteException {
            // Hands the callback to the main player manager, while most other player calls here go
            // to SecondPlayerManager.
            try {
                getPlayerManager().setPlayerCore(callback);
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }

        /**
         * This installs the given callback on SecondPlayerManager through setCallback. It does not
         * remove anything.
         */
        @Override
        public void detachListener(PlayStateListener callback) throws RemoteException {
            try {
                SecondPlayerManager.getInstance().setCallback(callback);
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }

        @Override
        public void setSourceRange(String paramString, int paramInt1, int paramInt2) throws RemoteException
        {
            try {
                SecondPlayerManager.getInstance().setRtmpDataSource(paramString, paramInt1, paramInt2);
            } catch (Exception localException) {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void playMusic(KGMusic paramKGMusic) throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().setMusicDataSource(paramKGMusic);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void setComment(String paramString) throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().setDataSourcePath(paramString);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }


        /**
         * The result comes from isAmrSource() on SecondPlayerManager. It is false if that call
         * throws.
         */
        @Override
        public boolean isFinished() throws RemoteException
        {
            try
            {
                boolean bool = SecondPlayerManager.getInstance().isAmrSource();
                return bool;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return false;
        }
        
        @Override
        public boolean isRunning() throws RemoteException {
            try {
                boolean playing = SecondPlayerManager.getInstance().isPlaying();
                return playing;
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
                return false;
            }
        }

        @Override
        public boolean isPending() throws RemoteException {
            try {
                boolean seekable = SecondPlayerManager.getInstance().canSeek();
                return seekable;
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
                return false;
            }
        }
        
        /**
         * The value is getPlayStatus2() from SecondPlayerManager, or 0 on failure.
         */
        @Override
        public int getTimeoutSeconds() throws RemoteException {
            try {
                return SecondPlayerManager.getInstance().getPlayStatus2();
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
                return 0;
            }
        }


        /**
         * The int playback position is widened to long. It is 0 on failure, which looks the same
         * as position 0.
         */
        @Override
        public long getCount() throws RemoteException {
            try {
                int playStatus = SecondPlayerManager.getInstance().getPlaybackPosition();
                return playStatus;
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
                return 0;
            }
        }
        
        /**
         * Returns the current position from SecondPlayerManager, or 0 on failure.
         */
        @Override
        public int getMaxRetries() throws RemoteException {
            try {
                return SecondPlayerManager.getInstance().getCurrentPosition();
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
                return 0;
            }
        }
        
        /**
         * Returns getDuration3() from SecondPlayerManager, or 0 on failure.
         */
        @Override
        public int getRetryCount() throws RemoteException {
            try {
                return SecondPlayerManager.getInstance().getDuration3();
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
                return 0;
            }
        }
        
        @Override
        public void onPause() throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().pausePlay();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void onStop() throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().stopPlay();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void onStart() throws RemoteException
        {
            try
            {
                SecondPlayerManager.getInstance().startPlay();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }

        @Override
        public void addFile(KGFile file) throws RemoteException {
            try {
                SecondPlayerManager.getInstance().setDataSource(file);
                return;
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }
        
        /**
         * The value is stored as the last volume level on the player manager.
         */
        @Override
        public void setGravity(int position) throws RemoteException
        {
            try
            {
                getPlayerManager().setLastVolumeLevel(position);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public boolean isSilent() throws RemoteException
        {
            try
            {
                boolean bool = getPlayerManager().isKuqunMode();
                return bool;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return false;
        }
        
        @Override
        public void setClickable(boolean paramBoolean) throws RemoteException
        {
            try
            {
                getPlayerManager().setKuqunMode(paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void setSummary(String paramString) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setTag(paramString);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void setMargin(int paramInt) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setIndex(paramInt);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void setPadding(int paramInt) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setMode(paramInt);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void setOffset(int index, int tag) throws RemoteException {
            try {
                CallbackHolder.getInstance().setRange(index, tag);
                return;
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }
        
        @Override
        public void setAuthor(String paramString) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setKey(paramString);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * Clears every entry held by CallbackHolder, including listeners added through
         * addListener.
         */
        @Override
        public void unblock() throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().clearAll();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }

        /**
         * Removes the CallbackHolder listener registered under this key.
         */
        @Override
        public void setTitleText(String paramString) throws RemoteException {
            try {
                CallbackHolder.getInstance().removeListenerByKey(paramString);
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }
        
        @Override
        public void addListener(PlayStatusCallback paramPlayStatusCallback) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().addListener(paramPlayStatusCallback);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public boolean isBlocked() throws RemoteException
        {
            try
            {
                boolean bool = CallbackHolder.getInstance().isActive();
                return bool;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return false;
        }
        
        @Override
        public void resetCounters() throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().pause();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void syncNow() throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().resume();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void setLastModified(String paramString, long paramLong) throws RemoteException
        {
            try
            {
                CallbackHolder.getInstance().setLong(paramString, paramLong);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * Unlike most methods here, this one has no try/catch. An exception from the player
         * manager propagates to the binder caller.
         */
        @Override
        public void setVerbose(boolean paramBoolean)
        {
            getPlayerManager().setAutoNext(paramBoolean);
        }

        
        @Override
        public void retry() throws RemoteException
        {
            try
            {
                RunningRadioPlayerHelper.resetCounter();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void commit() throws RemoteException
        {
            try
            {
                PlayQueueRecoverHelper.getInstance().clearSaved();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void cancelPending() throws RemoteException
        {
            try
            {
                PlayQueueRecoverHelper.getInstance().recoverPlay(getPlayerManager());
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public boolean isSynced() throws RemoteException
        {
            try
            {
                boolean bool = PlayQueueRecoverHelper.getInstance().isRecovering();
                return bool;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return false;
        }
        
        @Override
        public void setEditable(boolean paramBoolean) throws RemoteException
        {
            try
            {
                PlayQueueRecoverHelper.getInstance().setRecovering(paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * The signature declares no RemoteException, yet handleException can throw one. It is
         * caught locally and printed, and the method still returns false.
         */
        @Override
        public boolean isDirty()
        {
            try {
                boolean saved = PlayQueueRecoverHelper.getInstance().isSaved();
                return saved;
            } catch (Exception e1) {
                try {
                    ServiceErrorHandler.handleException(e1);
                } catch (RemoteException e2) {
                    e2.printStackTrace();
                }
                return false;
            }
        }
        
        /**
         * Saves the play queue, saves FM state only while FM is active, then stops the player. The
         * snapshot is taken before stop() runs, so it is made while the player still holds its
         * current queue.
         */
        @Override
        public void setChecked(boolean paramBoolean) throws RemoteException
        {
            // Taken before the try so the second timing log covers the whole call, including a
            // failed save.
            long start = SystemClock.elapsedRealtime();
            try
            {
                PlayQueueRecoverHelper.getInstance().saveBeforePlaySongsQue(getPlayerManager(), paramBoolean);
                
                if(KGFmPlaybackServiceUtil.isFmActive()) {
                    KGFmPlaybackServiceUtil.saveFmState();
                }
                if (DebugLog.enabled)
                {
                    DebugLog.d("xinshen_optimize", "savePlayQueue - time1 = " + (SystemClock.elapsedRealtime() - start));
                }
                // This call sits inside the try. If saving the queue or the FM state throws, the
                // player is not stopped, and the error only goes to ServiceErrorHandler.
                getPlayerManager().stop();
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            // Logged whether or not the save succeeded. The gap between time1 and time2 is
            // therefore the cost of stop().
            if (DebugLog.enabled) {
                DebugLog.d("xinshen_optimize", "savePlayQueue - time2 = " + (SystemClock.elapsedRealtime() - start));
            }
        }
        
        @Override
        public int getPlaybackState() throws RemoteException
        {
            try
            {
                int mode = RunningRadioPlayerHelper.getCounter();
                return mode;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return 0;
        }
        
        @Override
        public void resumeDownload() throws RemoteException
        {
            try
            {
                SoundManager.getInstance().stop();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * Schedules message 2 with the BPM payload after paramInt2 milliseconds and sets
         * bpmActive. A zero or negative delay makes the handler deliver the message at once.
         * Message 3 is rescheduled 30000 ms after every call, so it only fires once 30 seconds
         * pass with no further call. For example, a call at t=0 with delay 500 delivers message 2
         * at 500 ms and message 3 at 30 s. A second call at t=10 s moves message 3 to 40 s.
         */
        @Override
        public void setFlagWithCount(int paramInt1, boolean paramBoolean, int paramInt2) throws RemoteException
        {
            try
            {
                bpmActive = true;
                // Clears any pending message 2 first, including one queued by setFlagAt, so only
                // the newest BPM payload is delivered.
                playbackHandler.removeMessages(2);
                Message localMessage = playbackHandler.obtainMessage(2);
                // The payload is a map holding "bpm" as a boxed Integer and "isAuto" as a boxed
                // Boolean. setFlagAt builds the same map, so the two methods must keep the same
                // keys and value types.
                Map<String, Object> localHashMap = new HashMap<String, Object>();
                localHashMap.put("bpm", paramInt1);
                localHashMap.put("isAuto", paramBoolean);
                localMessage.obj = localHashMap;
                playbackHandler.sendMessageDelayed(localMessage, paramInt2);
                playbackHandler.removeMessages(3);
                playbackHandler.sendEmptyMessageDelayed(3, 30000);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * Sends the same payload as setFlagWithCount, but immediately. It leaves bpmActive and the
         * pending message 3 untouched.
         */
        @Override
        public void setFlagAt(int paramInt, boolean paramBoolean) throws RemoteException
        {
            try
            {
                playbackHandler.removeMessages(2);
                Message localMessage = playbackHandler.obtainMessage(2);
                Map<String, Object> localHashMap = new HashMap<String, Object>();
                localHashMap.put("bpm", paramInt);
                localHashMap.put("isAuto", paramBoolean);
                localMessage.obj = localHashMap;
                playbackHandler.sendMessage(localMessage);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void pauseDownload() throws RemoteException
        {
            try
            {
                SoundManager.getInstance().stopLoop();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void setName(String paramString) throws RemoteException
        {
            try
            {
                SoundManager.getInstance().playLoop(getApplicationContext(), paramString);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * The list is played only while the run-mode voice switch is on. Otherwise the call does
         * nothing and reports nothing.
         */
        @Override
        public void addPathsList(String[] paramArrayOfString) throws RemoteException
        {
            try
            {
                AudioSettingsPreferences localAudioSettingsPreferences = AudioSettingsPreferences.getInstance();
                if (localAudioSettingsPreferences.isRunModeVoiceSwitch())
                    SoundManager.getInstance().playList(getApplicationContext(), paramArrayOfString);
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
                
            }
        }
        
        @Override
        public void addIndices(int[] paramArrayOfInt) throws RemoteException
        {
            try
            {
                RunnerManager.getInstance().handleCommand(paramArrayOfInt);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * Reading the elapsed time also records distance for that time. Every poll of this method
         * adds a distance sample, so polling frequency changes what is recorded.
         */
        @Override
        public long getElapsedTime() throws RemoteException
        {
            try
            {
                long time = RunnerManager.getInstance().getElapsedTime();
                
                RunnerManager.getInstance().distanceRecorder.recordDistance(time);
                
                return time;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return 0L;
        }
        
        /**
         * Returns -1.0 on failure so that a failure stays distinct from a real speed of 0.
         */
        @Override
        public double getRunSpeed() throws RemoteException
        {
            try
            {
                return RunnerManager.getInstance().getSpeed();
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return -1.0;
        }
        
        /**
         * Returns -1 on failure, never a valid average.
         */
        @Override
        public int getSlot(int paramInt) throws RemoteException
        {
            try
            {
                int bpm = RunnerManager.getInstance().getAverageBpm(paramInt);
                return bpm;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return -1;
        }
        
        /**
         * Returns the runner cadence, or -1 on failure.
         */
        @Override
        public int getBufferPercent() throws RemoteException
        {
            try
            {
                int cadence = RunnerManager.getInstance().getCadence();
                return cadence;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return -1;
        }
        
        /**
         * Returns the detected step count, or -1 on failure.
         */
        @Override
        public int getBatteryLevel() throws RemoteException
        {
            try
            {
                int detectedSteps = RunnerManager.getInstance().getDetectedSteps();
                return detectedSteps;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return -1;
        }
        
        /**
         * Pausing and auto mode are always set to opposite values. Pausing turns auto mode off,
         * and resuming turns it back on.
         */
        @Override
        public void setOpaque(boolean paramBoolean) throws RemoteException
        {
            try
            {
                RunnerManager.getInstance().setPaused(paramBoolean);
                RunningRadioPlayerHelper.setAutoMode(!paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        @Override
        public void enableDebug() throws RemoteException
        {
            try
            {
                RunnerManager.getInstance().reset();
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * Returns null when the progress lookup throws, so callers must handle a null array.
         */
        @Override
        public int[] getSelectedIds() throws RemoteException
        {
            int[] progress = null;
            try
            {
                progress = RunnerManager.getInstance().getProgress();
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
            return progress;
        }
        
        /**
         * The getInstance() result is discarded. The flag itself is set through a static method.
         */
        @Override
        public void setSelected(boolean paramBoolean) throws RemoteException
        {
            try
            {
                RunnerManager.getInstance();
                RunnerManager.setEnabledFlag(paramBoolean);
                return;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
            }
        }
        
        /**
         * On failure this also logs a warning when debug logging is on, then returns false.
         */
        @Override
        public boolean isNetworkAvailable() throws RemoteException
        {
            try
            {
                boolean bool = RunnerManager.isEnabledFlag();
                return bool;
            }
            catch (Exception localException)
            {
                ServiceErrorHandler.handleException(localException);
                if (DebugLog.enabled)
                    DebugLog.w("torah", "isRunModePause后台 " + localException);
            }
            return false;
        }

        /**
         * Starts an async load of the kuqun player when none is held yet. Each call made while
         * kuqunPlayer2 is still null submits another load, and the result delivered last is the
         * one kept. When a load fails, clearKuqunPlayer() runs.
         */
        @Override
        public void onError() throws RemoteException {
            if(DebugLog.isEnabled())
                DebugLog.d("torahlog ServiceStub", "preInitKuqunPlayer --- 2:");
            if (kuqunPlayer2 == null) {
                AsyncLoader.getInstance().submit(new LoadCallback() {

                    @Override
                    public void onSuccess(Object paramT) {
                        // The loader hands back an Object. A result of any other type throws
                        // ClassCastException here, inside the loader's callback, where this stub's
                        // try/catch does not cover it.
                        KuqunPlayerImpl param = (KuqunPlayerImpl) paramT;
                        onLoaded(param);
                    }
                    
                    public void onLoaded(KuqunPlayerImpl paramT) {
                        if(DebugLog.isEnabled())
                            DebugLog.d("torahlog ServiceStub", "onSucceed --- 3:");
                        kuqunPlayer2 = paramT;
                    }

                    @Override
                    public void onFailed(Object paramT) {
                        KugouPlaybackService.clearKuqunPlayer();
                    }
               });
           }
        }

        @Override
        public void setRequired(boolean offline) throws RemoteException {
            try {
                KuqunPlayerImpl.setActive(offline);
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }

    
        /**
         * The volume is ignored while no kuqun player is loaded. Nothing stores it to apply after
         * a later load.
         */
        @Override
        public void setHeight(int volume) throws RemoteException {
            try {
                if (kuqunPlayer2 != null) {
                    kuqunPlayer2.setKuqunVolume(volume);
                }
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }

        @Override
        public boolean isOffline() throws RemoteException {
            try {
                return KuqunPlayerImpl.isEnabled();
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
            return false;

        }

        /**
         * When no player is held yet, the join is deferred. It runs inside the load callback once
         * the player arrives, using the captured arguments. If the load fails, the join is dropped
         * and clearKuqunPlayer() runs instead.
         */
        @Override
        public void joinKuqunById(int kuqunId, KuqunPlayerCallback callback, String capitalId) throws RemoteException {
            if (kuqunPlayer2 == null) {
                AsyncLoader.getInstance().submit(new LoadCallback() {
                    
                    @Override
                    public void onSuccess(Object paramT) {
                        KuqunPlayerImpl param = (KuqunPlayerImpl) paramT;
                        onLoaded(param);
                    }
                    
                    public void onLoaded(KuqunPlayerImpl paramT) {
                        kuqunPlayer2 = paramT;
                        kuqunPlayer2.joinKuqun(kuqunId, callback, capitalId);
                    }

                    @Override
                    public void onFailed(Object paramT) {
                        KugouPlaybackService.clearKuqunPlayer();
                    }
               });
           } else if (kuqunPlayer2 != null) {
               kuqunPlayer2.joinKuqun(kuqunId, callback, capitalId);
           }
        }

        /**
         * Same deferred-join flow as joinKuqunById, but takes a KuqunInfo instead of an id.
         */
        @Override
        public void joinKuqun(KuqunInfo roomInfo, KuqunPlayerCallback callback, String mCapitalId) throws RemoteException {
            if (kuqunPlayer2 == null) {
                AsyncLoader.getInstance().submit(new LoadCallback() {
                    
                    @Override
                    public void onSuccess(Object paramT) {
                        KuqunPlayerImpl param = (KuqunPlayerImpl) paramT;
                        onLoaded(param);
                    }
                    
                    public void onLoaded(KuqunPlayerImpl paramT) {
                        kuqunPlayer2 = paramT;
                        kuqunPlayer2.joinKuqun(roomInfo, callback, mCapitalId);
                    }

                    @Override
                    public void onFailed(Object paramT) {
                        KugouPlaybackService.clearKuqunPlayer();
                    }
               });
           } else if (kuqunPlayer2 != null) {
               kuqunPlayer2.joinKuqun(roomInfo, callback, mCapitalId);
           }
        }

    
        /**
         * With no player loaded, the requested quality is not kept for later. clearKuqunPlayer()
         * runs and the value is dropped.
         */
        @Override
        public void setQuality(KuqunQuality quality) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setQuality(quality);
            } else {
                KugouPlaybackService.clearKuqunPlayer();
            }
         }

        /**
         * Does nothing when no kuqun player has been loaded.
         */
        @Override
        public void dismissAll() throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.stop();
            }
          }

        /**
         * Goes through a static method on KuqunPlayerImpl, so it works before any player instance
         * is loaded.
         */
        @Override
        public void addKuqunCallback(KuqunPlayerCallback callback) throws RemoteException {
            KuqunPlayerImpl.addCallback(callback);
        }

        @Override
        public void removeKuqunCallback(KuqunPlayerCallback callback) throws RemoteException {
            KuqunPlayerImpl.removeCallback(callback);
        }

        /**
         * Has no try/catch, so an exception from the player manager reaches the caller.
         */
        @Override
        public void setStyle(int pos) throws RemoteException {
            getPlayerManager().setVolume(pos);
        }

        /**
         * Has no try/catch. The value is the player manager's play index.
         */
        @Override
        public int getPendingCount() throws RemoteException {
            return getPlayerManager().getPlayIndex();
        }

        @Override
        public void setFade(float volume) throws RemoteException {
            try {
                SecondPlayerManager.getInstance().setVolume(volume);
            } catch (Exception e) {
                ServiceErrorHandler.handleException(e);
            }
        }

        /**
         * As with setQuality, a callback passed while no player is loaded is not registered.
         * clearKuqunPlayer() runs instead.
         */
        @Override
        public void registerNamedListener(int kuqunId, String capitalId, KuqunPlayerCallback callback) throws RemoteException {
            if (kuqunPlayer2 != null) {
                kuqunPlayer2.setCallbackNamed(kuqunId, capitalId, callback);
            } else {
                KugouPlaybackService.clearKuqunPlayer();
            }
        }
    }

}
