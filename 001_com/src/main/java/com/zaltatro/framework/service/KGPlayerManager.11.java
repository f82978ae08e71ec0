package com.zaltatro.framework.service;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.utils.SpecialSongHelper;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.filemanager.entity.KGFileDownloadInfo;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.kgplayer.engine.BasicPlayerEngine;
import com.zaltatro.common.player.kgplayer.engine.ExtendedPlayerEngine;
import com.zaltatro.common.player.manager.BackgroundPlayingListener;
import com.zaltatro.common.player.manager.MediaFadeInAndOut;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.player.manager.QueuePlayerManager;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback;
import com.zaltatro.framework.musicfees.privilege.MusicFeeHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.service.apm.PlayerApmMonitor;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.entity.PlayErrorInfo;
import com.zaltatro.framework.service.preload.SongPreloader;
import com.zaltatro.framework.service.util.DlnaPlayerManager;
import com.zaltatro.framework.service.util.log.AppLog;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 歌曲播放队列管理类，继承自QueuePlayerManager
 */
public class KGPlayerManager extends QueuePlayerManager<KGMusicWrapper> implements KugouPlaybackAction
{
    public static boolean sDefaultEnabled = true;
    public static KGPlayerManager sInstance;
    private int retryCount;
    private boolean resumeOnFocus;
    private IFeesDataInsertCallback feesCallback;
    private long playStartTime;
    private long playEndTime;
    public long seekTarget = -1L;
    public final int defaultMode;
    public final int fallbackMode;
    private long lastPlayTime;
    public final int minBufferSize;
    public final int maxBufferSize;
    public final int bufferStep;
    private boolean isSwitching;
    private long lastSwitchTime;
    private int switchCount;
    private boolean isSeeking;
    private boolean isResuming;
    private boolean isStopping;
    private boolean isRestoring;
    private boolean isFading;
    private boolean isLocked;
    private ArrayList<KGMusicWrapper> pendingList;
    private ArrayList<KGMusicWrapper> historyList;
    private ArrayList<KGMusicWrapper> cacheList;
    private ArrayList<KGMusicWrapper> removedList;
    private final List<KGMusicWrapper> playedList;
    private long lastBufferTime;
    private long lastErrorTime;
    private int errorCount;
    private boolean isRetrying;
    private int timerCount;
    private int timerInterval;
    private boolean backgroundListenerEnabled;
    protected BackgroundPlayingListener audioPlayer;
    private long lastUpdateTime;
    private Context context;
    private DlnaPlayerManager audioSession;

    public byte[] audioBuffer = null;
    
    public boolean autoPlay2;
    public boolean isPaused = false;
    public boolean isPreparing2 = false;
    private boolean buffering = false; //缓冲状态  
    private Timer channelTimer;
    public int bufferPercent;
    private String audioFormat;
    
	public AudioInfo getCurrentAudioInfo() {
		com.zaltatro.common.player.kugouplayer.AudioInfo item = new com.zaltatro.common.player.kugouplayer.AudioInfo();
		int result = getPlayerCore().getAudioInfo(item);
		// A non-zero result from the core means no info, and callers get null.
		if(result == 0) {
			AudioInfo audioInfo = new AudioInfo();
			audioInfo.setBitrate(item.mBitrate);
			audioInfo.setSampleRate(item.mSampleRate);
			audioInfo.setSampleFormat(item.mSample_fmt);
			audioInfo.setBitsPerSample(item.mRawBitsPerSample);
			audioInfo.setChannels(item.mChannels);
			return audioInfo;
		}
		return null;
	}
	
    public PlayerHandler handler;

    public static int sPlayCount = 0;

    /**
     * 参数fade表示是否需要淡出
     */
    public void playWithFade(final KGMusicWrapper[] wrappers, final boolean fade) {
        if (wrappers != null && wrappers.length >= 1) {

            // While radio loading mode is on, new songs are refused with a tip instead of being
            // queued.
            if (isLoadingRadioMode()) {
                showSilentMessage(getStringResource(ResourceIds.StringRes2.show_tips_on_loading_mode));
                sPlayCount = 0;
                return;
            }

            // sPlayCount holds the number of songs requested. It is reset to 0 on null or empty
            // input and while a radio is loading.
            sPlayCount = wrappers.length;
            if (isPlaying()) {
                if (fade && supportFade) {
                    // 该监听器创建后没有被注册
                    new MediaFadeInAndOut.FadeListener() {
                        @Override
                        public void onFadeEnd() {
                            KGPlayerManager.this.enqueueWrappers(wrappers, fade);
                        }

                        @Override
                        public void onFadeFailed() {
                            KGPlayerManager.this.enqueueWrappers(wrappers, false);
                        }
                    };
                    // Every branch forwards to enqueueWrappers with the caller's fade flag.
                    enqueueWrappers(wrappers, fade);
                } else {
                    enqueueWrappers(wrappers, fade);
                }
            } else {
                enqueueWrappers(wrappers, fade);
            }
            return;
        }
        sPlayCount = 0;
    }

