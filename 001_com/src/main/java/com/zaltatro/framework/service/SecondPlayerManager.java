/*
 * Runs a second audio player beside the main one. KGFile, KGMusic and path sources all reach
 * playFile, setLocalDataSource or setRtmpDataSource; each of these sets the source, clears
 * prepared and raises hasPendingPlay. startPlay plays at once if the source is prepared, otherwise
 * it starts prepareAsync. The onPrepared callback then sets prepared and calls startPlay again, so
 * a prepare is always followed by playback. Player events are forwarded to the external callback,
 * and volume is coordinated with other PlayControl users through askOthersPauseVolume and
 * askOthersResumeVolume.
 */
package com.zaltatro.framework.service;

import android.os.RemoteException;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.common.R;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.FileQuery;
import com.zaltatro.common.filemanager.entity.DataSourceResult;
import com.zaltatro.common.filemanager.entity.FileHolder;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.playcontrol.PlayControl;
import com.zaltatro.common.playcontrol.PlayControlListener;
import com.zaltatro.common.playcontrol.PlayerOwner;
import com.zaltatro.common.player.kgplayer.KugouPlayer;
import com.zaltatro.common.player.kgplayer.PlayerSession;
import com.zaltatro.common.player.kugouplayer.AudioTypeInfo;
import com.zaltatro.common.player.kugouplayer.LibraryManager;
import com.zaltatro.common.player.manager.BasePlayerManager;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.statistics.easytrace.UseTimeManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import java.io.File;

/**
 * 第二播放器
 */
public class SecondPlayerManager extends BasePlayerManager implements PlayControlListener {
	private static final String tag = "KGSecondPlayerManager";
	
