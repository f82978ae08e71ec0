package com.zaltatro.framework.service;

import android.content.BroadcastReceiver;
import android.os.Handler;
import android.os.RemoteException;

import com.zaltatro.android.app.lockscreen.LockScreenReceiver;
import com.zaltatro.android.app.receiver.ListenNetStateReceiver;
import com.zaltatro.android.app.receiver.MonitorPlayerProgressReceiver;
import com.zaltatro.android.kuqun.model.state.PlaybackFlag;
import com.zaltatro.android.kuqun.player.KuqunPlayer;
import com.zaltatro.android.kuqun.player.KuqunPlayerHelper;
import com.zaltatro.common.notification.NotificationCallback;
import com.zaltatro.common.player.manager.IKGPlayerSessionListener;
import com.zaltatro.common.player.manager.PlayMode;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.service.ServiceExceptionHandler;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.entity.MusicConInfo;
import com.zaltatro.framework.service.fm.FmController;
import com.zaltatro.framework.service.channel.ChannelOperator;
import com.zaltatro.framework.service.channel.MiniLyricController;
import com.zaltatro.framework.service.channel.ShakeDetector;
import com.zaltatro.framework.service.util.RingtonePlayerManager;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Besides being the playback service, this object is the callback for the lock-screen receiver and
 * for notifications.
 */
