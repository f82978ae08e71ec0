package com.zaltatro.framework.service;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.player.runmode.RunModeMusicList;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.mymusic.FavPlaylistLoader;
import com.zaltatro.android.mymusic.personalfm.FmCacheHolder;
import com.zaltatro.android.netmusic.radio.runner.RunnerManager;
import com.zaltatro.android.netmusic.radio.runner.RunningRadioPlayerHelper;
import com.zaltatro.android.netmusic.radio.runner.RunningSensorTracker;
import com.zaltatro.android.netmusic.radio.runner.sound.PlaybackActions;
import com.zaltatro.android.ugc.UgcCallback;
import com.zaltatro.android.ugc.UgcManager;
import com.zaltatro.android.ugc.task.UgcTask;
import com.zaltatro.android.ugc.task.UgcTaskType;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kugouplayer.UsbSoundCardController;
import com.zaltatro.common.service.ServiceErrorLogger;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.player.PhoneAndHeadsetListener;
import com.zaltatro.framework.player.RemoteControlClientManager;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.entity.KGMaplocation;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.LocationListener2;
import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.framework.service.entity.USBConnectionInfo;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.service.util.RingtonePlayerManager;
import com.zaltatro.framework.setting.preferences.PlayModeSetting;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Playback service that exposes PlaybackStub as its binder and handles lock screen state and
 * notification callbacks.
 */
