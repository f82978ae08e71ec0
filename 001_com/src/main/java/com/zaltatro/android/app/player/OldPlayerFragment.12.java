package com.zaltatro.android.app.player;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.android.app.eq.privilege.EqPrivilegeManager;
import com.zaltatro.android.app.eq.widget.EqWidget;
import com.zaltatro.android.app.player.comment.protocol.CommentLoader;
import com.zaltatro.android.app.player.data.loader.PlayerDataLoader;
import com.zaltatro.android.app.player.data.loader.PlayerPageData;
import com.zaltatro.android.app.player.domain.rec.RecAdapter;
import com.zaltatro.android.app.player.helper.PlayerDisplay;
import com.zaltatro.android.app.player.helper.lyric.LyricLoadRequest;
import com.zaltatro.android.app.player.musicpkg.MusicPackageHelper;
import com.zaltatro.android.app.player.state.PlayerState;
import com.zaltatro.android.app.player.view.LyricFailLayout;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.app.player.view.PlayerPageView;
import com.zaltatro.android.app.player.view.PlayerPercentRelativeLayout;
import com.zaltatro.android.app.player.view.PlayerSwitchCard;
import com.zaltatro.android.app.player.view.ViewPagerItemLayout;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.fragment.KGLazyFragment;
import com.zaltatro.android.common.utils.ResultCallback;
import com.zaltatro.android.kuqun.core.state.KuqunPlayState;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicManager;
import com.zaltatro.common.base.BaseListener;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastSender;
import com.zaltatro.common.filemanager.entity.FileHolderType;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.service.KGFileManager;
import com.zaltatro.common.musicfees.mediastore.FeeStateEvent;
import com.zaltatro.common.scan.AudioInfo;
import com.zaltatro.common.utils.BitmapUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.FileUtil;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.ScreenUtil;
import com.zaltatro.framework.lyric.entity.language.LyricLanguage;
import com.zaltatro.framework.lyric2.LyricHeaderMessage;
import com.zaltatro.framework.musicfees.MusicFeesUtil;
import com.zaltatro.framework.musicfees.feesmgr.FeesManager;
import com.zaltatro.framework.musicfees.utils.FeeSongConverter;
import com.zaltatro.framework.musicfees.utils.QualityChecker;
import com.zaltatro.framework.netmusic.loader.NetMusicLoader;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.QueueConverter;
import com.zaltatro.framework.service.entity.KGMusicWrapper;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;

import de.greenrobot.event.EventBus;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

