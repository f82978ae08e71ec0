/*
 * Gives the rest of the app one static entry point to the playback service, which is reached
 * through a binder proxy held in sService. bindToService and the PlaybackServiceConnection
 * callback fill that proxy. Nearly every other method first calls checkServiceBinded, which
 * answers false and may start a rebind while sService is null; the method then forwards one binder
 * call, catches the failure, and for queries returns a fixed fallback value. Queue reads and
 * writes move lists longer than 100 wrappers in pages or chunks of 100. The playAll and
 * openPlaylist entry points funnel into one private playAll, which runs on TaskExecutor under the
 * class lock before handing the list to MusicFeesHelper, while static fields keep the connection
 * flags, the listener list, a kuqun player waiting for the connection, a lyric offset keyed by
 * song hash, and the source and cover values that the next list change turns into a play-count
 * request.
 */
package com.zaltatro.framework.service.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.entity.Channel;
import com.zaltatro.android.common.entity.CoverUtils;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.kuqun.KuqunManager;
import com.zaltatro.android.kuqun.bean.KGMusicFavWrapper;
import com.zaltatro.android.kuqun.player.KuqunInfo;
import com.zaltatro.android.kuqun.player.KuqunPlayerCallback2;
import com.zaltatro.android.kuqun.player.KuqunPlayerManager;
import com.zaltatro.android.kuqun.player.KuqunQuality;
import com.zaltatro.android.musiccloud.bean.MusicCloudFile;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.playcount.PlayCountApi;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.exception.CommonException;
import com.zaltatro.common.filemanager.entity.KGDownloadingInfo;
import com.zaltatro.common.filemanager.dao.FilePlayDao;
import com.zaltatro.common.filemanager.dao.KGFileDao;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.util.PlayableCache;
import com.zaltatro.common.module.dlna.SSDPSearchInfo;
import com.zaltatro.common.musicfees.FeeCallback;
import com.zaltatro.common.musicfees.MusicFeesHelper;
import com.zaltatro.common.musicfees.mediastore.entity.HashOffset;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.PlayStateListener;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.player.manager.PlayQueue;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.scan.AudioScanPaths;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ServiceBinder;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.common.utils.ThreadUtil2;
import com.zaltatro.framework.avatar.protocol.AvatarLoadManager;
import com.zaltatro.framework.database.LocalMusicDao;
import com.zaltatro.framework.database.LyricListDao;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.framework.lyric.LyricLoadManager;
import com.zaltatro.framework.musicfees.AlbumFeeTask;
import com.zaltatro.common.musicfees.framework.FeeTaskManager;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.musicfees.entity.MusicTransParamEnenty;
import com.zaltatro.framework.musicfees.feesmgr.IFeesDataInsertCallback;
import com.zaltatro.framework.musicfees.privilege.QualityPrivilege;
import com.zaltatro.framework.mymusic.cloudtool.CloudMusicModel;
import com.zaltatro.framework.service.IKugouPlaybackService;
import com.zaltatro.framework.service.KugouPlaybackService;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.SongWrapperUtil;
import com.zaltatro.framework.service.c.PlayStatusCallback;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.entity.PlayOptions;
import com.zaltatro.framework.service.entity.USBConnectionInfo;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.log.AppLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.download.DownloadTrace;
import com.zaltatro.framework.statistics.report.ExceptionRecordUploader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PlaybackServiceUtil {
    
	/**
	 * The binder proxy for the playback service. It is null until onServiceConnected runs, and
	 * null again after unbindFromService or a lost connection. Some methods copy it into a local
	 * before use, so that the null test and the call see the same object.
	 */
	protected static IKugouPlaybackService sService;

	/**
	 * Set true in onServiceConnected and reset nowhere in this class. Use isServiceConnected or
	 * isServiceBound for the live state of the proxy.
	 */
	public static boolean sServiceConnected;
	
	/**
	 * Returns the proxy as it stands, without calling checkServiceBinded, so the result may be
	 * null and no rebind is ever started. The runner and lyric methods below call it only after
	 * checkServiceBinded has answered true.
	 */
	public static IKugouPlaybackService getService() {
		return sService;
	}
	
    private static final Uri ALBUM_ART_URI = Uri.parse("content://media/external/audio/albumart");
    private static final BitmapFactory.Options BITMAP_OPTIONS = new BitmapFactory.Options();

    /**
     * Created lazily by bindToService and dropped by unbindFromService. One instance serves the
     * bind, so unbindService can be given the same object that was bound.
     */
    private static PlaybackServiceConnection sConnection = null;
    /**
     * onServiceConnected holds this monitor while it installs sService and applies pending
     * registrations, then calls notifyAll on it. Any thread waiting on this object therefore
     * resumes only after the proxy is in place.
     */
    public static Object sConnectLock = new Object();
    /**
     * Becomes true after the first onServiceConnected. checkServiceBinded uses it to tell a bind
     * that is still pending from a connection that was made and later lost.
     */
    private static boolean sHasBindedOnce = false;
    /**
     * Set by unbindFromService through setExited. While it is true, checkServiceBinded does not
     * rebind after a successful bind, and syncQueueState does nothing.
     */
    private static boolean sIsExited = false;
    /**
     * A lock shared by bindToService and unbindFromService, so a bind and an unbind never
     * interleave.
     */
    protected static byte[] sBindLock = new byte[0];
    /**
     * Holds the result of the last bindToService attempt. It is false when bindService refused the
     * bind or startService threw.
     */
    private static boolean sContextBindSuccess = false;
    /**
     * Listeners told of connect and disconnect. Every access is synchronized on the list object
     * itself.
     */
    private static ArrayList<ServiceListener> sListeners = new ArrayList<ServiceListener>();
    private static PlayStateListener sPendingFxCallback = null;
    /**
     * Holds a kuqun player passed to registerKuqunPlayer while unbound. onServiceConnected
     * registers it and clears this field; unregisterKuqunPlayer drops it only if it is the same
     * object.
     */
    private static KuqunPlayerManager sPendingKuqunPlayer = null;
    /**
     * Hash of the list last passed to onListChanged. A play-count request is made only when a new
     * list's hash differs from this one.
     */
    private static String sLastListHash = "";
    /**
     * sSource, sSongTypeId and sCoverPath are set by the playAll overloads that take songTypeId
     * and source. The next onListChanged consumes them, then resets them to -1, -1 and an empty
     * string.
     */
    private static int sSource = -1;
    private static long sSongTypeId = -1;
    private static String sCoverPath = "";
    private static Bitmap sArtwork = null;
    private static final String EXTERNAL_AUDIO_URI = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.toString();

    /**
     * Binds the service and also starts it, all under sBindLock, and returns true at once when a
     * proxy already exists. The return value only says that the bind request was accepted, since
     * the proxy itself arrives later in onServiceConnected.
     */
    public static boolean bindToService(Context activity) {
        synchronized (sBindLock) {
            if (sService != null) {
                return true;
            }

            if (DebugLog.enabled) {
                DebugLog.debug("PlaybackServiceUtil", "bindToService");
            }

            if (sConnection == null)
                sConnection = new PlaybackServiceConnection();
            
            // Flag 0 is passed to ServiceBinder. The separate startService call below makes the
            // service a started service, so it keeps running apart from this binding.
            sContextBindSuccess = ServiceBinder.bindService(activity, KugouPlaybackService.class,
                    sConnection, 0);

            try {
            	// If starting the service throws, the attempt counts as failed even when the bind
            	// succeeded. With sContextBindSuccess false, checkServiceBinded will try again on
            	// its next call.
            	activity.startService(new Intent(activity, KugouPlaybackService.class));
            } catch (Exception e) {
                e.printStackTrace();
                sContextBindSuccess = false;
            }

            return sContextBindSuccess;
        }
    }

    /**
     * Marks the app as exited before unbinding, so checkServiceBinded stops rebinding, then
     * releases the connection and clears the proxy. Android does not call onServiceDisconnected
     * for a voluntary unbind, so listeners get no onDisconnected from this path.
     */
    public static void unbindFromService(Context activity) {
        if (DebugLog.enabled) {
            DebugLog.debug("PlaybackServiceUtilexit", "unbindFromService1");
        }
        synchronized (sBindLock) {
            if (DebugLog.enabled) {
                DebugLog.debug("PlaybackServiceUtilexit", "unbindFromService2");
            }
            setExited(true);
            if (sConnection != null) {
                if (DebugLog.enabled) {
                    DebugLog.debug("PlaybackServiceUtilPlaybackServiceUtil", "unbindFromService3");
                }
                // unbindService throws when the connection is no longer bound. The exception is
                // swallowed so that the fields below are still cleared.
                try {
                    activity.unbindService(sConnection);
                    if (DebugLog.enabled) {
                        DebugLog.debug("PlaybackServiceUtilPlaybackServiceUtil", "unbindFromServic4");
                    }
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.debug("PlaybackServiceUtilPlaybackServiceUtil", "unbindFromService5");
                    }
                }
                if (DebugLog.enabled) {
                    DebugLog.debug("PlaybackServiceUtilPlaybackServiceUtil", "unbindFromService6");
                }
                // Cleared only inside this branch, so with no connection object the proxy is left
                // as it is. sContextBindSuccess keeps its last value either way.
                sService = null;
                sConnection = null;
            }
        }
    }

    /**
     * A null listener is ignored, and a listener already present is not added again. If the
     * service is already connected, onConnected runs at once on the caller's thread while the list
     * lock is held.
     */
    public static void addServiceListener(ServiceListener listener) {
        if (listener == null)
            return;
        
        synchronized (sListeners) {
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }

            if (isServiceConnected()) {
                listener.onConnected();
            }
        }
    }

    /**
     * Removing an absent listener does nothing. A listener that removes itself from inside a
     * callback may still be reached once by the same dispatch loop, because that loop walks a
     * clone of the list.
     */
    public static void removeServiceListener(ServiceListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    /**
     * Gate used by almost every method: true only when a proxy exists. With no proxy it may start
     * bindToService, yet it still returns false, because the connection arrives asynchronously;
     * the call that triggered the rebind is skipped.
     */
    public static boolean checkServiceBinded() {
        if (sService != null) {
            return true;
        }
        // rebind unless a bind is already pending or the app has exited after binding once
        if (!(sContextBindSuccess && (!sHasBindedOnce || isExited()))) {
            if (DebugLog.enabled) {
                DebugLog.debug("PlaybackServiceUtilexit", "checkServiceBinded bindToService");
            }
            bindToService(KGCommonApplication.getContext());
        } else if (DebugLog.enabled) {
            DebugLog.warn("PlaybackServiceUtilexit",
                    "checkServiceBinded contextBindSuccess " + sContextBindSuccess + ", sHasBindedOnce " + sHasBindedOnce
                    + ", isExited " + sIsExited);
        }
        return false;
    }

    public static boolean isExited() {
        return sIsExited;
    }

    public static void setExited(boolean b) {
        sIsExited = b;
    }
    
    /**
     * 打开歌曲
     * @param path
     * @param moduleName 模块名称
     * @param feeCallback
     */
    @SuppressLint("SdCardPath")
    public static void playLocalFile(String path, String moduleName, FeeCallback feeCallback) {
        if (checkServiceBinded()) {
            try {
            	// The player is reset before any lookup. Even when the path cannot be resolved and
            	// the method returns early, the previous song has already been reset.
            	resetPlayer();
            	
            	Context context = KGCommonApplication.getContext();
            	
            	// First choice: a library record stored under exactly this path. If one is found,
            	// it is converted to a song and added with playImmediately true.
            	LocalMusic localMusic = LocalMusicDao.getByFilePath(path);

				if (localMusic == null) {// 如果在音频库中找不到情况下   手动再查找一遍	            	
	            	// First fallback. getPathMappings yields two sets: index 0 holds source
	            	// prefixes and index 1 replacement roots. Each source prefix that the path
	            	// starts with, ignoring case, is swapped for each root in turn, and the first
	            	// resulting path the library knows is played.
	            	ArrayList<HashSet<String>> pathList = AudioScanPaths.getPathMappings();
	            	for (String origin : pathList.get(0)) {
	            		if (path.toLowerCase().startsWith(origin.toLowerCase())) {
	            			for (String target : pathList.get(1)) {
	            				LocalMusic localMusicNew = LocalMusicDao.getByFilePath(path.replace(origin, target));
	            				if (localMusicNew != null) {
	            					addSong(context, localMusicNew.toKGSong(), true, moduleName, feeCallback);
	            					return;
	            				}
	            			}
	            		}
	            	}
					// Second fallback: the fixed SD-card prefix is tried against the same
					// replacement roots. For example, with a root R that ends in a slash,
					// /mnt/sdcard/a.mp3 becomes R followed by a.mp3.
					String[] oriDirs = new String[]{
	            			"/mnt/sdcard/",
	            	};
	            	
	            	for (int i=0; i<oriDirs.length; i++) {
	            		String value = oriDirs[i];
	            		
	            		if (path.toLowerCase().startsWith(value.toLowerCase())) {
	            			for (String target : pathList.get(1)) {
		            			LocalMusic localMusicNew = LocalMusicDao.getByFilePath(path.replace(value, target));
		            			if (localMusicNew != null) {
		            				addSong(context, localMusicNew.toKGSong(), true, moduleName, feeCallback);
		            				return;
		            			}
	            			}
	            		}
	            	}
	            	
	            	// Third fallback, for a path that no mapping resolved. A blank path, or a file
	            	// that does not exist, ends the call without playing anything.
	            	if (StringUtils.isBlankPath(path))
	            		return;
	            	
	            	FileHelper2 fileHelper2 = new FileHelper2(path);
					if (!fileHelper2.exists())
						return;
	            	
					// The file is added to the library and queried again. Only if the record now
					// exists is it played, and the local-music list is then refreshed because the
					// library changed. If the record is still missing, nothing plays.
					CommonServiceUtil2.addFileLong(path, false, false);
	            	localMusic = LocalMusicDao.getByFilePath(path);
	            	if (localMusic != null) {
	            		addSong(context, localMusic.toKGSong(), true, moduleName, feeCallback);
	            		
	            		// 此时本地音乐队列数据已改变，刷新之
	            		LocalMusicManager.refreshLocalAudiosNow();
	            		
	            		return;
	            	}

	            	return;
					
				}

				// Reached only when the exact-path lookup succeeded.
				addSong(context, localMusic.toKGSong(), true, moduleName, feeCallback);

            } catch (Exception e) {
                // Any failure, including one from the database or the path lists, is logged rather
                // than thrown. Callers therefore cannot tell whether a song started.
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

	/**
	 * Forwards to the service's finish call. It does nothing while unbound, and a remote failure
	 * is only logged.
	 */
	public static void play() {
        if (checkServiceBinded()) {
            try {
                sService.finish();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    /**
     * Passes the hash, target quality, auto flag and transfer parameters unchanged to the
     * service's startTransfer call.
     */
    public static void switchQuality(String hash,int quality,boolean isAuto,
			MusicTransParamEnenty param){
    	if (checkServiceBinded()) {
    		try {
    			sService.startTransfer(hash,quality,isAuto,param);
    		} catch (RemoteException e) {
    			ExceptionRecordUploader.getInstance().logError(e);
    		}
    	}
		
	}
	/**
	 * These fee helpers do not need the service to be bound; they go straight to MusicFeesHelper.
	 */
	public static void onFeeResult(int fee, FeeCallback instance,String feeType){
		MusicFeesHelper.startSingleSongFees(fee, instance,feeType);
	}
	public static void clearFeeCallback(FeeCallback feeCallback) {
		MusicFeesHelper.startDefaultFees(feeCallback);
	}
	/**
	 * Only forwards all its arguments to startQualityPlayFees.
	 */
	public static void checkPlayFee(KGMusicWrapper currentPlay,String moduleName, 
			int fee,boolean isFeePlay,MusicTransParamEnenty enenty,boolean willFeeApi,
			FeeCallback instance
			){
		MusicFeesHelper.startQualityPlayFees(currentPlay,moduleName,fee,isFeePlay,enenty,willFeeApi,instance);
	}
	/** Sets the online play quality of a network (0 mobile, 1 Wi-Fi) through the quality fee check. */
	public static void switchOnlineQuality(int scene, int quality, FeeCallback instance){
		MusicFeesHelper.startQualityFees(scene, quality, instance);
	}

    /**
     * Forwards to the service's release call; nothing happens while unbound.
     */
    public static void pause() {
        if (checkServiceBinded()) {
            try {
                sService.release();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * A separate service call from pause, with the same handling of the unbound case and of
     * failures.
     */
    public static void pauseSilently() {
        if (checkServiceBinded()) {
            try {
                sService.pauseSilently();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Forwards to the service's flush call. clearQueueAll runs this before it clears the queue.
     */
    public static void stop() {
        if (checkServiceBinded()) {
        	try {
                sService.flush();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /**
     * The binder call runs on TaskExecutor so that the caller is not blocked. The binding is
     * checked only when the task is scheduled, not when it runs.
     */
    public static void restartPlaybackAsync() {
        if (checkServiceBinded()) {
        	TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						sService.resetOffset();
		            } catch (RemoteException e) {
		                ExceptionRecordUploader.getInstance().logError(e);
		            }
				}
			});
        }
    }

    public static void setFmMode(boolean isOpen){
		if(checkServiceBinded()){
			try{
				sService.setFmMode(isOpen);
			}catch (RemoteException e){
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
    }

    /**
     * Like restartPlaybackAsync, but the task checks the proxy again, because a disconnect may
     * clear sService between scheduling and running.
     */
    public static void updateNotificationAsync() {
        if (checkServiceBinded()) {
        	TaskExecutor.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (sService != null)
		                    sService.updateNotification();
					} catch (RemoteException e) {
						ExceptionRecordUploader.getInstance().logError(e);
					}
				}
			});
        }
    }

    /**
     * Once the proxy exists, the answer comes from MediaSessionController's state rather than from
     * the service. While unbound it answers false.
     */
    public static boolean isPlaying() {
        if (checkServiceBinded() && sService != null) {
        	return checkPlaying(true);
        }
        return false;
    }
    
    /**
     * With useMediaSession true the proxy is not used at all. With false, it asks the service's
     * isReady and returns false on failure or when there is no proxy.
     */
    public static boolean checkPlaying(boolean useMediaSession) {
		if (useMediaSession) {
			int state = MediaSessionController.getInstance().getCurrentState();
			return MediaSessionController.getInstance().isPlaying(state);
		}
        try {
            if (sService != null)
                return sService.isReady();
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return false;
    }

    /**
     * Reads the proxy without checkServiceBinded, so it never triggers a rebind; it answers false
     * while unbound.
     */
    public static boolean isTryListen() {
        try {
            if (sService != null)
                return sService.isTransferring();
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return false;
    }
    
    /**
     * Null when unbound or when the call fails. getListenPartCount and getRightOffset build on
     * this result.
     */
    public static HashOffset getHashOffset(){
    	try {
            if (sService != null)
                return sService.getHashOffset();
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return null;
    }

    /** The lyric offset set for the song playing (0 for a new song), and that song's key. */
    private static long lyricOffset;
    /**
     * Hash of the song that lyricOffset was set for. It is null after clearPlayState or before any
     * offset has been set.
     */
    private static String lyricOffsetKey;

    /**
     * The offset is tied to the song that is current at the time of the call. If nothing is
     * current, the key becomes null, and the next refreshLyricOffset resets the offset.
     */
    public static void setLyricOffset(long offset) {
        lyricOffset = offset;
        lyricOffsetKey = getCurrentHash();
    }

    /** Drops an offset set for another song, so each song's lyric starts unshifted. */
    public static void refreshLyricOffset() {
        // Example: an offset of 500 is set while hash A plays. After a switch to B, this sees key
        // A differ from B, sets the offset to 0 and the key to B. Called again while B plays, it
        // changes nothing.
        String hash = getCurrentHash();
        if (lyricOffsetKey == null || !lyricOffsetKey.equals(hash)) {
            lyricOffset = 0;
            lyricOffsetKey = hash;
        }
    }

    /**
     * Returns the stored offset without checking which song plays. Callers should run
     * refreshLyricOffset first after a song change.
     */
    public static long getLeftOffset() {
        return lyricOffset;
    }

    /** The viper mode switched on is a VIP effect (-3 or -8). */
    public static void setVipFlag(boolean vip) {
        // These effect setters catch every Exception, not just RemoteException, so a runtime error
        // in the service call is logged and not thrown.
        if (checkServiceBinded()) {
            try {
                sService.setVipEffect(vip);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Stops the running sound effect before a VIP effect takes over. */
    public static void stopAudioEffect() {
        if (checkServiceBinded()) {
            try {
                sService.stopAudioEffect();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** The 3D rotate effect's speed (EqManager.applyViper3DRotate). */
    public static void setEffectStrength(int strength) {
        // The strength is passed on unchanged; no range check is made here.
        if (checkServiceBinded()) {
            try {
                sService.setEffectStrength(strength);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Personal FM's 30-second (climax) mode on or off in the service. */
    public static void setClimaxMode(boolean on) {
        if (checkServiceBinded()) {
            try {
                sService.setClimaxMode(on);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * The FM queue about to play is in the 30-second mode (its channel type is 1282) or not: the
     * service's climax mode follows it.
     */
    public static void setPlaybackFlag(boolean climax) {
        // Delegates entirely to setClimaxMode, so both entry points reach the same service call.
        setClimaxMode(climax);
    }

    /** The FM channel id the queue now being set was started from. */
    public static void setPlayFrom(long channelId) {
        if (checkServiceBinded()) {
            try {
                sService.setPlayFrom(channelId);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Leaving the FM queue: the service drops its 30-second mode, channel id and control infos. */
    public static void resetPlayState() {
        if (checkServiceBinded()) {
            try {
                sService.resetPlayState();
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Running radio: pauses the run session (auto BPM off), as setRunnerPaused(true) does. */
    public static void pauseRunnerRadioSession() {
        // Makes the same call as setRunnerPaused(true): the service's setOpaque with true.
        setRunnerPaused(true);
    }

    /** Running radio: the runner's flag that isRunnerPaused reads. */
    public static void setRunnerRadioFlag(boolean flag) {
        // Uses getService() after the bind check; the flag goes to the service's setSelected call.
        if (checkServiceBinded()) {
            try {
                getService().setSelected(flag);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Running radio: the looping voice prompt; off stops it (stopRunnerVoiceLoop). */
    public static void setRunnerRadioLoop(boolean loop) {
        // Only the off case does anything; passing true is a no-op.
        if (!loop) {
            stopRunnerVoiceLoop();
        }
    }

    /**
     * The song plays from its cloud-disk file: a cloud wrapper whose current file path is the
     * cloud file's own path (the player's quality label then reads "云盘文件").
     */
    public static boolean isCacheEnabled() {
        // Both the wrapper and its file must exist, and the cloud manager must treat the wrapper
        // as a cloud song; otherwise the answer is false.
        KGMusicWrapper wrapper = getCurrentWrapper();
        KGFile file = getCurrentKGFile();
        if (wrapper == null || file == null
                || !com.zaltatro.android.musiccloud.MusicCloudManager.getInstance().isWrapperCloud(wrapper, true)) {
            return false;
        }
        // Looks up the cloud record by the wrapper's file id or by the playing file's path. The
        // answer is true only when the record's cloud path is non-empty and equal to that file
        // path.
        MusicCloudFile cloudFile = com.zaltatro.android.musiccloud.MusicCloudManager.getInstance()
                .getCloudFileByIdOrPath(wrapper.getFileId(), file.getFilePath());
        return cloudFile != null && !TextUtils.isEmpty(cloudFile.getCloudPath())
                && cloudFile.getCloudPath().equals(file.getFilePath());
    }

    /** Nothing is playing, so there is no song for the favourite button to add. */
    public static boolean isFavDisabled() {
        // While unbound, getCurrentWrapper also gives null, so this answers true.
        return getCurrentWrapper() == null;
    }

    /** Playback stopped and the bar reset: the stopped song's lyric offset is dropped with it. */
    public static void clearPlayState() {
        // Only local state is reset; the service is not called.
        lyricOffset = 0;
        lyricOffsetKey = null;
    }

    /** The free listen parts of the song playing: one while the service holds a valid free-part offset. */
    public static int getListenPartCount() {
        // Returns only 0 or 1, never a larger count.
        return HashOffset.isValid(getHashOffset()) ? 1 : 0;
    }

    /** Where the part being played starts in the song: the free part's start in ms, else 0. */
    public static long getRightOffset() {
        // The offset comes from HashOffset.offsetOf applied to getHashOffset's result, which is
        // null while unbound.
        return HashOffset.offsetOf(getHashOffset());
    }

    /** Where the song starts in the file it is played from, 0 for a whole file. */
    public static long getExtraOffset() {
        // Reads the proxy directly, so no rebind is started. A negative offset from the service is
        // raised to 0: for example, -20 becomes 0 while 1500 stays 1500.
        try {
            if (sService != null) {
                return Math.max(0L, sService.getOffsetMs());
            }
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return 0L;
    }
    
    /**
     * 设置召回信息
   	 */
    public static void setRecallList(KGMusicWrapper[] wrappers){
    	// The recall methods catch every Exception and only print it, rather than logging it
    	// through ExceptionRecordUploader.
    	if(checkServiceBinded()){
    		try{
    			sService.setPlaylist(wrappers);
    		}catch(Exception e){e.printStackTrace();}
    	}
    }
    
    /**
     * @param time 隔多久后自动召回
     */
    public static void setRecallDelay(long time){
    	if(checkServiceBinded()){
    		try{
    			sService.setSize(time);
    		}catch(Exception e){e.printStackTrace();}
    	}
    }
    
    /**
     * @param callBack 召回扣费回调
    */
    public static void setRecallFeeCallback(IFeesDataInsertCallback callBack){
    	if(checkServiceBinded()){
    		try{
    			sService.setFeesListener(callBack);
    		}catch(Exception e){e.printStackTrace();}
    	}
    }
    
   
	public static void triggerRecall(){
		if(checkServiceBinded()){
			try{
				sService.applyOffset();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
    /**
     * Null when unbound or on failure. It is read without triggering a rebind.
     */
    public static MusicTransParamEnenty getMusicTransParam(){
    	try {
            if (sService != null)
                return sService.getTransferParams();
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return null;
    }

    /**
     * -1 means unknown: either the service is unbound, or MediaSessionController reported -1 for
     * its state.
     */
    public static long getDuration() {
        if (checkServiceBinded() && sService != null) {
        	return checkDuration(true);
        }
        return -1;
    }

    /**
     * Works like checkPlaying: true reads MediaSessionController, while false asks the service and
     * falls back to -1.
     */
    public static long checkDuration(boolean useMediaSession) {
		if (useMediaSession) {
			int state = MediaSessionController.getInstance().getCurrentState();
			return MediaSessionController.getInstance().getDuration(state);
		}
        try {
            if (sService != null)
                return sService.getDuration();
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return -1;
    }

    /**
     * Same shape as getDuration, with the position taken from MediaSessionController.
     */
    public static long getPosition() {
        if (checkServiceBinded() && sService != null) {
        	return checkPosition(true);
        }
        return -1;
    }

    public static long checkPosition(boolean useMediaSession) {
		if (useMediaSession) {
			int state = MediaSessionController.getInstance().getCurrentState();
			return MediaSessionController.getInstance().getCurrentPosition(state);
		}

        try {
            if (sService != null)
                return sService.getPosition();
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return -1;
    }

    /**
     * The avatar and lyric loaders are told of the switch before the service moves. They are
     * therefore told even if the binder call then fails.
     */
    public static void previous() {
        if (checkServiceBinded()) {
            try {
				AvatarLoadManager.getInstance().onSongSwitch("previous");
				LyricLoadManager.getInstance().onSongSwitch("previous");
				if (sService != null)
					sService.previous();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Same order as previous, plus an extra step for queue mode 1.
     */
    public static void next() {
        if (checkServiceBinded()) {
            try {
				AvatarLoadManager.getInstance().onSongSwitch("next");
				LyricLoadManager.getInstance().onSongSwitch("next");
				if (sService != null)
					sService.next();
				// In queue mode 1, a key for the new current song is handed to
				// BackgroundServiceUtil. The key is built from the song's hash, an empty middle
				// part and its source type. With no current song, nothing is recorded.
				if (getQueueMode() == 1) {
					KGSong song = getCurrentSong();
					if (song != null)
						BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(song.getHash(), "", song.getSourceType()));
				}
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Unlike most getters here, a remote failure is swallowed without logging and answers false.
     */
    public static boolean isBuffering() {
        if (checkServiceBinded()) {
            try {
                return sService.isBuffering();
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    /** Playing, or buffering the stream to play on. */
    public static boolean isPlayingOrBuffering() {
        // isPlaying is asked first, so isBuffering's binder call happens only when playback is not
        // reported as playing.
        return isPlaying() || isBuffering();
    }

    /**
     * As with isBuffering, a failure is silent and answers false.
     */
    public static boolean isLoading() {
        if (checkServiceBinded()) {
            try {
                return sService.isLoading();
            } catch (RemoteException e) {
            }
        }
        return false;
    }

    /**
     * Reads the service's isPaused; false when unbound or on failure.
     */
    public static boolean isPausedByUser() {
        if (checkServiceBinded()) {
            try {
                return sService.isPaused();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /**
     * The indexes go to the service's setIndices call, and failures are dropped silently.
     */
    public static void removeByIndexes(int[] indexArr) {
        if (checkServiceBinded()) {
            try {
                sService.setIndices(indexArr);
            } catch (RemoteException e) {
            }
        }
    }

    public static void clearQueue() {
        if (checkServiceBinded()) {
            try {
                sService.clearQueue();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** Stops the playing song, then empties the queue. */
    public static void clearQueueAll() {
        stop();
        clearQueue();
    }

    /** The player's state as the service reports it; 0, as the service gives on a failure, when unbound. */
    public static int getPlayState() {
        if (checkServiceBinded()) {
            try {
                if (sService != null)
                    return sService.getPlayState();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    /**
     * Reads the service's getPendingCount. It is -1 when unbound or on failure, so callers must
     * check it before using it as an index.
     */
    public static int getQueuePosition() {
        if (checkServiceBinded()) {
            try {
                if (sService != null)
                    return sService.getPendingCount();
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return -1;
    }
    /**
     * The wrappers are cached in MusicFeesHelper under the key that prepareFeeList returns, and
     * only that key travels to the list-fee check. No service binding is needed here.
     */
    public static void playSongs(KGSong[] song,String moduleName, FeeCallback feeCallback) {
        KGMusicWrapper[] wrapperArr = SongWrapperUtil.toWrappers(song,moduleName);

        String childPlayWrapper = prepareFeeList(wrapperArr);

        MusicFeesHelper.startListFees(childPlayWrapper,true,feeCallback);
    }

    /**
     * Same as the first playSongs, but the fee type is passed through startListFeesWithType.
     */
    public static void playSongs(int fee,KGSong[] song,String moduleName, FeeCallback feeCallback){
        KGMusicWrapper[] wrapperArr = SongWrapperUtil.toWrappers(song,moduleName);

        String childPlayWrapper = prepareFeeList(wrapperArr);
		
		MusicFeesHelper.startListFeesWithType(fee,childPlayWrapper,true,feeCallback);
    }
    
	/**
	 * If playback is playing, pause runs first, doing its own bind check and calling the service's
	 * release; the exit-pending flag is then set on the service.
	 */
	public static void pauseAndExit() {
		if (checkServiceBinded()) {
			try {
				if (isPlaying()) {
					pause();
				}
				sService.setExitPending(true);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	/**
	 * The time and path go unchanged to the service's setItemName call.
	 */
	public static void saveStartTime(long oldTime, String instPath) {
		if (checkServiceBinded()) {
			try {
				sService.setItemName(oldTime, instPath);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

    /**
     * Synchronized on the class, so it cannot run while playAll's worker block or another
     * synchronized queue method holds the same lock. Any page that comes back missing leaves null
     * slots, which removeNulls drops, so the result may be shorter than the queue size.
     */
    public static synchronized KGMusicWrapper[] getQueue() {
        if (checkServiceBinded()) {
            try {
                int count = sService.getQueueSize();
                // Queues of more than 100 songs are read in pages of 100. Example with 250: pages
                // start at 0 and 100 while index plus 100 stays under 250, then the tail of 50 is
                // read from 200. With exactly 200, only the page at 0 runs in the loop, and the
                // tail of 100 is read from 100.
                if (count > 100) {
                	// 分批获取，每批100首
                	KGMusicWrapper[] wrappers0 = new KGMusicWrapper[count];

                    int index = 0;
                    while ((index + 100) < count) {
                        if (sService != null) {
                            KGMusicWrapper[] wrapperArr = sService.getQueueRange(index,100);
                            if (wrapperArr != null && wrapperArr.length > 0) {
                                // Copies at most 100 items even if the service returns more, so a
                                // page never writes past its slot range.
                                for (int i = 0; i < 100 && i < wrapperArr.length; i++) {
                                	wrappers0[index + i] = wrapperArr[i];
                                }
                            }
                        }
                        index += 100;
                    }
                    int split = count - index;
                    if (sService != null) {
                        KGMusicWrapper[] wrapperArr = sService.getQueueRange(index,split);
                        if (wrapperArr != null && wrapperArr.length > 0) {
                            for (int i = 0; i < split && i < wrapperArr.length; i++) {
                            	wrappers0[index + i] = wrapperArr[i];
                            }
                        }
                    }
                    return removeNulls(wrappers0);
                } else if (sService != null)
                    return removeNulls(sService.getSelectedTracks());
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        // The shared empty array is returned when unbound or on failure, never null.
        return EmptyConstants.EMPTY_WRAPPERS;
    }
    
    /**
     * Builds a new array without the null entries and keeps their order; a null input yields an
     * empty array. Example: [a, null, b] becomes [a, b].
     */
    public static KGMusicWrapper[] removeNulls(KGMusicWrapper[] wrappers) {
    	ArrayList<KGMusicWrapper> arrayList = new ArrayList<KGMusicWrapper>();
    	if (wrappers != null) {
    		for (KGMusicWrapper wrapper:wrappers) {
    			if (wrapper != null)
    				arrayList.add(wrapper);
    		}
    	}
    	return arrayList.toArray(new KGMusicWrapper[arrayList.size()]);
    }
    
    /**
     * The service compares the given list hash and size with its own queue. A boxed false comes
     * back when unbound or on failure.
     */
    public static Boolean isSameList(String listHash,int size){
        if(checkServiceBinded()){
            try {
            	return sService.checkPathOffset(listHash,size);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /**
     * After the index change, the play source is set to null when the whole list is played.
     * Otherwise it is set to whatever the service then reports as current. Each step is a separate
     * binder call.
     */
    public static void playPosition(int position, boolean isPlayAll) {
        if (checkServiceBinded()) {
            try {
            	sService.setIndex(position);
                setPlaySource(isPlayAll ? null : getCurrentWrapper());
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Same as playPosition, but the index goes through setFlag together with the reset-count flag.
     */
    public static void playPosition(int position, boolean isPlayAll ,boolean isResetCount) {
        if (checkServiceBinded()) {
            try {
            	sService.setFlag(position,isResetCount);
                setPlaySource(isPlayAll ? null : getCurrentWrapper());
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Only moves the index; unlike playPosition, it leaves the play source alone.
     */
    public static void playAt(int position) {
        if (checkServiceBinded()) {
            try {
                sService.setIndex(position);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * The service returns the slice for the given first and last positions; the shared empty array
     * is the fallback.
     */
    public static synchronized KGMusicWrapper[] getQueueBetween(int first, int last) {
        if (checkServiceBinded()) {
            try {
                return sService.getQueueSlice(first, last);
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return EmptyConstants.EMPTY_WRAPPERS;
    }

    /**
     * Builds on getQueue, so the same paging and null removal apply. Conversion errors are logged
     * and the empty song array is returned.
     */
    public static KGSong[] getQueueSongs() {
        if (checkServiceBinded()) {
            try {
                return SongWrapperUtil.toSongs(getQueue());
            } catch (Exception e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return EmptyConstants.EMPTY_SONG_ARRAY;
    }

    /**
     * Sends a whole queue to the service, and ignores a null array. A list of up to 100 goes in
     * one call; longer lists go in chunks of 100, where only the last call is flagged as final.
     */
    public static void setQueue(KGMusicWrapper[] wrappers, boolean isPlayAll) {
        if (checkServiceBinded()) {
            if(wrappers == null){
            	return;
            }
            try {
                if (wrappers.length <= 100) {
                    if (sService != null)
                        sService.setQueueWithShuffle(wrappers, isPlayAll);
                } else {
                	// 分批发送，每批100首，最后一批标记为结束
                	KGMusicWrapper[] temp = new KGMusicWrapper[100];
                	int length = wrappers.length;
                	// The float division keeps the loop going while more than one full chunk
                	// remains. Example with 250: chunks 0-99 and 100-199 go with false, leaving
                	// 50, and the tail 200-249 goes with true. With exactly 200, one chunk goes
                	// with false and the tail of 100 goes with true.
                	while ((float) length / temp.length > 1) {
                		// wrappers.length minus length is the start of the part not yet sent. The
                		// same temp array is refilled for each chunk.
                		System.arraycopy(wrappers, wrappers.length - length, temp, 0, temp.length);
                		length -= temp.length;
                		if (sService != null) {
                            sService.addQueueWithShuffle(temp, false);
                        }
                	}
                	if (length >= 0) {
                		KGMusicWrapper[] newTemp = new KGMusicWrapper[length];
                		System.arraycopy(wrappers, wrappers.length - length, newTemp, 0, newTemp.length);
                		length = newTemp.length;
                		if (sService != null) {
                        	sService.addQueueWithShuffle(newTemp, true);
                        }
                	}
                }
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
                e.printStackTrace();
            }
        }
    }

    public static void setQueuePosition(int id) {
        if (checkServiceBinded()) {
            try {
                sService.setQueuePosition(id);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the count that the service reports from deleteIds. It is 0 when unbound or on
     * failure, which callers cannot tell apart from nothing being removed.
     */
    public static int removeSongs(long[] songIdArr) {
        if (checkServiceBinded()) {
            try {
                return sService.deleteIds(songIdArr);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    /**
     * The keywords go to the service's addPaths call, and its int result is returned; 0 when
     * unbound or on failure.
     */
    public static int removeByKeywords(String keyword[]) {
        if (checkServiceBinded()) {
            try {
                if (sService != null)
                    return sService.addPaths(keyword);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    /**
     * Synchronized on the class like getQueue, so it waits while a playAll worker holds the lock.
     */
    public static synchronized void resetQueue() {
        if (checkServiceBinded()) {
            try {
                sService.resetQueue();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * The source id and list id go to the service's compareRange call, and its int result is
     * returned; 0 when unbound.
     */
    public static synchronized int removeBySource(long sourceId, long songListId) {
        if (checkServiceBinded()) {
            try {
                return sService.compareRange(sourceId, songListId);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    public static String getArtistName() {
        if (checkServiceBinded()) {
            try {
                return sService.getArtistName();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return "";
    }

    /**
     * The name comes from the service's getDetails call, the same call that getCurrentTrackName
     * makes.
     */
    public static String getTrackName() {
        if (checkServiceBinded()) {
            try {
                return sService.getDetails();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return "";
    }

    public static long getTrackId() {
        if (checkServiceBinded()) {
            try {
                return sService.getTrackId();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    /**
     * Answers -1 when unbound, unlike getCurrentAlbumId, which answers 0.
     */
    public static long getAlbumId() {
        if (checkServiceBinded()) {
            try {
                return sService.getAlbumId();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return -1;
    }

    /**
     * Falls back to the high-quality code when unbound or on failure, so a caller cannot tell a
     * real answer from the fallback.
     */
    public static int getCurrentQuality() {
        if (checkServiceBinded()) {
            try {
                return sService.getBitrate();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return AudioQuality.QUALITY_HIGH.getCode();
    }

    public static boolean isHighQualityMode() {
        if (checkServiceBinded()) {
            try {
                return sService.isHighQualityMode();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    public static void setNeedToStop(boolean needToStop) {
        if (checkServiceBinded()) {
            try {
                sService.setNeedToStop(needToStop);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /** True in channel mode (queue mode 1), where playChannel sets the play mode itself. */
    public static boolean isPlayModeFixed() {
        if(checkServiceBinded()){
            try {
                return sService.getQueueMode() == 1;
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /**
     * Called before the player switches its picture mode: the queued avatar downloads are dropped,
     * so the picture of the new mode is fetched anew.
     */
    public static void prepareAvatarSwitch() {
        com.zaltatro.framework.avatar.core.AvatarManager.getInstance().refresh();
    }

    /**
     * 0 when unbound or on failure. playAll sets this mode to its openType, and playChannel sets
     * it to 1.
     */
    public static int getQueueMode() {
        if (checkServiceBinded()) {
            try {
                return sService.getQueueMode();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    /**
     * The value is passed on unchanged; playAll and playChannel set the same mode.
     */
    public static void setQueueMode(int streamType) {
        if (checkServiceBinded()) {
            try {
                sService.setQueueMode(streamType);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void setControlInfos(MusicConInfo[] conInfoArr) {
        if (checkServiceBinded()) {
            try {
                sService.setConnections(conInfoArr);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Null when unbound or on failure, like getControlInfos.
     */
    public static MusicConInfo getControlInfo(String controlInfoName) {
        if (checkServiceBinded()) {
            try {
                return sService.getConnectionInfo2(controlInfoName);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return null;
    }

    public static MusicConInfo[] getControlInfos() {
        if (checkServiceBinded()) {
            try {
                return sService.getConnections();
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return null;
    }

    /**
     * The array goes to the service's checkConnections call, and its boolean is returned; false
     * when unbound.
     */
    public static boolean saveControlInfos(MusicConInfo[] conInfoArr) {
        if (checkServiceBinded()) {
            try {
                return sService.checkConnections(conInfoArr);
            } catch(RemoteException e){
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /**
     * Only checks the proxy. Unlike checkServiceBinded it never starts a rebind, so
     * getAudioSessionId asks this first.
     */
    public static boolean isServiceBound() {
        return sService != null;
    }

    public static boolean isStreaming() {
        if (checkServiceBinded()) {
            try {
                return sService.isOnline();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /**
     * Same call as getCurrentPath, but a failure is swallowed without logging.
     */
    public static String getCurrentPathQuietly() {
        if (checkServiceBinded()) {
            try {
                return sService.getPath2();
            } catch (RemoteException e) {
            }
        }
        return "";
    }

    public static boolean isLockScreenEnabled() {
        if (checkServiceBinded()) {
            try {
                return sService.isLockScreenEnabled();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    public static boolean isRadioPlaying() {
        if (checkServiceBinded()) {
            try {
                return sService.isRadioPlaying();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /**
     * Failures are swallowed without logging and answer an empty name.
     */
    public static String getRadioName() {
        if (checkServiceBinded()) {
            try {
                return sService.getRadioName();
            } catch (RemoteException e) {
            }
        }
        return "";
    }

    /**
     * Sets the service's play-mode value to 3, the number that getPlayMode reads back as RANDOM,
     * and announces the change by broadcast. It then plays from startPosition with play order 1
     * and open type 0. The play still starts if setting the mode failed.
     */
    public static void playAllRandom(Context context,KGSong[] kgSongs, int startPosition, long sourceId, String modulename, FeeCallback callback) {
        if (checkServiceBinded()) {
            try {
                sService.setPlayModeValue(3);
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.playmodechanged"));
            } catch (RemoteException e) {
                ExceptionRecordUploader.getInstance().logError(e);
            }
            playAll(context, kgSongs, startPosition, 1, 0, sourceId,false,modulename,callback);
        }
    }

    /**
     * The file form of playAllRandom: the same mode value and broadcast, followed by the file-list
     * playAll.
     */
    public static void playAllRandom(Context context, KGFile[] playList, int startPosition, long sourceId,String modulename, FeeCallback callback) {
        if (checkServiceBinded()) {
            try {
                sService.setPlayModeValue(3);
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.playmodechanged"));
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
            playAll(context, playList, startPosition, sourceId, modulename,callback);
        }
    }

    /**
     * Value 1 is the number that getPlayMode reads back as REPEAT_ALL; the rest works as in
     * playAllRandom.
     */
    public static void playAllInOrder(Context context, KGSong[] songList, int startPosition,long sourceId, String modulename, FeeCallback callback) {
        if (checkServiceBinded()) {
            try {
                sService.setPlayModeValue(1);
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.playmodechanged"));
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
            playAll(context, songList, startPosition, 1, 0, sourceId,false,modulename,callback);
        }
    }

    /**
     * The public overloads below convert their songs, files or music items to wrappers through
     * SongWrapperUtil and fill in play order 1 and open type 0. The openPlaylist methods use open
     * type 1 instead.
     */
    public static void playAll(Context context, KGMusicWrapper[] musicWrappers, int startPosition, long sourceId,
    		boolean isConId, FeeCallback callback) {
    	playAll(context, musicWrappers, startPosition, 1, 0, sourceId,isConId,callback);
    }
    
    public static void playAll(Context context, KGSong[] kgSongArr, int startPosition,long sourceId, String moduleName, FeeCallback feeCallback){
    	playAll(context, kgSongArr, startPosition, 1, 0, sourceId,false,moduleName,feeCallback);
    }
    
    /**
     * The isVip variants end in the private playAll that carries isVip into the isPlayAll
     * argument.
     */
    public static void playAll(Context context, KGSong[] kgSongs, int startPosition, long sourceId,String moduleName, FeeCallback feeCallback, boolean isVip) {
        playAll(context, kgSongs, startPosition, 1, 0, sourceId,false,moduleName,feeCallback,isVip);
    }

    private static void playAll(Context context,KGSong[] kgSongs, int startPosition, int playOrder, int openType, long sourceId, boolean isConId,String moduleName, FeeCallback feeCallback) {
        playAll(context, SongWrapperUtil.toWrappers(kgSongs,moduleName), startPosition, playOrder, openType, sourceId, isConId, feeCallback);
    }

    private static void playAll(Context context,KGSong[] kgSongs, int startPosition, int playOrder, int openType, long sourceId, boolean isConId,String moduleName, FeeCallback feeCallback, boolean isVip) {
        playAll(context, SongWrapperUtil.toWrappers(kgSongs,moduleName), startPosition, playOrder, openType, sourceId, isConId,feeCallback,isVip);
    }

    public static void playAll(Context context, KGFile[] playList, int startPosition, long sourceId, String modulename, FeeCallback callback) {
        playAll(context, SongWrapperUtil.toWrappers(playList,modulename), startPosition, 1, 0, sourceId, false, callback);
    }

    public static void playAll(Context context, KGFile[] playList, int startPosition, long sourceId, String modulename, FeeCallback callback, boolean isVip) {
        playAll(context, SongWrapperUtil.toWrappers(playList,modulename), startPosition, 1, 0, sourceId, false, callback,isVip);
    }

    public static void playAll(Context context, KGMusic[] musicList, int startPosition, long sourceId, String modulename, FeeCallback callback) {
        playAll(context, SongWrapperUtil.toWrappers(musicList,modulename), startPosition, 1, 0, sourceId, false, callback);
    }

    public static void playAll(Context context,KGMusic[] musicLists, int startPosition,long sourceId, String modulename,FeeCallback callback,boolean isVip) {
        playAll(context, SongWrapperUtil.toWrappers(musicLists,modulename), startPosition, 1, 0, sourceId, false, callback, isVip);
    }
    
    
    /**
     * Copies the list into an array first, so a null list throws here, before any bind check.
     */
    public static void playAll(Context context, List<? extends KGMusic> musicList, int startPosition,
    		long sourceId, String modulename, FeeCallback callback) {
        KGMusic[] list = new KGMusic[musicList.size()];
        for (int i = 0; i < musicList.size(); i++) {
            list[i] = musicList.get(i);
        }

        playAll(context, SongWrapperUtil.toWrappers(list,modulename), startPosition, 1, 0, sourceId, false, callback);
    }
    
    public static void playAll(Context context, List<? extends KGMusic> musicList, int startPosition,
    		long sourceId, String modulename, FeeCallback callback, boolean isVip) {
        KGMusic[] list = new KGMusic[musicList.size()];
        for (int i = 0; i < musicList.size(); i++) {
            list[i] = musicList.get(i);
        }

        playAll(context, SongWrapperUtil.toWrappers(list,modulename), startPosition, 1, 0, sourceId, false, callback, isVip);
    }
    
    /**
     * Plays the list as the List playAll does; with autoStart false the list is only queued at
     * startPosition, not started.
     */
    public static void playMusicListWithSource(Context context, List<? extends KGMusic> musicList, int startPosition,
            long sourceId, String modulename, FeeCallback callback, boolean autoStart) {
        // autoStart reaches the core playAll and from there the batch fee call; isConId and
        // isCloud are both false on this path.
        KGMusic[] list = new KGMusic[musicList.size()];
        for (int i = 0; i < musicList.size(); i++) {
            list[i] = musicList.get(i);
        }
        playAll(context, SongWrapperUtil.toWrappers(list, modulename), startPosition, 1, 0, sourceId, false, false,
                callback, autoStart);
    }

    /**
     * Stores the source, the first item's cover URL and the song type for onListChanged before
     * playing. If the list is empty, the core playAll stops before onListChanged, so these values
     * wait for the next list that is played.
     */
    public static void playAll(Context context, List<? extends KGMusic> musicList, int startPosition,
    		long sourceId, String modulename, FeeCallback callback, long songTypeId, int source) {
    	sSource = source;
    	if(musicList !=null && musicList.size() > 0){
    		sCoverPath = musicList.get(0).getCoverUrl();
    	}
    	sSongTypeId = songTypeId;
        
    	playAll(context,musicList, startPosition,
        		sourceId, modulename, callback);
    }
    
    /**
     * The song-array form of the same method; the cover comes from the first song's image URL.
     */
    public static void playAll(Context context, KGSong[] kgSongArr, int startPosition,
    		long sourceId, String moduleName, FeeCallback feeCallback, long songTypeId, int source){
    	sSource = source;
    	if(kgSongArr !=null && kgSongArr.length > 0){
    		sCoverPath = kgSongArr[0].getImageUrl();
    	}
    	sSongTypeId = songTypeId;
    	
    	playAll(context,kgSongArr, startPosition,
        		sourceId, moduleName, feeCallback);
    }
    
    /**
     * Fills in isCloud false, autoStart true and isPlayAll false.
     */
    private static void playAll(Context context, KGMusicWrapper[] musicWrappers, int startPosition, int playOrder, int openType, long sourceId, boolean isConId, FeeCallback callback) {
    	playAll(context, musicWrappers, startPosition, playOrder, openType, sourceId, isConId,false,callback,true);
    }
    
    /**
     * Passes isCloud false and autoStart true, and carries isVip into the isPlayAll argument of
     * the core playAll.
     */
    private static void playAll(Context context, KGMusicWrapper[] musicWrappers, int startPosition, int playOrder, int openType, long sourceId, boolean isConId, FeeCallback callback,boolean isVip) {
    	playAll(context, musicWrappers, startPosition, playOrder, openType, sourceId, isConId,false,callback,true,isVip);
    }
    
    /**
     * isPlayAll is false on this path.
     */
    private static void playAll(Context context, KGMusicWrapper[] musicWrappers, int startPosition, int playOrder, int openType, long sourceId, boolean isConId, boolean isCloud, FeeCallback callback, boolean autoStart) {
		playAll(context, musicWrappers, startPosition, playOrder, openType, sourceId, isConId,isCloud,callback, autoStart, false);
	}

    /**
     * Core of every playAll and openPlaylist variant. The list is checked and the proxy captured
     * on the caller's thread. The rest runs on TaskExecutor under the class lock, so two calls are
     * applied one after the other, in the order the executor runs them.
     */
    private static void playAll(final Context context, final KGMusicWrapper[] musicWrappers, final int startPosition, final int playOrder, final int openType, final long sourceId, final boolean isConId, final boolean isCloud, final FeeCallback callback, final boolean autoStart, final boolean isPlayAll) {
		// 记录云音乐播放状态
		VariableStore.getInstance().putBoolean(10074, isCloud);

        // The cloud flag is stored before this check, so even a rejected call updates it. An empty
        // list shows a message when a context exists; a null context returns silently.
        if(musicWrappers == null || musicWrappers.length == 0 || context == null){
        	if (context != null) {
        		KGCommonApplication.showMsg(context.getString(ResourceIds.StringRes2.emptyplaylist));
        	}
        	return;
        }
        if(!checkServiceBinded()){
        	return;
        }

        // The proxy is read once here, so the task uses it even if sService is cleared before the
        // task runs. In that case the task talks to a dead binder, and the RemoteException it gets
        // is logged.
        final IKugouPlaybackService ks = sService;
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The class lock serializes this worker with getQueue, getQueueBetween,
                // resetQueue, removeBySource, removeRange and onListChanged, which are all
                // synchronized static methods. Calls made from inside the block re-enter the lock.
                synchronized(PlaybackServiceUtil.class) {
                    AppLog.log("PlaybackServiceUtil","playAll pos:" + startPosition + ", isPlayAll:" + isPlayAll + ", autoStart\uff1a"+autoStart);
                    try {
                        // The old queue mode, the current queue, the open type and the new list
                        // are handed to PlayableCache before any mode change is made.
                        int oldPlayMode = ks.getQueueMode();
                        PlayableCache.getInstance().setPendingRequest(oldPlayMode, getQueue(), openType, musicWrappers, isCloud);
                        // Open type 1 means channel mode: the service enters it, unless it is
                        // already in mode 1, and the mode change is broadcast. Any other open type
                        // leaves channel mode if the service was in it.
                        if (openType == 1) {
                            if (oldPlayMode != 1) {
                                ks.enterChannelMode();
                                BroadcastUtils.send(new Intent("com.zaltatro.android.music.playmodechanged"));
                            }
                        } else if (oldPlayMode == 1) {
                            ks.exitChannelMode();
                        }
						long start = System.currentTimeMillis();
                        // A hash of the list, built by DisplayUtils with a limit of 20, is saved
                        // to preferences and passed to onListChanged, which may request a play
                        // count.
                        String hash = DisplayUtils.joinIds(musicWrappers, 20);
                        
                        AudioSettingsPreferences.getInstance().setCurKgsongListHash(hash);

                        onListChanged(hash);
						if (DebugLog.enabled) {
							DebugLog.info("playall-cost", "" + (System.currentTimeMillis()-start));
						}
                        // Source ids 0 and -2 do not replace the saved current play list; any
                        // other id does.
                        if (sourceId != 0 && sourceId != -2) {
                            SettingPreferences.getInstance().setCurrentPlayList(sourceId);
                        }

                        // The service's open type receives playOrder and its queue mode receives
                        // openType, so getQueueMode() reports openType afterwards; the play mode
                        // stays as the user chose it.
                        ks.setOpenType(playOrder);
                        ks.setQueueMode(openType);
                        // Nothing above puts the songs into the queue. They go to the batch fee
                        // call along with the start position, autoStart and isPlayAll.
                        MusicFeesHelper.startBatchFees(musicWrappers, startPosition, isConId, callback, autoStart, isPlayAll);
                    } catch (RemoteException e) {
						ExceptionRecordUploader.getInstance().logError(e);
						e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 播放歌曲列表（界面直接播放这个）
     * @param context
     * @param playList
     */
    public static void openPlaylist(Context context, KGSong[] playList, long sourceId, String modulename, FeeCallback callback) {
        // Plays from position 0 with open type 1, which the core playAll treats as channel mode.
        openPlaylist(context, playList, 0, sourceId, modulename,callback);
    }

    public static void openPlaylist(Context context, KGSong[] playList, long sourceId, String modulename, FeeCallback callback, boolean isVip) {
        openPlaylist(context, playList, 0, sourceId, modulename,callback,isVip);
    }
    
    /**
     * With this argument order, isVip lands in the isOpenList slot, which reaches the core as
     * isConId. preload lands in the isVip slot, which reaches the core as isPlayAll.
     */
    public static void openPlaylist(Context context, KGSong[] playList, long sourceId, String modulename, FeeCallback callback, boolean isVip, boolean preload) {
        openPlaylist(context, playList, 0, sourceId, modulename, callback,isVip,preload);
    }

    /**
     * The play order goes to the service's setListIndex first, and then the list plays with isVip
     * true. A failed setListIndex is logged, and the list still plays.
     */
    public static void openPlaylist(Context context,KGSong[] playList, int position, int playOrder, long sourceId, String modulename, FeeCallback callback) {
        if(checkServiceBinded()){
            try {
                sService.setListIndex(playOrder);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
            openPlaylist(context, playList, position, sourceId, modulename, callback, true);
        }
    }

    public static void openPlaylist(Context context,KGSong[] playList, int position, int playOrder, long sourceId, String modulename, FeeCallback callback, boolean isVip) {
        if(checkServiceBinded()){
            try {
                sService.setListIndex(playOrder);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
            openPlaylist(context, playList, position, sourceId, modulename, callback,isVip);
        }
    }
    
    /**
     * isOpenList is false on this path, so isConId is false in the core.
     */
    private static void openPlaylist(Context context,KGSong[] playList, int startPosition, long sourceId, String modulename, FeeCallback callback, boolean isVip) {
        openPlaylist(context, playList, startPosition, sourceId, modulename, callback,false,isVip);
    }

    /**
     * isOpenList reaches the core playAll as isConId, with play order 1 and open type 1.
     */
    private static void openPlaylist(Context context,KGSong[] playList, int startPosition,long sourceId, String modulename, FeeCallback callback, boolean isOpenList, boolean isVip) {
        playAll(context, playList, startPosition, 1, 1, sourceId,isOpenList,modulename,callback,isVip);
    }

    /**
     * Passes true in the isVip position of the private song playAll.
     */
    private static void openPlaylist(Context context,KGSong[] playList, int startPosition,long sourceId, String modulename,FeeCallback callback) {
        playAll(context, playList, startPosition, 1, 1, sourceId,false,modulename,callback,true);
    }

    /**
     * @param openList
     * @param startPosition
     */
    public static void openPlaylist(Context context,KGMusicWrapper[] openList,int startPosition,long sourceId, FeeCallback callback) {
        // Wrapper form: no conversion, play order 1, open type 1 and isConId false.
        playAll(context, openList, startPosition, 1, 1, sourceId,false,callback);
    }

    public static void addSong(Context context,KGSong song, boolean playImmediately, String moduleName, FeeCallback callback) {
        addSong(context, song, playImmediately, false, moduleName,callback);
    }

    /**
     * A song added on its own is marked as such on its wrapper before it is queued. A null wrapper
     * from the conversion ends in the empty-list message.
     */
    public static void addSong(Context context,KGSong song, boolean playImmediately, boolean isPreload, String moduleName, FeeCallback callback) {
        KGMusicWrapper addSong = SongWrapperUtil.toWrapper(song,moduleName);
        if(addSong!=null){
        	addSong.setAddedBySingle(true);
        }
        addSong(context, addSong, playImmediately, isPreload, callback);
    }
    
    /**
     * Unlike the song and music forms, the file form does not mark the wrapper as added singly.
     */
    public static void addSong(Context context, KGFile song, boolean playImmediately, String moduleName, FeeCallback callback) {
        KGMusicWrapper addSong = SongWrapperUtil.fileToWrapper(song,moduleName);
        addSong(context, addSong, playImmediately, false, callback);
    }
    
    /** The file form that throws CommonException, as the KGMusic form of addSong declares. */
    public static void playFile(Context context, KGFile song, boolean playImmediately, String moduleName, FeeCallback callback) throws CommonException {
        addSong(context, song, playImmediately, moduleName, callback);
    }

    public static void addSong(Context context, KGMusic song, boolean playImmediately, String moduleName, FeeCallback callback) throws CommonException {
        KGMusicWrapper addSong = SongWrapperUtil.musicToWrapper(song,moduleName);
        if(addSong!=null){
        	addSong.setAddedBySingle(true);
        }
        addSong(context, addSong, playImmediately, false, callback);
    }
    
    /**
     * Wraps the single wrapper in a one-item array. When the song is not to play now, it is marked
     * insert-only. clickable is false on this path.
     */
    private static void addSong(Context context, KGMusicWrapper addSong, boolean playImmediately, boolean isPreload, FeeCallback callback) {
		if (addSong != null) {
			KGMusicWrapper[] addList = new KGMusicWrapper[] { addSong };
            if (!playImmediately) {
            	addList[0].setInsertOnly(true);
            }
            addSongs(context, addList, playImmediately,isPreload,false,callback);
		} else {
			KGCommonApplication.showMsg("不能插入空列表");
		}
    }
    
    /**
     * The array forms pass isPreload false and clickable true.
     */
    public static void addSongs(Context context, KGFile[] fileList, boolean playImmediately, String moduleName, FeeCallback callback) {
        KGMusicWrapper[] addList = SongWrapperUtil.toWrappers(fileList,moduleName);
        addSongs(context, addList, playImmediately,false,true,callback);
    }

    public static void addSongs(Context context,KGMusic[] addList, boolean playImmediately,String modulename,FeeCallback callback) {
        KGMusicWrapper[] musics = SongWrapperUtil.toWrappers(addList, modulename);
        addSongs(context, musics, playImmediately,false,true,callback);
    }

    /**
     * 添加歌曲列表到正在播放的列表中
     * @param context 上下文环境
     * @param addList 被添加的歌曲列表
     * @param playImmediately 添加到列表中后立即播放？
     */
    public static void addSongs(Context context,KGSong[] addList, boolean playImmediately, String moduleName, FeeCallback callback) {
        KGMusicWrapper[] musics = SongWrapperUtil.toWrappers(addList,moduleName);
        addSongs(context, musics, playImmediately,false,true,callback);
    }

    /**
     * The checks run in order, and each one shows its own message and returns false: empty list,
     * FM radio playing, radio playing unless preloading, kuqun playing. Once they pass, true is
     * returned even when the service is unbound and the task is never scheduled.
     */
    public static boolean addSongs(Context context,final KGMusicWrapper[] addList, final boolean playImmediately,
    		final boolean isPreload, final boolean clickable, final FeeCallback callback) {
        if(addList == null || addList.length <= 0){
            KGCommonApplication.showMsg("不能插入空列表");
            return false;
        }
		if (KGFmPlaybackServiceUtil.isPlaying()) {
			KGCommonApplication.showMsg("收音机播放中，暂不支持插入歌曲");
			return false;
		}
		if (!isPreload && isRadioPlaying()) {
			KGCommonApplication.showMsg("电台播放中，暂不支持插入歌曲");
			return false;
		}
        if (isKuqunPlaying()) {
        	KGCommonApplication.showMsg("酷群播放中，暂不支持插入歌曲");
        	return false;
        }
        if(checkServiceBinded()){

            // The fee caching and the sorted list-fee check both run on TaskExecutor.
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    String childPlayWrapper = prepareFeeList(addList);
                    MusicFeesHelper.startListFeesSorted(childPlayWrapper, playImmediately, clickable, callback);
                }
            });
        }
        return true;
    }

    /**
     * Matches by file id only; a track without a file answers false.
     */
    public static boolean isCurrentFile(long songId) {
        if (checkServiceBinded()) {
            try {
                if (sService != null && sService.getCurrentTrack() != null) {
                	KGFile file = sService.getCurrentTrack().getKGFile();
                	if (file == null)
                        return false;
                    if (file.getFileId() == songId)
                        return true;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (RemoteException e) {
                e.printStackTrace();
                ExceptionRecordUploader.getInstance().logError(e);
            }
        }

        return false;
    }
    
    
    /**
     * Identity rule. When both sides have a mix id above 0, only the mix ids decide; when just one
     * side has one, the answer is false. When neither has one, the hashes must be equal, and for a
     * non-file track with both display names present, the names must also match, ignoring case.
     */
    public static boolean isCurrentSong(String hash, String displayName, long mixId) {
        if (checkServiceBinded()) {
        	try {
				KGMusicWrapper wrapper = sService.getCurrentTrack();
				if (wrapper != null) {
					String curHash = null;
					long curMixId = 0;
					String curDisplayName = null;
					boolean isFile = wrapper.isFromFile();
					// A file track supplies its mix id and hash from its file but no display name,
					// so for files the name never takes part.
					if (isFile) {
                    	KGFile file = wrapper.getKGFile();
                        if (file != null) {
                        	curMixId = file.getMixId();
                        	curHash = file.getHash();
                        }
                    } else {
                    	KGMusic music = wrapper.getKGMusic();
                        if (music != null) {
                        	curMixId = music.getMixId();
                        	curHash = music.getHash();
                        	curDisplayName = music.getDisplayName();
                        }
                    }
					// 两个mixId都有值时优先按mixId比较
					if (mixId > 0 && curMixId > 0) {
						if (mixId == curMixId) {
							if (DebugLog.enabled) {
								DebugLog.warn("queue_listItemClick", "isEqual: true, mixId: " + mixId
										+ ", curMixId: " + curMixId);
							}
							return true;
						}
						return false;
					} else if (mixId > 0 || curMixId > 0) {
						return false;
					}
					
					// An empty hash on either side leaves the answer false.
					if (!TextUtils.isEmpty(curHash) && !TextUtils.isEmpty(hash)) {
						boolean isEqual = curHash.equals(hash);
						if (!isFile && !TextUtils.isEmpty(curDisplayName) && !TextUtils.isEmpty(displayName)) {
							isEqual = isEqual && curDisplayName.equalsIgnoreCase(displayName);
						}
						if (DebugLog.enabled) {
							DebugLog.warn("queue_listItemClick", "isEqual: " + isEqual + ", curHash: " + curHash
									+ ", hash: " + hash + ", curDisplayName: " + curDisplayName + ", displayName: "
									+ displayName);
						}
						if (isEqual) {
							return true;
						}
					}
				}
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
        }
        return false;
    }

    public static boolean isCurrentSong(KGMusicWrapper kgSong) {
        if (kgSong == null) {
            return false;
        }
        return isCurrentSong(kgSong.getHash(), kgSong.getDisplayName(), kgSong.getMixId());
    }

    /**
     * Uses the wrapper's file hash instead of its hash; otherwise the same as the wrapper form.
     */
    public static boolean isCurrentFavSong(KGMusicWrapper kgSong) {
        if (kgSong == null) {
            return false;
        }
        return isCurrentSong(kgSong.getFileHash(), kgSong.getDisplayName(), kgSong.getMixId());
    }
    
    public static boolean isCurrentSong(KGSong kgSong) {
        if (kgSong == null) {
            return false;
        }
        return isCurrentSong(kgSong.getHash(), kgSong.getDisplayName(), kgSong.getMixId());
    }

    public static boolean isCurrentSong(KGMusicForUI kgSong) {
        if (kgSong == null) {
            return false;
        }
        return isCurrentSong(kgSong.getHash(), kgSong.getDisplayName(), kgSong.getMixId());
    }
    
    public static boolean isCurrentSong(MusicCloudFile kgSong) {
        if (kgSong == null) {
            return false;
        }
        return isCurrentSong(kgSong.getHash(), kgSong.getDisplayName(), kgSong.getMixId());
    }

    /**
     * Files are matched by file id through isCurrentFile, not by hash.
     */
    public static boolean isCurrentSong(KGFile kgSong) {
        if (kgSong == null) {
            return false;
        }
        return isCurrentFile(kgSong.getFileId());
    }
    
    public static boolean isCurrentSong(KGMusic kgSong) {
        if (kgSong == null) {
            return false;
        }
        return isCurrentSong(kgSong.getHash(), kgSong.getDisplayName(), kgSong.getMixId());
    }

    /**
     * Reads the proxy without a bind check, so it never rebinds. Service values 1, 2 and 3 map to
     * repeat-all, repeat-one and random. Any other value, a null proxy or a failure gives
     * REPEAT_ALL.
     */
    public static PlayMode getPlayMode() {
    	IKugouPlaybackService ks = sService;
        if (ks == null) {
            return PlayMode.REPEAT_ALL;
        }
        try {
            switch (ks.getPriority()) {
                case 1:
                    return PlayMode.REPEAT_ALL;
                case 2:
                    return PlayMode.REPEAT_SINGLE;
                case 3:
                    return PlayMode.RANDOM;
            }
        } catch (RemoteException e) {
            ExceptionRecordUploader.getInstance().logError(e);
        }
        return PlayMode.REPEAT_ALL;
    }

    /**
     * Makes the same setPlayModeValue call that playAllRandom and playAllInOrder make, but sends
     * no mode-change broadcast.
     */
    public static void setPlayOrder(int playOrder) {
        if(checkServiceBinded()){
            try {
                sService.setPlayModeValue(playOrder);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * -1 when unbound or on failure.
     */
    public static int getErrorCode() {
        if(checkServiceBinded()){
            try {
                return sService.getErrorCode();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return -1;
    }

	public static boolean hasError() {
		if (checkServiceBinded()) {
			try {
				return sService.hasError();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/**
	 * Asks RemoteControlClientManager for an update of the media session: 1 lyric, 2 play state,
	 * 3 cover, 4 metadata and position.
	 */
	public static void updateRemoteControl(int type) {
		// The type code goes to the service's removeAt call.
		if (checkServiceBinded()) {
			try {
				sService.removeAt(type);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static boolean isRecording() {
		if (checkServiceBinded()) {
			try {
				return sService.isRecording();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/** True when the current song has played to its end. */
	public static boolean isPlayCompleted() {
		if (checkServiceBinded()) {
			try {
				return sService.isPlayCompleted();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/**
	 * Acts only when the queue is empty. isQueueEmpty also answers true while unbound, but the
	 * bind check that follows then stops the call.
	 */
	public static void setPauseState(boolean isPause) {
		if (isQueueEmpty() && checkServiceBinded()) {
            try {
                sService.setPauseState(isPause);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

    /**
     * from and to go to the service's compareIndex call, and its int result is returned. It is
     * synchronized on the class like the other queue edits.
     */
    public static synchronized int removeRange(int from, int to) {
        if(checkServiceBinded()){
            try {
                return sService.compareIndex(from, to);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    public static long getBufferPosition() {
        if (checkServiceBinded()) {
            try {
                if (sService != null) {
                	return sService.getBufferedPosition();
                }
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return -1;
    }

    public static long getFileSize() {
        if(checkServiceBinded()){
            try {
                return sService.getFileSize();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

    /**
     * Falls back to a fixed unknown-source label both when unbound and when the call fails.
     */
    public static String getPlaySource() {
        if(checkServiceBinded()){
            try {
                return sService.getTag();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            	return "未知来源";
            }
        }
        return "未知来源";
    }

    public static String getPlayingTitle() {
        if(checkServiceBinded()){
            try {
                return sService.getPlayingTitle();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return "";
    }

    public static String getPlayingSubtitle() {
        if(checkServiceBinded()){
            try {
                return sService.getMessage();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return "";
    }

    public static boolean isPositionValid(int position) {
        if(checkServiceBinded()){
            try {
                return sService.isPositionValid(position);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }

    /**
     * Logs the caller's location before asking the service to reset playback.
     */
    public static void resetPlayer() {
        if(checkServiceBinded()){
            try {
            	DebugLog.info("PlaybackServiceUtil", DebugLog.getCallerInfo());
            	if (sService != null) {
            		sService.resetPlayback();
            	}
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Same service call as getTrackName, with an extra null check on the proxy.
     */
    public static String getCurrentTrackName() {
        if (checkServiceBinded()) {
            try {
            	if (sService != null) {
            		return sService.getDetails();
            	}
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return "";
    }

	/**
	 * Copies the proxy to a local, so the null test and the call see the same object.
	 */
	public static boolean hasPushQueue() {
		if (checkServiceBinded()) {
			IKugouPlaybackService ks = sService;
			if (ks != null) {
				try {
					return ks.hasPushQueue();
				} catch (RemoteException e) {
					ExceptionRecordUploader.getInstance().logError(e);
				}
			}
		}

		return false;
	}

	public static long getPushQueuePosition() {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					return sService.getPushQueuePosition();
				}
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return 0;
	}

	/**
	 * 0 when unbound or on failure, the same answer as an empty queue.
	 */
	public static int getQueueSize() {
		if(checkServiceBinded()){
            try {
                return sService.getQueueSize();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
		return 0;
	}

	/**
	 * Same call as getCurrentPathQuietly, but failures are logged.
	 */
	public static String getCurrentPath() {
		if(checkServiceBinded()){
			try {
				if (sService != null) {
					return sService.getPath2();
				}
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return "";
	}

	public static String getStatusText() {
		if(checkServiceBinded()){
            try {
                return sService.getStatusText();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
		return "";
	}

	public static void refreshState() {
		if(checkServiceBinded()){
            try {
                sService.refreshState();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/**
	 * Forwards to releaseAll; onServiceDisconnected also calls it on the old proxy.
	 */
	public static void releasePlayer() {
		if(checkServiceBinded()){
            try {
                sService.releaseAll();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}
	
	public static boolean isPlayerReady() {
		if(checkServiceBinded()){
            try {
                return sService.isPlayerEngineReady();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
		return false;
	}
	/** The like button skips its animation while there is no song to like (the queue is empty). */
	public static boolean shouldSkipFavAnimation() {
		return isQueueEmpty();
	}

	/** The buffer ran dry while the app is in the background: playback is started again if it stopped. */
	public static void resumeInBackground() {
		// Both conditions are checked here: the app must be in the background and isPlaying must
		// answer false. play then forwards to the service.
		if (!CommonServiceUtil2.isAppForeground() && !isPlaying()) {
			play();
		}
	}

	/** The playing song is now fully cached on disk: the lists of local songs are told to reload. */
	public static void notifyCacheComplete() {
		BroadcastUtils.send(new Intent("com.zaltatro.viper.action.local_audio_change"));
	}

	/** With nothing queued, the playback service is stopped while the app is in the background. */
	public static void stopInBackground() {
		// The foreground state is checked first, so the queue size is asked for only while in the
		// background.
		if (!CommonServiceUtil2.isAppForeground() && isQueueEmpty()) {
			stop();
		}
	}

	/**
	 * Answers true when unbound or when the size call fails, so callers treat an unreachable
	 * service as an empty queue.
	 */
	public static boolean isQueueEmpty() {
		if(checkServiceBinded()){
			try {
				return sService.getQueueSize()<=0;
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
			return true;
		}
		return true;
	}

	/** The hash of the current song, or null when nothing is current. */
	public static String getCurrentHash() {
		// Each of these current-song getters makes its own binder call through getCurrentWrapper,
		// so reading several fields in a row may mix two songs if the track changes in between.
		KGMusicWrapper wrapper = getCurrentWrapper();
		return wrapper == null ? null : wrapper.getHash();
	}

	/** The song id of the current song, or 0 when nothing is current. */
	public static long getCurrentSongId() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		return wrapper == null ? 0 : wrapper.getSongId();
	}

	/** The mix id of the current song, or 0 when nothing is current. */
	public static long getCurrentMixId() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		return wrapper == null ? 0 : wrapper.getMixId();
	}

	/** The album id of the current song, or 0 when nothing is current. */
	public static long getCurrentAlbumId() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		return wrapper == null ? 0 : wrapper.getAlbumId();
	}

	/** The singer id of the current song, or 0 when nothing is current or it is a local file. */
	public static long getSingerId() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		// A local-file track has no music object, so it gives 0.
		KGMusic music = wrapper == null ? null : wrapper.getKGMusic();
		return music == null ? 0 : music.getSingerId();
	}

	/**
	 * How often the current song was played: the play counts of every file with its hash, summed
	 * as PlaybackTask sums them. 0 when nothing is current.
	 */
	public static int getPlayCount() {
		// Example: two stored files share the hash and were played 3 and 4 times, so the result is
		// 7. No hash or no files gives 0.
		String hash = getCurrentHash();
		if (TextUtils.isEmpty(hash)) {
			return 0;
		}
		int count = 0;
		// Each file id costs one query of the play-count table.
		List<KGFile> files = KGFileDao.queryByFileHash(hash);
		if (files != null) {
			for (KGFile file : files) {
				count += FilePlayDao.getPlayCount(file.getFileId());
			}
		}
		return count;
	}

	/** The lyric file that LyricListDao keeps for the current song's hash, "" when it has none. */
	public static String getLyricPath() {
		String hash = getCurrentHash();
		if (TextUtils.isEmpty(hash)) {
			return "";
		}
		LyricListBean bean = LyricListDao.findByHash(hash);
		return bean == null || bean.getFileName() == null ? "" : bean.getFileName();
	}

	/**
	 * Catches every exception and only prints it; false when unbound.
	 */
	public static boolean isInitialized() {
		if (checkServiceBinded()) {
			try {
				return sService.isInitialized();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Same service call as getListenedTime, but with -1 instead of 0 as the fallback.
	 */
	public static long getPlayedTime() {
		if (checkServiceBinded()) {
			try {
				return sService.getPlayedTime();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return -1;
	}

    /**
     * Null when unbound, on failure, or when the service has no info for that path.
     */
    public static AudioInfo getAudioInfo(String hash) {
        if (checkServiceBinded()) {
            try {
                AudioInfo info = sService.getAudioInfoByPath(hash);
                // The argument is the file's path: the info keeps it.
                if (info != null) {
                    info.setFilePath(hash);
                }
                return info;
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return null;
    }
    
    public static AudioInfo getCurrentAudioInfo() {
        if (checkServiceBinded()) {
            try {
                return sService.getAudioInfo();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return null;
    }

	public static void resetEffects() {
        if (checkServiceBinded()) {
            try {
                sService.resetEffects();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * setAudioFormat, setOutputFormat and setDecodeFormat each pass their int unchanged to their
     * own service call.
     */
    public static void setAudioFormat(int mime) {
        if (checkServiceBinded()) {
            try {
                sService.setAudioFormat(mime);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    public static void setOutputFormat(int mime) {
        if (checkServiceBinded()) {
            try {
                sService.setOutputFormat(mime);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    public static void setDecodeFormat(int mime) {
        if (checkServiceBinded()) {
            try {
                sService.setDecodeFormat(mime);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

	/**
	 * The raw value of the same call that getPlayMode maps; -1 when unbound or on failure.
	 */
	public static int getPlayOrder() {
		if (checkServiceBinded()) {
			try {
				return sService.getPriority();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return -1;
	}

	/** The play mode saved before a temporary repeat-all, or PlayQueue.INVALID_INDEX. */
	public static int getLastPlayMode() {
		if (checkServiceBinded()) {
			try {
				return sService.getLastPlayMode();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return PlayQueue.INVALID_INDEX;
	}

	/** Whether the service's player can seek now; false when unbound. */
	public static boolean isSeekAllowed() {
		if (checkServiceBinded()) {
			try {
				return sService.isSeekable();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/** Moves the current song to the given position in ms; false when unbound or the move failed. */
	public static boolean trySeekTo(int position) {
		if (checkServiceBinded()) {
			try {
				return sService.trySeekTo(position);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/** Whether the player starts once the current song is prepared. */
	public static void setAutoPlay(boolean playOnPrepared) {
		if (checkServiceBinded()) {
			try {
				sService.setAutoPlay(playOnPrepared);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/** The artist of the current song as the player reports it, or "" when unbound. */
	public static String getCurrentSinger() {
		if (checkServiceBinded()) {
			try {
				return sService.getArtistName();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return "";
	}

	/** The current song's display name ("artist - title"), as the play bar and player page split it; "" when none. */
	public static String getDisplayName() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		String name = wrapper == null ? null : wrapper.getDisplayName();
		return name == null ? "" : name;
	}

	/** The album of the current song, or "" when nothing is current. */
	public static String getCurrentAlbumName() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		String album = wrapper == null ? null : wrapper.getAlbumName();
		return album == null ? "" : album;
	}

	/** The current song's play time, or -1 when nothing is current. */
	public static long getCurrentPlayTime() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		return wrapper == null ? -1 : wrapper.getPlayTime();
	}
	
	/** The song name of the current song as the player reports it, or "" when unbound. */
	public static String getCurrentSongName() {
		if (checkServiceBinded()) {
			try {
				return sService.getSongName();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return "";
	}

	public static String getPlayErrorMessage() {
		if (checkServiceBinded()) {
			try {
				// Null-checks the proxy again after the bind check and gives an empty string for
				// either gap.
				return sService == null ? "" : sService.getPlayErrorMessage();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return "";
	}

	/**
	 * -1 when unbound or on failure.
	 */
	public static long getBufferedSize() {
		if (checkServiceBinded()) {
			try {
				return sService.getBufferedSize();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return -1;
	}

	/**
	 * startStatistics and stopStatistics only forward their calls; failures are logged.
	 */
	public static void startStatistics() {
		if (checkServiceBinded()) {
			try {
				sService.startStatistics();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	public static void stopStatistics() {
		if (checkServiceBinded()) {
			try {
				sService.stopStatistics();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/**
	 * Converts the service's current wrapper with SongWrapperUtil; null when unbound or on
	 * failure.
	 */
	public static KGSong getCurrentSong() {
		if (checkServiceBinded()) {
			try {
				return SongWrapperUtil.toSong(sService.getCurrentTrack());
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return null;
		
	}
	
	/**
	 * The string form of the id, with "0" when nothing is current or the call fails.
	 */
	public static String getCurrentSongIdString() {
		if (checkServiceBinded()) {
			try {
				KGMusicWrapper wrapper = sService.getCurrentTrack();
				if (wrapper != null) {
					return wrapper.getSongIdString();
				}
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return "0";
	}
	
	/** The user key (file tag) of the playing file, or null when no file plays. */
	public static String getFileTag() {
		KGFile file = getCurrentKGFile();
		return file != null ? file.getFileUserKey() : null;
	}

	/**
	 * Null when nothing is current, when the track has no file, or when the service is
	 * unreachable.
	 */
	public static KGFile getCurrentKGFile() {
		if (checkServiceBinded()) {
			try {
				KGMusicWrapper wrapper = sService.getCurrentTrack();
				if (wrapper != null) {
					return wrapper.getKGFile();
				}
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return null;
	}
	
	
	/**
	 * The base of most current-song getters in this class; each call is one binder round trip.
	 */
	public static KGMusicWrapper getCurrentWrapper() {
		if (checkServiceBinded()) {
			try {
				return sService.getCurrentTrack();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return null;
	}

	/** The play source type of the song now playing (the player pages switch to radio on 2); 0 without one. */
	public static int getPlaySourceType() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		return wrapper != null ? wrapper.getPlaySourceType() : 0;
	}

	/** The fee type that the fee task set on the song now playing; 0 without one. */
	public static long getCurrentFeeType() {
		KGMusicWrapper wrapper = getCurrentWrapper();
		return wrapper != null ? wrapper.getFeeType() : 0L;
	}

	public static void reportProgress(long seconds, long progress) {
		if (checkServiceBinded()) {
			try {
				sService.reportProgress(seconds, progress);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
    	
    }
	
	public static long getListenedTime() {
		if (checkServiceBinded()) {
			try {
				return sService.getPlayedTime();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return 0;
	}

    public static void setChannel(Channel c) {
        if(checkServiceBinded()){
            try {
                sService.setChannel(c);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * The index goes to setListIndex, the same call that openPlaylist and playChannel make.
     */
    public static void setListIndex(int j) {
        if(checkServiceBinded()){
            try {
                sService.setListIndex(j);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Null when unbound or on failure.
     */
    public static Channel getChannel() {
        if(checkServiceBinded()){
            try {
                return sService.getChannel();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return null;
    }

	public static void startVisualizer() {
		if (checkServiceBinded()) {
			try {
				sService.startVisualizer();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
    }
	
	public static void stopVisualizer() {
		if (checkServiceBinded()) {
			try {
				sService.stopVisualizer();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
    }
	
	public static boolean isVisualizerRunning() {
		if (checkServiceBinded()) {
			try {
				return sService.isVisualizerRunning();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
    }
    public static void startRecognizer() {
    	if (checkServiceBinded()) {
			try {
				sService.startRecognizer();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
    }
    
    public static void stopRecognizer() {
    	if (checkServiceBinded()) {
			try {
				sService.stopRecognizer();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
    }
    
    public static boolean isRecognizerRunning() {
    	if (checkServiceBinded()) {
			try {
				return sService.isRecognizerRunning();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
    	return false;
    }

	public static void setFrontCamera(boolean isFrontCamera) {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					sService.setFrontCamera(isFrontCamera);
				}
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	/**
	 * 1 when the song with this hash is in the personal FM cache, else 0; with consume set the
	 * entry is taken out of the cache (FmCacheHolder.consumeCachedSong).
	 */
	public static long getSongPos(String hash, boolean consume) {
		if (checkServiceBinded()) {
			try {
				return sService.getCachedSize(hash, consume);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return 0;
	}

	/**
	 * Checks the proxy again inside the bound branch; false when unbound or on failure.
	 */
	public static boolean isCached(String hash){
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					return sService.isCached(hash);
				}
				
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/**
	 * Returns the service's answer. It is false when unbound or on failure, which looks the same
	 * as a refusal.
	 */
	public static boolean setDriverMode(boolean drivermode) {
		if (checkServiceBinded()) {
			try {
				return sService.setDriverMode(drivermode);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/**
	 * The preference is written before the service call, so it stays written even if that call
	 * fails, but nothing is written while unbound.
	 */
	public static void setWyfEffectEnable(boolean isSame) {
		if (checkServiceBinded()) {
			try {
				AudioSettingsPreferences.getInstance().setWyfEffectEnable(isSame);
				if (sService != null) {
					sService.setWyfEffectEnable(isSame);
				}
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/**
	 * Reads the service's state, not the preference that setWyfEffectEnable also writes.
	 */
	public static boolean isWyfEffectOn() {
		if (checkServiceBinded()) {
			try {
				return sService.isWyfEffectOn();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}
	
	public static void setSurroundEnabled(boolean b) {
		if (checkServiceBinded()) {
			try {
				sService.setSurroundEnabled(b);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static boolean isSurroundEnabled() {
		if (checkServiceBinded()) {
			try {
				return sService.isSurroundEnabled();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	public static void setBassBoostEnabled(boolean b) {
		if (checkServiceBinded()) {
			try {
				sService.setBassBoostEnabled(b);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	public static boolean isBassBoostEnabled() {
		if (checkServiceBinded()) {
			try {
				return sService.isBassBoostEnabled();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}
	
	public static boolean isEqualizerEnabled() {
		if (checkServiceBinded()) {
			try {
				return sService.isEqualizerEnabled();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/** The Viper 3D effect (EQ selection 0). */
	public static void setFade(boolean enabled) {
		if (checkServiceBinded()) {
			try {
				sService.setViper3dEnabled(enabled);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/** The pure-vocal effect (EQ selection -2). */
	public static void setLockScreenFlag(boolean enabled) {
		if (checkServiceBinded()) {
			try {
				sService.setActive(enabled);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static boolean isPureVocalEnabled() {
		if (checkServiceBinded()) {
			try {
				return sService.isHeadset();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/** EQ selection -8. */
	public static void setEqualizerEnabled(boolean enabled) {
		if (checkServiceBinded()) {
			try {
				sService.setEqualizerEnabled(enabled);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/** The HiFi effect (EQ selection -9). */
	public static void setEffectToggle(boolean enabled) {
		if (checkServiceBinded()) {
			try {
				sService.setHiFiEnabled(enabled);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/** The EQ bass boost, surround and channel balance (50 is the centre). */
	public static void setEffectMode(int level) {
		if (checkServiceBinded()) {
			try {
				sService.setBassBoostLevel(level);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void setEffectPreset(int level) {
		if (checkServiceBinded()) {
			try {
				sService.setSurroundLevel(level);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void setEffectLevel(int balance) {
		if (checkServiceBinded()) {
			try {
				sService.setChannelBalance(balance);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void setAutoStart(boolean startup) {
		if (checkServiceBinded()) {
			try {
				sService.setAutoStart(startup);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	public static void setFloatViewVisible(boolean show) {
		if (checkServiceBinded()) {
			try {
				sService.setFloatViewVisible(show);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void reportEvent(String key, String description, int retPath) {
		if (checkServiceBinded()) {
			try {
				sService.setTagInfo(key, description, retPath);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void reportStat(int statIndex, int statOwner, int retPath) {
		if (checkServiceBinded()){
			try{
				sService.setRange(statIndex, statOwner,retPath);
			}catch (RemoteException e){
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	public static void flushStat() {
		if (checkServiceBinded()) {
			try {
				sService.flushStat();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void setAccompanyEnabled(boolean enable) {
		if (checkServiceBinded()) {
			try {
				sService.setAccompanyEnabled(enable);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void setPitch(int pitch) {
		if (checkServiceBinded()) {
			try {
				sService.setPitch(pitch);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	/**
	 * 开启关闭合唱(如果打开合唱模式就会默认关闭伴奏)
	 * @param enable
	 */
	public static void setChorusEnabled(boolean enable) {
		if (checkServiceBinded()) {
			try {
				sService.setChorusEnabled(enable);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	/**
	 * 查看本地歌曲是否支持方格
	 */
	public static boolean isGridSupported() {
		if (checkServiceBinded()) {
			try {
				return sService.isGridSupported();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/**
	 * When unbound, a debug line records that the icon check ran without a service, and false is
	 * returned.
	 */
	public static boolean isDlnaIconShow() {
        if (checkServiceBinded()) {
            try {
                return sService.isDlnaReady();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        if (DebugLog.enabled) {
        	DebugLog.info("dlna-check", "isDlnaIconShow not bind");
        }
        return false;
    }
	
	public static String getDlnaDeviceName() {
        if (checkServiceBinded()) {
            try {
                return sService.getDlnaDeviceName();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	    return "";
	}

	/** Searches for DLNA renderers; with waitForResult the call returns once the search has ended. */
	public static void searchDlnaDevices(boolean waitForResult) {
        if (checkServiceBinded()) {
            try {
                sService.startDlnaSearch(waitForResult);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/** Leaves the DLNA renderer and goes on playing on this device. */
	public static void switchToLocalPlayer() {
        if (checkServiceBinded()) {
            try {
                sService.switchToLocalPlayer();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/** Connects to the renderer with this UDN; false when unbound, not found or failed. */
	public static boolean connectDlnaDevice(String deviceId) {
        if (checkServiceBinded()) {
            try {
                return sService.connectDlnaDevice(deviceId);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	    return false;
	}

	/** Moves playback to the connected renderer (true) or off it; true when a renderer plays. */
	public static boolean switchDlnaPlayback(boolean enabled) {
        if (checkServiceBinded()) {
            try {
                return sService.switchDlnaPlayback(enabled);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	    return false;
	}

	/** The cover image path of the current song; "" when unbound or the call fails. */
	public static String getCoverPath() {
        if (checkServiceBinded()) {
            try {
                return sService.getName();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	    return "";
	}

	/** Sets the one-key volume boost; 0 turns it off. */
	public static void setVolumeBoost(int boost) {
        if (checkServiceBinded()) {
            try {
                sService.setVolumeBoost(boost);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/** The DLNA renderer's volume in percent; 0 when unbound or the call fails. */
	public static int getDlnaVolume() {
        if (checkServiceBinded()) {
            try {
                return sService.getDlnaVolume();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	    return 0;
	}

	/**
	 * The percent is passed on unchanged; no range check is made here.
	 */
	public static void setDlnaVolume(int percent) {
        if (checkServiceBinded()) {
            try {
                sService.setDlnaVolume(percent);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}
	
	/**
	 * The speed is sent through setSecondPlayerVolume, the same call that setVolumeRatio makes.
	 */
	public static void setSpeed(float speed) {
        if (checkServiceBinded()) {
            try {
                sService.setSecondPlayerVolume(speed);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}
	
	public static void setCurSongPlayType(int cursongPlayType) {
        if (checkServiceBinded()) {
            try {
                sService.setCurSongPlayType(cursongPlayType);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/**
	 * Once bound, asks MediaSessionController rather than the service. isUsbOutput uses this to
	 * refuse while a ringtone plays.
	 */
	public static boolean isRingtonePlaying() {
		if (checkServiceBinded()) {
			return checkRingtonePlaying(true);
		}
		return false;
	}
    
    /**
     * With isSafe false, the proxy is used without a null check, and any RemoteException gives
     * false.
     */
    public static boolean checkRingtonePlaying(boolean isSafe) {
		if (isSafe) {
			int state = MediaSessionController.getInstance().getCurrentState();
			return MediaSessionController.getInstance().isRingtonePlaying(state);
		}

		try {
			return sService.isRingtonePlaying();
		} catch (RemoteException e) {
			ExceptionRecordUploader.getInstance().logError(e);
		}
		
        return false;
    }

	public static void setDlnaPlayOrder(int playOrder) {
        if (checkServiceBinded()) {
            try {
                sService.setDlnaPlayMode(playOrder);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/**
	 * 0 when unbound or on failure.
	 */
	public static int getDlnaState() {
		if (checkServiceBinded()) {
			try {
				return sService.getDlnaState();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return 0;
	}
	
	public static void setSingerId(int kugouSingerId) {
        if (checkServiceBinded()) {
            try {
                sService.setSingerId(kugouSingerId);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}
	
	public static String getDlnaDeviceId() {
		if (checkServiceBinded()) {
			try {
				return sService.getDlnaDeviceId();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return "";
    }
	
	/**
	 * Null when unbound or on failure.
	 */
	public static SSDPSearchInfo  getSearchInfo() {
		if (checkServiceBinded()) {
			try {
				return sService.getDlnaSearchInfo();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return null;
	}

	public static String getDlnaIp() {
    	if (checkServiceBinded()) {
    		try {
				return sService.getDlnaDeviceType();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
    	}
        return "";
    }
	
	//调整混响方法
	public static String adjustReverb(String key,String name,String singer){
		// The three strings go to the service's sendDlnaRequest call, and its reply is returned;
		// empty when unbound.
		if(checkServiceBinded()){
			try{
				return sService.sendDlnaRequest(key, name, singer);
			}catch(RemoteException e){
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return "";
	}

	/**
	 * The string goes to the service's disconnectDlnaDevice call, and its boolean is returned.
	 */
	public static boolean applyEffect(String fx) {
		if (checkServiceBinded()) {
			try {
				return sService.disconnectDlnaDevice(fx);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	public static boolean isDlnaConnected() {
		if (checkServiceBinded()) {
			try {
				return sService.isDlnaConnected();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}
	
	/** A change of network loses the renderer: a song on DLNA goes back to this device's player. */
	public static void disconnectDlna() {
        // Makes two binder calls. The connection state is read first, so a device that is not
        // connected is left alone.
        if (checkServiceBinded()) {
            try {
                if (sService.isDlnaConnected()) {
                    sService.switchToLocalPlayer();
                }
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	public static void reportDuration(long beginTime, String durationTime, String endTime) {
		if (checkServiceBinded()) {
            try {
                sService.reportDuration(beginTime, durationTime, endTime);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	public static void reportSongSwitch(String lastSongname,String currentSongname) {
		if(checkServiceBinded()){
			try{
				sService.reportSongSwitch(lastSongname, currentSongname);
			}catch(RemoteException e){
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		
	}

	public static void reportVersion(String version,String versionId,int status) {
		if(checkServiceBinded()){
			try{
				sService.reportVersion(version, versionId, status);
			}catch(RemoteException e){
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		
	}
	
	/**
	 * Hands the file object to the service's updateSongFile call.
	 */
	public static void updateFile(KGFile file) {
		if(checkServiceBinded()){
			try{
				sService.updateSongFile(file);
			}catch(RemoteException e){
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
	
	/**
	 * A file replaced by another (a local copy by its download): when the playing track holds the
	 * old file, it is handed the new one.
	 */
	public static void replaceFile(long oldFileId, long newFileId) {
		// Acts only when the playing file has the old id and the new id is found in the file
		// table; otherwise nothing changes.
		KGFile current = getCurrentKGFile();
		if (current != null && current.getFileId() == oldFileId) {
			KGFile newFile = KGFileDao.findById(newFileId);
			if (newFile != null) {
				updateFile(newFile);
			}
		}
	}

	public static boolean isInterrupted() {
		if (checkServiceBinded()) {
			try {
				return sService.isInterrupted();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	//获取上/下一首歌曲的kgsong
    /**
     * The song that plays; with fromQueue set, the song at the queue position when the service
     * reports no current track.
     */
    public static KGSong getPlayingSong(boolean fromQueue) {
        // Example: with no current track, a queue of 5 and a reported position of 2, the third
        // wrapper is converted. A position of -1 or 5 leaves the result null.
        KGSong song = getCurrentSong();
        if (song == null && fromQueue) {
            KGMusicWrapper[] queue = getQueue();
            int position = getQueuePosition();
            if (queue != null && position >= 0 && position < queue.length) {
                song = SongWrapperUtil.toSong(queue[position]);
            }
        }
        return song;
    }

    /** The song before the playing one in the queue (the one a "previous" goes to), or null. */
    public static KGSong getLastSong() {
        // Passes false to getNeighborSong, which hands it to the service's getPlayState overload
        // to pick the position.
        return getNeighborSong(false);
    }

    /**
     * Whether the playing song's lyric is stored on this device (a lyric-list record whose file is
     * there); the player pages then keep showing it when a lyric load fails.
     */
    public static boolean isLyricFromCache() {
        String hash = getCurrentHash();
        if (TextUtils.isEmpty(hash)) {
            return false;
        }
        LyricListBean bean = LyricListDao.findByHash(hash);
        // True only when a record exists, its file name is non-empty, and that path is an existing
        // regular file.
        return bean != null && !TextUtils.isEmpty(bean.getFileName())
                && new java.io.File(bean.getFileName()).isFile();
    }

    /** Where the next lyric load of the playing song comes from, as the player page last chose. */
    private static volatile String lyricSource;

    /** Keeps where the next lyric load comes from; the player page then asks the service to reload the lyric. */
    public static void setLyricSource(String source) {
        lyricSource = source;
    }

    /**
     * After a seek: tells the player's other views (the desk widgets and the mini lyric, which
     * refresh on "playstatechanged") to show the new position.
     */
    public static void refreshPlayer() {
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
    }

    /**
     * The queue is announced again ("listchanged"), so the lists that mark the playing song (a
     * web page that asked to play the song already playing, say) show it.
     */
    public static void refreshQueue() {
        BroadcastUtils.send(new Intent("com.zaltatro.android.music.listchanged"));
    }

    /** Whether a VIP-only viper effect (3D rotate or HiFi) is on. */
    public static boolean isVipAcousticsOn() {
        // Read from preferences, not from the service, so it answers without any binding.
        return AudioSettingsPreferences.getInstance().isVipAcousticsOn();
    }

    /** Whether a sound effect (a normal, viper or car EQ) is switched on. */
    public static boolean isEffectEnabled() {
        return AudioSettingsPreferences.getInstance().isAnyEqOpen();
    }

    /**
     * The service picks the position from the flag, the queue is then read in full through
     * getQueue, and the wrapper at that position is converted. A position outside the filtered
     * queue gives null.
     */
    public static KGSong getNeighborSong(boolean paramBoolean) {
        if (checkServiceBinded()) {
            try {
            	int curposition = sService.getPlayState(paramBoolean);

                KGMusicWrapper[] localList = getQueue();

                if ((localList != null) && (localList.length > 0)) {
                    if ((curposition >= 0) && (curposition < localList.length)) {
                        return SongWrapperUtil.toSong(localList[curposition]);
                    }
                }
            } catch (RemoteException r) {
            	ExceptionRecordUploader.getInstance().logError(r);
            }

        }
        return null;
    }

    //获取当前播放歌曲的kgsong
    public static KGSong getCurrentQueueSong() {
        // The position comes from the service's getPlayMode call and indexes the queue read
        // through getQueue. An out-of-range position gives null, and an index error is logged.
        if (checkServiceBinded()) {
            IKugouPlaybackService ks = sService;
            if (ks != null) {
                try {
                    int position = ks.getPlayMode();
                    KGMusicWrapper[] songList = getQueue();
                    if (songList != null && songList.length > 0) {
                        if (position < songList.length && position >= 0) {
                        	return SongWrapperUtil.toSong(songList[position]);
                        }

                    }
                } catch (RemoteException r) {
                	ExceptionRecordUploader.getInstance().logError(r);
                } catch (IndexOutOfBoundsException i) {
                	ExceptionRecordUploader.getInstance().logError(i);
                }
            }

        }
        return null;
    }
	
	
	/**
	 * A length below 0 is reported through ErrorReporter.check. In random mode a start index in
	 * [0, length) is drawn, so a length of 10 gives 0 to 9; in any other mode the start is 0. A
	 * length of 0 gives 0 in either mode.
	 */
	public static int getStartPosition(int length) {

       ErrorReporter.check("播放列表不能为空！", length < 0);

       return (getPlayMode() == PlayMode.RANDOM) ? (int)(Math.random() * length) : 0;

    }
	
	/**
	 * Starts the album fee task for the albums: a paid album goes through the purchase dialog of
	 * the callback's delegate, and nothing is granted here.
	 */
	public static void buyAlbums(SingerAlbum[] albums, FeeCallback callback) {
		// The callback is set before the task is queued on FeeTaskManager.
		AlbumFeeTask task = new AlbumFeeTask(KGCommonApplication.getContext(), albums);
		task.setCallback(callback);
		FeeTaskManager.getInstance().enqueue(task);
	}

	/**
	 * Starts the download trace before the fee check and returns the fee helper's answer.
	 */
	public static boolean downloadSongs(KGSong[] kgSongs,Bundle bundle, boolean isPlayAll, FeeCallback callback) {
		DownloadTrace.begin();
		return MusicFeesHelper.startBundleSongsFees(kgSongs,bundle,isPlayAll,callback);
	}
	
	/**
	 * When isIpForbidden answers false, tip 1007 is shown and false is returned; otherwise the
	 * ringtone fee check starts. Both paths return false.
	 */
	public static boolean downloadSong(final KGSong kgSong, final FeeCallback feeCallback) {
		if (!IpCheckHelper.isIpForbidden()) {
			IpCheckHelper.showForbiddenTip(1007);
			return false;
		}
		MusicFeesHelper.startRingtoneFees(kgSong,feeCallback);
		return false;
	}
	
    /**
     * The same gate as the one-song form, followed by the second ringtone fee check, which also
     * takes the file.
     */
    public static boolean downloadSong(KGSong info, KGFile fileInfo, final FeeCallback feeCallback) {
        if (!IpCheckHelper.isIpForbidden()) {
            IpCheckHelper.showForbiddenTip(1007);
            return false;
        }
        MusicFeesHelper.startRingtoneV2Fees(info, fileInfo, feeCallback);
		return false;
    }
    
    /**
     * Three paths. A type-1 task tagged change_down, compared ignoring case, goes to the
     * downloading-fee check with the cloud flag false. Any other type-1 task whose quality lacks
     * the download privilege goes to the downloaded-fees check. Anything else goes to doDownload.
     * Every path returns false.
     */
    public static boolean startDownload(DownloadTask downloadTask, final KGDownloadingInfo downloadingInfo, final FeeCallback feeCallback) {
    	MusicTransParamEnenty params = null;
		if(downloadTask!=null && downloadTask.getTransInfo()!=null){
			params = downloadTask.getTransInfo().getMusicTransParamEnenty();
		}
		if(downloadTask.getDownloadType()==1 && "change_down".equalsIgnoreCase(downloadTask.getDownloadTag())){
			MusicFeesHelper.startDownloadingFeesWithFlag(downloadTask, downloadingInfo, feeCallback,false);
		}else if (downloadTask.getDownloadType()==1 && !QualityPrivilege.hasDownloadQualityPrivilege(downloadTask.getQuality(),params)) {
			MusicFeesHelper.startDownloadedFees(downloadTask, downloadingInfo, feeCallback);
		} else {
			return doDownload(downloadTask, downloadingInfo, feeCallback);
		}
		return false;
	}
    /**
     * The cloud-download form: the same branching, with isCloudDown passed to each fee call.
     */
    public static boolean startDownload(DownloadTask downloadTask, final KGDownloadingInfo downloadingInfo, final FeeCallback feeCallback, boolean isCloudDown) {
    	MusicTransParamEnenty params = null;
		if(downloadTask!=null && downloadTask.getTransInfo()!=null){
			params = downloadTask.getTransInfo().getMusicTransParamEnenty();
		}
		if(downloadTask.getDownloadType()==1 && "change_down".equalsIgnoreCase(downloadTask.getDownloadTag())){
			MusicFeesHelper.startDownloadingFeesWithFlag(downloadTask, downloadingInfo, feeCallback,isCloudDown);
		}else if (downloadTask.getDownloadType()==1 && !QualityPrivilege.hasDownloadQualityPrivilege(downloadTask.getQuality(),params)) {
			MusicFeesHelper.startDownloadedFeesWithFlag(downloadTask, downloadingInfo, feeCallback,isCloudDown);
		} else {
			return doDownload(downloadTask, downloadingInfo, feeCallback,isCloudDown);
		}
		return false;
	}
    /**
     * Always returns false; the work is the downloading-fee check.
     */
    public static boolean doDownload(DownloadTask downloadTask,final KGDownloadingInfo downloadingInfo, final FeeCallback feeCallback) {
        MusicFeesHelper.startDownloadingFees(downloadTask, downloadingInfo, feeCallback);
		return false;
    }
    public static boolean doDownload(DownloadTask downloadTask,final KGDownloadingInfo downloadingInfo, final FeeCallback feeCallback, boolean isCloudDown) {
        MusicFeesHelper.storeSongsFeesWithFlag(downloadTask, downloadingInfo, feeCallback,isCloudDown);
		return false;
    }
	
	/**
     * 我喜欢的音乐多选管理,下载
     */
    public static boolean manageCloudSongs(KGSong songs[],CloudMusicModel modelFlag, Playlist tagListId, FeeCallback feeCallback) {
    	return MusicFeesHelper.startCloudSongsFees(songs,modelFlag,tagListId,feeCallback);
    }
    
    /**
     * The wrappers are stored inside MusicFeesHelper, and the returned key is what the list-fee
     * calls take in place of the array.
     */
    public static String prepareFeeList(KGMusicWrapper[] wrappers){
    	return MusicFeesHelper.cacheWrappersAndGetKey(wrappers);
    }
    
    /**
     * 服务调用前台启动酷狗跑步的服务
     * */
    public static void startRunnerRadioService(boolean isRunRunDialogShow,int runStatus) {
        // The success line is logged only when debug logging is on.
        if(checkServiceBinded()){
            try {
            	getService().startRunnerRadioService(isRunRunDialogShow,runStatus);
            	if (DebugLog.enabled) {
                	DebugLog.debug("runner bpm", "startRunnerRadioService 前台成功调用");
                }
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /**
     * 服务调用前台接口暂停酷狗跑步的服务
     * */
    public static void pauseRunnerRadioService(boolean isCancel) {
    	if (DebugLog.enabled) {
        	DebugLog.debug("runner bpm", "pauseRunnerRadioService");
        }
        if(checkServiceBinded()){
            try {
                // setOpaque gets the inverse of isCancel. isCancel false sends true, the value
                // setRunnerPaused sends to pause, and isCancel true sends false.
                getService().setOpaque(!isCancel);
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /**
     * 服务调用前台接口停止酷狗跑步的服务
     * */
    public static void stopRunnerRadioService() {
    	if (DebugLog.enabled) {
        	DebugLog.debug("runner bpm", "stopRunnerRadioService");
        }
        if(checkServiceBinded()){
            try {
                getService().stopRunnerRadioService();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    public static boolean isRunnerRunning() {
        if(checkServiceBinded()){
            try {
                return getService().isRunnerRunning();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }
    
    /**
     * Answers the service's isNetworkAvailable call; false when unbound or on failure.
     */
    public static boolean isRunnerPaused() {
        if(checkServiceBinded()){
            try {
                return getService().isNetworkAvailable();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return false;
    }
    
    /**
     * The foreground flag is passed to the service unchanged.
     */
    public static void startLyricBatchDownload(boolean isForegroundThread) {
        if(checkServiceBinded()){
            try {
                getService().startLyricBatchDownload(isForegroundThread); 
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        } 
    }
    
    /**
     * Returns the service's getSelectedIds array. It is null when unbound or on failure, so
     * callers must check for null.
     */
    public static int[] getSongsWithoutLyric() {
        if(checkServiceBinded()){
            try {
                return getService().getSelectedIds();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return null;
    }
    
    /** Running radio: the steps detected so far. */
    public static int getRunnerDetectedSteps() {
    	if(checkServiceBinded()){
    		try {
    			return getService().getRunnerDetectedSteps();
    		} catch (Exception e) {
    			ExceptionRecordUploader.getInstance().logError(e);
    		}
    	}
    	return -1;
    }
    
    /** Running radio: the cadence, steps per minute since the run started. */
    public static int getRunnerCadence() {
        if(checkServiceBinded()){
            try {
                return getService().getRunnerCadence();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }
    
    /** Running radio: the average BPM over the last given number of seconds. */
    public static int getLyricState(int queuePosition) {
        if(checkServiceBinded()){
            try {
                return getService().getSlot(queuePosition);
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }
    
    /**
     * -1 when unbound or on failure.
     */
    public static long getRunnerDuration() {
        if(checkServiceBinded()){
            try {
                return getService().getElapsedTime();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return -1;
    }
    
    /** Running radio: plays the given voice prompts in turn. */
    public static void playRunnerVoice(String[] fenames) {
        if(checkServiceBinded()){
            try {
                sService.playRunnerVoice(fenames);
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /** Running radio: stops the looping voice prompt. */
    public static void stopRunnerVoiceLoop() {
        if(checkServiceBinded()){
            try {
                sService.stopRunnerVoiceLoop();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

	/**
	 * Running radio: plays songs at the given BPM now (the flag is the auto mode); see addToQueue
	 * for the delayed form.
	 */
	public static void playWithFade(final int position, final boolean fade) {
        if(checkServiceBinded()){
            try {
                sService.setFlagAt(position, fade);
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /**
     * Running radio: plays songs at the given BPM (the flag is the auto mode) after the given
     * delay in ms.
     */
    public static void addToQueue(final int pos, final boolean isPlayNow, final int addType) {
        if(checkServiceBinded()){
            try {
                sService.setFlagWithCount(pos, isPlayNow, addType);
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /** Running radio: RunningRadioPlayerHelper's counter. */
    public static int getRunnerSongCount() {
        if(checkServiceBinded()){
            try {
                return sService.getRunnerSongCount();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return 0;
    }

	/** Running radio: stops the voice prompts. */
	public static void stopRunnerVoice() {
		if (checkServiceBinded()) {
			try {
				sService.stopRunnerVoice();
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}
    
    /**
     * Returns the service's getRunSpeed answer; -1 when unbound or on failure.
     */
    public static double getBpm() {
        if(checkServiceBinded()){
            try {
                return getService().getRunSpeed();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
        return -1;
    }

	public static void setRunnerRadioIds(int[] positions) {
        if(checkServiceBinded()){
            try {
                getService().addIndices(positions);
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}
	
	/** Running radio: sets the count of songs played this run (getRunnerSongCount) back to 0. */
	public static void resetRunnerSongCount() {
        if(checkServiceBinded()){
            try {
                sService.resetRunnerSongCount();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/** Running radio: clears the last run's tracked locations, start and end points and speed. */
	public static void resetRadioState() {
        // The reset goes through the service's onRelease call.
        if(checkServiceBinded()){
            try {
                sService.onRelease();
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	/**
	 * Unlike most runner calls, failures here are only printed, not uploaded.
	 */
	public static void setRunnerPaused(boolean pause) {
        if(checkServiceBinded()){
            try {
                getService().setOpaque(pause);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
	}

	/** Running radio: true for a manual BPM, false for the automatic one. */
	public static void setRunnerRadioMode(boolean manual) {
        if(checkServiceBinded()){
            try {
                sService.setRunnerRadioMode(manual);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
	}

	public static boolean isRunnerPausedByUser() {
		if (checkServiceBinded()) {
			try {
				return getService().isRunnerPausedByUser();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void setLyricDownloadPaused(boolean pause) {
		if (checkServiceBinded()) {
			try {
				getService().setLyricDownloadPaused(pause);
			} catch (Exception e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/**
	 * Failures are only printed.
	 */
	public static void setPreloadPaused(boolean pause) {
		if (checkServiceBinded()) {
			try {
				getService().setPreloadPaused(pause);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
     * 服务调用前台接口获取蓝牙mac地址
     * */
    public static void fetchBluetoothMac() {
        if(checkServiceBinded()){
            try {
            	getService().fetchBluetoothMac();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /**
     * 可穿戴设备主动下拉手机当前最新播放歌曲
     * */
    public static void pushLatestSongToWearable() {
        if(checkServiceBinded()){
            try {
            	getService().pushLatestSongToWearable();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }

    /**
     * Answers true, not false, when unbound or on failure, so sync counts as enabled by default.
     */
    public static boolean isWearSyncEnabled() {
        if(checkServiceBinded()){
            try {
                return getService().isWearSyncEnabled();
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            	return true;
            }
        }
        return true;
    }
    /*
     * 开启桌面歌词
     * */
    public static void showDeskLyric() {
    	// The desk-lyric and identify-view calls log their outcome only when debug logging is
    	// enabled, and they upload any exception.
    	if(checkServiceBinded()){
    		try {
				sService.openDialog();
				if (DebugLog.enabled) {
					DebugLog.info("app-desklyric", "PlaybackServiceUtil showDeskLyric");
				}
			} catch (Exception e) {
				if(DebugLog.enabled){
					DebugLog.info("app-desklyric", "PlaybackServiceUtil showDeskLyric RemoteException "+e.getMessage());
				}
				ExceptionRecordUploader.getInstance().logError(e);
			}
    	}
    }
    /*
     * 关闭桌面歌词
     * */
    public static void hideDeskLyric() {
    	if(checkServiceBinded()){
    		try {
				sService.closeDialog();
				if (DebugLog.enabled) {
					DebugLog.info("app-desklyric", "PlaybackServiceUtil hideDeskLyric");
				}
			} catch (Exception e) {
				if(DebugLog.enabled){
					DebugLog.info("app-desklyric", "PlaybackServiceUtil hideDeskLyric RemoteException "+e.getMessage());
				}
				ExceptionRecordUploader.getInstance().logError(e);
			}
    	}
    }
    
    /*
     * 开启听歌识曲
     * */
    public static void showMusicIdentifyView() {
    	if(checkServiceBinded()){
    		try {
				sService.showMessage();
				if (DebugLog.enabled) {
					DebugLog.info("PlaybackServiceUtil", "PlaybackServiceUtil showMusicIdentifyView");
				}
			} catch (Exception e) {
				if(DebugLog.enabled){
					DebugLog.info("PlaybackServiceUtil", "PlaybackServiceUtil showMusicIdentifyView RemoteException "+e.getMessage());
				}
				ExceptionRecordUploader.getInstance().logError(e);
			}
    	}
    }
    
    /*
     * 关闭听歌识曲
     * */
    public static void hideMusicIdentifyView() {
    	// Hiding the identify view goes through the service's onBufferStart call.
    	if(checkServiceBinded()){
    		try {
				sService.onBufferStart();
				if (DebugLog.enabled) {
					DebugLog.info("PlaybackServiceUtil", "hideMusicIdentifyView hideDeskLyric");
				}
			} catch (Exception e) {
				if(DebugLog.enabled){
					DebugLog.info("PlaybackServiceUtil", "hideMusicIdentifyView hideDeskLyric RemoteException "+e.getMessage());
				}
				ExceptionRecordUploader.getInstance().logError(e);
			}
    	}
    }
    
    /*
     * 开启usb浮窗
     * */
    public static void showUsbFloatView() {
        // Showing the USB float goes through onSeekComplete, and hideUsbFloatView uses
        // onBufferEnd.
        if(checkServiceBinded()){
            try {
            	sService.onSeekComplete();
            	if (DebugLog.enabled) {
            		DebugLog.info("PlaybackServiceUtil", "PlaybackServiceUtil showUsbFloatView");
            	}
            } catch (Exception e) {
            	if (DebugLog.enabled) {
            		DebugLog.info("PlaybackServiceUtil", "PlaybackServiceUtil showUsbFloatView RemoteException "+e.getMessage());
            	}
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /*
     * 关闭usb浮窗
     * */
    public static void hideUsbFloatView() {
        if(checkServiceBinded()){
            try {
            	sService.onBufferEnd();
            	if (DebugLog.enabled) {
            		DebugLog.info("PlaybackServiceUtil", "PlaybackServiceUtil hideUsbFloatView");
            	}
            } catch (Exception e) {
            	if (DebugLog.enabled) {
            		DebugLog.info("PlaybackServiceUtil", "PlaybackServiceUtil hideUsbFloatView RemoteException "+e.getMessage());
            	}
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    public static void setUsbFloatShare(boolean show) {
        if(checkServiceBinded()){
            try {
            	sService.setUsbFloatShare(show);
            } catch (Exception e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /**
     * The same test as isServiceBound; it never rebinds.
     */
    public static boolean isServiceConnected() {
    	return sService != null;
    }
    
    public static void performAction(int action){
        if(checkServiceBinded()){
            try {
            	sService.performAction(action);
            } catch (RemoteException e) {
            	ExceptionRecordUploader.getInstance().logError(e);
            }
        }
    }
    
    /**
     * The key and value go to the service's setLastModified call; failures are only printed.
     */
    public static void putLong(String key, long value) {
        if(checkServiceBinded()){
            try {
            	if (sService != null) {
            		sService.setLastModified(key, value);
            	}
            } catch (RemoteException e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * Stops the recording that putLong started; completion or failure reaches the callback set
     * with setPlayStatusCallback.
     */
    public static void flushValues() {
        if(checkServiceBinded()){
            try {
            	if (sService != null) {
            		sService.stopRecord();
            	}
            } catch (RemoteException e) {
            	e.printStackTrace();
            }
        }
    }
    
    public static void clearValues() {
        if(checkServiceBinded()){
            try {
            	sService.clearValues();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }

	/**
	 * False when unbound or on any failure.
	 */
	public static boolean hasValues() {
		if (checkServiceBinded()) {
			try {
				return sService.hasValues();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * The callback is added on the service side through addListener. Nothing is kept in this
	 * class, and onServiceConnected does not add it again.
	 */
	public static void setPlayStatusCallback(PlayStatusCallback callback) {
		if (checkServiceBinded()) {
			try {
				sService.addListener(callback);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
    /**
     * The flag goes to the service's setClickable call. onServiceConnected sends the same call
     * with KuqunManager's playing state.
     */
    public static void setKuqunPlaying(boolean show) {
        if(checkServiceBinded()){
            try {
            	sService.setClickable(show);
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * addSongs refuses to insert songs while this answers true.
     */
    public static boolean isKuqunPlaying() {
    	if (checkServiceBinded()) {
    		try {
    			return sService.isKuqunMode();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return false;
    }

	/**
	 * isServiceBound is asked first, so a missing proxy returns 0 without starting a rebind.
	 */
	public static int getAudioSessionId() {
		if (isServiceBound()) {
			if (checkServiceBinded()) {
				try {
					return sService.getAudioSessionId();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return 0;
	}
    
    public static void addFxCallback(PlayStateListener fxChangeCallback) {
    	 if(checkServiceBinded()){
             try {
             	sService.addMusicListener(fxChangeCallback);
             } catch (Exception e) {
            	 e.printStackTrace();
             }
         }
    }
    
    public static void removeFxCallback(PlayStateListener fxChangeCallback) {
   	 if(checkServiceBinded()){
            try {
            	sService.removeMusicListener(fxChangeCallback);
            } catch (Exception e) {
           	 e.printStackTrace();
            }
        }
   }
    
    /**
     * Goes to the service's detachListener, the same call that onServiceConnected makes for a
     * pending fx callback.
     */
    public static void setFxCallback(PlayStateListener fxChangeCallback) {
      	 if(checkServiceBinded()){
               try {
               	sService.detachListener(fxChangeCallback);
               } catch (Exception e) {
              	 e.printStackTrace();
               }
           }
      }

	/**
	 * preloadFile, preloadMusic and preloadPath each set one source, through addFile, playMusic
	 * and setComment respectively.
	 */
	public static void preloadFile(KGFile kgfile) {
		if (checkServiceBinded()) {
			try {
				sService.addFile(kgfile);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void preloadMusic(KGMusic kgmusic) {
		if (checkServiceBinded()) {
			try {
				sService.playMusic(kgmusic);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void preloadPath(String filepath) {
		if (checkServiceBinded()) {
			try {
				sService.setComment(filepath);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Starts the second player on what preloadFile, preloadMusic or preloadPath set. */
	public static void playPreloaded() {
		if (checkServiceBinded()) {
			try {
				sService.onStart();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopPreloaded() {
		if (checkServiceBinded()) {
			try {
				sService.onStop();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers the service's isOffline call; false when unbound.
	 */
	public static boolean isKuqunModuleLoaded() {
		if(checkServiceBinded()){
            try {
            	return sService.isOffline();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
		return false;
	}
	/**
	 * 关闭酷群模块
	 */
    public static void closeKuqunModule() {
        if(checkServiceBinded()){
            try {
            	sService.closeKuqunModule();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     *重启酷狗（spdif模块调用）
     */
    public static void restartApp() {
        if(checkServiceBinded()){
            try {
            	sService.restartApp();
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * spdif模式下前台可停止前后台打断
     */
    public static void stopInterrupt() {
    	if(checkServiceBinded()){
    		try {
    			sService.stopInterrupt();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    }
    
    /**
     * 0 when unbound or on failure.
     */
    public static int getSpdifState() {
    	if(checkServiceBinded()){
    		try {
    			return sService.getSpdifState();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return 0;
    }
    
    /**
     * 是否是飞行模式
     * @return
     */
    public static boolean isAirplaneMode() {
    	if(checkServiceBinded()){
    		try {
    			return sService.isAirplaneMode();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	return false;
    }

	/**
	 * Makes the same service call as setSpeed.
	 */
	public static void setVolumeRatio(float volume) {
		if (checkServiceBinded()) {
			try {
				sService.setSecondPlayerVolume(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Unlike trySeekTo, this reports no result and only prints failures.
	 */
	public static void seekTo(int position) {
		if (checkServiceBinded()) {
			try {
				sService.seekTo(position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The kuqun player's volume; ignored while no kuqun player is loaded. */
	public static void setKuqunVolume(int volume) {
		if (checkServiceBinded()) {
			try {
				sService.setKuqunVolume(volume);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The subtitle shown under the kuqun name (getKuqunName); "" when unbound. */
	public static String getKuqunSubTitle() {
		if (checkServiceBinded()) {
			try {
				return sService.getArtist();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}
	
	/**
	 * 0 when unbound or on failure.
	 */
	public static int getKuqunState() {
		if (checkServiceBinded()) {
			try {
				return sService.getKuqunState();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * When unbound, the player is parked in sPendingKuqunPlayer, replacing any player parked
	 * earlier, and onServiceConnected registers it. When bound, it is registered now and any
	 * parked player is dropped.
	 */
	public static void registerKuqunPlayer(KuqunPlayerManager player) {
		if (checkServiceBinded()) {
			try {
				sService.registerKuqunPlayer(player);
				sPendingKuqunPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if (DebugLog.enabled) {
				DebugLog.info("kuqun-register", "register un bind");
			}

			// 服务连接后再注册
			sPendingKuqunPlayer = player;
		}
	}

	/**
	 * A parked player is forgotten only if it is this same object; the service is then told, if it
	 * is bound.
	 */
	public static void unregisterKuqunPlayer(KuqunPlayerManager player) {
		if (sPendingKuqunPlayer == player) {
			sPendingKuqunPlayer = null;
		}
		if (checkServiceBinded()) {
			try {
				sService.unregisterKuqunPlayer(player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Joins the kuqun group whose numeric id the callers pass first (the id from KuqunPrefs or
	 * getEqPreset); a player given here is registered to hear it.
	 */
	public static void startKuqunPlay(int scence, KuqunPlayerManager player, String id) {
		if (checkServiceBinded()) {
			try {
				sService.startKuqunPlay(scence, player, id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void setKuqunQuality(KuqunQuality quality) {
		if (checkServiceBinded()) {
			try {
				sService.setQuality(quality);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Stopping kuqun play goes through the service's dismissAll call.
	 */
	public static void stopKuqunPlay() {
		if (checkServiceBinded()) {
			try {
				sService.dismissAll();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void reportKuqunCost(int costime, KuqunPlayerManager player) {
		if (checkServiceBinded()) {
			try {
				sService.reportKuqunCost(costime, player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setKuqunProtect(int protect) {
		if (checkServiceBinded()) {
			try {
				sService.setKuqunProtect(protect);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//--------lite：过滤回声 ---------
	public static void setEchoFilter(String owener) {
		if (checkServiceBinded()) {
			try {
				sService.setEchoFilter(owener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	//--------lite：过滤重复来源 ---------
	public static void setRepeatFilter(String repeat) {
		if (checkServiceBinded()) {
			try {
				sService.setRepeatFilter(repeat);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * An empty string when unbound or on failure; getEqPreset turns the id into a number.
	 */
	public static String getKuqunId() {
		if (checkServiceBinded()) {
			try {
				return sService.getKuqunId();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/**
	 * The id of the kuqun group that plays now, as a number (the callers keep it in KuqunQuality's
	 * eqPreset field and match it against "gfm:" message tags). 0 when no group plays or the id is
	 * not a number.
	 */
	public static int getEqPreset() {
		// Example: " 123 " gives 123, while "abc" or an empty id gives 0. A value beyond the int
		// range also gives 0.
		String id = getKuqunId();
		if (id == null || id.length() == 0) {
			return 0;
		}
		try {
			return Integer.parseInt(id.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The name comes from the service's getTitle call.
	 */
	public static String getKuqunName() {
		if (checkServiceBinded()) {
			try {
				return sService.getTitle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	/** Whether the kuqun player's favourites are synced; false while no kuqun player is loaded. */
	public static boolean isFavSynced() {
		if (checkServiceBinded()) {
			try {
				return sService.isFavoriteSynced();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isFavLocked() {
		if (checkServiceBinded()) {
			try {
				return sService.isFavLocked();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isFavEnabled() {
		if (checkServiceBinded()) {
			try {
				return sService.isFavEnabled();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isFavSupported() {
		if (checkServiceBinded()) {
			try {
				return sService.isFavSupported();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isFavAt(int index) {
		if (checkServiceBinded()) {
			try {
				return sService.isFavAt(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void resetFavList() {
		if (checkServiceBinded()) {
			try {
				sService.resetFavList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearFavList() {
		if (checkServiceBinded()) {
			try {
				sService.clearFavList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The kuqun room's cover image URL; "" when unbound or no room is joined. */
	public static String getKuqunImageUrl() {
		if (checkServiceBinded()) {
			try {
				return sService.getKuqunImageUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static int getKuqunEntryType() {
		if (checkServiceBinded()) {
			try {
				return sService.getKuqunEntryType();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	public static boolean isKuqunLoading() {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunLoading();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** The kuqun room that plays now; null when unbound or no room is joined. */
	public static KuqunInfo getCurKuqunInfo() {
		if (checkServiceBinded()) {
			try {
				return sService.getCurKuqunInfo();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void startKuqun() {
		if (checkServiceBinded()) {
			try {
				sService.startKuqun();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void prepareKuqun() {
		if (checkServiceBinded()) {
			try {
				sService.prepareKuqun();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void refreshKuqunUi() {
		if (checkServiceBinded()) {
			try {
				sService.refreshKuqunUi();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void clearKuqun() {
		if (checkServiceBinded()) {
			try {
				sService.clearKuqun();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Pauses (true) or resumes the kuqun room's sound for the given reason code. */
	public static void setSortOrder(boolean pause, int reason) {
		if (checkServiceBinded()) {
			try {
				sService.setSortOrder(pause, reason);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Kuqun room calls addressed by the room id (getEqPreset) with an action code. */
	public static void moveQueueItem(int kuqunId, int action) {
		if (checkServiceBinded()) {
			try {
				sService.moveQueueItem(kuqunId, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setQueueItem(int kuqunId, int action) {
		if (checkServiceBinded()) {
			try {
				sService.setQueueItem(kuqunId, action);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setKuqunPlayerIndex(int kuqunId, KuqunPlayerManager player) {
		if (checkServiceBinded()) {
			try {
				sService.setKuqunPlayerIndex(kuqunId, player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** The kuqun room's record state; 0 when unbound. */
	public static int getRecordTime() {
		if (checkServiceBinded()) {
			try {
				return sService.getRecordTime();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/** The kuqun room's main player plays (RecordManager); false when unbound. */
	public static boolean isMainPlayerActive() {
		if (checkServiceBinded()) {
			try {
				return sService.isMainPlayerActive();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** The kuqun room's queue is to be taken up again after a recording; false when unbound. */
	public static boolean needRestoreQueueAfterRecord() {
		if (checkServiceBinded()) {
			try {
				return sService.needRestoreQueueAfterRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** The kuqun room's volume was lowered for a recording; false when unbound. */
	public static boolean isVolumePausedByRecord() {
		if (checkServiceBinded()) {
			try {
				return sService.isVolumePausedByRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** The kuqun room keeps playing during a recording; false when unbound. */
	public static boolean isKeepPlayingDuringRecord() {
		if (checkServiceBinded()) {
			try {
				return sService.isKeepPlayingDuringRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** Whether the kuqun room forbids this listener to start play. */
	public static boolean isPlayDisabled() {
		if (checkServiceBinded()) {
			try {
				return sService.isPlayDisabled();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** Whether previous/next are refused, as while kuqun plays. */
	public static boolean isSwitchSongDisabled() {
		if (checkServiceBinded()) {
			try {
				return sService.isSwitchSongDisabled();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static KGMusicFavWrapper getKuqunFavWrapper() {
		if (checkServiceBinded()) {
			try {
				return sService.getFavorite();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static KGMusicFavWrapper getKuqunFavWrapper(String id) {
		if (checkServiceBinded()) {
			try {
				return sService.getFavoriteByName(id);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static int getKuqunRole() {
		if (checkServiceBinded()) {
			try {
				return sService.getKuqunRole();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	public static boolean isKuqunLive() {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunLive();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Null, not an empty array, when unbound or on failure.
	 */
	public static KGMusicWrapper[] getKuqunQueue() {
		if (checkServiceBinded()) {
			try {
				return sService.getTrackList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public static void startKuqunRecord() {
		if (checkServiceBinded()) {
			try {
				sService.startKuqunRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopKuqunRecord() {
		if (checkServiceBinded()) {
			try {
				sService.stopKuqunRecord();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isKuqunSongType(int songType) {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunSongType(songType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static void playKuqunExpand(String expand, KuqunPlayerCallback2 player) {
		if (checkServiceBinded()) {
			try {
				sService.playKuqunExpand(expand, player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void stopKuqunExpand() {
		if (checkServiceBinded()) {
			try {
				sService.stopKuqunExpand();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void playKuqunMusic(KGMusic kgmusic, KuqunPlayerCallback2 player) {
		if (checkServiceBinded()) {
			try {
				sService.playMusicWith(kgmusic,player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void playKuqunFile(KGFile file, KuqunPlayerCallback2 player) {
		if (checkServiceBinded()) {
			try {
				sService.playFileWith(file,player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void pauseKuqunMusic() {
		if (checkServiceBinded()) {
			try {
				sService.pauseKuqunMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void resumeKuqunMusic() {
		if (checkServiceBinded()) {
			try {
				sService.resumeKuqunMusic();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers the service's hasSubtitle call for the hash.
	 */
	public static boolean isKuqunPlayingHash(String s) {
		if (checkServiceBinded()) {
			try {
				return sService.hasSubtitle(s);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Answers the service's containsId call for the song type.
	 */
	public static boolean isSongTypeSupported(long songtype) {
		if (checkServiceBinded()) {
			try {
				return sService.containsId(songtype);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isKuqunMicOn() {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunMicOn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean isKuqunSpeakerOn() {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunSpeakerOn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean isKuqunMuted() {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunMuted();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean isKuqunConnected() {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunConnected();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Null when unbound or on failure.
	 */
	public static String getKuqunStreamUrl() {
		if (checkServiceBinded()) {
			try {
				return sService.getKuqunStreamUrl();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static void addKuqunCallback(KuqunPlayerCallback2 player) {
		if (checkServiceBinded()) {
			try {
				sService.addKuqunCallback(player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void removeKuqunCallback(KuqunPlayerCallback2 player) {
		if (checkServiceBinded()) {
			try {
				sService.removeKuqunCallback(player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The hash and position go to the service's setKeyTime call.
	 */
	public static void seekKuqun(String hash, long pos) {
		if (checkServiceBinded()) {
			try {
				sService.setKeyTime(hash, pos);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds wrappers from the music items, removes queue entries through two compareIndex calls,
	 * then starts the list-fee check for the new wrappers. Failures, including a null array, are
	 * only printed.
	 */
	public static void replaceQueueWithMusics(KGMusic[] kgMuiscArr, String moduleName, FeeCallback feeCallback){
        if (checkServiceBinded()) {
            try {
                KGMusicWrapper[] wrappers = new KGMusicWrapper[kgMuiscArr.length];
                for (int i = 0; i < kgMuiscArr.length; i++) {
                    wrappers[i] = new KGMusicWrapper(kgMuiscArr[i], moduleName);
                }

                // 只保留当前播放的一首，移除其余歌曲
                int length = sService.getPendingCount();
                // Example: with a pending count of 3 and a queue size of 10, the first call covers
                // 0 to 2. The size is then read again, and if it is above 1, the second call
                // covers 1 to the last index. With a count of 0, the first call is skipped.
                if (length > 0) {
                    sService.compareIndex(0, length - 1);
                }
                if (sService.getQueueSize() > 1) {
                    sService.compareIndex(1, sService.getQueueSize()- 1);
                }
                MusicFeesHelper.startListFees(prepareFeeList(wrappers), true, feeCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
    /**
     * Puts the service in channel mode, announcing the switch only if it was not already in mode
     * 1. It sets open type and queue mode to 1, then the channel and its position, then replaces
     * the queue with the channel's songs. If no track is current afterwards, position 0 is
     * selected and play is asked for. Three broadcasts follow.
     */
    public static void playChannel(Channel ch, String moduleName, FeeCallback feeCallback){
        if (checkServiceBinded()) {
            try {
                if (sService.getQueueMode() != 1) {
                    sService.enterChannelMode();
                    BroadcastUtils.send(new Intent("com.zaltatro.android.music.playmodechanged"));
                }
                sService.setOpenType(1);
                sService.setQueueMode(1);
                setChannel(ch);
                sService.setListIndex(ch.getChannelPos());
                sService.setChannelIndex(ch.getChannelPos());
                // The channel's songs are converted into KGMusic items through KGMusic.fromSongs
                // and copied into an array.
                List<KGMusic> listData = KGMusic.fromSongs(ch.getSongs());
                KGMusic[] arr = new KGMusic[listData.size()];
                listData.toArray(arr);
                replaceQueueWithMusics(arr, moduleName, feeCallback);
                // replaceQueueWithMusics only starts the fee check, so the current track is read
                // right after it to decide whether to start playback here.
                if (sService.getCurrentTrack() == null) {
                    setQueuePosition(0);
                    play();
                }
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.playstatechanged"));
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.queuechanged"));
                BroadcastUtils.send(new Intent("com.zaltatro.android.music.insertchannel"));
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    
	public static void preloadKuqunMusic(KGMusic kgmusic, KuqunPlayerCallback2 player) {
		if (checkServiceBinded()) {
			try {
				sService.addMusicWith(kgmusic, player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void preloadKuqunFile(KGFile file, KuqunPlayerCallback2 player) {
		if (checkServiceBinded()) {
			try {
				sService.addFileWith(file, player);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * openKuqunSwitch, setKuqunMicSwitch and setKuqunSpeakerSwitch use setFlagForIndex with slots
	 * 1, 2 and 3; the first always sends true.
	 */
	public static void openKuqunSwitch() {
		if (checkServiceBinded()) {
			try {
				sService.setFlagForIndex(1, true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setKuqunMicSwitch(boolean open) {
		if (checkServiceBinded()) {
			try {
				sService.setFlagForIndex(2, open);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void setKuqunSpeakerSwitch(boolean open) {
		if (checkServiceBinded()) {
			try {
				sService.setFlagForIndex(3, open);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Answers the service's getNextTrack call.
	 */
	public static KGMusicWrapper getKuqunCurrentWrapper() {
		if (checkServiceBinded()) {
			try {
				return sService.getNextTrack();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	public static boolean isKuqunQueueReady() {
		if (checkServiceBinded()) {
			try {
				return sService.isKuqunQueueReady();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * Uses the same chunking as setQueue. Lists of up to 100 go in one setQueueWithShuffle call
	 * with the auto-play flag. Longer lists go through replaceQueueChunk in chunks of 100, with
	 * only the last marked final and the auto-play flag on every chunk.
	 */
	public static void replaceQueue(final KGMusicWrapper[] wrappers, final boolean isNeedAutoPlay) {
	    if(checkServiceBinded()){
	        if(wrappers == null){
	            return;
	        }
	        try {
	            if (wrappers.length <= 100) {
	                if (sService != null)
	                    sService.setQueueWithShuffle(wrappers, isNeedAutoPlay);
	            } else {
	                KGMusicWrapper[] temp = new KGMusicWrapper[100];
	                int length = wrappers.length;
	                // Example with 150: one chunk of 100 goes with false, then the remaining 50 go
	                // with true.
	                while ((float) length / temp.length > 1) {
	                    System.arraycopy(wrappers, wrappers.length - length, temp, 0, temp.length);
	                    length -= temp.length;
	                    if (sService != null) {
	                        sService.replaceQueueChunk(temp, false, isNeedAutoPlay);
	                    }
	                }
	                if (length >= 0) {
	                    KGMusicWrapper[] newTemp = new KGMusicWrapper[length];
	                    System.arraycopy(wrappers, wrappers.length - length, newTemp, 0, newTemp.length);
	                    length = newTemp.length;
	                    if (sService != null) {
	                        sService.replaceQueueChunk(newTemp, true, isNeedAutoPlay);
	                    }
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	/**
	 * Inserts at newPos. Up to 100 wrappers go through enqueueItems; longer lists go in chunks of
	 * 100 through setQueueWithOptions, with the same position on every chunk and the last chunk
	 * marked final.
	 */
	public static void insertQueue(int newPos, KGMusicWrapper[] wrappers,final boolean isNeedAutoPlay) {
	    if(checkServiceBinded()){
	        if(wrappers == null){
	            return;
	        }
	        try {
	            if (wrappers.length <= 100) {
	                if (sService != null)
	                    sService.enqueueItems(newPos, wrappers, isNeedAutoPlay);
	            } else {
	                KGMusicWrapper[] temp = new KGMusicWrapper[100];
	                int length = wrappers.length;
	                // Example with 150: the first 100 and then the last 50 are both sent with
	                // newPos, and only the second call is flagged final.
	                while ((float) length / temp.length > 1) {
	                    System.arraycopy(wrappers, wrappers.length - length, temp, 0, temp.length);
	                    length -= temp.length;
	                    if (sService != null) {
	                        sService.setQueueWithOptions(temp, false, newPos, isNeedAutoPlay);
	                    }
	                }
	                if (length >= 0) {
	                    KGMusicWrapper[] newTemp = new KGMusicWrapper[length];
	                    System.arraycopy(wrappers, wrappers.length - length, newTemp, 0, newTemp.length);
	                    length = newTemp.length;
	                    if (sService != null) {
	                        sService.setQueueWithOptions(newTemp, true, newPos, isNeedAutoPlay);
	                    }
	                }
	            }
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * Appends a channel's fetched songs to the end of the queue at the given quality, each marked
	 * as added automatically, without starting them (as ChannelOperator appends a channel's songs).
	 * The queue calls take no fee callback, so the callback is not used.
	 */
	public static void checkFeesForSongs(KGSong[] songs, int quality, FeeCallback feeCallback) {
		appendQueue(toAutoAddedWrappers(songs, quality), false);
	}

	/** As checkFeesForSongs, but inserts the songs at the given queue position. */
	public static void checkFeesForSongsAt(int position, KGSong[] songs, int quality, FeeCallback feeCallback) {
		insertQueue(position, toAutoAddedWrappers(songs, quality), false);
	}

	/**
	 * Converts the songs at the given quality and marks every wrapper as auto-added. A null result
	 * is passed on as null, which appendQueue and insertQueue ignore.
	 */
	private static KGMusicWrapper[] toAutoAddedWrappers(KGSong[] songs, int quality) {
		KGMusicWrapper[] wrappers = SongWrapperUtil.toWrappers(songs, quality);
		if (wrappers != null) {
			for (KGMusicWrapper wrapper : wrappers) {
				wrapper.setAutoAdded(true);
			}
		}
		return wrappers;
	}

	/**
	 * Appends to the end of the queue. Up to 100 wrappers go through setTracksWithFlag; longer
	 * lists go through setQueueFlags in chunks of 100, with the last marked final. The full list
	 * is then passed to setPlaySources.
	 */
	public static void appendQueue(final KGMusicWrapper[] wrappers, final boolean isNeedAutoPlay) {
	    if(checkServiceBinded()){
	        if(wrappers == null){
	            return;
	        }
	        try {
	            if (wrappers.length <= 100) {
	                if (sService != null)
	                    sService.setTracksWithFlag(wrappers, isNeedAutoPlay);
	            } else {
	                KGMusicWrapper[] temp = new KGMusicWrapper[100];
	                int length = wrappers.length;
	                // Example with 230: chunks 0-99 and 100-199 go unflagged, then the last 30 go
	                // flagged as final.
	                while ((float) length / temp.length > 1) {
	                    System.arraycopy(wrappers, wrappers.length - length, temp, 0, temp.length);
	                    length -= temp.length;
	                    if (sService != null) {
	                        sService.setQueueFlags(temp, false, isNeedAutoPlay);
	                    }
	                }
	                if (length >= 0) {
	                    KGMusicWrapper[] newTemp = new KGMusicWrapper[length];
	                    System.arraycopy(wrappers, wrappers.length - length, newTemp, 0, newTemp.length);
	                    length = newTemp.length;
	                    if (sService != null) {
	                        sService.setQueueFlags(newTemp, true, isNeedAutoPlay);
	                    }
	                }
	            }
	            setPlaySources(wrappers);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	}
	
	/**
	 * @param newlist
	 * @param playIndex
	 * @param isNeedAutoPlay
	 * @param isPlayAll
	 * @return
	 */
	public static String openSongListAfterFees(KGMusicWrapper[] newlist, int playIndex, final boolean isNeedAutoPlay, boolean isPlayAll) {
		// Delegates with isCloud false.
		return openSongListAfterFees(newlist,playIndex,isNeedAutoPlay,isPlayAll,false);
	}
	
	/**
	 * When the service reports the same list hash and length, only the position changes; otherwise
	 * the list is sent and the play source is set. The returned hash is the service's answer only
	 * on the single-call path. A chunked send or the same-list path returns an empty string.
	 */
	public static String openSongListAfterFees(KGMusicWrapper[] newlist, int playIndex, final boolean isNeedAutoPlay, boolean isPlayAll, boolean isCloud) {
		String listHash = "";
		if(checkServiceBinded()){
			if(DebugLog.enabled) AppLog.log("PlaybackServiceUtil","openSongListAfterFees pos:" + playIndex);

			if(newlist == null){
				return "";
			}
			try {
				// 列表未变化时只切换播放位置
				if(isSameList(DisplayUtils.hashOf((Object) newlist), newlist.length)){
					playPosition(playIndex,isCloud);
				} else {
					if (newlist.length <= 100) {
						if (sService != null)
							listHash = sService.encodeQueue(newlist, playIndex, isNeedAutoPlay, isPlayAll);
					} else {
						KGMusicWrapper[] temp = new KGMusicWrapper[100];
						int length = newlist.length;
						// Example with 120: one chunk of 100, then 20 flagged as final, each call
						// given the same play index.
						while ((float) length / temp.length > 1) {
							System.arraycopy(newlist, newlist.length - length, temp, 0, temp.length);
							length -= temp.length;
							if (sService != null) {
								sService.setQueueWithOptionsEx(temp, false, playIndex, isNeedAutoPlay, isPlayAll);
							}
						}
						if (length >= 0) {
							KGMusicWrapper[] newTemp = new KGMusicWrapper[length];
							System.arraycopy(newlist, newlist.length - length, newTemp, 0, newTemp.length);
							length = newTemp.length;
							if (sService != null) {
								sService.setQueueWithOptionsEx(newTemp, true, playIndex, isNeedAutoPlay, isPlayAll);
							}
						}
					}
					// A playIndex outside the list throws here, and the exception is caught below
					// after the queue has already been sent.
					setPlaySource(isCloud?null:newlist[playIndex]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return listHash;
	}
	
	/**
	 * Null when unbound or on failure.
	 */
	public static String getPlayListId() {
		if(checkServiceBinded()){
			try {
				return sService.getPlayListId();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * True while PlayQueueRecoverHelper holds a saved queue, that is while another queue plays in
	 * its place until it is recovered.
	 */
	public static boolean isPlayingTemporaryQueue() {
		if (checkServiceBinded()) {
			try {
				return sService.isQueueSaved();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** Whether the service plays in a fixed output format (false while unbound). */
	public static boolean isFormatLocked() {
		if(checkServiceBinded()){
			try {
				return sService.isFormatLocked();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * isQueueLocked, isQueueEditable, isQueueSynced, isQueueShuffled and isQueueLooped each answer
	 * false when unbound or when the call throws.
	 */
	public static boolean isQueueLocked() {
		if(checkServiceBinded()){
			try {
				return sService.isQueueLocked();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isQueueEditable() {
		if(checkServiceBinded()){
			try {
				return sService.isQueueEditable();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isQueueSynced() {
		if(checkServiceBinded()){
			try {
				return sService.isQueueSynced();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}
	
	public static boolean isQueueShuffled() {
		if(checkServiceBinded()){
			try {
				return sService.isQueueShuffled();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	public static boolean isQueueLooped() {
		if(checkServiceBinded()){
			try {
				return sService.isQueueLooped();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * The flag goes to setShuffleEnabled; isRunnerRadioFinished reads it back through
	 * isShuffleEnabled.
	 */
	public static void setShuffle(boolean enabled) {
		if(checkServiceBinded()){
			try {
				sService.setShuffleEnabled(enabled);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * Whether the flag that setShuffle sets is still on: play was asked for while the queue was
	 * empty, and nothing has played since. A scan that ends clears it.
	 */
	public static boolean isRunnerRadioFinished() {
		if (checkServiceBinded()) {
			try {
				return sService.isShuffleEnabled();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/** A personal-FM action (like, dislike, black-list) changed what is recommended: pages showing the recommendation are told. */
	public static void onRecommendChanged() {
		com.zaltatro.common.broadcast.BroadcastUtils.send(new android.content.Intent("com.zaltatro.android.music.personal_fm_recommend_changed"));
	}

	public static void setLooping(boolean looping) {
		if(checkServiceBinded()){
			try {
				sService.setLooping(looping);
			} catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static void lockPosition(boolean lock, int position) {
		if (checkServiceBinded()) {
			try {
				sService.lockPosition(lock, position);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * moveItem(int, int) and swapItems make the same service call.
	 */
	public static void moveItem(int from, int to) {
		if (checkServiceBinded()) {
			try {
				sService.swapItems(from, to);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Playback over mobile data may go through the unicom free-flow proxy: true only while that
	 * proxy is in force on the SIM in use; anything unknown answers false.
	 */
	public static boolean isRecordEnabled() {
		return com.zaltatro.common.business.unicom.UnicomProxyHelper.isProxyEnabled();
	}

	/** A song was deleted from a playlist: it leaves the play queue too (removeBySource). */
	public static void moveItem(long songId, long playlistId) {
		removeBySource(songId, playlistId);
	}

	public static void swapItems(int from, int to) {
		if (checkServiceBinded()) {
			try {
				sService.swapItems(from, to);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void saveQueue() {
		if (checkServiceBinded()) {
			try {
				sService.saveQueue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void restoreQueue() {
		if (checkServiceBinded()) {
			try {
				sService.restoreQueue();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing after unbindFromService has marked the app as exited, so no rebind is attempted
	 * from here after that.
	 */
	public static void syncQueueState() {
        if(!isExited()){
            if(checkServiceBinded()){
                try {
                    sService.syncQueueState();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
	}

	/**
	 * The item goes to the service's removeMusic call; failures are only printed.
	 */
	public static void removeMusic(KGMusic elem) {
		if(checkServiceBinded()){
			try{
				sService.removeMusic(elem);
			}catch (RemoteException e){e.printStackTrace();
			}
		}
	}

	/**
	 * The position and duration string go to the service's updateDuration call.
	 */
	public static void updateDuration(int position, String duration) {
		if(checkServiceBinded()){
			try{
				sService.updateDuration(position, duration);
			}catch (RemoteException e){e.printStackTrace();
			}
		}
	}

	/**
	 * Sends the play-source data for every wrapper through setTracks, in chunks of 100 for long
	 * lists; no call is marked final. The array must not be null, because its length is read
	 * inside a block that catches only RemoteException.
	 */
	public static void setPlaySources(KGMusicWrapper[] songList) {
		if(checkServiceBinded()){
			try {
				if (songList.length <= 100) {
					if (sService != null)
						sService.setTracks(songList);
				} else {
					KGMusicWrapper[] temp = new KGMusicWrapper[100];
					int length = songList.length;
					// Example with 300: chunks at 0 and 100 go out in the loop, which stops when
					// the ratio reaches 1.0, and the last 100 from 200 go out after it.
					while ((float) length / temp.length > 1) {
						System.arraycopy(songList, songList.length - length, temp, 0, temp.length);
						length -= temp.length;
						if (sService != null) {
							sService.setTracks(temp);
						}
					}
					if (length >= 0) {
						KGMusicWrapper[] newTemp = new KGMusicWrapper[length];
						System.arraycopy(songList, songList.length - length, newTemp, 0, newTemp.length);
						length = newTemp.length;
						if (sService != null) {
							sService.setTracks(newTemp);
						}
					}
				}
			}catch (RemoteException e){e.printStackTrace();
			}
		}
	}

	/**
	 * A null wrapper is passed through to the service; playPosition sends null for a whole-list
	 * play.
	 */
	public static void setPlaySource(KGMusicWrapper elem) {
		if(checkServiceBinded()){
			try{
				sService.setTrack(elem);
			}catch (RemoteException e){e.printStackTrace();
			}
		}
	}

	/** Locks or unlocks the desktop (mini) lyric in the service. */
	public static void setDeskLyricLocked(boolean locked) {
		if (checkServiceBinded()) {
			try {
				sService.setMuted(locked);
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/**
	 * True while a radio's songs are loading: the service has emptied the queue and refuses
	 * songs until stopLoadingRadio.
	 */
	public static boolean isLoadingRadioMode() {
		if (checkServiceBinded()) {
			try {
				return sService.isLoadingRadioMode();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
		return false;
	}

	/** Stops playback, empties the queue and enters the loading-radio mode. */
	public static void startLoadingRadio() {
		if (checkServiceBinded()) {
			try {
				sService.startLoadingRadio();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void stopLoadingRadio() {
		if (checkServiceBinded()) {
			try {
				sService.stopLoadingRadio();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/** Resumes shake-to-switch-song in the service (paused on the run page and while kuqun plays). */
	public static void enableShakeToSwitch() {
		if (checkServiceBinded()) {
			try {
				sService.startShakeListening();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	public static void disableShakeToSwitch() {
		if (checkServiceBinded()) {
			try {
				sService.stopShakeListening();
			} catch (RemoteException e) {
				ExceptionRecordUploader.getInstance().logError(e);
			}
		}
	}

	/**
	 * Returns the service's long answer; 0 when unbound or on failure.
	 */
	public static long startShakeSearch(String source,boolean isShake) {
		if(checkServiceBinded()){
			try{
				return sService.startShakeSearch(source,isShake);
			}catch (RemoteException e){e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Requests a play count when the list hash changed and playAll recorded a positive source or a
	 * non-empty cover path. The key is the cover path with its suffix replaced by CoverUtils, or
	 * the source as text when there is no cover; source 5 with no cover gives the key "5". The
	 * request is posted through ThreadUtil2, and the recorded values are reset in every case, so
	 * they apply to one list change only.
	 */
	private static synchronized void onListChanged(String listHash) {

		// sSource != -1 && sSource > 0 reduces to sSource > 0. The cover test counts a null cover
		// path as empty.
		if (!sLastListHash.equals(listHash)
				&& (sSource != -1 && sSource > 0 || !TextUtils.equals(sCoverPath, "") && !TextUtils.isEmpty(sCoverPath))) {
			final String key;
			if (TextUtils.isEmpty(sCoverPath)) {
				key = String.valueOf(sSource);
			}else{
				sCoverPath = CoverUtils.replaceSuffixWithZero(sCoverPath);
				key = sCoverPath;
			}
			final long songTypeId = sSongTypeId;
			
            ThreadUtil2.post(new Runnable() {
                @Override
                public void run() {
                    new PlayCountApi().requestPlayCount(songTypeId, key);
                }
            });
		}
		sSource = -1;
		sCoverPath = "";
		sSongTypeId = -1;
		sLastListHash = listHash;
	}
	/**
	 * Gives a fresh default PlayOptions, never null, when unbound or on failure.
	 */
	public static PlayOptions getPlayOptions() {
		if(checkServiceBinded()){
			try {
				if(sService!=null){
					return sService.getPlayOptions();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return new PlayOptions();
	}

	/**
	 * Answers the service's isPlaying call, which this class uses as the USB connection state;
	 * getUsbVolume, setUsbVolume and setUsbCast depend on it.
	 */
	public static boolean isUsbConnected() {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					return sService.isPlaying();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	
	/**
	 * Keeps only the positive entries of the service's getPlayOrder array, so [0, 3, -1, 5]
	 * becomes [3, 5]. The result is null when unbound or on failure, and an empty list when the
	 * array is empty.
	 */
	public static List<Integer> getUsbPositions() {
		if (checkServiceBinded()) {
			try {
				List<Integer> pos = new ArrayList<Integer>();
				int[] buffer = sService.getPlayOrder();
				if (buffer != null && buffer.length > 0) {
					for (int i = 0; i < buffer.length; i++) {
						if (buffer[i] > 0)
							pos.add(buffer[i]);
					}
				}
				return pos;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
    
    /**
     * Refuses while a ringtone plays, which is checked through MediaSessionController before the
     * service is asked.
     */
    public static boolean isUsbOutput() {
        if (checkServiceBinded()) {
            try {
                if(isRingtonePlaying()){
                    // 铃声播放时不能操作
                    return false;
                }
                if (sService != null) {
                	return sService.isUsbOutput();
                }
				} catch (RemoteException e) {
					e.printStackTrace();
				}
        }
		return false;
    }
    
    /**
     * False when unbound or on failure.
     */
    public static boolean isUsbSupported() {
        if (checkServiceBinded()) {
            try {
                if (sService != null) {
                 return sService.isUsbSupported();
                }
            } catch (RemoteException e) {
               e.printStackTrace();
            }
        }
        return false;
    }
    
    /**
     * Null when unbound or on failure.
     */
    public static USBConnectionInfo getUsbConnectionInfo() {
        if (checkServiceBinded()) {
            try {
                if (sService != null) {
                 return sService.getUsbConnection();
                }
            } catch (RemoteException e) {
               e.printStackTrace();
            }
        }
        return null;
    }

	/**
	 * 0 when the USB side is not connected, and -1 when unbound or on failure; otherwise the
	 * service's getRepeatMode answer.
	 */
	public static int getUsbVolume() {
		if (checkServiceBinded()) {
			try {
				if (!isUsbConnected()) {
					return 0;
				}
				if (sService != null) {
					return sService.getRepeatMode();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return -1;
	}

	/**
	 * Ignored when the USB side is not connected; otherwise the value goes to setCacheSize.
	 */
	public static void setUsbVolume(int position) {
		if (checkServiceBinded()) {
			try {
				if (!isUsbConnected()) {
					return;
				}
				if (sService != null) {
					sService.setCacheSize(position);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The connection is checked only when starting; stopping always reaches setWifiOnly.
	 */
	public static void setUsbCast(boolean startCast) {
		if (checkServiceBinded()) {
			try {
				if (startCast) {
					if (!isUsbConnected()) {
						return;
					}
				}
				if (sService != null) {
					sService.setWifiOnly(startCast);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Calls the service's isMeasuring and discards the answer.
	 */
	public static void resetUsb() {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					sService.isMeasuring();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The wrappers go to the service's addQueue call unchanged.
	 */
	public static void addPlayedWrappers(KGMusicWrapper[] temp) {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					sService.addQueue(temp);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Hi-res output needs both the float-32 preference and a wrapper of hi-res quality.
	 */
	public static boolean shouldUseHiResOutput(KGMusicWrapper elem) {
		if ( !AudioSettingsPreferences.getInstance().isAllowFloat32Play()) {
			return false;
		}
		return isHiResQuality(elem);
	}
	/**
	 * True only for the four quality codes listed below; a null wrapper or any other code gives
	 * false.
	 */
	public static boolean isHiResQuality(KGMusicWrapper elem) {
		if (elem == null) {
			return false;
		}
		int sqTier = elem.getQualityType();
		if (sqTier == AudioQuality.QUALITY_HI_RES.getCode() || sqTier == AudioQuality.QUALITY_DSD.getCode() || sqTier == AudioQuality.QUALITY_VIPER_CLEAR.getCode() || sqTier == AudioQuality.QUALITY_VIPER_MASTERTAPE.getCode()) {
			return true;
		}

		return false;
	}
	public static void setUsbOk(boolean ok) {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					sService.setUsbOk(ok);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Calls the service's isSeeking and discards the answer.
	 */
	public static void refreshUsb() {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					sService.isSeeking();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * list must not be null. Each Integer is unboxed into an int array, and a null entry throws,
	 * which is caught and printed.
	 */
	public static void setUsbPositions(List<Integer> list) {
		if (checkServiceBinded()) {
			try {
				if (sService != null) {
					int[] buffer = new int[list.size()];
					for (int i = 0; i < list.size(); i++) {
						buffer[i] = list.get(i);
					}
					sService.setUsbPositions(buffer);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    /**
     * Callbacks for connect and disconnect. onConnected also fires at registration when the
     * service is already connected.
     */
    public static interface ServiceListener {
        public void onConnected();

        public void onDisconnected();
    }
    /**
     * Receives Android's binding callbacks and keeps the static proxy and the listener list in
     * step with the connection.
     */
    private static class PlaybackServiceConnection implements ServiceConnection {
    	@Override
    	public void onServiceConnected(ComponentName className, IBinder obj) {
    		synchronized (sConnectLock) {
    			if (DebugLog.enabled)
    				DebugLog.debug("PlaybackServiceUtil", "playback onServiceConnected begin");

    			// The binder is turned into the proxy first, so the steps below, and any thread
    			// woken by notifyAll, can use it.
    			sService = IKugouPlaybackService.Stub.asInterface(obj);

    			// In the foreground process only, MediaSessionController is unregistered and a
    			// DeathListener is linked to the binder; that listener unregisters the controller
    			// again if the service process dies.
    			if (KGCommonApplication.isForeProcess()) {
    				try {
    					MediaSessionController.getInstance().unregister();
    					obj.linkToDeath(new DeathListener(), 0);
    				} catch (RemoteException e) {
    					e.printStackTrace();
    				}
    			}

    			try {
    				if (KGCommonApplication.isForeProcess()) {
    					if (DebugLog.enabled) {
    						DebugLog.verbose("PlaybackServiceUtilexit", "======ACTION_PLAYBACK_SERVICE_INITIALIZED");
    					}
    					BroadcastUtils.send(new Intent("com.zaltatro.viper.action.playback_service_initialized"));
    				}

    				// Registrations made while unbound are applied now. A waiting fx callback goes
    				// to detachListener and a waiting kuqun player is registered. The fx field is
    				// cleared in every case, the kuqun field only after a successful registration.
    				if (sService != null && sPendingFxCallback != null) {
    					try {
    						sService.detachListener(sPendingFxCallback);
    					} catch (RemoteException e) {
    						e.printStackTrace();
    					}
    					sPendingFxCallback = null;
    				}

    				if (sService != null && sPendingKuqunPlayer != null) {
    					try {
							sService.registerKuqunPlayer(sPendingKuqunPlayer);
							sPendingKuqunPlayer = null;
    						if (DebugLog.enabled) {
    							DebugLog.info("kuqun-register", "register ok");
    						}
    					} catch (RemoteException e) {
    						e.printStackTrace();
    					}
    				}

    				// The service is told whether kuqun is playing, according to KuqunManager.
    				if (sService != null) {
    					try {
    						sService.setClickable(KuqunManager.getInstance().isPlaying());
    					} catch (RemoteException e) {
    						e.printStackTrace();
    					}
    				}
    			} catch (Exception e) {
    				ExceptionRecordUploader.getInstance().logError(e);
    				e.printStackTrace();
    			}

    			try {
    				// 唤醒等待服务连接的线程
    				sConnectLock.notifyAll();
    			} catch (Exception e) {
    				e.printStackTrace();
    			}

    			if (DebugLog.enabled)
    				DebugLog.debug("PlaybackServiceUtil", "playback onServiceConnected end");
    		}

    		// These flags are set, and the listeners called, after the connect lock is released,
    		// so a listener that blocks does not hold up threads waiting on sConnectLock.
    		sHasBindedOnce = true;
    		sServiceConnected = true;
    		synchronized (sListeners) {
    			// Walking a clone lets a listener add or remove listeners during its call without
    			// disturbing the loop. The list lock is held throughout, so an add or remove from
    			// another thread waits until the loop ends.
    			for (ServiceListener l : (List<ServiceListener>) sListeners.clone()) {
    				if (l != null)
    					l.onConnected();
    			}
    		}
    	}

    	/**
    	 * Android calls this when the service connection is lost, not after unbindService.
    	 */
    	@Override
    	public void onServiceDisconnected(ComponentName classname) {
    		if (DebugLog.enabled)
    			DebugLog.debug("PlaybackServiceUtil", "playback onServiceDisconnected ");
    		try {
    			// The old proxy is told to flush and release; any exception from these calls is
    			// only printed.
    			if (sService != null) {
    				sService.flush();
    				sService.releaseAll();
    			}
    		} catch (Exception e) {
    			e.printStackTrace();
    		}

    		// Only the proxy is cleared; sServiceConnected and sHasBindedOnce keep their values.
    		// Unless the app has exited, checkServiceBinded therefore rebinds on its next call.
    		sService = null;

    		synchronized (sListeners) {
    			for (ServiceListener l : (List<ServiceListener>) sListeners.clone()) {
    				if (l != null)
    					l.onDisconnected();
    			}
    		}
    	}
    }
    /**
     * Registered only from the foreground process, in onServiceConnected.
     */
    private static class DeathListener implements IBinder.DeathRecipient {
    	@Override
    	public void binderDied() {
    		DebugLog.info("PlaybackServiceUtil", "KugouPlaybackService binderDied");
    		MediaSessionController.getInstance().unregister();
    	}
    }
}