public class KugouPlaybackService extends BaseService
		implements LockScreenReceiver.ScreenStateListener,NotificationCallback,KugouPlaybackAction{

	private RingtonePlayerManager playbackUtil;
	private KGPlayerManager playerManager;
	private MiniLyricController playerHelper;
	private MonitorPlayerProgressReceiver progressReceiver = null;
	private PhoneAndHeadsetListener audioFocusHelper = null;
	private ChannelOperator channelController = null;
	private com.zaltatro.android.kuqun.player.KuqunPlayer kuqunPlayer = null;

    public PlaybackHandler handler;

    /**
     * One stub instance is shared by every client that binds.
     */
    private final IBinder binder = new PlaybackStub();
	public final int modeDefault;
	public final int statePlaying;
	public final int statePaused;
	public final int stateBuffering;
	private boolean bpmActive;
	private boolean isPausedFlag;
	private boolean autoPlay;
	private boolean isReadyFlag;
	public int serviceState;
	private final BroadcastReceiver playbackReceiver;
	private final BroadcastReceiver systemReceiver;
	private final BroadcastReceiver deviceReceiver;
	private final Handler mainHandler;


	/**
	 * Binder entry points. Most calls forward to the player, UGC, run-mode, sensor or USB
	 * singletons. Where a try/catch is present, any exception is logged and the fallback value is
	 * returned instead of reaching the caller.
	 */
	class PlaybackStub extends IKugouPlaybackService.Stub {
		/**
		 * A single worker thread per stub. The service holds exactly one stub, so USB open and
		 * close work is serialized for the whole service.
		 */
		ExecutorService executor = Executors.newSingleThreadExecutor();
		
		@Override
		public void setActive(boolean active) throws RemoteException {
			try {
				KugouPlaybackService.this.getPlayerManager().setLooping2(active);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}

		@Override
		public boolean isHeadset() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().isLooping();
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return false;
		}

		@Override
		public boolean isWifi() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().isLoudnessEnabled();
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return false;
		}

		@Override
		public String getRegion() throws RemoteException {
			try {
				return KugouPlaybackService.this.getPlayerManager().getCurrentArtistName();
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return "";
		}

		@Override
		public boolean isRadioPaused() throws RemoteException {
			try {
				// True only while the owner id is 0.
				return PlayerOwner.getInstance().getOwner() == 0;
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return false;
		}

		@Override
		public void openDialog() throws RemoteException {
			if (DebugLog.enabled) {
				DebugLog.log("dev-desklyric",
						"KugouPlaybackService showDeskLyric");
			}
			KugouPlaybackService.this.pauseDeskLyric();
		}

		@Override
		public void closeDialog() throws RemoteException {
			if (DebugLog.enabled) {
				DebugLog.log("dev-desklyric",
						"KugouPlaybackService hideDeskLyric");
			}
			KugouPlaybackService.this.resumeDeskLyric();
		}

		@Override
		public void showMessage() throws RemoteException {
			KugouPlaybackService.this.showDeskLyricPanel();
		}

		@Override
		public void onSeekComplete() throws RemoteException {
			KugouPlaybackService.this.hideDeskLyricPanel();
		}

		@Override
		public void onBufferStart() throws RemoteException {
			KugouPlaybackService.this.refreshDeskLyric();
		}

		@Override
		public void onBufferEnd() throws RemoteException {
			KugouPlaybackService.this.updateDeskLyricState();
		}

		@Override
		public void setMuted(boolean visibility) throws RemoteException {
			KugouPlaybackService.this.setDeskLyricVisible(visibility);
		}

		@Override
		public void removeAt(int pos) throws RemoteException {
			try {
				RemoteControlClientManager.getInstance().postUpdate(pos);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}

		@Override
		public void setTracksWithFlag(KGMusicWrapper[] wrappers, boolean auto)
				throws RemoteException {
			// Calls made before playerManager exists are ignored.
			if(playerManager != null) {
				playerManager.appendWrappers(wrappers, auto);		
			}
		}

		@Override
		public void enqueueItems(int mode, KGMusicWrapper[] wrappers, boolean auto)
				throws RemoteException {
			if(playerManager != null) {
				playerManager.insertWrappers(mode, wrappers, auto);		
			}			
		}

		@Override
		public void setPlaylistWithFlag(KGMusicWrapper[] tracks, boolean flag) throws RemoteException {
			if(playerManager != null) {
				playerManager.playWithFade(tracks, flag);
			}
		}

		@Override
		public String encodeQueue(KGMusicWrapper[] wrappers, int pos, boolean flag,
				boolean flag1) throws RemoteException{
			// Stays "" when there is no player manager.
			String value = "";
			if(playerManager != null) {
			   value = playerManager.playWrappers(wrappers, pos, flag, flag1);
			}
			return value;		
		}

		@Override
		public String getEncoding() throws RemoteException {
			if(playerManager != null) {
				return playerManager.getQueueUuid();
			}
			// Null when there is no player manager.
			return null;
		}

		@Override
		public int[] getPlayOrder() throws RemoteException {
			return UsbSoundCardController.getSampleRatesData();
		}

		@Override
		public void setWifiOnly(boolean isOnly) throws RemoteException {
			UsbSoundCardController.setUsbBackOut(isOnly);
		}

		@Override
		public void clearPlayOrder() throws RemoteException {
			ConfigManager2.getInstance().load();
		}
		
		@Override
		public void addTask(UgcTask task) throws RemoteException {
			try {
				UgcManager.getInstance().addTask(task);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}

		@Override
		public void setLongValue(long taskId) throws RemoteException {
			try {
				UgcManager.getInstance().removeTask(taskId);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}
		
		@Override
		public void setSeekTo(long taskId) throws RemoteException {
			try {
				UgcManager.getInstance().deleteTask(taskId);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}
		
		@Override
		public void addIds(long[] taskIds) throws RemoteException {
			try {
				UgcManager.getInstance().removeTasks(taskIds);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}

		/**
		 * Null on any exception, including one thrown while converting the type value.
		 */
		@Override
		public List<UgcTask> getTasksForPage(int type) throws RemoteException {
			try {
				return UgcManager.getInstance().getTasks(UgcTaskType.fromValue(type));
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
				return null;
			}
		}
		
		@Override
		public void destroy() throws RemoteException {
			try {
				UgcManager.getInstance().clearTasks();
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}
		
		@Override
		public void setEntry(UgcCallback callback) throws RemoteException {
			try {
				UgcManager.getInstance().addCallback(callback);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}
		
		@Override
		public void removeEntry(UgcCallback callback) throws RemoteException {
			try {
				UgcManager.getInstance().removeCallback(callback);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}

		@Override
		public void initialize() throws RemoteException {
			try {
				UgcManager.getInstance().release();
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
		}
		
		@Override
		public int getMode() throws RemoteException {
			try {
				return RunModeMusicList.getInstance().size();
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return 0;
		}
		@Override
		public KGMusicWrapper[] getTrackRange(int start, int end) throws RemoteException {
			try {
				return RunModeMusicList.getInstance().getSublist(start, end);
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return null;
		}
		/**
		 * Returns true whenever addIfAbsent does not throw, including when the wrapper was already
		 * present.
		 */
		@Override
		public boolean isTrackPlayable(KGMusicWrapper wrapper) throws RemoteException {
			try {
				RunModeMusicList.getInstance().addIfAbsent(wrapper);
				return true;
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return false;
		}
		
		/**
		 * Clears the run-mode list and returns true unless clearing throws.
		 */
		@Override
		public boolean isShuffled() throws RemoteException {
			try {
				RunModeMusicList.getInstance().clear();
				return true;
			} catch (Exception e) {
				ServiceErrorLogger.logError(e);
			}
			return false;
		}
		
		@Override
		public void setRetainQueue(boolean visible) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).setEnabled(visible);
		}
		
		@Override
		public boolean isRepeatOne() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).isEnabled();
		}
		
		@Override
		public void setLocation(KGMaplocation maplocation) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).addLocation(maplocation);
		}
		
		@Override
		public KGMaplocation getLocation() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getEndLocation();
		}
		
		@Override
		public KGMaplocation getHomeLocation() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getStartLocation();
		}
		
		@Override
		public List<KGMaplocation> getLocations() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getLocations();
		}
		
		@Override
		public float getVolumeFloat() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getSpeed();
		}
		
		@Override
		public float getSpeed() throws RemoteException {
			return RunningSensorTracker.getInstance(getApplicationContext()).getRecentDistance();
		}
		
		@Override
		public void onPrepared() throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).stop();
		}
		
		@Override
		public void onSeeked() throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).start();
		}
		
		@Override
		public void onRelease() throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).reset();
		}
		
		@Override
		public void setNotificationEnabled(boolean auto) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).setDistanceDisabled(auto);
		}
		
		@Override
		public void setEnabledState(boolean isEnabled) throws RemoteException {
			
		}
		@Override
		public void addListener(LocationListener2 listener) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).addListener(listener);
		}
		
		@Override
		public void removeListener(LocationListener2 listener) throws RemoteException {
			RunningSensorTracker.getInstance(getApplicationContext()).removeListener(listener);
		}

		@Override
		public KGMusicWrapper[] getPlayedTracks() throws RemoteException {
			return RunModeMusicList.getInstance().getAll();
		}
		
		@Override
		public void addMusic(KGMusic music) throws RemoteException {
			FavPlaylistLoader.addMusic(music);
		}
		
		@Override
		public void setLabel(int position, String name) throws RemoteException {
			FavPlaylistLoader.updateFav(position, name);
		}

		@Override
		public void setTracks(KGMusicWrapper[] tracks) throws RemoteException {
			FmCacheHolder.getInstance().getCache().add(tracks);
		}
		
		@Override
		public void setTrack(KGMusicWrapper track) throws RemoteException {
			FmCacheHolder.getInstance().getCache().add(track);
		}
		
		@Override
		public boolean containsTrack(KGMusicWrapper track) throws RemoteException {
			return false;
		}
		@Override
		public long getCachedSize(String name, boolean visiable) throws RemoteException {
			return FmCacheHolder.getInstance().consumeCachedSong(name, visiable);
		}
		@Override
		public void setQueuePosition(int pos) throws RemoteException {
			playerManager.setQueuePosition(pos);
		}

		@Override
		public void setIds(int[] pqIds) throws RemoteException {
			playerManager.onQueueChanged(pqIds);
		}
		@Override
		public PlayOptions getPlayOptions() throws RemoteException {
			return playerManager.buildPlayOptions();
		}
		
		@Override
		public void pausePlayback() throws RemoteException {
		}
		
		@Override
		public void stopPlayback() throws RemoteException {
		}
		@Override
		public boolean isPathValid(String path) throws RemoteException {
			return false;
		}
		
		@Override
		public boolean isPlaying() throws RemoteException {
			return UsbSoundCardController.getInstance().isConnected();
		}

		/**
		 * Returns true at once, whatever the open later does. The work runs on the stub's single
		 * thread, so open and close requests run one at a time, in the order they were submitted.
		 * Exceptions are only printed.
		 */
		@Override
		public boolean isSeeking() throws RemoteException {
			// 在单线程池中执行耗时操作
			executor.submit(new Runnable() {
				@Override
				public void run() {
					try {
						checkAndOpenUsb();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return true;
		}
		
		/**
		 * Serialized with itself by the lock. isPausedFlag is the USB-open flag here. Every exit
		 * sends the USB output state broadcast, so listeners hear about success, skip and failure
		 * alike.
		 */
		private synchronized boolean checkAndOpenUsb() throws RemoteException {
			// 检测到USB已断开但 isOpenUsb 仍为 true，先清理 native 与 java 状态再重新打开
			if (isPausedFlag && !UsbSoundCardController.getInstance().isConnected()) {
				DebugLog.debug("KugouPlaybackService", "[UsbAudioTrace] isOpenUsb=true but controller not connected, clearing native+java before reopen");
				// The flag is cleared before setUnDevice, so it stays false even if that call
				// throws.
				isPausedFlag = false;
				try {
					UsbSoundCardController.setUnDevice();
				} catch (Exception e) {
					DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] setUnDevice during resync: " + e.getMessage());
				}
				UsbSoundCardController.getInstance().closeConnection();
			}	
			
			// 如果isOpenUsb为true,返回true
			if (isPausedFlag) {
				DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCheckAndOpenUsbDevice: skip (isOpenUsb && still connected)");
				BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
				return true;
			}
			boolean result = UsbSoundCardController.getInstance().checkAndOpenUsbDevice(getApplicationContext());
			USBConnectionInfo info = getUsbConnection();
			// No connection info means native init cannot run. The method returns false and the
			// flag stays false, so the next call tries again.
			if(info == null) {
				DebugLog.debug("KugouPlaybackService", "[UsbAudioTrace] doCheckAndOpenUsbDevice: getUSBConnectionInfo null after checkAndOpenUsbDevice ok=" + result);
				BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
				return false;
			}
			DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCheckAndOpenUsbDevice: calling setInitParameter fd=" + info.getFd());
			int ret = UsbSoundCardController.setInitParameter(
					info.getFd(), info.getBusNumber(), info.getDeviceNumber(),
					info.getVendorId(), info.getProductId());
			// Any nonzero return from native init undoes the whole open. The flag is reset, the
			// device is unset and the connection is closed, so no half-open device is left behind.
			if (ret != 0) {
				DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] native USB init failed ret=" + ret + ", rolling back connection");
				isPausedFlag = false;
				try {
					UsbSoundCardController.setUnDevice();
				} catch (Exception e) {
					DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] rollback setUnDevice failed: " + e.getMessage());
				}
				UsbSoundCardController.getInstance().closeConnection();
				BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
				return false;
			}
			// 重新加载当前歌曲，让播放器切换到USB输出
			if (playerManager != null) {
				KGMusicWrapper currentWrapper = (KGMusicWrapper) playerManager.getMedia();
				if (currentWrapper != null) {
					boolean wasPlaying = playerManager.isPlaying();
					if (wasPlaying || playerManager.isPaused()) {
						playerManager.pause();
					}
					long position = playerManager.getPosition();
					// A position of 0 or less falls back to the stored last position. For example,
					// 0 resumes from the saved value, while 42000 resumes at 42000.
					long resumePos = position <= 0L ? PlayModeSetting.getInstance().getLastPosition() : position;
					DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] USB reattached: loadDataSource to refresh player (prepared=" +
							playerManager.isReadyToPlay() + " playing=" + wasPlaying + ")");
					playerManager.playWrapperAt(currentWrapper, wasPlaying, resumePos);
				} else {
					DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] USB reattached: skip loadDataSource (no currentMedia)");
				}
			}
			// 更新isOpenUsb的值
			isPausedFlag = true;
			BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
			return result;
		}
		
		/**
		 * Returns true before the close has run. It shares the single-thread executor with
		 * isSeeking, so a close never overlaps an open submitted the same way.
		 */
		@Override
		public boolean isMeasuring() throws RemoteException {
			// 在单线程池中执行耗时操作
			executor.submit(new Runnable() {

				@Override
				public void run() {
					try {
						closeUsbConnection();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			return true;
		}
		
		/**
		 * Not synchronized. It relies on the single executor for ordering against checkAndOpenUsb.
		 */
		private boolean closeUsbConnection() throws RemoteException {
			DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCloseConnection: begin");
			try {
				// The flag is cleared first, so it reads false even when setUnDevice throws.
				// closeConnection runs in both cases.
				isPausedFlag = false;
				UsbSoundCardController.setUnDevice();
			} catch (Exception e) {
				DebugLog.error("KugouPlaybackService", "[UsbAudioTrace] doCloseConnection setUnDevice: " + e.getMessage());
				e.printStackTrace();
			}
			UsbSoundCardController.getInstance().closeConnection();
			DebugLog.info("KugouPlaybackService", "[UsbAudioTrace] doCloseConnection: end");
			if (playerManager != null && isPrivate()) {
				// Media, playing state and position are captured before release(), because the
				// delayed reload needs the values from before the player was torn down.
				final KGMusicWrapper currentWrapper = (KGMusicWrapper) playerManager.getMedia();
				final boolean isPlaying = playerManager.isPlaying();
				if (isPlaying || playerManager.isPaused()) {
					release();
				}
				final long position = playerManager.getPosition();
				
				// 延迟重新加载当前歌曲，恢复原有播放状态与进度
				ThreadUtil2.runDelayed(new Runnable() {
					@Override
					public void run() {
						playerManager.playWrapperAt(currentWrapper, isPlaying, position);
					}

				}, 500L, TimeUnit.MILLISECONDS);
				
			}	

			BroadcastUtils.sendGlobal(new Intent("com.zaltatro.viper.action.usb_audio_output_state_changed"));
			
			return true;
			
		}

		@Override
		public USBConnectionInfo getUsbConnection() throws RemoteException {
			return UsbSoundCardController.getInstance().getConnectionInfo();
		}

		@Override
		public long getStartTime() throws RemoteException {
			return -1L;
		}
		
		@Override
		public long getEndTime() throws RemoteException {
			return -1L;
		}

		@Override
		public int getRepeatMode() throws RemoteException {
			return UsbSoundCardController.getCurrentVolume();
		}

		@Override
		public void setCacheSize(int size) throws RemoteException {
			UsbSoundCardController.setUsbVolume(size);
		}

		@Override
		public void lockScreen() throws RemoteException {
			
		}

	}
	
    /**
     * Runs on the looper passed in and dispatches on msg.what 0 through 4. Other values are
     * ignored.
     */
    public class PlaybackHandler extends Handler {
        public PlaybackHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                {
                	// Messages sent before audioFocusHelper exists do nothing.
                	if(audioFocusHelper != null){
                		audioFocusHelper.registerReceiver();
                	}
                	break;
                }
                case 1:{
	            	channelController.refreshChannelSongs();
                	break;
            	}
            	case 2:{
            		// Ignored outside running mode.
            		if(!RunnerManager.isRunningMode()){
            			return;
            		}
            		// msg.obj must be a Map with an Integer "bpm" and a Boolean "isAuto". A
            		// missing key fails on unboxing.
            		Map<String,Object> data = (Map<String, Object>) msg.obj;
            		int bpm = (Integer) data.get("bpm");
            		boolean isAuto = (Boolean) data.get("isAuto");
            		// bpmActive is cleared before the play attempt, so message 3 will not send a
            		// run state for this request.
            		bpmActive = false;
	            		boolean isSuccess = RunningRadioPlayerHelper.playRunningSongs(getApplicationContext(), bpm, isAuto);
	            		// If the songs for this bpm cannot be played, running playback is resumed
	            		// instead.
	            		if(!isSuccess){
	            			RunningRadioPlayerHelper.resumeRunning(getApplicationContext());
	            		}
            		break;
            	}
            	case 3:{
            		
            		// Sends the run state only in running mode, while bpmActive is set and nothing
            		// is playing.
            		if(RunnerManager.isRunningMode() && bpmActive && !PlaybackServiceUtil.isPlaying()){
            			PlaybackActions.sendRunState(getApplicationContext());
            		}
            		break;
            	}
            	case 4:{
            		// Defaults to true when obj is null or not a Boolean.
            		boolean isNetworkChanged = true;
            		if(msg.obj != null && msg.obj instanceof Boolean){
            			isNetworkChanged = (Boolean)msg.obj;
            		}
	            	channelController.requestNextSongs(isNetworkChanged);
                	break;
            	}
                    
                default: 		
                	break;
            }
        }
    }
    
 
}