public class KugouPlaybackService extends BaseService implements LockScreenReceiver.LockScreenCallback, NotificationCallback,
		KugouPlaybackAction {

	public PlaybackHandler handler;
	private MiniLyricController playerHelper;
	private RingtonePlayerManager playbackUtil;
	private ListenNetStateReceiver netStateReceiver = null;
	private MonitorPlayerProgressReceiver progressReceiver = null;
	private ShakeDetector fileManager = null;
	private ChannelOperator channelController = null;
	private KuqunPlayer kuqunPlayer = null;
	private KuqunPlayerHelper kuqunPlayer2 = null;
	/**
	 * Built with this during field initialisation, so the receiver holds the service before the
	 * constructor body has run.
	 */
	private final LockScreenReceiver lockScreenReceiver = new LockScreenReceiver(this);
	public final int modeA;
	public final int statePlaying;
	public final int statePaused;
	public final int stateBuffering;
	private final PlayerEngine playerManagerCallback;
	private final FmController fmController;
	private long lastUpdateTime;
	private boolean autoPlay;
	private boolean isReadyFlag;
	public int playMode;
	private final BroadcastReceiver mediaReceiver;
	private final BroadcastReceiver avatarReceiver;
	private final BroadcastReceiver commandReceiver;
	private final Handler deskLyricHandler;

	// Relays each remote call to the player manager; failures are reported and a default value is returned.
	class PlaybackStub extends IKugouPlaybackService.Stub {

		ExecutorService executor = Executors.newSingleThreadExecutor();

		/**
		 * Unlike the other calls in this stub, this one is not wrapped, so any exception from the
		 * player manager reaches the remote caller instead of ServiceExceptionHandler.
		 */
		@Override
		public void setBufferSize(final int maxBufferTimer) {
			KugouPlaybackService.this.getPlayerManager().setBufferSize(maxBufferTimer);
		}

		@Override
		public int getErrorCode() throws RemoteException {
			try {
				return getPlayerManager().getErrorCode();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setRect(final int fixSize, final int forceSize) throws RemoteException {
			try {
				getPlayerManager().setRect(fixSize, forceSize);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * The empty string doubles as the failure value, so an empty name and a failed lookup look
		 * the same to the caller.
		 */
		@Override
		public String getSongName() throws RemoteException {
			try {
				return getPlayerManager().getSongName();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		/**
		 * 0 is also the value after a failure, so a position of 0 does not prove playback is at
		 * the start.
		 */
		@Override
		public long getPosition() throws RemoteException {
			try {
				return getPlayerManager().getPosition();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public long getDuration() throws RemoteException {
			try {
				return getPlayerManager().getDuration();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		/**
		 * True means only that the call completed. The state check itself does not decide the
		 * result, and false means it threw.
		 */
		@Override
		public boolean checkPlayerState(final IKGPlayerSessionListener iplaystateCallback, final int minimumNumberOfErrors) throws RemoteException {
			try {
				getPlayerManager().checkPlayerState(iplaystateCallback, minimumNumberOfErrors);
				return true;
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public long getTotal() throws RemoteException {
			try {
				return getPlayerManager().getTotal();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public long getLastModified() throws RemoteException {
			try {
				return getPlayerManager().getLastModified();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public long getNow() throws RemoteException {
			try {
				return getPlayerManager().getNow();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		/**
		 * This runs selectIndex on the manager rather than only inspecting it. True means just
		 * that the call did not throw, and false means it threw and the error was reported.
		 */
		@Override
		public boolean isIndexPlayable(int index) throws RemoteException {
			try {
				getPlayerManager().selectIndex(index);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
				return false;
			}
			return true;
		}

		/**
		 * A failure returns 0, which reads the same as "equal". Callers cannot tell the two apart.
		 */
		@Override
		public int compareIndex(final int i_comparable_0, final int i_comparable_1) throws RemoteException {
			try {
				return getPlayerManager().compareIndex(i_comparable_0, i_comparable_1);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setCompleted(final boolean isCompleted) throws RemoteException {
			try {
				getPlayerManager().setCompleted(isCompleted);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * As with compareIndex, 0 is returned both for equal ranges and on failure.
		 */
		@Override
		public int compareRange(final long l_comparable_0, final long l_comparable_1) throws RemoteException {
			try {
				return getPlayerManager().compareRange(l_comparable_0, l_comparable_1);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		/**
		 * Returns the service's getPlayIndex(), not the manager's PlayMode; getPriority below is
		 * what maps PlayMode to a number.
		 */
		@Override
		public int getPlayMode() throws RemoteException {
			try {
				return getPlayIndex();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public String getSubtitle() throws RemoteException {
			try {
				return getPlayerManager().getSubtitle();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		@Override
		public String getTag() throws RemoteException {
			try {
				return getPlayerManager().getTag();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		@Override
		public boolean isSleepMode() throws RemoteException {
			try {
				return getPlayerManager().isSleepMode();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public boolean isPreparing() throws RemoteException {
			try {
				return getPlayerManager().isPreparing();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public long getBufferedPosition() throws RemoteException {
			try {
				return getPlayerManager().getBufferedPosition();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public boolean isBuffering() throws RemoteException {
			try {
				return getPlayerManager().isBuffering();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public String getAlbumArtUrl() throws RemoteException {
			try {
				return getPlayerManager().getAlbumArtUrl();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		@Override
		public String getLyricsText() throws RemoteException {
			try {
				return getPlayerManager().getLyricsText();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		@Override
		public long getFileSize() throws RemoteException {
			try {
				return getPlayerManager().getFileSize();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setScale(final int iDisplayWidth) throws RemoteException {
			try {
				getPlayerManager().setScale(iDisplayWidth);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public int getBitrate() throws RemoteException {
			try {
				return getPlayerManager().getBitrate();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setTimeout(final int timeout) throws RemoteException {
			try {
				getPlayerManager().setTimeout(timeout);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public boolean isPaused() throws RemoteException {
			try {
				return getPlayerManager().isPaused();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public boolean isStopped() throws RemoteException {
			try {
				return getPlayerManager().isStopped();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public void setMode(boolean bool) throws RemoteException {
			try {
				getPlayerManager().setMode(bool);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public int getSampleRate() throws RemoteException {
			try {
				return getPlayerManager().getSampleRate();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		/**
		 * The second argument is always true from this entry point; remote callers cannot choose
		 * it.
		 */
		@Override
		public void setPriority(final int nPriority) throws RemoteException {
			try {
				getPlayerManager().setPriority(nPriority, true);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public boolean isLoading() throws RemoteException {
			try {
				return getPlayerManager().isLoading();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public int getQueueSize() throws RemoteException {
			try {
				return getPlayerManager().getQueueSize();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setMax(final int max_size) throws RemoteException {
			try {
				getPlayerManager().setMax(max_size);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * Null on failure, so callers must handle a missing AudioInfo.
		 */
		@Override
		public AudioInfo getAudioInfoByPath(final String url) throws RemoteException {
			try {
				return getPlayerManager().getAudioInfoByPath(url);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return null;
		}

		@Override
		public AudioInfo getAudioInfo() throws RemoteException {
			try {
				return getPlayerManager().getAudioInfo();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return null;
		}

		/**
		 * The array is handed to the manager as given; a failure leaves any earlier indices as the
		 * manager had them.
		 */
		@Override
		public void setIndices(final int[] list) throws RemoteException {
			try {
				getPlayerManager().setIndices(list);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public String getArtistName() throws RemoteException {
			try {
				return getPlayerManager().getArtistName();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		@Override
		public boolean isFavorite() throws RemoteException {
			try {
				return getPlayerManager().isFavorite();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public boolean isOnline() throws RemoteException {
			try {
				return getPlayerManager().isOnline();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public boolean isAvailable() throws RemoteException {
			try {
				return getPlayerManager().isAvailable();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public void setItemName(final long itemId, final String librarySettingFileName) throws RemoteException {
			try {
				getPlayerManager().setItemName(itemId, librarySettingFileName);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void next() throws RemoteException {
			try {
				getPlayerManager().next();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * Passed straight through; any failure is reported and the previous connections stay with
		 * the manager.
		 */
		@Override
		public void setConnections(final MusicConInfo[] connections) throws RemoteException {
			try {
				getPlayerManager().setConnections(connections);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * Delegates to getConnectionInfo; null on failure.
		 */
		@Override
		public MusicConInfo getConnectionInfo2(String keywords) throws RemoteException {
			try {
				return getPlayerManager().getConnectionInfo(keywords);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return null;
		}

		/**
		 * Failure gives null, not an empty array.
		 */
		@Override
		public MusicConInfo[] getConnections() throws RemoteException {
			try {
				return getPlayerManager().getConnections();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return null;
		}

		@Override
		public boolean checkConnections(MusicConInfo[] connections) throws RemoteException {
			try {
				return getPlayerManager().checkConnections(connections);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public boolean isPrivate() throws RemoteException {
			try {
				return getPlayerManager().isPrivate();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		/**
		 * Picks the first source that applies. In kuqun play mode with its player ready, the kuqun
		 * playback time is returned. Otherwise, if isPrivate() holds, four values are summed.
		 * Otherwise the result is -1. For example, background values of 100, 5000 and 20 with a
		 * total of 300 give 5420. isPrivate() and getTotal() catch their own failures (false and
		 * 0), but the kuqun checks here are not wrapped, so their exceptions reach the caller.
		 */
		@Override
		public long getTimestamp() throws RemoteException {
			if (isKuqunPlayMode() && isKuqunPlayerReady()) {
				return getKuqunPlaybackTime();
			} else if (isPrivate()) {
				return CommonServiceUtil2.getBackgroundLong() + getTotal() + CommonServiceUtil2.getBackgroundTimeout() + CommonServiceUtil2.getBackgroundLongAlt();
			} else {
				return -1;
			}
		}

		@Override
		public int deleteIds(long[] ids) throws RemoteException {
			// The returned count is 0 on failure as well as when nothing was deleted.
			try {
				return getPlayerManager().deleteIds(ids);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public int addPaths(final String[] urls) throws RemoteException {
			// The returned count is 0 on failure as well as when nothing was added.
			try {
				return getPlayerManager().addPaths(urls);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setUrl(final String url) throws RemoteException {
			try {
				getPlayerManager().setUrl(url);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void previous() throws RemoteException {
			try {
				getPlayerManager().previous();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * Always resumes with true; the remote interface gives no way to pass false.
		 */
		@Override
		public void resumePlayback() throws RemoteException {
			try {
				getPlayerManager().resumePlayback(true);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void startScan() throws RemoteException {
			try {
				getPlayerManager().startScan();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void stopScan() throws RemoteException {
			try {
				getPlayerManager().stopScan();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void updateNotification() throws RemoteException {
			try {
				getPlayerManager().updateNotification();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public long getCreatedAt() throws RemoteException {
			try {
				return getPlayerManager().getCreatedAt();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setHidden(boolean hidden) throws RemoteException {
			try {
				getPlayerManager().setHidden(hidden);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public String getUrlBase() throws RemoteException {
			try {
				return getPlayerManager().getUrlBase();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		@Override
		public void skipAd() throws RemoteException {
			try {
				getPlayerManager().skipAd();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void reloadAll() throws RemoteException {
			try {
				getPlayerManager().reloadAll();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public boolean isLocked() throws RemoteException {
			try {
				return getPlayerManager().isLocked();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		/**
		 * Writes the manager's field directly. If getPlayerManager() yields null, the
		 * NullPointerException is caught and reported like any other failure.
		 */
		@Override
		public void setSilent(final boolean silent) throws RemoteException {
			try {
				getPlayerManager().silent = silent;
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * True only when the manager's bitrate is exactly 1. A failed lookup is reported and
		 * counts as false.
		 */
		@Override
		public boolean isRecording() throws RemoteException {
			try {
				return getPlayerManager().getBitrate() == 1;
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		/**
		 * Order matters: the recording check comes first, so a recording in kuqun mode or with
		 * PlaybackFlag active gives 2, not 3. 0 is returned only when one of the checks throws;
		 * isRecording() catches its own failures and counts them as false.
		 */
		@Override
		public int getRepeatCount() throws RemoteException {
			try {
				if (isRecording()) return 2;
				else if (isKuqunPlayMode() || PlaybackFlag.isActive()) return 3;
				else return 1;
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		/**
		 * A NullPointerException from LyricManager is dropped without being reported. Any other
		 * failure goes to ServiceExceptionHandler.
		 */
		@Override
		public void toggleRepeat() throws RemoteException {
			try {
				LyricManager.getInstance().refresh();
			} catch (NullPointerException e) {
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void setBufferedSize(final int mini_bufsize) throws RemoteException {
			try {
				getPlayerManager().setBufferedSize(mini_bufsize);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * Maps PlayMode to a number: REPEAT_ALL gives 1, REPEAT_SINGLE gives 2 and RANDOM gives 3.
		 * Any other mode, including null (== does not throw), falls back to 1 like REPEAT_ALL. 0
		 * appears only when the lookup throws.
		 */
		@Override
		public int getPriority() throws RemoteException {
			try {
				PlayMode mode = getPlayerManager().getPlayMode();
				if (mode == PlayMode.REPEAT_ALL) {
					return 1;
				} else if (mode == PlayMode.RANDOM) {
					return 3;
				} else if (mode == PlayMode.REPEAT_SINGLE) {
					return 2;
				}
				return 1;
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return 0;
		}

		@Override
		public void setIndexAt(final int iIndex) throws RemoteException {
			try {
				getPlayerManager().setIndexAt(iIndex);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void setLimit(final int iselection) throws RemoteException {
			try {
				getPlayerManager().setLimit(iselection);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void setTag(final String name) throws RemoteException {
			try {
				getPlayerManager().setTag(name);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public String getLanguage() throws RemoteException {
			try {
				return getPlayerManager().getLanguage();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return "";
		}

		@Override
		public void setRepeatFlag(final boolean autoresume) throws RemoteException {
			try {
				getPlayerManager().setRepeatFlag(autoresume);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public boolean isEnabled() throws RemoteException {
			try {
				return getPlayerManager().isEnabled();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public int getStatus() throws RemoteException {
			try {
				return getPlayerManager().getStatus();
			} catch (Exception exception) {
				ServiceExceptionHandler.handle(exception);
			}
			return 0;
		}

		/**
		 * Delegates to the manager's getPath(); empty string on failure.
		 */
		@Override
		public String getPath2() throws RemoteException {
			try {
				return getPlayerManager().getPath();
			} catch (Exception exception) {
				ServiceExceptionHandler.handle(exception);
			}
			return "";
		}

		@Override
		public KGMusicWrapper getCurrentTrack() throws RemoteException {
			try {
				return getPlayerManager().getCurrentTrack();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return null;
		}

		/**
		 * Both values are passed to setRange in the order given.
		 */
		@Override
		public void setRangeLong(final long l_windowSettingIndex, final long index) throws RemoteException {
			try {
				getPlayerManager().setRange(l_windowSettingIndex, index);
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * Runs the service's saveOnExit(), not a manager call.
		 */
		@Override
		public void clearErrors() throws RemoteException {
			try {
				saveOnExit();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		/**
		 * Runs the service's doOnExit(), not a manager call.
		 */
		@Override
		public void clearCache() throws RemoteException {
			try {
				doOnExit();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void reset() throws RemoteException {
			try {
				getPlayerManager().reset();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public boolean isSeekable() throws RemoteException {
			try {
				return getPlayerManager().isSeekable();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
			return false;
		}

		@Override
		public void saveState() throws RemoteException {
			try {
				getPlayerManager().saveState();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

		@Override
		public void restoreState() throws RemoteException {
			try {
				getPlayerManager().restoreState();
			} catch (Exception e) {
				ServiceExceptionHandler.handle(e);
			}
		}

	}

}
