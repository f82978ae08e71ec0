/*
 * Connects the playback services to media-session metadata and playback state, and reacts to local
 * broadcasts for avatar changes and media-button keys. A lazily created singleton registers its
 * receiver when it is built. postUpdate queues lyric, state, cover or seek work onto one
 * background thread, so those tasks run one at a time in the order they were posted. Metadata goes
 * out through updateMediaSessionMetadata, which adds the stored cover and lyric to the track
 * fields from buildMetadata and passes the map to PlayerManager. cover, lyricText, lastCoverPath
 * and the flags are shared per-track state that updateMediaSession clears whenever the player type
 * or playback id changes.
 */
package com.zaltatro.framework.player;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.zaltatro.android.app.player.cover.CoverTypeHelper;
import com.zaltatro.android.app.player.cover.PlayerUtils;
import com.zaltatro.android.lyric.LyricRefreshManager;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.business.lockscreen.LockScreenChannel;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.utils.BitmapUtils3;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.framework.avatar.entity.AlbumInfo;
import com.zaltatro.framework.database.AlbumInfoDao;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.service.KGPlayerManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteControlClientManager {
	/**
	 * Created at most once: the first check in getInstance skips locking, and volatile makes an
	 * instance built inside createInstance visible to other threads.
	 */
	private static volatile RemoteControlClientManager instance;
	/**
	 * Time of the last accepted media key; rejected keys do not update it.
	 */
	private long lastKeyEventTime;
	
	private final String logTag = "KGRemoteControlClient";
	
	private Context context;
	private ExecutorService executor;
	/**
	 * Last cover bitmap produced by loadCoverBitmap; refreshMetadata reloads it if it is null or
	 * recycled while isBitmapSet is true.
	 */
	private Bitmap cover;
	/**
	 * Full timed lyric text built by updateLyric; updateMediaSessionMetadata and refreshMetadata
	 * attach it again to later updates.
	 */
	private String lyricText;
	
	/**
	 * Both start at -1 so that the first updateMediaSession call always takes the new-track
	 * branch.
	 */
	private int currentPlayerType;
	private int currentPlaybackId;
	
	/**
	 * Path of the last cover file that was decoded; loadCoverBitmap returns null for the same
	 * path, and null here forces a new decode.
	 */
	private String lastCoverPath;
	
	/**
	 * isBitmapSet decides whether refreshMetadata resends the cover; isBitmapSent is set and
	 * cleared along with it and is read only in a debug log.
	 */
	private volatile boolean isBitmapSet;
	private volatile boolean isBitmapSent;
	/**
	 * When true, updateLyric skips rebuilding the lyric and only refreshes metadata.
	 */
	private volatile boolean isLyricSet;
	/**
	 * True when the last metadata sent had a duration of 0, which makes updateMediaSession send
	 * the metadata again for the same track.
	 */
	private volatile boolean isDurationZero;
	
	/**
	 * Position at the last state notice sent by syncSeekPosition.
	 */
	private long lastSeekPosition;
	
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			
			if("com.zaltatro.android.music.avatarfullscreenchanged".equals(action)) {
				String avatar=intent.getStringExtra("full_screen_avatar");
				if(null==avatar && DisplayUtils.ignoresEmptyAvatar()){
					return ;
				}
				// The cover is decoded on the executor thread instead of in the receiver.
				postUpdate(3);
				return ;
			}
			else if("media.button.keyevent".equals(action)){
				int keycode = intent.getIntExtra("key_media", -1);
	    		long curTime = System.currentTimeMillis();
	    		long tmp = curTime - lastKeyEventTime;
	    		//小于400毫秒的抛弃
	    		if(!PlaybackServiceUtil.isServiceConnected() || tmp < 400){
	    			return;
	    		}
	    		lastKeyEventTime = curTime;
				switch(keycode){
				// next
				case 87:
					if(KGFmPlaybackServiceUtil.isFmMode()) {
						KGFmPlaybackServiceUtil.playNext(2);
					} else {
						PlaybackServiceUtil.next();
					}
					break;
				// previous
				case 88:
					if(KGFmPlaybackServiceUtil.isFmMode()) {
						KGFmPlaybackServiceUtil.playPrevious(2);
					} else {
						PlaybackServiceUtil.previous();
					}
					break;
				// play / pause
				case 85:
					togglePlayPause();
					break;
				}
			}
		}
	};
	
	/**
	 * Runs only through createInstance, with the application context, so the receiver is
	 * registered once for the single instance.
	 */
	private RemoteControlClientManager(Context context) {
		this.context = context;
		this.executor = Executors.newSingleThreadExecutor();
		this.lastSeekPosition = 0;
		this.currentPlayerType = -1;
		this.currentPlaybackId = -1;
		this.lyricText = null;
		
		this.isBitmapSet = false;
		this.isBitmapSent = false;
		this.isLyricSet = false;
		this.isDurationZero = false;
		this.lastKeyEventTime = 0;
		registerReceiver();
	}
	
	private static synchronized void createInstance() {
        if(instance == null) {
        	instance = new RemoteControlClientManager(KGCommonApplication.getContext());
        }
    }
	
	public static RemoteControlClientManager getInstance() {
        if(instance == null) {
        	createInstance();
        }
        return instance;
    }
	
	private void registerReceiver() {
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction("com.zaltatro.android.music.avatarfullscreenchanged");
		mediaFilter.addAction("media.button.keyevent");
		try{
			// A failed registration is only printed, and then the receiver gets no broadcasts.
			BroadcastUtils.registerLocal(mediaReceiver, mediaFilter);
		}
		catch(Throwable e){
			e.printStackTrace();
		}
	}
	
	public void unregisterReceiver() {
		try {
			// Unregisters only in the support process.
			if (KGCommonApplication.isSupportProcess()) {
				BroadcastUtils.unregisterReceiver(mediaReceiver);
			}
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
	/**
	 * Checks run in order: FM pauses if playing or buffering and otherwise plays. Music pauses if
	 * playing, resumes after a user pause, only shows a toast while offline when a stream has
	 * failed, rewinds a completed track, and otherwise restarts the whole queue from index 0.
	 * Lyric refresh is stopped or started along with playback.
	 */
	private void togglePlayPause() {
		if (PlaybackServiceUtil.isServiceConnected()) {
			if (KGFmPlaybackServiceUtil.isFmMode()) {
				if (KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isBuffering()) {
					KGFmPlaybackServiceUtil.pauseKGFm();
				} else {
					KGFmPlaybackServiceUtil.play();
				}
			} else {
				if (PlaybackServiceUtil.isPlaying()) {
					PlaybackServiceUtil.pause();
					LyricRefreshManager.getInstance().stopRefresh();
				} else if (PlaybackServiceUtil.isPausedByUser()) {
					PlaybackServiceUtil.play();
					LyricRefreshManager.getInstance().startRefresh();
				} else if (PlaybackServiceUtil.isStreaming() && PlaybackServiceUtil.hasError()) {
					if (!DisplayUtils.isNetworkAvailable(KGCommonApplication.getContext())) {
						Toast.makeText(KGCommonApplication.getContext(), ResourceIds.StringRes2.no_network,
								Toast.LENGTH_SHORT).show();
					}
				} else if (PlaybackServiceUtil.isPlayCompleted()) {
					PlaybackServiceUtil.seekTo(0);
					PlaybackServiceUtil.play();
					LyricRefreshManager.getInstance().startRefresh();
				} else {
					PlaybackServiceUtil.playAll(KGCommonApplication.getContext(), PlaybackServiceUtil.getQueue(), 0, -2L, false, null);
					LyricRefreshManager.getInstance().startRefresh();
				}
			}
		}
	}
	
	/**
	 * Any type other than 1 to 4 still queues a task, and that task does nothing.
	 */
	public void postUpdate(final int type) {
		if (DebugLog.isDebug) DebugLog.log(logTag, "postAUpdate: " + type);
		executor.execute(new Runnable() {
			public void run() {
				switch (type) {
				case 1:
					updateLyric();
					break;
				case 2:
					updatePlaybackState();
					break;
				case 3:
					updateCover();
					break;
				case 4:
					syncSeekPosition();
					break;
				}
			}
		});
	}
	
	/**
	 * Metadata is refreshed on every call; the play state is sent only when the position jumps.
	 */
	private void syncSeekPosition() {
		refreshMetadata();
		long curPosition = PlaybackServiceUtil.getPosition();
		// The play state (update 2) is sent again only after the position has moved more than 2000 ms
		// since the last notice. For example, from 10000 a position of 12500 notifies, but 11900 does
		// not.
		if (Math.abs(curPosition - lastSeekPosition) > 2000) {
			PlaybackServiceUtil.updateRemoteControl(2);
			// The position is read again after the update instead of reusing curPosition.
			lastSeekPosition = PlaybackServiceUtil.getPosition();
		}
	}

	public void updatePlaybackState() {
		try {
			// The FM check runs first, but the music checks that follow still run in FM mode and
			// can override playStatus.
			int playerType = playerTypeMusic;
			// 3 while playing, 6 while buffering, else 2
			int playStatus = 2;
			//KG_FM
			if (KGFmPlaybackServiceUtil.isFmMode()) {
				playerType = playerTypeFm;
				if (KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isBuffering()) {
					playStatus = 3;
				}
			}
			if (PlaybackServiceUtil.isPlaying()) {
				playStatus = 3;
			} else if (PlaybackServiceUtil.isBuffering()) {
				playStatus = 6;
			}
			// An exception here is only printed, and refreshMetadata below still runs.
			sendPlaybackState(playerType, playStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshMetadata();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public synchronized void updateLyric() {
		if (DebugLog.isDebug) DebugLog.log(logTag, "setLyric: setLyric = "+isLyricSet);
		if (isLyricSet) {
			refreshMetadata();
			return;
		}
		if (!LockScreenChannel.isMiuiLockScreenEnabled()) return;
		if (KGFmPlaybackServiceUtil.isFmMode()) return;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// 41: key of the current lyric data
			LyricData lyricData = VariableStore.getInstance().getLyricData(41);
			if (lyricData != null) {
				long[] timestamps = lyricData.getRowBeginTime();
				String[][] lyrics = lyricData.getWords();
				String lyricStr = null;
				if (timestamps != null && lyrics != null) {
					try {
						// Each row becomes "[mm:ss.xx]text" followed by CRLF; for example, 83456
						// ms gives "01:23" and 456 / 10 = 45, so "[01:23.45]". Rows stop at the
						// shorter of the two arrays.
						SimpleDateFormat sdfLrc = new SimpleDateFormat("mm:ss", Locale.CHINA);
						// timestamps are offsets, not dates
						sdfLrc.setTimeZone(TimeZone.getTimeZone("UTC"));
						StringBuilder lyricBuilder = new StringBuilder();
						for (int i = 0, size = timestamps.length; i < size && i < lyrics.length; i++) {
							lyricBuilder.append("[");
							lyricBuilder.append(sdfLrc.format(timestamps[i]));
							lyricBuilder.append(".");
							lyricBuilder.append(String.format(Locale.US, "%02d", timestamps[i] % 1000 / 10));
							lyricBuilder.append("]");
							lyricBuilder.append(joinLyricLines(lyrics[i]));
							lyricBuilder.append("\r\n");
						}
						lyricStr = lyricBuilder.toString();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// If no rows were built or formatting threw, lyricText keeps its old value and
				// nothing is sent.
				if (!TextUtils.isEmpty(lyricStr)) {
					lyricText = lyricStr;
					try {
						HashMap<Integer, Object> vehicleMetaData = new HashMap<Integer, Object>();
						// A missing or recycled cover is left out, and clearing lastCoverPath lets
						// the next loadCoverBitmap decode the file again.
						if (cover == null || cover.isRecycled()) {
							lastCoverPath = null;
						} else {
							vehicleMetaData.put(MediaSessionHelper.STATE_ERROR, cover);
						}
						vehicleMetaData.put(MediaSessionHelper.STATE_COMPLETED, lyricStr);
						updateMediaSessionMetadata(vehicleMetaData);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Lines are joined with no separator; null or empty input gives "".
	 */
	private String joinLyricLines(String[] lines) {
		if (lines == null || lines.length == 0) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lines.length; i++) {
			sb.append(lines[i]);
		}
		return sb.toString();
	}

	/**
	 * Sends the app icon as the cover; if decoding runs out of memory, the error is reported and
	 * metadata goes out without a cover.
	 */
	public void updateDefaultCover() {
		HashMap<Integer, Object> vehicleMetaData = new HashMap<Integer, Object>();
		//获取音乐封面
		try {
			vehicleMetaData.put(MediaSessionHelper.STATE_ERROR, BitmapUtils3.decodeResource(KGCommonApplication.getContext().getResources(),
					ResourceIds.DrawableRes2.icon));
		} catch (OutOfMemoryError oom) {
			ErrorReporter.report("oom");
		}
		updateMediaSessionMetadata(vehicleMetaData);
	}

	public void updateCover() {
		try {
			Bitmap coverBitmap = loadCoverBitmap();
			// Null also means the cover path has not changed, so nothing is sent.
			if (coverBitmap == null || coverBitmap.isRecycled()) return;
			HashMap<Integer, Object> vehicleMetaData = new HashMap<Integer, Object>();
			vehicleMetaData.put(MediaSessionHelper.STATE_ERROR, coverBitmap);
			updateMediaSessionMetadata(vehicleMetaData);
		} catch (Throwable t) {
			ErrorReporter.report("err");
		}
	}

	/**
	 * Decodes the current cover file at most 480x480 and crops a top-left square whose side is the
	 * smaller of the screen's short side and the bitmap's short side. For example, a 1080x1920
	 * screen with a 480x360 bitmap gives 360. It falls back to the app icon when covers are off,
	 * in FM mode, when the file is missing or when decoding throws, and stores the result in
	 * cover.
	 */
	private Bitmap loadCoverBitmap() {
		Bitmap avatarBitmap = null;
		try {
			//获取音乐封面
			CoverTypeHelper.CoverType coverType = SettingPreferences.getInstance().getShowAlbumScreenAvatarDft();
			if (coverType != CoverTypeHelper.CoverType.None && !KGFmPlaybackServiceUtil.isFmMode()) {
				String curCoverPath = PlaybackServiceUtil.getCoverPath();
				if(!TextUtils.isEmpty(lastCoverPath) && lastCoverPath.equals(curCoverPath)){
					return null;	//封面图片没改变，直接返回
				}
				// The path is saved before decoding, so a path that failed to decode is skipped on
				// later calls until lastCoverPath is cleared.
				lastCoverPath = curCoverPath;
				if(FileUtils.isFileExist(lastCoverPath)) {
					int[] widthAndHeight;
					widthAndHeight = PlayerUtils.getScreenSize(KGCommonApplication.getContext());
					int minWidth = Math.min(widthAndHeight[0], widthAndHeight[1]);

					Bitmap temBap = BitmapUtils3.decodeFile(lastCoverPath, 480, 480);
					minWidth = Math.min(minWidth, Math.min(temBap.getWidth(), temBap.getHeight()));
					avatarBitmap = BitmapUtils3.cropBitmap(temBap, 0, 0, minWidth, minWidth);
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
		if (avatarBitmap == null) {
			//获取音乐封面
			avatarBitmap = BitmapUtils3.decodeResource(KGCommonApplication.getContext().getResources(),
					ResourceIds.DrawableRes2.icon);
		}
		cover = avatarBitmap;
		return cover;
	}

	public void sendPlaybackState(int playerType, int playerStatus) {
		long duration = 0;
		// Only the music player sends a real duration; FM sends 0.
		if (playerType == playerTypeMusic) {
			duration = PlaybackServiceUtil.checkDuration(false);
		}
		PlayerManager.getInstance().updatePlaybackState(playerStatus, duration);
	}
	
	/**
	 * FM mode takes artist and title from the radio entry and has no album. Music takes its fields
	 * from the current wrapper; an empty album name is looked up in AlbumInfoDao by audio id. The
	 * caller's entries are merged last, so they replace built fields that have the same key.
	 */
	private synchronized HashMap<Integer, Object> buildMetadata(HashMap<Integer, Object> metadata) {
		String artist = null;
		String track = null;
		String album = null;
		long duration = 0;
		if (KGFmPlaybackServiceUtil.isFmMode()){
			RadioEntry radioEntry = KGFmPlaybackServiceUtil.getKGFmCurrentEntry();
			if (radioEntry!=null){
				artist = radioEntry.getArtist();
				track = radioEntry.getTitle();
			}
		} else {
			//调用播放器
			KGMusicWrapper mWrapper = PlaybackServiceUtil.getCurrentWrapper();
			if(mWrapper != null){
				artist = KGPlayerManager.resolvePlayPath(context, mWrapper);
				track = KGPlayerManager.getCoverPathFor(context, mWrapper);
				album = mWrapper.getAlbumName();
				if (TextUtils.isEmpty(album)) {
					// The long id is cast to int; if it is not positive, the parsed audio id
					// string is used, and when parsing fails the cast value is kept.
					int albumAudioId = (int) mWrapper.getAlbumAudioId();
					if (mWrapper.getAlbumAudioId() <= 0) {
						String id = mWrapper.getAudioIdString();
						if (!TextUtils.isEmpty(id)) {
							try {
								albumAudioId = Integer.parseInt(id);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
						}
					}
					AlbumInfo album2 = AlbumInfoDao.queryByAudioId(albumAudioId);
					if (album2 != null) {
						album = album2.getAlbumName();
					}
				}
			}
		}
		
		if (!KGFmPlaybackServiceUtil.isFmMode()) {
			duration = PlaybackServiceUtil.getDuration();
		}
		// 182: the car lyric line that LyricLineTracker keeps, shown in place of the track name
		if (AudioSettingsPreferences.getInstance().isCarLyric()) {
			String fake_track = VariableStore.getInstance().getString(182, "");
			if(!TextUtils.isEmpty(fake_track)){
				// For example, artist "A", track "B" and car lyric "L" give artist "A-B" and track
				// "L".
				String fake_artist = artist + "-" + track;
				artist = fake_artist;
				track = fake_track;
			}
		}
		
		HashMap<Integer, Object> data = new HashMap<Integer, Object>();
		data.put(MediaSessionHelper.STATE_NONE, track == null ? "" : track);
		data.put(MediaSessionHelper.STATE_PLAYING, album == null ? "" : album);
		data.put(MediaSessionHelper.STATE_PAUSED, artist == null ? "":artist);
		// The same artist string is stored under two keys.
		data.put(MediaSessionHelper.STATE_STOPPED, artist == null ? "":artist);
		data.put(MediaSessionHelper.STATE_BUFFERING, duration);
		if (metadata != null && metadata.size() > 0) {
			data.putAll(metadata);
		}
		return data;
	}
	
	public synchronized void onMediaSessionChanged(int playerType, int playbackId, int sessionPlayStatus) {
		if (DebugLog.isDebug) DebugLog.log(logTag, "sendMediaSessionInfo:");
		// Works only in the support process; exceptions are printed and not passed on.
		if (KGCommonApplication.isSupportProcess()) {
			try {
				updateMediaSession(playerType, playbackId, sessionPlayStatus);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private synchronized void updateMediaSession(int playerType, int playbackId, int sessionPlayStatus) {
		if (DebugLog.isDebug) {
			DebugLog.log(logTag, "updaterMediaSession: playerType = " + playerType + ", sessionPlayStatus = " + sessionPlayStatus);
		}
		sendPlaybackState(playerType, sessionPlayStatus);
		// True when the type or the id differs. All per-track cover and lyric state is reset; FM
		// then gets the default cover and music gets plain metadata, while any other type only has
		// its state cleared.
		if (currentPlayerType != playerType || (currentPlayerType == playerType && currentPlaybackId != playbackId)) {
			currentPlayerType = playerType;
			currentPlaybackId = playbackId;
			isBitmapSet = false;
			isBitmapSent = false;
			isLyricSet = false;
			lyricText = null;
			cover = null;
			lastCoverPath = null;
			if (DebugLog.isDebug) DebugLog.log(logTag, "update Token...");
			if (playerType == playerTypeFm) {
				updateDefaultCover();
			} else if (playerType == playerTypeMusic) {
				updateMediaSessionMetadata(null);
			}
		} else if (LockScreenChannel.isMiuiLockScreenEnabled() && playerType == playerTypeMusic) {
			refreshMetadata();
		} else if (isDurationZero || ((AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE)).isBluetoothA2dpOn()) {
			refreshMetadata();
		}
	}

	private synchronized void updateMediaSessionMetadata(
			HashMap<Integer, Object> vehicleMetaData) {
		if (DebugLog.isDebug) DebugLog.log(logTag, "updateMediaSessionMetadata: setBitmap = " + isBitmapSent
				+ ", setLyric = " + isLyricSet
				+ ", prevLyricStr = " + (lyricText == null ? "null" : "notNull"));

		// Any cover entry marks the cover as set, so later refreshMetadata calls send it again.
		if (vehicleMetaData != null && vehicleMetaData.containsKey(MediaSessionHelper.STATE_ERROR)) {
			isBitmapSent = isBitmapSet = true;
			if (DebugLog.isDebug) DebugLog.log(logTag, "updateMediaSessionMetadata update Bitmap");
		}

		// Adds the stored lyric only where the caller gave none, and can change the caller's map.
		if (LockScreenChannel.isMiuiLockScreenEnabled() && lyricText != null) {
			if (vehicleMetaData == null) {
				vehicleMetaData = new HashMap<Integer, Object>();
				vehicleMetaData.put(MediaSessionHelper.STATE_COMPLETED, lyricText);
			} else if (!vehicleMetaData.containsKey(MediaSessionHelper.STATE_COMPLETED)) {
				vehicleMetaData.put(MediaSessionHelper.STATE_COMPLETED, lyricText);
			}
		}

		if (vehicleMetaData != null && vehicleMetaData.containsKey(MediaSessionHelper.STATE_COMPLETED)) {
			isLyricSet = true;
			if (DebugLog.isDebug) DebugLog.log(logTag, "updateMediaSessionMetadata update MIUI_Lyric");
		}

		HashMap<Integer, Object> data = buildMetadata(vehicleMetaData);
		if (data != null && data.size() > 0) {
			PlayerManager.getInstance().updateMetadata(data);
			// Remembers a zero duration so that updateMediaSession sends the metadata again.
			if ((Long)data.get(MediaSessionHelper.STATE_BUFFERING) == 0) {
				isDurationZero = true;
			} else {
				isDurationZero = false;
			}

			// While A2DP is on, the same fields are also sent as a global metachanged broadcast.
			if(((AudioManager) KGCommonApplication.getContext().getSystemService(Context.AUDIO_SERVICE)).isBluetoothA2dpOn()) {
				Intent intent = new Intent("com.android.music.metachanged");
				intent.putExtra("artist", (String)data.get(MediaSessionHelper.STATE_PAUSED));
				intent.putExtra("track", (String)data.get(MediaSessionHelper.STATE_NONE));
				intent.putExtra("album", (String)data.get(MediaSessionHelper.STATE_PLAYING));
				intent.putExtra("duration", (Long)data.get(MediaSessionHelper.STATE_BUFFERING));
				BroadcastUtils.sendGlobal(intent);
				if (DebugLog.isDebug) DebugLog.log(logTag, "sendMediaSessionInfo Broadcast");
			}
		}
	}
	
	public void refreshMetadata() {
		// Both flags are cleared first; updateMediaSessionMetadata sets isLyricSet again if
		// lyricText is attached, so updateLyric rebuilds only when no lyric was stored.
		isBitmapSent = isLyricSet = false;
		HashMap<Integer, Object> vehicleMetaData = new HashMap<Integer, Object>();
		if (isBitmapSet) {
			//异常因封面bitmap.recycle 需重置刷新
			if (cover == null || cover.isRecycled()) {
				// Without clearing the path, loadCoverBitmap would return null for an unchanged
				// cover.
				lastCoverPath = null;
				cover = loadCoverBitmap();
			}
			vehicleMetaData.put(MediaSessionHelper.STATE_ERROR, cover);
		}
		if (lyricText != null) {
			vehicleMetaData.put(MediaSessionHelper.STATE_COMPLETED, lyricText);
		}
		updateMediaSessionMetadata(vehicleMetaData);
	}
	
	public static int playerTypeMusic = 0;	//音乐播放器
	public static int playerTypeFm = 1;		//KG_FM
}