	/** 公用holder */
	private static FileHolder speechHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_SPEECH.getValue(), "");
	private static FileHolder kuqunHolder = new FileHolder(FileHolderType.FILE_HOLDER_TYPE_KUQUN_GAOJIAN.getValue(), "酷群");

	/**
	 * release() sets this back to null, so the next getInstance builds a fresh manager with a new
	 * player.
	 */
	private volatile static SecondPlayerManager instance;

	private PlayStateListener callback;
	private String dataSourcePath;
	/**
	 * Holds the values set in this class: 4 after prepare, 5 when playing starts, 6 on pause, 7 on
	 * error, 8 on stop or end; it stays 0 until the first transition.
	 */
	private int currentState;
	private PlayerSession streamSource;
	/**
	 * True only from onPrepared until the next source change or stopPlay; it gates both startPlay
	 * and canSeek.
	 */
	private boolean prepared = false;
	/**
	 * Raised when a source is accepted; cleared by consumePendingPlay, or in playFile when
	 * fetching the source fails twice.
	 */
	private boolean hasPendingPlay = false;
	private boolean isAmrSource = false;	// 是否为语音
	
	/**
	 * The method modifier and the inner block lock the same SecondPlayerManager.class monitor; the
	 * lock is reentrant, so the nested block does not wait.
	 */
	public synchronized static SecondPlayerManager getInstance()
	{
		if (instance == null)
		{
			synchronized(SecondPlayerManager.class) {
				if (instance == null)
					instance = new SecondPlayerManager();
			}
		}
		return instance;
	}

	/**
	 * initPlayer2 may leave the player unset if the native library fails to load; streamSource is
	 * created once and reused for every stream source.
	 */
	private SecondPlayerManager()
	{
		DownloadFacade.isFileReady(speechHolder.getType(), CommonConstants.SPEECH_DIR);
		initPlayer2(false);
		streamSource = new PlayerSession();
	}

	@Override
	protected void initPlayer2(boolean isNeedInitEffect)
	{
		if (DebugLog.isDebug)
			DebugLog.d(tag, "initPlayer() isNeedInitEffect = " + isNeedInitEffect);

		// On a load failure no player is created and playerListener2 is never registered, so no
		// prepare or error events will arrive.
		if (!LibraryManager.loadLibrary())
			return;
		player = KugouPlayer.create(KGCommonApplication.getContext());
		if (player!=null) {
			// The base setup is always given false, whatever the argument; effects are then turned
			// off and volume is set to full.
			super.initPlayer2(false);
			setPlayStateListener(playerListener2);
			((KugouPlayer) player).setEffectEnabled(false);
			player.setVolume(1f);
		}
	}

	@Override
	public void onAskStop(PlayControl caller) 
	{
		// With a non-zero owner, only a live kuqun session reacts. With owner 0, playback stops
		// only for a playing local path under STOPPABLE_DIR. The dataSourcePath field is written
		// only by setLocalDataSource, because playFile uses a local variable of the same name, so
		// stream sources never match here.
		if (PlayerOwner.getInstance().getOwner() != 0)
		{
			if (PlaybackServiceUtil.isKuqunLive())
				PlaybackServiceUtil.moveQueueItem(PlaybackServiceUtil.getEqPreset(), 7);
		}
		else {
			if (dataSourcePath != null && dataSourcePath.contains(CommonConstants.STOPPABLE_DIR) && isPlaying())
				stopPlay();
		}
	}
	
	@Override
	public void release()
	{
		if (DebugLog.isDebug)
			DebugLog.d(tag, "release");

		super.release();
		instance = null;
	}
	
	public void pausePlay() {
		if (DebugLog.isDebug)
			DebugLog.d(tag, "pausePlay");
		
		super.pause();
		// Pausing hands the volume back to other players.
		setCurrentState(6);
		PlayControl.getInstance().askOthersResumeVolume(this);
	}

	public void stopPlay()
	{
		if (DebugLog.isDebug)
			DebugLog.d(tag, "stopPlay");
		
		// Path and amr flag are cleared before stopping, and prepared is cleared after it, so the
		// next startPlay prepares again instead of playing.
		dataSourcePath = null;
		isAmrSource = false;
		setCurrentState(8);
		super.stop();
		prepared = false;
		PlayControl.getInstance().askOthersResumeVolume(this);
	}
	
	public void startPlay() {
		if (DebugLog.isDebug)
			DebugLog.d(tag, "startPlay");
		
		// When not prepared, prepareAsync leads to onPrepared, which calls startPlay again; on
		// that second call prepared is true and playback begins.
		if (prepared) {
			setCurrentState(5);
			super.play();
		} else {
			super.prepareAsync();
		}
	}
	
	@Override
	public boolean unregisterListeners() {
		// Asks other players to lower their volume and always reports success.
		PlayControl.getInstance().askOthersPauseVolume(this);
		return true;
	}

	/**
	 * Registered in initPlayer2. Each override forwards to the external callback when one is set,
	 * and catches RemoteException from it.
	 */
	private EmptyPlayerCallback playerListener2 = new EmptyPlayerCallback() {

		@Override
		public void onPrepared() throws RemoteException {
			super.onPrepared();
			if (DebugLog.isDebug)
				DebugLog.d(tag, "onPrepared");

			try {
				// prepared must be true before startPlay below; otherwise that call would start
				// another prepareAsync instead of playing.
				prepared = true;
				setCurrentState(4);
				if (callback != null)
					callback.onPrepared();
				// startPlay immediately moves the state from 4 to 5.
				startPlay();
				
				UserVipHelper.setFlag86(true);
				UseTimeManager.getInstance().startPlaybackTiming();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int what, int extra)
				throws RemoteException {
			super.onError(what, extra);
			
			PlayControl.getInstance().askOthersResumeVolume(SecondPlayerManager.this);
			
			if (DebugLog.isDebug)
				DebugLog.d(tag, "onError: what = " + what + ", extra = " + extra);

			// An error drops the source (state 7), notifies the callback, resets the player and
			// stops play timing.
			dataSourcePath = null;
			isAmrSource = false;
			setCurrentState(7);

			try {
				if (callback != null)
					callback.onError(what, extra);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			reset();
			
			UserVipHelper.setFlag86(false);
			UseTimeManager.getInstance().stopPlaybackTiming();
		}

		@Override
		public void onResume2() throws RemoteException {
			if (DebugLog.isDebug)
				DebugLog.d(tag, "onCompletion");

			// This event ends playback like a stop: it clears the source, sets state 8, resets the
			// player and stops timing.
			dataSourcePath = null;
			isAmrSource = false;
			PlayControl.getInstance().askOthersResumeVolume(SecondPlayerManager.this);
			try {
				setCurrentState(8);
				if (callback != null)
					callback.onResume2();
				reset();
				UserVipHelper.setFlag86(false);
				UseTimeManager.getInstance().stopPlaybackTiming();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(int what, int extra, String description)
				throws RemoteException {
			// Unlike the two-argument onError, this one only forwards and leaves state and player
			// untouched.
			try {
				if (callback != null)
					callback.onError(what, extra, description);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPlay() throws RemoteException {
			try {
				if (callback != null)
					callback.onPlay();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPause2() throws RemoteException {
			try {
				if (callback != null)
					callback.onPause2();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onCompletion() throws RemoteException {
			try {
				if (callback != null)
					callback.onCompletion();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * 播放 HTTP和本地文件
	 */
	private void playFile(KGFile file, FileHolder holder) {
		// A query with neither a stream pointer nor a path is retried once after a one-second
		// sleep on the calling thread. A second failure shows a toast, clears hasPendingPlay and
		// returns without setting any source.
		try {
			DataSourceResult result = FileQuery.query(file, holder);
			long dataSourceStreamPtr = result.getStreamPtr();
			// This local shadows the field, so the field changes only if setLocalDataSource is
			// reached.
			String dataSourcePath = result.getPath();
			if (dataSourceStreamPtr == 0 && dataSourcePath == null) {	// 获取失败，再获取一次，睡一秒
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				result = FileQuery.query(file, holder);
				dataSourceStreamPtr = result.getStreamPtr();
				dataSourcePath = result.getPath();
				if (dataSourceStreamPtr == 0 && dataSourcePath == null) {	// 还是获取失败
					if (DebugLog.isDebug)
						DebugLog.d(tag, "dataSourceStreamPtr == 0, dataSource = null");

					PlayErrorInfo error_info = new PlayErrorInfo();
					error_info.setMessage(KGCommonApplication.getContext().getString(R.string.info_play_failure_net_music_get_failed_and_retry));
					error_info.setErrorType(PlayErrorInfo.TYPE_GET_FAILED);
					KGCommonApplication.showLongMsg(error_info.getMessage());
					hasPendingPlay = false;
					return;
				}
			}

			// stream指针为空，但文件存在时按本地文件播放
			if (dataSourceStreamPtr == 0 && dataSourcePath != null && !dataSourcePath.isEmpty() && new File(dataSourcePath).exists()) {
				if (DebugLog.isDebug)
					DebugLog.i(tag, "playStreamOrPath 1 dataSourceStreamPtr = " + dataSourceStreamPtr + ", dataSourcePath = " + dataSourcePath);

				// The path route is taken only when the pointer is 0 and the path names an
				// existing file.
				setLocalDataSource(dataSourcePath);
			} else {	// 正常情况
				if (DebugLog.isDebug)
					DebugLog.i(tag, "playStreamOrPath 2 dataSourceStreamPtr = " + dataSourceStreamPtr + ", dataSourcePath = " + dataSourcePath);

				// Covers a non-zero pointer and also pointer 0 with an empty or missing file; for
				// example, ptr 0 with a nonexistent "/tmp/x" is set as a stream with handle 0. The
				// amr check prefers the source URL over the file path.
				String url = file.getSourceUrl() != null ? file.getSourceUrl(): file.getFilePath();
				checkAmrSource(url);
				prepared = false;
				streamSource.setHandle(dataSourceStreamPtr);
				if (result != null)
					streamSource.setUrl(result.getUrl());
				super.setDataSource(streamSource);
				// The source is queued but not played; playback begins only when startPlay is
				// called.
				hasPendingPlay = true; 
			}
			
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	

	public void setDataSource(KGFile kgFile) throws RemoteException {

		if (kgFile != null && DebugLog.isDebug)
			DebugLog.d(tag, "setDataSource kgFile.getFilePath() = " + kgFile.getFilePath());

		// A null file or empty file path is only logged, and no source is set.
		if (kgFile != null && !TextUtils.isEmpty(kgFile.getFilePath())) {

			playFile(kgFile, kuqunHolder);

		} else {
			if (DebugLog.isDebug)
				DebugLog.d(tag, "数据源有问题，kgFile.getFilePath() = " + (kgFile != null ? kgFile.getFilePath() : null));
		}
	}
	
	/**
	 * 设置数据源，传入歌曲
	 * @param kgMusic
	 * @throws RemoteException
	 */
	public void setMusicDataSource(KGMusic kgMusic) throws RemoteException {
		// The file is flagged as a second play before playFile. Any exception from that call is
		// caught and printed, not rethrown.
		KGMusicWrapper wrapper = new KGMusicWrapper(kgMusic, "");
		wrapper.setTransParam(false, kgMusic.getMusicTransParamEnenty());

		if (DebugLog.isDebug)
				DebugLog.d(tag, "setDataSource hash = " + wrapper.getHash());
		
		if (!TextUtils.isEmpty(wrapper.getHash())) {
			try {
				wrapper.getKGFile().setSecondPlay(true);
				playFile(wrapper.getKGFile(), kuqunHolder);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (DebugLog.isDebug)
				DebugLog.d(tag, "数据源有问题，hash = " + wrapper.getHash());
		}
	}

	/**
	 * 数据源设置
	 * 
	 * @param path
	 * @throws RemoteException
	 */
	public void setDataSourcePath(String path) throws RemoteException {

		if (!TextUtils.isEmpty(path)) {
			try {
				if (path.startsWith("http://")) {
					setHttpDataSource(path);
				} else if (path.startsWith("rtmp://")) {
					setRtmpDataSource(path, 0, 0);
				} else {
					setLocalDataSource(path);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			if (DebugLog.isDebug)
				DebugLog.d(tag, "数据源有问题，url = null");
		}
	}

	/**
	 * HTTP 数据源
	 */
	private synchronized void setHttpDataSource(String urlString)
			throws RemoteException {
		if (DebugLog.isDebug)
			DebugLog.d(tag, "setDataSource url = " + urlString);

		// Builds a file for the speech download: source type 11, high quality, extension "amr",
		// and a key of url + "_" + quality code, so each URL gets its own key.
		KGFile kgFile = new KGFile();
		kgFile.setSourceType(11);
		kgFile.setQuality(AudioQuality.QUALITY_HIGH.getCode());
		kgFile.setFileUrl(urlString);
		kgFile.setFileKey(urlString + "_" + AudioQuality.QUALITY_HIGH.getCode());
		kgFile.setFileName("");
		kgFile.setExtension("amr");

		playFile(kgFile, speechHolder);
	}

	public synchronized void setRtmpDataSource(String rtmpUrl, int firstCacheSize, int totalCacheSize)
			throws RemoteException {
		if (DebugLog.isDebug)
			DebugLog.d(tag,
					"setDataSourceWithRTMP rtmpUrl = " + rtmpUrl);
		// The RTMP source uses audio type 6 with the caller's cache sizes; setDataSourcePath
		// passes 0 for both.
		prepared = false;
		AudioTypeInfo info = new AudioTypeInfo();
		info.firstCacheSize = firstCacheSize;
		info.totalCacheSize = totalCacheSize;
		info.audioType = 6;
		setDataSource(rtmpUrl, info);
		hasPendingPlay = true;
	}

	private synchronized void setLocalDataSource(String localpath) throws RemoteException {
		if (DebugLog.isDebug)
			DebugLog.d(tag, "localpath = " + localpath);

		// Runs even for an empty path, which resets the amr flag to false.
		checkAmrSource(localpath);
		prepared = false;
		if (!TextUtils.isEmpty(localpath)) {
			try {
				// The field is assigned before super.setDataSource. If that call throws, the path
				// stays recorded while hasPendingPlay is left as it was.
				dataSourcePath = localpath;
				super.setDataSource(localpath);
				hasPendingPlay = true;
			} catch (Exception e) {
				if (DebugLog.isDebug)
					DebugLog.d(tag, "localpath Exception = " + e.getMessage().toString());
			}
		} else {
			if (DebugLog.isDebug)
				DebugLog.d(tag, "本地数据源有问题，localpath = null");
		}
	}

	/**
	 * 根据路径后缀判断是否为 amr 语音
	 */
	private void checkAmrSource(String path) {
		// "/a/b.amr" and "/a/b.amr.kgtmp" count as amr; "/a/b.AMR" does not, since the match is
		// case-sensitive.
		if (path != null && (path.endsWith(".amr") || path.endsWith(".amr.kgtmp"))) {
			isAmrSource = true;
		} else {
			isAmrSource = false;
		}
	}
	
	protected void setCurrentState(int state)
	{
		currentState = state;
		if (DebugLog.isDebug)
			DebugLog.d(tag, "setCurrentState = " + currentState);
	}
	
	public boolean isAmrSource() {
		return isAmrSource;
	}

	public int getDuration3()
	{
		return super.getDuration();
	}

	/**
	 * 获取当前时间，毫秒
	 * 
	 * @return
	 */
	public int getCurrentPosition() 
	{
		return super.getPosition();
	}

	@Override
	public int getPlayStatus2() {
		// Returns the last value given to setCurrentState, or 0 if it was never called.
		return currentState;
	}
	
	/**
	 * 返回是否有待播放的数据源，并清除该标记
	 */
	public boolean consumePendingPlay() {
		// Read and clear in one call, so a second call returns false until another source is
		// accepted.
		boolean ret = hasPendingPlay;
		hasPendingPlay = false;
		return ret;
	}
	
	@Override
	public boolean canSeek() {
		// Seeking is allowed only after onPrepared for the current source.
		return prepared;
	}
	
	@Override
	public void setVolume(float volume) {
		super.setVolume(volume);
	}

	public void setCallback(PlayStateListener callback) {
		this.callback = callback;
	}
	
	@Override
	public void onAskPauseVolume(PlayControl arg0) {
		// During a live kuqun session this player ducks to 15% volume instead of taking the base
		// pause behaviour.
		if (PlaybackServiceUtil.isKuqunLive())
			setVolume(0.15f);
		else
			super.onAskPauseVolume(arg0);
	}
	
	@Override
	public void onAskResumeVolume(PlayControl arg0) {
		// A resume request takes effect only while PlaybackServiceUtil.isLoading() is true; at any
		// other time it is ignored.
		if (PlaybackServiceUtil.isLoading())
			super.onAskResumeVolume(arg0);
	}
}