    public void enqueueWrappers(KGMusicWrapper[] wrappers, boolean fade) {
        // While the queue state is 1, a single song not already in the queue replaces the whole
        // list. The saved play mode is restored and the state reset to 0 before playWrappers
        // starts it at index 0. The unique key is what makes two songs equal here. Requires
        // wrappers to be non-null.
        if (getQueueState() == 1 && wrappers.length == 1) {
            boolean bInList = false;
            ArrayList<KGMusicWrapper> li = queue.getList();
            for (int i = 0; i < li.size(); i ++) {
                if(li.get(i).getUniqueKey().equals(wrappers[0].getUniqueKey())){
                    bInList = true;
                    break;
                }
            }
            if(bInList==false){
                restorePlayMode(true);
                setQueueState(0);
                playWrappers(wrappers, 0, false, true);
                sPlayCount = 0;
                return;
            }
        }

        // A result of -1 aborts with the queue untouched. Otherwise the songs to queue are read
        // from filteredWrappers, so this call must come before that field is read.
        if (filterPlaylistByQuality(wrappers, 0, true) == -1) {
            return;
        }

        KGMusicWrapper[] filtered = KGPlayerManager.this.filteredWrappers;
        List<KGMusicWrapper> ws = new ArrayList<KGMusicWrapper>();
        SpecialSongHelper.formatSpecialSongs(filtered, ws, 0);
        KGMusicWrapper[] array = new KGMusicWrapper[ws.size()];
        ws.toArray(array);
        // sPlayCount is set again from the formatted array, whose length can differ from the
        // caller's input.
        sPlayCount = array.length;

        // With fade the songs go to the head and play at once. Without it they go after the
        // current song and start only when nothing is current, that is, when the index is below 0.
        if (fade) {
            queue.insertFirst(array);
            playWrapper(getMedia(), true);
            recordFeeUsage(true);
        } else {
            queue.insertNext(array);
            if (queue.getCurrentIndex() < 0) {
                queue.setCurrentIndex(0);
                playWrapper(getMedia(), true);
                recordFeeUsage(true);
            }
        }

        showMessage("com.zaltatro.android.music.queuechanged");
    }

    public void setShuffleEnabled(boolean enabled) {
        isPreparing2 = enabled;
    }

    public boolean isShuffleEnabled() {
        return  isPreparing2;
    }