@AnimationAccelerate(viewType = 0)
public class OldPlayerFragment extends KGLazyFragment implements PlayerCallback,
		PlayerStateListener, MusicPackageHelper.MusicPackageListener, ResultCallback<LyricLoadRequest, Void>,
		BaseListener, NetMusicLoader.NetMusicListener {


	/**
	 * Static and read from the work thread when deciding whether to post a fee update event.
	 */
	public static boolean isPlayerShown;

	private PlayerSwitchCard playerSwitchCard;

	private View.OnClickListener clickListener;

	private LyricFailLayout.Callback lyricFailCallback;

	private PlayerPercentRelativeLayout.Callback percentLayoutCallback;

	private LyricSelectView.Callback lyricSelectCallback;

	private View overlayView;

	private ImageView previewImage;

	private TextView infoText;

	public boolean isActive = false;

	private PlayerPageView currentView = null;
	public ImageView leftImage;
	public ImageView rightImage;
	public View rootLayout;
	private View contentLayout;
	private LyricFailLayout lyricFailLayout;

	private String avatarPath = null;

	private boolean isLyricEnabled = true;

	private boolean hasPendingCommand;

	private boolean isCoverRotating = false;
	private boolean isPaused = false;

	private Bitmap blurBitmap = null;

	private LyricSelectView lyricSelectView;

	private AudioInfo currentAudioInfo = null;
	private KGFile currentFile = null;

	private boolean hasShownLyric = false;

	private String currentLyricText = "";
	private LyricLanguage lyricType = LyricLanguage.Origin;
	private RecAdapter recAdapter;

	private EqWidget eqWidget;

	private EqPrivilegeManager eqPrivilege;
	private LyricHeaderMessage lyricManager;

	private FragmentHandler mainHandler;

	private PlayerController playerController;

	private class PagerItemListener implements
			ViewPagerItemLayout.ViewPagerItemListener {
		@Override
		public void onChildViewSelected(int visibleIndex, int selectedChildIndex) {
		}
	}


	/**
	 * Runs on the looper passed in and hands its results to the main handler.
	 */
	static class QueueHandler extends Handler {

		private final WeakReference<OldPlayerFragment> mWeakFragment;
		public QueueHandler(Looper looper,OldPlayerFragment f) {
			super(looper);
			mWeakFragment = new WeakReference<>(f);
		}
		
		@Override
		public void handleMessage(Message msg) {
			OldPlayerFragment fragment = mWeakFragment.get();
			// The weak reference keeps queued messages from holding the fragment; once it is gone
			// or not alive, messages are ignored.
			if (fragment == null || !fragment.isAlive())
				return;
			
			switch (msg.what) {
			case 2:
				PlayerDataLoader playerDataLoader = new PlayerDataLoader(
						fragment.getContext());
				PlayerPageData playerPageData = playerDataLoader.load(
							PlaybackServiceUtil.getCurrentHash(),
							PlaybackServiceUtil.getCurrentSongName());
				// Only the latest page data stays queued; an older pending 56 is dropped.
				fragment.getMainHandler().removeMessages(56);
				fragment.getMainHandler().obtainMessage(56,playerPageData).sendToTarget();
				break;
			case 5:
				String commentHash = "";
				String commentSongName = "";
				KGMusic commentSong = (KGMusic) msg.obj;
				commentHash = commentSong.getHash();
				commentSongName = commentSong.getSongName();
				if (!TextUtils.isEmpty(commentHash)) {
					// Drops the result if playback has moved to another song since the request was
					// posted.
					if (commentHash
							.equals(PlaybackServiceUtil.getCurrentHash())) {
						fragment.showComments(commentHash, commentSongName);
					}
				}
				break;
			case 6:
				fragment.loadKtvRedPoint();
				break;
			case 1:
				KGMusicWrapper[] kgMusics = PlaybackServiceUtil.getQueue();
				int pos = PlaybackServiceUtil.getCurrentIndex();
				// Nothing to request without a current index or a non-empty queue.
				if (pos < 0 || kgMusics == null || kgMusics.length < 1) {
					return;
				}
				String hashs = "";
				int i = 0;
				// Takes up to 10 songs starting at the current one, wrapping to the start of the queue
				for (; pos < kgMusics.length; pos++) {
					KGMusicWrapper musicWrap = kgMusics[pos];
					if (musicWrap == null) {
						continue;
					}
					if (i >= 10) {
						break;
					}
					i++;
					String hash = musicWrap.getHash();
					if (!LocalMusicManager.getInstance().hasCommentCount(hash)
							&& !TextUtils.isEmpty(hash)) {
						// Joins the hashes with commas, e.g. "a,b,c". Hashes already cached or
						// empty are left out, but they still count toward the 10.
						if (TextUtils.isEmpty(hashs)) {
							hashs = musicWrap.getHash();
						} else {
							hashs = hashs + "," + musicWrap.getHash();
						}
					}

					// Resetting to -1 lets the loop's pos++ restart at index 0. For example, with
					// 5 songs and the current index 3, the order is 3, 4, 0, 1, 2 and so on. The
					// loop stops only once 10 non-null entries have been counted.
					if (pos == kgMusics.length - 1) {
						pos = -1;
					}
				}
				if (!TextUtils.isEmpty(hashs)) {
					ArrayList<CommentEntity> list = new CommentLoader()
							.request(hashs);
					// Counts are cached before message 57 is posted, so the main thread reads the
					// new values. An empty or null reply sets the shown count to 0.
					if (list != null && list.size() > 0) {
						CommentEntity entity = null;
						for (CommentEntity commentEntity : list) {
							entity = commentEntity;
							LocalMusicManager.getInstance().putCommentCount(entity.hash, (int) entity.count);
						}
						fragment.mainHandler.removeMessages(57);
						fragment.mainHandler.sendEmptyMessage(57);
					} else {
						fragment.playerController.updateCommentCount(0);
					}
				}

				return;
			case 7:
				fragment.getMainHandler();
				removeMessages(72);
				// The VIP flag is read here and sent to the main handler as message 72.
				boolean isVip = PlaybackServiceUtil.isCurrentSongVip();
				if (fragment.getMainHandler() != null) {
					FragmentHandler handler = fragment.getMainHandler();
					fragment.getMainHandler();
					handler.obtainMessage(72,isVip).sendToTarget();
				}
				break;
			default:
				break;
			}
		}
	}


	/**
	 * Reads the current file's audio properties on its own looper and reports them to the main
	 * handler as message 71.
	 */
	static class SongInfoHandler extends Handler {
		private final WeakReference<OldPlayerFragment> mWeakFragment;

		public SongInfoHandler(Looper looper, OldPlayerFragment f) {
			super(looper);
			mWeakFragment = new WeakReference<>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			OldPlayerFragment fragment = mWeakFragment.get();
			if (fragment == null || !fragment.isAlive())
				return;
			switch (msg.what) {
				case 7:
					fragment.currentFile = PlaybackServiceUtil.getCurrentKGFile();
					KGFile kgFile = fragment.currentFile;
					// Reset so that info from the previous song is not kept when this probe fails
					// or is skipped.
					fragment.currentAudioInfo = null;
					if (fragment.currentFile != null
							&& !FileUtil.isLocalFile(kgFile
							.getFilePath())) {
						if (DebugLog.isDebugMode()) {
							DebugLog.d("OldPlayerFragment",
									"获取当前歌曲信息:已发消息");
						}
						fragment.currentAudioInfo = PlaybackServiceUtil
								.getAudioInfo(kgFile.getFilePath());
						if (fragment.currentAudioInfo != null && fragment.currentAudioInfo.getErrorCode() == 0) {
							if (DebugLog.isDebugMode()) {
								DebugLog.d("OldPlayerFragment",
										"获取当前歌曲信息:比特率--"
												+ fragment.currentAudioInfo.getBitrate()
												+ ",声道--" + fragment.currentAudioInfo.getChannels()
												+ ",采样率--" + fragment.currentAudioInfo.getSampleRate()
												+ ",位深--" + fragment.currentAudioInfo.getBitDepth());
							}

							// Clears everything pending on the work handler once valid audio info
							// is in hand, before the file is passed to the main handler.
							fragment.getWorkHandler().removeCallbacksAndMessages(null);
							kgFile.setBitrate(fragment.currentAudioInfo.getBitrate());
							kgFile.setSampleRate(fragment.currentAudioInfo.getSampleRate());
							kgFile.setChannels(fragment.currentAudioInfo.getChannels());
							kgFile.setBitDepth(fragment.currentAudioInfo.getBitDepth());
							fragment.getMainHandler().removeMessages(71);
							Message msg1 = new Message();
							msg1.what = 71;
							msg1.obj = kgFile;
							fragment.getMainHandler().sendMessage(msg1);
						} else {
							if (DebugLog.isDebugMode() && fragment.currentAudioInfo != null) {
									DebugLog.d("OldPlayerFragment","获取当前歌曲信息:获取消息失败"+ fragment.currentAudioInfo.getErrorCode());
							}
							// Retry reading the audio info later
							fragment.getWorkHandler().removeMessages(7);
							fragment.getWorkHandler().sendEmptyMessageDelayed(7, 3000);
						}
					} else {
						if (DebugLog.isDebugMode()) {
							DebugLog.d("OldPlayerFragment",
									"获取当前歌曲信息:不用读取接口");
						}
						fragment.getMainHandler().removeMessages(71);
						Message msg1 = new Message();
						msg1.what = 71;
						msg1.obj = kgFile;
						fragment.getMainHandler().sendMessage(msg1);
					}
					break;
			}
		}
	}


	/**
	 * Does player work on the given looper. Most cases post a result to the main handler after
	 * removing any older pending message of the same type.
	 */
	public static class PlayerWorkHandler extends Handler {
		private final WeakReference<OldPlayerFragment> mWeakFragment;

		public PlayerWorkHandler(Looper looper, OldPlayerFragment f) {
			super(looper);
			mWeakFragment = new WeakReference<>(f);
		}

		@Override
		public void handleMessage(Message msg) {
			OldPlayerFragment fragment = mWeakFragment.get();
			if (fragment == null || !fragment.isAlive())
				return;
			switch (msg.what) {
				case 24: {
					// Builds the bordered album icon for the queue list
					Bitmap bitmap = null;
					try {
						if (msg.obj != null && !TextUtils.isEmpty((String) msg.obj)) {
							int screenWidth = ScreenUtil.getScreenWidth(fragment.getContext());
							// Decoded at most screen-width square to bound memory; a missing,
							// empty or invalid path falls back to the default album art.
							bitmap = ImageUtil.decodeFile((String) msg.obj, screenWidth, screenWidth);
						}
						if (bitmap == null || BitmapUtils.isInvalid(bitmap)) {
							bitmap = BitmapUtils.decodeResource(fragment.getResources(),
									com.zaltatro.viper.R.drawable.widget1_default_album);
						}
						int iconSize = fragment.getResources()
								.getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_queue_list_icon_size);
						int borderSize = fragment.getResources()
								.getDimensionPixelSize(com.zaltatro.viper.R.dimen.player_queue_list_icon_border_size);
						// -1 is the ARGB int for opaque white.
						Bitmap iconBitmap = ImageUtil.createBorderedBitmap(bitmap, iconSize, iconSize, borderSize, -1);
						if (bitmap != null) {
							bitmap.recycle();
						}
						fragment.getMainHandler().removeMessages(9);
						fragment.getMainHandler().obtainMessage(9, iconBitmap).sendToTarget();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					}
					break;
				}
				case 32: {
					// The path is read here, but decoding happens in message 24 on this handler,
					// replacing any decode still pending.
					String imagePath = PlaybackServiceUtil.getAlbumImagePath();
					removeMessages(24);
					obtainMessage(24, imagePath).sendToTarget();
					break;
				}
				case 38: {
					KGSong song = PlaybackServiceUtil.getPlayingSong(true);
					if (song != null) {
						String displayName = song.getDisplayName();
						fragment.getMainHandler().removeMessages(25);
						fragment.getMainHandler().obtainMessage(25, displayName).sendToTarget();
					}
					break;
				}
				case 52: {
					String hash = PlaybackServiceUtil.getCurrentHash();
					KGSong song = PlaybackServiceUtil.getCurrentSong();
					boolean isPlayable;
					if (song != null) {
						// A song without fee info triggers a fee request. The event is posted only
						// while the player is shown.
						if (TextUtils.isEmpty(song.getFeeInfo())) {
							FeesManager.getInstance().forSong(song)
									.request(false, new FeesManager.SimpleCallback(false));
						}
						if (TextUtils.isEmpty(song.getFeeInfo()) && OldPlayerFragment.isPlayerShown) {
							EventBus.getDefault().post(new FeeStateEvent(FeeStateEvent.TYPE_UPDATE));
						}
						isPlayable = MusicFeesUtil.isPlayable(FeeSongConverter.convert(song));
					} else {
						// With no current song, the state counts as playable.
						isPlayable = true;
					}
					boolean hasLocalFile = false;
					for (KGFile file : KGFileManager.getFilesByHash(hash,
							FileHolderType.FILE_HOLDER_TYPE_LOCAL.getValue())) {
						// A file counts only with a local path, and when quality checks allow its
						// source type or it is not valid audio for the scanner.
						if (FileUtil.isLocalFile(file.getFilePath())
								&& (QualityChecker.isAllEnabled()
								|| QualityChecker.isAllowed(file.getSourceType())
								|| !ScanUtil.isValidAudio(file.getFilePath()))) {
							hasLocalFile = true;
							break;
						}
					}
					boolean isCloudSong = MusicCloudManager.getInstance()
							.isCloudSong(PlaybackServiceUtil.getCurrentPlayingWrapper(), true);
					// A cloud song counts as playable even when the fee check says otherwise.
					fragment.playerController.updateLocalState(hasLocalFile, isPlayable || isCloudSong);
					break;
				}
				case 64:
					fragment.reportPlayStatistics((Boolean) msg.obj);
					break;
				case 1:
					if (fragment.hasPlayingSongInPlaylist()) {
						fragment.getMainHandler().removeMessages(1);
						// arg1 is 1 when the playing song is in a playlist, otherwise 0.
						fragment.getMainHandler().obtainMessage(1, 1, 0).sendToTarget();
					} else {
						fragment.getMainHandler().removeMessages(1);
						fragment.getMainHandler().obtainMessage(1, 0, 0).sendToTarget();
					}
					break;
				case 2:
					fragment.getMainHandler().removeMessages(4);
					// Message 4 carries false here and true in case 3.
					fragment.getMainHandler().obtainMessage(4, false).sendToTarget();
					break;
				case 3:
					fragment.getMainHandler().removeMessages(4);
					fragment.getMainHandler().obtainMessage(4, true).sendToTarget();
					break;
				case 4:
					// Repeats while playing
					if (PlaybackServiceUtil.isPlaying() && fragment.getContext() != null && !fragment.isPaused) {
						// The loop stops when playback stops, the fragment detaches or it is
						// paused. Another message 4 is needed to restart it.
						long interval = fragment.playerController.getProgressInterval();
						removeMessages(4);
						sendEmptyMessageDelayed(4, interval);
					}
					break;
				case 5:
					// Rotates the full screen photos every 15 seconds
					if (fragment.isFragmentVisible() && PlaybackServiceUtil.isPlayingOrBuffering()
							&& fragment.isPlayerFragmentShowing()
							&& !fragment.isPlayerFragmentScrolling()) {
						if (PlayerState.getScreenMode() == PlayerDisplay.ScreenMode.FullScreen) {
							BroadcastSender.send(new Intent("com.zaltatro.android.ACTION_SWITCH_FULL_SCREEN_PHOTO"));
						} else if (DebugLog.DEBUG) {
							DebugLog.d("player_album", "当前写真模式不需要轮播图片");
						}
					}
					// Rescheduled while the fragment is visible, even when no switch was sent. The
					// cycle ends once it is hidden.
					if (fragment.isFragmentVisible()) {
						removeMessages(5);
						sendEmptyMessageDelayed(5, 15000L);
					}
					break;
				case 6: {
					KGMusicWrapper[] wrappers;
					// The index stays 0 for special, kuqun and service queues; only the normal
					// queue reports its current index.
					int index = 0;
					if (!PlaybackServiceUtil.isSpecialQueue() && !KuqunPlayState.isActive()) {
						if (PlaybackServiceUtil.isServiceQueue()) {
							wrappers = QueueConverter.toWrappers(BackgroundServiceUtil.getPlayQueue(),
									fragment.getPagePath());
						} else {
							wrappers = PlaybackServiceUtil.getQueue();
							index = PlaybackServiceUtil.getCurrentIndex();
						}
					} else {
						wrappers = PlaybackServiceUtil.getSpecialQueue();
					}
					fragment.getMainHandler().removeMessages(8);
					// arg1 is the current index and arg2 is always -1.
					fragment.getMainHandler().obtainMessage(8, index, -1, wrappers).sendToTarget();
					break;
				}
				case 49:
					fragment.savePhotoToSdcard();
					break;
				case 50: {
					KGSong song = PlaybackServiceUtil.getLastSong();
					if (song != null) {
						String displayName = song.getDisplayName();
						fragment.getMainHandler().removeMessages(50);
						fragment.getMainHandler().obtainMessage(50, displayName).sendToTarget();
					}
					break;
				}
				default:
					break;
			}
		}
	}
}