    public void onPlayError(final PlayErrorInfo errorInfo, final int statusCode, final int errorSource) {
    	// Retry is always allowed here.
    	onPlayErrorWithRetry(errorInfo, statusCode, errorSource, true);
    }
    private int errorMode = 1;     //错误模式（播放错误时自动切换到下一首还是上一首）
	private boolean hadNetworkError = false;
    public void onPlayErrorWithRetry(PlayErrorInfo errorInfo, int statusCode, int errorSource, boolean retry)
    {
    	// Once hadNetworkError is set, every later error shows the local-file-missing text instead
    	// of the engine's message.
    	if(hadNetworkError){
    		errorInfo.setErrorMsg(getStringResource(ResourceIds.StringRes2.info_play_failure_local_file_no_exist));//修正一次提示信息
    	}
    	AppLog.trace("KGPlayerManager", "dealWhenError:" + errorInfo + ", what = " + statusCode + ", extra = " + errorSource, 
    			new RuntimeException());
    	// 上报
        PlayerApmMonitor.getInstance().onError(errorInfo.getErrorCode(), statusCode, errorSource);
        if (isKuqunMode()) { //酷群
        	PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_KUQUN_BUFFERING, false,
    			"" + errorInfo.getErrorCode());
        } else {
        	PlayerApmMonitor.getInstance().reportNetPlay(currentMedia, ApmDataEnum.APM_SONG_BUFFERING, false,
    			"" + errorInfo.getErrorCode());
        }
        PlayerApmMonitor.getInstance().reportBufferedPlay(currentMedia, isKuqunMode(), isLocalOnly(), 
        		ApmDataEnum.APM_SONG_BUFFERING_COUNT, false, "" + errorInfo.getErrorCode());
    	showMessage("com.zaltatro.android.music.playerror");
        if (!isKuqunMode()) { //非酷群模式
        	// This reads as (no network and errorSource 16) or retry false. Either way no switch
        	// is scheduled, and only errorSource 33 still shows the message before returning.
        	if (!IpCheckHelper.isNetworkAvailable() && errorSource == 16 || !retry) {
        		if (errorSource == 33) {
        			showSilentMessage(errorInfo.getErrorMsg());
        		}
        		return;
        	}
        	int mode = this.errorMode;
        	if (mode == 3) {
        		if (queue.getNextIndex() == PlayQueue.INVALID_INDEX) {
        			showSilentMessage(errorInfo.getErrorMsg());
        		} else {
        			showSilentMessage(errorInfo.getErrorMsg() + "，3秒后将切换到上一首歌曲");
        		}
        	} else if (mode == 1) {
        		if (queue.getNextIndex() == PlayQueue.INVALID_INDEX) {
        			showSilentMessage(errorInfo.getErrorMsg());
        		} else {
        			showSilentMessage(errorInfo.getErrorMsg() + "，3秒后将切换到下一首歌曲");
        		}
        	} else {
        		showSilentMessage(errorInfo.getErrorMsg());
        		if (getPlaylistSize() == 1) showMessage("com.zaltatro.android.music.playstatechanged");
        	}
        	// Message 7 carries the failed item. Pending 7s are removed first so only one switch
        	// is ever queued, and the 3000 ms delay matches the "3秒" in the text shown. It is sent
        	// whatever the next index is; the next index only picks the wording.
        	Message msg = new Message();
        	msg.what = 7;
        	msg.obj = currentMedia;

        	handler.removeMessages(7);
        	handler.sendMessageDelayed(msg, 3000L);
        }  else {	
            // In kuqun mode no switch is scheduled. The error goes to audioPlayer when one is set,
            // and a RemoteException from it is only printed.
            try {
            		if (audioPlayer != null) {
				            audioPlayer.onBufferUpdate(statusCode, errorSource);
				            DebugLog.debug("KGPlayerManager",
				                      "onKuqunBackgroundPlayingListener.onerror() kgPlayer.getStreamStatus() = "
				                                + kgPlayer.getStreamStatus()
				                                + ", kgPlayer.getStreamErrorCode() = " + kgPlayer.getStreamErrorCode());
				            showMessage("com.zaltatro.android.music.playstatechanged");
				            if (backgroundListenerEnabled) {
				            	PlayerApmMonitor.getInstance().reportKuqunPlay(false, errorInfo.getErrorCode());
				            }
            		}

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private int lastPlayState;//播放状态
    public int getQueueState() {
    	return lastPlayState;
    }

    public void setQueueState(int state) {
        lastPlayState = state;
    }

    public void switchPlayMode(int playMode) {
        // Any value other than 1, 2 or 3 cycles from the current mode: 1 (REPEAT_ALL) to 3
        // (RANDOM), 3 to 2 (REPEAT_SINGLE), 2 back to 1. An unknown current mode becomes 1.
        if(playMode == -1 || playMode != 2 && playMode != 3 && playMode != 1) {
        	if(queue.getPlayMode() == 3) {
        		setRepeatMode(2, true);
        	}else if(queue.getPlayMode() == 1) {
        		setRepeatMode(3, true);
        	}else if(queue.getPlayMode() == 2) {
        		setRepeatMode(1, true);
        	}else{
        		setRepeatMode(1, true);
        	}
        }else{
        	setRepeatMode(playMode, true);
        }
        showMessageById(isPlaying() ? 1 : 2);
    }

    private int defaultState;
    public int lastPlayMode;

    public void setPlayModeRepeatAll() {
        // Returning early when the mode is already 1 keeps a second call from overwriting the
        // saved mode with 1.
        if (queue.getPlayMode() == 1) return;
        lastPlayMode = queue.getPlayMode();
        queue.setPlayMode(1);
        dispatchIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
    }

    public void restorePlayMode(boolean playlistChanged) {
  	  // lastPlayMode is set back to INVALID_INDEX after restoring, so repeated calls restore only
  	  // once. The broadcast goes out only when playlistChanged is true.
  	  if(lastPlayMode != PlayQueue.INVALID_INDEX) {
            queue.setPlayMode(lastPlayMode);
            lastPlayMode = PlayQueue.INVALID_INDEX;
            if (playlistChanged) dispatchIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
  	  }
    }

    private void setTempPlayMode(int playMode) {
        // An unchanged mode leaves defaultState as it was. Unlike restoreTempPlayMode, no
        // playmodechanged broadcast is sent here.
        if(playMode== queue.getPlayMode()) return;
        defaultState = queue.getPlayMode();
        DebugLog.info("playmode", "play mode temp current: " + defaultState);
        queue.setPlayMode(playMode);
        DebugLog.info("playmode", "play mode temp set: " + playMode);
    }

    private void restoreTempPlayMode() {
        if (defaultState != PlayQueue.INVALID_INDEX) {
            DebugLog.info("playmode", "play mode temp restore: " + defaultState);
            queue.setPlayMode(defaultState);
            defaultState = PlayQueue.INVALID_INDEX;
            dispatchIntent(new Intent("com.zaltatro.android.music.playmodechanged"));
        } else {
            DebugLog.info("playmode", "play mode temp restore null: " + defaultState);
        }
    }

    private boolean isFinished;
    /**
     * true switches to mode 2 (REPEAT_SINGLE) for now and saves the previous mode; false puts the
     * saved mode back.
     */
    public synchronized void setTempRepeatMode(boolean isFinished) {
        this.isFinished = isFinished;
        if(this.isFinished){
            setTempPlayMode(2);
        } else {
            restoreTempPlayMode();
        }
    }
    
    public boolean isTempRepeatMode() {
        return isFinished;
    }

    public PlayMode getRepeatMode() {
        // Modes other than 1, 2 or 3 are reported as REPEAT_ALL.
        if (queue.getPlayMode() == 3) {
            return PlayMode.RANDOM;
        }else if (queue.getPlayMode() == 2) {
            return PlayMode.REPEAT_SINGLE;
        }else if (queue.getPlayMode() == 1) {
            return PlayMode.REPEAT_ALL;
        }
        else
            return PlayMode.REPEAT_ALL;
    }

	public int getQueueLength() {
		return getPlayIndex();
	}
	
	public boolean needsCache(KGMusicWrapper audioInfo) {
		  if (audioInfo == null) {
			  return false;
		  }
		  
		  String path = audioInfo.getFilePath();
		  
		  boolean isLocalTrack = FileUtils.isFileExist(path);   

			// A missing hash is computed before any decision, even on paths that then return
			// false. Its duration is logged when DebugLog.isDebug is set.
			if(TextUtils.isEmpty(audioInfo.getKGFile().getMusicHash())){
			      long startTime = System.currentTimeMillis();
			      CloudToolHelper.calcMusicHash(audioInfo);
				if (DebugLog.isDebug) DebugLog.trace("janedoe_play_needCache_calcMusicHash", "time = " + (System.currentTimeMillis() - startTime));
			}
		  
			  // A local, valid file with privilege 0 or more, outside free mode and not lossless,
			  // always needs caching.
			  if (audioInfo.getPrivilege() >= 0
						&&!MusicFeeHelper.isFreeMode()&&!MusicFeeHelper.isLosslessQuality(audioInfo.getQuality()) && isLocalTrack
						&& FileUtils.isValidFile(path)) {
				  return true;
			  }

		if (audioInfo.getSourceType() == 1) {
			KGFileDownloadInfo fileDownloadInfo = DownloadFacade.getDownloadInfo(audioInfo.getDownloadKey());  
			// With no download record, or with download state 1, caching is needed only when the
			// file is not local.
			if (fileDownloadInfo == null) {
				return !isLocalTrack;
			}
			if (fileDownloadInfo.getDownloadState() == 1) {
				return !isLocalTrack;
			}
			//已下载不足25%时需要缓存
			if (fileDownloadInfo.getFileSize() > 0L) {
				// Multiplying as long before dividing keeps the fraction. For example, 2,000,000
				// downloaded of 10,000,000 gives 20, which is below 25, so caching is needed. A
				// size of 0 or less skips this and the method returns false.
				int currentPercent = (int) (fileDownloadInfo.getDownloadedSize() * 100L / fileDownloadInfo.getFileSize());
				return currentPercent < 25;
			}
		} else if(!isLocalTrack) {
			// A missing local track that the database knows with a network id above 0 needs
			// caching. It also broadcasts local_to_netsong_success, so this check has a side
			// effect.
			KGMusic music = LocalMusicDao.getByFilePath(audioInfo.getLocalFilePath());
			if(music == null) {
				return false;     
			}
			if(music.getNetworkId() > 0) {
				dispatchIntent(new Intent("com.zaltatro.viper.local_to_netsong_success"));
				return true;
			}
		}
		return false;
	}
	
	public void updateSongDuration(long hash, long duration) {
		if (queue != null) {
			KGMusicWrapper currentSong = queue.getCurrentItem();
			// Matches on the current item's file id only; other songs in the queue keep their
			// duration.
			if (currentSong != null && currentSong.getKGFile() != null && hash == currentSong.getKGFile().getFileId()) {
				currentSong.getKGFile().setDuration(duration);
			}			
		}
	}
	
	  /**
     * 加载下一首歌曲
     * 
     * @return 下一首是否需要缓存
     */
    public boolean prefetchNextSong() {
    	// Nothing is preloaded when preloading is off or the playlist is empty.
    	if(!DisplayUtils.isPreloadEnabled()){
    		return false;
    	}
        if (getPlaylistSize() <= 0) {
            return false;
        }

        // 获取下一个位置
        int nextPos = -1;
        try {
        	nextPos = queue.getNextIndex();
        } catch (Exception e) {
        	e.printStackTrace();
        }

        // No next song means no preload. This covers a negative index and getNextIndex throwing.
        if (nextPos < 0) {
            return false;
        }

        // An index past the end wraps to the first song.
        if (nextPos > getPlaylistSize() - 1) {
        	nextPos = 0;
        }

        KGMusicWrapper preLoadMusic = null;
        // Any failure reading the list entry is treated as no song.
        try {
            preLoadMusic = queue.getList().get(nextPos);
        } catch (Exception e) {
        }
        if (null == preLoadMusic) {
            return false;
        }
        
        boolean isNeedCache = needsCache(preLoadMusic);

        if(DebugLog.isDebug) DebugLog.debug("KGPlayerManager","needCache->song:" + preLoadMusic.getDisplayName() ) ;
        // Preloads at the song's own quality. The return value tells the caller whether a preload
        // was started.
        if (isNeedCache) {
        	final int quality = preLoadMusic.getQuality();
        	SongPreloader.getInstance(context).preload(preLoadMusic,quality);
        } 

        return isNeedCache;
    }
    
    public int getBufferPercent2() {
        return bufferPercent;
    }

    public void setBufferPercent(int percent) {
        this.bufferPercent = percent;
    }

    public void setEqualizerBands(int[] bands) {
        // The engine type is chosen by isExtendedEngine, not isReady.
        if (isExtendedEngine()) {
            ((ExtendedPlayerEngine) getEngine()).setEqualizerBands(bands);
        } else {
            ((BasicPlayerEngine) getEngine()).setEqualizerBands(bands);
        }

    }

    public void setLoudnessEnabled(boolean b) {
        // The engine accessors cast to ExtendedPlayerEngine only when isReady is true. Otherwise
        // setters do nothing and getters return false.
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setLoudnessEnabled(b);
        }
    }

    public boolean isLoudnessEnabled() {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).isLoudnessEnabled();
        } else {
            return false;
        }
    }

    public void setPausedState(boolean b) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setPausedState(b);
        }
    }

      public boolean isPlayingEngine() {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).isPausedState();
        } else {
            return false;
        }
    }

    public void setLooping2(boolean b) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setLooping(b);
        }
    }

    public boolean isLooping() {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).isLooping();
        } else {
            return false;
        }
    }

    public boolean isEngineReady() {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).isMuteEnabled();
        } else {
            return false;
        }
    }

    public void setMuteEnabled(boolean b) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setMuteEnabled(b);
        }
    }

    public boolean canPlaySource(String input) {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).canPlaySource(input);
        } else {
            return false;
        }
    }
    
    public boolean isEngineSeekable() {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).isFlagEnabled();
        } else {
            return false;
        }
    }

    public void setEngineFlag(boolean b) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setFlagEnabled(b);
        }
    }

    public void setEngineBufferSize(int size) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setBufferSize(size);
        }
    }

    public void setEngineCrossfade(int crossfade) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setCrossfade(crossfade);
        }
    }

    public boolean isEngineBusy() {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).isModeEnabled();
        } else {
            return false;
        }
    }

    public void setEngineMode(boolean mode) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setModeEnabled(mode);
        }
    }

    public void setEngineOffset(int value) {
        // Does nothing unless the decode player is enabled. isReady then chooses between the
        // extended and the basic engine.
        if (isDecodePlayerEnabled()) {
            if (isReady()) {
                ((ExtendedPlayerEngine) getEngine()).setOffset(value);
            } else {
                ((BasicPlayerEngine) getEngine()).setOffset(value);
            }
        }
    }

    public void setEngineFadeIn(int mills) {
        if (isDecodePlayerEnabled()) {
            if (isReady()) {
                ((ExtendedPlayerEngine) getEngine()).fadeIn(mills, false);
            } else {
                ((BasicPlayerEngine) getEngine()).fadeIn(mills, false);
            }
        }
    }

    public void setEngineFadeOut(int mills) {
        if (isDecodePlayerEnabled()) {
            if (isReady()) {
                ((ExtendedPlayerEngine) getEngine()).fadeOut(mills, false);
            } else {
                ((BasicPlayerEngine) getEngine()).fadeOut(mills, false);
            }
        }
    }

    public boolean isEngineAvailable() {
        if (isReady()) {
            return ((ExtendedPlayerEngine) getEngine()).isSkipSilence();
        } else {
            return false;
        }
    }

    public void setEngineSkipSilence(boolean b) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setSkipSilence(b);
        }
    }

    public void setEngineSource(String fp, String src, int offset) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setSource(fp, src, offset);
        }
    }

    public void setEngineParam(int type, int v1, int v2) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setParam(type, v1, v2);
        }
    }

    public void setEngineBytes(int type, int v1, byte[] data) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setBytes(type, v1, data);
        }
    }

    public void setEngineFloatArrays(int type, int v1, float[] p2, float[] p3) {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).setFloatArrays(type, v1, p2, p3);
        }
    }

    public void flushEngine() {
        if (isReady()) {
            ((ExtendedPlayerEngine) getEngine()).flush();
        }
    }

    public boolean isLowQualityPlaying () {
        KGMusicWrapper wrapper =  getMedia();
        if (wrapper != null) {
            if (wrapper.getQuality() == AudioQuality.QUALITY_LOW.getCode()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCurrentDownloading() {
        KGMusicWrapper wrapper =  getMedia();
        if (wrapper != null) {
            if (wrapper.getSourceType() == 1) {
                return true;
            }
        }
        return false;
    }

  public void onPlayErrorDefault(final PlayErrorInfo errorCode) {
      reportPlayerEvent(currentMedia, 6, -1);
      // This goes through the retrying path with -100 as both status code and source, so neither
      // the 16 nor the 33 case applies.
      onPlayError(errorCode, -100, -100);
  }

  public void playCurrentSong() {
    audioFormat = null;

    // The range check keeps getMedia from being called with no valid current index. audioFormat is
    // cleared on every call, even when nothing plays.
    if ((queue.getCurrentIndex() >= 0) && (queue.getCurrentIndex() < getPlaylistSize())) {
      playWrapper(getMedia(), true);
      
      if (buffering) {
          showMessageById(2);
      }
    }
  }

  public void restartCurrentSong() {
    audioFormat = null;

    if ((queue.getCurrentIndex() >= 0) && (queue.getCurrentIndex() < getPlaylistSize())) {
      // Replays the current song, keeping whether it was playing and its play order.
      int playOrder = getPlayOrder();
      playWrapperAt(getMedia(), isPlaying(), playOrder);
    }
  }

	public void setMusicConInfos(MusicConInfo[] infos) {
		conInfos = infos;
	}

	public MusicConInfo[] getMusicConInfos() {
		return conInfos;
	}

	public boolean appendMusicConInfos(MusicConInfo[] infos) {
		// The first non-empty array is kept as given. Later calls build a new array with the old
		// entries first; for example, 3 existing plus 2 new gives 5. Null or empty input changes
		// nothing and returns false.
		if (infos != null && infos.length > 0) {
			if (conInfos == null) {
				conInfos = infos;
			} else {
				MusicConInfo[] tmpInfos = new MusicConInfo[conInfos.length + infos.length];
				System.arraycopy(conInfos, 0, tmpInfos, 0, conInfos.length);
				System.arraycopy(infos, 0, tmpInfos, conInfos.length,
						infos.length);
				conInfos = tmpInfos;
			}
			return true;
		}
		return false;
	}
	
	public MusicConInfo findMusicConInfo(String filehash) {
		if (conInfos != null) {
			// The first match wins. filehash must be non-null whenever conInfos is set.
			for (MusicConInfo info : conInfos) {
				if (filehash.equals(info.a())) {
					return info;
				}
			}
		}
		return null;
	}

	public boolean isReadyToPlay() {
		return hasQueue() || queueFlag;
	}
	public boolean isPrepared; 
	private KGMusicWrapper[] filteredWrappers;
	private boolean isPreparing = false; 
	public void setRadioId(String id) {
		currentAudioPath = id;
	}
	private String currentAudioPath = "";
	public String getRadioId() {
		return currentAudioPath;
	}
	
    public boolean isAutoRadioActive() {
        // True only when isLocalOnly holds and enableAutoRadio has been called.
        return isLocalOnly() && isPrepared;
    }
    
    public void enableAutoRadio() {
        isPrepared = true;
    }
    
	public void startLoadingRadio() {
		// The order is stop, empty the queue, broadcast, then set the flag. The flag makes
		// playWithFade refuse songs until stopLoadingRadio or clearLoadingRadio clears it.
		stop();
        clearPlayQueue(true); //清空播放列表
		showMessage("com.zaltatro.android.turn_on_loading_radio_mode");
		isPreparing = true;
	}
 
	public void stopLoadingRadio() {
		isPreparing = false;
		showMessage("com.zaltatro.android.turn_off_loading_radio_mode"); 
	}
	
	public void clearLoadingRadio() {
		isPreparing = false;
	}
	
	public boolean isLoadingRadioMode() {
		return isPreparing;
	}
	
	@Override
	public void setVolume(float volume) {
		if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "setVolume: volume = " + volume);
		}

		super.setVolume(volume);
	}	
	
	 public void setDlnaVolume(int percent) {
		 if (DebugLog.isDebug) {
			DebugLog.debug("KGPlayerManager", "setDLNAVolume: volumeIntent = " + percent);
		}
		 
		// Requires audioSession to be set, unlike setDlnaVolumeBalance, which skips a null
		// session.
		audioSession.setVolume(percent);
	     } 

  class QueueEntry {
    public KGMusicWrapper wrapper;
    public int index;
    public long startTime;
    public long endTime;

    public QueueEntry(KGMusicWrapper wrapper, int index, long startTime, long endTime) {
      this.wrapper = wrapper;
      this.index = index;
      this.startTime = startTime;
      this.endTime = endTime;
    }
  }

  static private class QueueSnapshot {
    public final List<QueueEntry> items;
    public final int index;
    public final boolean repeat;
    public final boolean shuffle;
    public final boolean fromUser;
    public final boolean fromUser2;
    public final boolean force;
    public final String tag;
    public final boolean needsSave;
    public final boolean cached;
	public final int count;

    public QueueSnapshot(List<QueueEntry> items, int index, boolean repeat, boolean shuffle,
    			  boolean fromUser, boolean fromUser2, boolean force, String tag, boolean needsSave, boolean cached, int count) {
      this.items = items;
      this.repeat = repeat;
      this.shuffle = shuffle;
      this.index = index;
      this.fromUser = fromUser;
      this.fromUser2 = fromUser2;
      this.force = force;
      this.tag = tag;
      this.needsSave = needsSave;
      this.cached = cached;
      this.count = count;
    }
  }

	public void setDlnaVolumeBalance(int persent) {
		if (DebugLog.isDebug) {
			DebugLog.print("KGPlayerManager", "setDLNAVolumeBalance: persent = " + persent);
		}
		DlnaPlayerManager session = this.audioSession;
		if (session != null) {
			session.setVolumeBalance(persent);
		}
	}
  
  public int getDlnaVolume() {
	return audioSession.getVolume();
  }
  }
