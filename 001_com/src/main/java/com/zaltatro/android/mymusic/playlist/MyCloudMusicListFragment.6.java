package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListViewDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.FavoriteUtils;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mymusic.playlist.entity.PlaylistRef;
import com.zaltatro.android.mymusic.playlist.mvp.contract.PlaylistContract;
import com.zaltatro.android.mymusic.playlist.mvp.presenter.PlaylistCommentPresenter;
import com.zaltatro.android.musiccloud.MusicCloudManager;
import com.zaltatro.android.netmusic.bills.comment.model.CommentEvent;
import com.zaltatro.android.netmusic.bills.format.NumberFormatUtils;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.userCenter.PersonalInfo;
import com.zaltatro.common.userCenter.protocol.UserInfoProvider;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.task.SwitchStateTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MyCloudMusicListFragment extends DelegateFragment implements View.OnClickListener,
		ListViewDelegate.LocationViewHost, TitleBarDelegate.ShareListener, PlaylistContract.View2,
		Selectable, FragmentHost {

	private int playlistId;
	private String extraInfo;
	private String playlistName;
	private String intro;
	private Context appContext;
	private View contentView;
	private ImageView coverImage;
	private int createListId;
	private int cloudListId;
	private long downloadAnim;
	private String userName;
	private Playlist playlist;
	public TextView titleView;
	private int mLastPosition;
	private SkinBasicTransIconBtn menuButton;
	private LayBtnTextView commentButton;
	private int specialListId;
	public View headerView;
	private boolean mIsRefreshing;
	private TextView mSearchResultsTextView;
	public TextView subTitleView;
	private WeakMessageHandler uiHandler;
	private LayBtnTextView mFollowBtn;
	ApmDataTracker statistics;
	private PlaylistSongAdapter adapter;
	private PlaylistCommentPresenter favDelegate;
	private View mLoadingView;
	private ListHandler dataHandler;
	private int scrollOffset;
	/** 歌单离线状态，1 为离线 */
	private int mMode;
	private final List<KGMusicForUI> musicList;
	private List<KGMusicForUI> displayList;
	private int loadType;
	private long listUserId;
	private int mPlayModeIndex;
	private int songCount;
	private int listType;
	private int listSource;
	private boolean hasSortChange;
	private boolean fromDiscovery;
	private int mDeleteCount;
	private boolean isSearchMode;
	private boolean showCheckbox;
	private int visibleCount;
	String identifier;
	private int totalSongCount;
	private final DownloadManager.DownloadListener downloadListener;

	/**
	 * Drag callbacks reach the fragment through a weak reference and are ignored once it is no
	 * longer alive.
	 */
	private static class DragStateListener implements DragSortListView.ItemDragListener {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragStateListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onItemLongPress(int position) {
			if (fragmentRef != null && fragmentRef.get() != null) {
				if (fragmentRef.get().isAlive()) {
					fragmentRef.get().longClickItem(position);
				}
			}
		}

		@Override
		public void onDragEnd() {
			if (fragmentRef != null && fragmentRef.get() != null) {
				if (fragmentRef.get().isAlive()) {
					fragmentRef.get().disableSlide();
				}
			}
		}
	}

	private static class DragMoveListener implements DragSortListView.DropListener {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public DragMoveListener(MyCloudMusicListFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void onDrop(int from, int to) {
			if (fragmentRef != null && fragmentRef.get() != null) {
				if (fragmentRef.get().isAlive()) {
					fragmentRef.get().moveSong(from, to);
				}
			}
		}
	}

	/**
	 * Holds the fragment only weakly, so queued UI messages never keep a closed page in memory,
	 * and drops messages once the fragment is no longer alive.
	 */
	private static class WeakMessageHandler extends Handler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public WeakMessageHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragmentRef != null && fragmentRef.get() != null) {
				if (fragmentRef.get().isAlive()) {
					fragmentRef.get().handleUiMessage(msg);
				}
			}
		}
	}

	/** 后台数据处理 handler */
	private static class ListHandler extends Handler {
		private WeakReference<MyCloudMusicListFragment> fragmentRef;

		public ListHandler(MyCloudMusicListFragment fragment, Looper looper) {
			super(looper);
			fragmentRef = new WeakReference<>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (fragmentRef != null && fragmentRef.get() != null) {
				fragmentRef.get().handleLoadMessage(msg);
			}
		}
	}

	/**
	 * Runs on the data handler's looper. The message codes here belong to dataHandler and are
	 * separate from the codes passed to postUiMessage and uiHandler.
	 */
	private void handleLoadMessage(Message msg) {
		String entrance = getSourcePath();
		if (DebugLog.enabled) {
			DebugLog.log("BLUE-MyCloudMusicListFragment", "DelHandler msg.what is " + msg.what + ", source is " + entrance);
		}
		switch (msg.what) {
		case 1:
			BroadcastUtils.sendBroadcast(new Intent("com.zaltatro.viper.cloud_music_download"));
			// A mode of 1 means the playlist is offline. Switching it on registers for download
			// progress before queuing tasks, so the first updates are not missed.
			if (mMode == 1) {
				DownloadManager.getInstance().registerListener(downloadListener);

				BackgroundServiceUtil.trackTask(new SwitchStateTask(appContext, true, entrance));

				KGPlayListDao.updateStatus((long) playlistId, 1);
				//可播放的情况下加入到下载列表
				if (canLoadOnline()) {
					DownloadManager.getInstance().addTasks(musicList, playlistId);
				}
				adapter.notifyOfflineChanged(playlistId);
				postUiMessage(2);

			} else {
				BackgroundServiceUtil.trackTask(new SwitchStateTask(appContext, false, entrance));

				// Switching offline off cancels queued downloads before saving status 0, then
				// stops listening for download progress.
				DownloadManager.getInstance().removeTask(playlistId);

				KGPlayListDao.updateStatus((long) playlistId, 0);
				adapter.notifyOfflineChanged(playlistId);
				DownloadManager.getInstance().unregisterListener(downloadListener);
			}
			break;
		case 2:
			break;
		case 3: {
			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment", "MSG_LOADDATA_WORK");
			}
			// After a sort change, the playlist row and mode are not looked up again. Only the
			// songs are reloaded.
			if (!hasSortChange) {
				// The id is resolved from the owner id and creation id first, then from the name
				// with type 2. If both lookups give 0, playlistId stays 0.
				if (playlistId == 0) {
					playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
				}

				if (playlistId == 0) {
					Playlist mPlaylist = KGPlayListDao.getPlaylistByName(playlistName, 2);
					if (mPlaylist != null) {
						playlistId = mPlaylist.getId();
					}
				}

				playlist = KGPlayListDao.getPlaylistById((long) playlistId);

				if (UserVipHelper.getLoginUserId() > 0L) {
					if (playlist != null) {
						songCount = playlist.getId();
					} else if (KGPlayListDao.getPlaylistById((long) playlistId) != null) {
						songCount = KGPlayListDao.getPlaylistById((long) playlistId).getId();
					}
				}
				if (playlist != null) {
					mMode = playlist.getOfflineMode();
					if (mMode == 1) {
						DownloadManager.getInstance().registerListener(downloadListener);
					}
				}
			}

			boolean hasSuccess;
			List<KGPlaylistMusic> playlistMusicList = new ArrayList<KGPlaylistMusic>();
			// Songs come from the server only when loadType is neither 0 nor 1 and the list is
			// from discovery, has songCount <= 0, or no user is logged in. Every other case reads
			// the local database.
			if (loadType != 0 && loadType != 1 && (fromDiscovery || songCount <= 0 || UserVipHelper.getLoginUserId() <= 0L)) {
				if (DebugLog.enabled) {
					DebugLog.log("BLUE-MyCloudMusicListFragment", "load from server");
				}
				if (DisplayUtils.isNetworkAvailable(getContext())) {// 有网络
					if (statistics != null && statistics.isActive()) {
						// A pull-to-refresh restarts the whole timing with start type 5. Otherwise
						// only the network phase is timed.
						if (mIsRefreshing) {
							mIsRefreshing = false;
							statistics.resetTimer();
							statistics.startTotal();
							statistics.startNetRequest();
							statistics.setStartType(5);
						} else {
							statistics.startNetRequest();
						}
					}
					List<KGPlaylistMusic> loadedList;
					if (fromDiscovery) {
						loadedList = loadBillsMusicList(listUserId, specialListId, entrance);
					} else {
						loadedList = loadCloudMusicList(listUserId, createListId, entrance);
					}
					// A null result counts as a failure. The empty list stands in for it so the
					// size check in the statistics still works.
					if (loadedList != null) {
						hasSuccess = true;
					} else {
						loadedList = playlistMusicList;
						hasSuccess = false;
					}
					if (statistics != null && statistics.isActive()) {
						statistics.endNetRequest(hasSuccess, loadedList.size() > 0);
						statistics.stopNetRequest();
					}
					playlistMusicList = loadedList;
				} else {// 无网络时
					if (statistics != null && statistics.isActive()) {
						statistics.markNoNetwork();
					}
					// With no network, playlistMusicList stays the empty list created above, so
					// the loop below adds nothing.
					hasSuccess = false;
				}
				if (statistics != null && statistics.isActive()) {
					statistics.setLoadSource(3);
				}
			} else {// 从数据库取数据
				if (DebugLog.enabled) {
					DebugLog.log("BLUE-MyCloudMusicListFragment", "load from local");
				}

				playlistMusicList = loadPlaylistMusics(playlistId);

				if (statistics != null && statistics.isActive()) {
					statistics.setLoadSource(1);
				}
				hasSuccess = true;
			}

			if (DebugLog.enabled) {
				DebugLog.log("BLUE-MyCloudMusicListFragment", "done loading");
			}

			if (playlist != null) {
				mDeleteCount = KGPlayListDao.getListSort((long) playlist.getId());
			}
			List<KGMusicForUI> loadMusicList = new ArrayList<KGMusicForUI>();
			String autoLogSource = "";
			// The search flag takes precedence: "6" from search, otherwise "1" for a list type
			// other than 0, otherwise empty.
			if (getArguments() != null && getArguments().getBoolean("statis_from_search_key")) {
				autoLogSource = "6";
			} else if (listType != 0) {
				autoLogSource = "1";
			}
			// 将歌曲信息转换到界面显示对象
			for (int i = 0; i < playlistMusicList.size(); i++) {
				KGMusicForUI music = new KGMusicForUI(playlistMusicList.get(i).getKgMusic());

				// When the embedded music has no id (0), the id from the playlist row is used
				// instead.
				if (music.getMusicId() == 0L) {
					music.setMusicId((long) playlistMusicList.get(i).getMusicId());
				}

				music.setChargeFlag(playlistMusicList.get(i).getChargeFlag());
				music.setPayType(playlistMusicList.get(i).getPayType());
				music.setPrivilege(playlistMusicList.get(i).getPrivilege());

				music.setFailProcess(playlistMusicList.get(i).getFailProcess());
				music.setAutoLogSource(autoLogSource);

				music.setQualityPrivilege(playlistMusicList.get(i).getQualityPrivilege());
				music.setPriceInfo(playlistMusicList.get(i).getPriceInfo());
				music.setChargeText(playlistMusicList.get(i).getChargeText());
				music.setPayTypeText(playlistMusicList.get(i).getPayTypeText());
				music.setSqHash(playlistMusicList.get(i).getSqHash());
				music.setSqSize(playlistMusicList.get(i).getSqSize());
				music.setHqHash(playlistMusicList.get(i).getHqHash());
				music.setAlbumAudioId(playlistMusicList.get(i).getAlbumAudioId());
				music.setHqSize(playlistMusicList.get(i).getHqSize());
				// && binds tighter than ||, so this reads: not from discovery, or (songCount > 0
				// and logged in). reloadMusicList uses the same rule.
				if (!fromDiscovery || songCount > 0 && UserVipHelper.getLoginUserId() > 0L) {
					music.setFavoriteType(getFavoriteTypeCode());
					music.setSourceType(10005);
					music.setSourceTag("collection");
				}

				music.setRemark(playlistMusicList.get(i).getRemark());

				applyMusicInfo(music);
				loadMusicList.add(music);
			}
			CloudEncryptUtils.fillCloudInfo(loadMusicList, playlistId);

			// On success, musicList is replaced as a whole. The scan receives a copy, so later
			// changes to musicList do not affect it. Any older scan request still queued is
			// dropped first.
			if (hasSuccess) {
				musicList.clear();
				musicList.addAll(loadMusicList);
				ArrayList<KGMusicForUI> cloneLists = new ArrayList<>(musicList);

				scanSongsInBatches(cloneLists);
				dataHandler.removeMessages(16);
				dataHandler.obtainMessage(16, cloneLists).sendToTarget();
				updateHeaderInfo();
				updateCollectInfo();
				updateShareInfo();
				waitForFragmentFirstStart();
				postUiMessage(1);
				postUiMessage(4);
				break;
			}
			// On failure, musicList keeps its previous songs and the UI is told through message 9.
			waitForFragmentFirstStart();
			postUiMessage(9);
			break;
		}
		case 5:
			if (DebugLog.enabled) {
				DebugLog.warn("BLUE", "Notice, MSG_LOADING_LIST_DATA called, i've removed the code");
			}
			break;
		case 7:
			loadUserInfo();
			break;
		case 8:
			if (playlistId == 0) {
				playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
			}

			playlist = KGPlayListDao.getPlaylistById((long) playlistId);
			// A list with loadType 0 and a known owner only refreshes the UI. All others sync the
			// playlist info.
			if (loadType == 0 && listUserId != 0L) {
				postUiMessage(3);
			} else {
				syncPlaylistInfo();
			}
			break;
		case 9:
			reloadMusicList(false);
			break;
		case 10:
			syncPlaylistInfo();
			break;
		case 12:
			reloadMusicList(true);
			break;
		case 13:
			if (musicList != null) {
				ScanUtil.scanSongs(musicList, false);
				// In search mode, the search results are refreshed instead of the normal list.
				if (isSearchMode) {
					postUiMessage(31);
				} else {
					postUiMessage(18);
				}
			}
			break;
		case 14:
			if (musicList != null) {
				ScanUtil.scanSongs(musicList, false);
				if (isSearchMode) {
					postUiMessage(31);
				} else {
					postUiMessage(2);
				}
			}
			break;
		case 15:
			onPlayCountLoaded(mDeleteCount);
			reportMenuAction(mDeleteCount);
			break;
		case 16://本地扫描歌曲
			if (msg.obj != null) {
				if (DebugLog.enabled) {
					DebugLog.error("scan_debug", "MSG_SCAN_LOCAL_FLAG");
				}
				// The scanned list is the same object passed on to the UI as message 29.
				scanLocalMusic((ArrayList<KGMusicForUI>) msg.obj);
				uiHandler.obtainMessage(29, msg.obj).sendToTarget();
			}
			break;
		case 17:
			playlist = KGPlayListDao.getPlaylistById((long) playlistId);
			postUiMessage(4);
			break;
		case 18:
			handleSearchMessage(msg);
			break;
		case 20: {
			// msg.obj must be a PlaylistRef. Any other type throws a ClassCastException on this
			// thread.
			PlaylistRef ref = (PlaylistRef) msg.obj;
			KGPlayListDao.updateStatus(ref.getPlaylistId(), ref.getStatus());
			break;
		}
		case 26:
			if (msg.obj != null) {
				// The new order is saved before the UI is told through message 25.
				updatePlaylistOrder((List) msg.obj, playlistId, false);
				uiHandler.sendEmptyMessage(25);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Stamps the current playlist context onto a song. playlistId must already be resolved, or the
	 * song carries a stale or 0 id.
	 */
	private void applyMusicInfo(KGMusicForUI music) {
		music.setPlaylistId(playlistId);
		music.setListUserId(listUserId);
		music.setCreateListId(createListId);
		music.setCloudListId(cloudListId);
		music.setListType(listType);
		music.setListSource(listSource);
		music.setPlaylistName(playlistName);
		music.setLastPosition(mLastPosition);
		music.setExtraInfo(extraInfo);
		music.setUserName(userName);
		music.favoriteFolder = FavoriteUtils.getFavoriteType(mLastPosition, playlistName);
	}

	public void onEvent(CommentEvent event) {
		updateCollectInfo();
	}

	private void updateCollectInfo() {
		//评论
		if (hasPendingFlag()) {
			if (playlist != null) {
				favDelegate.loadCounts(playlist.getGlobalId(), mLastPosition);
			}
		}
	}

	private void updateShareInfo() {
		if (listType != 0) {
			if (playlist != null) {
				favDelegate.loadCounts(playlist.getSpecialId(), mLastPosition);
			}
		}
	}

	@Override
	public void onCommentCountLoaded(long count) {
		commentButton.setText(count <= 0L ? "评论" : NumberFormatUtils.formatCount(count));
		updateCommentState();
	}

	@Override
	public void onPlayCountLoaded(long count) {
		mFollowBtn.setText(count <= 0L ? "播放" : NumberFormatUtils.formatCount(count));
	}

	/**
	 * Rebuilds the list from the database only. With scoll true the UI gets message 17, otherwise
	 * message 12. A pending message of the same kind is removed first, so only the newest list is
	 * delivered. This does nothing while there is no adapter.
	 */
	private void reloadMusicList(boolean scoll) {
		if (adapter != null) {
			List<KGPlaylistMusic> list = loadPlaylistMusics(playlistId);
			List<KGMusicForUI> loadMusicList = new ArrayList<KGMusicForUI>();
			for (int i = 0; i < list.size(); i++) {
				KGMusicForUI music = new KGMusicForUI(list.get(i).getKgMusic());
				music.setChargeFlag(list.get(i).getChargeFlag());
				music.setPayType(list.get(i).getPayType());
				music.setFailProcess(list.get(i).getFailProcess());
				music.setPrivilege(list.get(i).getPrivilege());
				music.setQualityPrivilege(list.get(i).getQualityPrivilege());
				music.setPriceInfo(list.get(i).getPriceInfo());
				music.setChargeText(list.get(i).getChargeText());
				music.setPayTypeText(list.get(i).getPayTypeText());
				music.setSqHash(list.get(i).getSqHash());
				music.setSqSize(list.get(i).getSqSize());
				music.setHqHash(list.get(i).getHqHash());
				music.setHqSize(list.get(i).getHqSize());

				music.setRemark(list.get(i).getRemark());
				if (!fromDiscovery || songCount > 0 && UserVipHelper.getLoginUserId() > 0L) {
					music.setFavoriteType(getFavoriteTypeCode());
					music.setSourceType(10005);
					music.setSourceTag("collection");
				}
				// Cloud info is set per song here and then again for the whole list by
				// fillCloudInfo below.
				music.setCloudInfo(MusicCloudManager.getInstance().getCloudInfoForMusic(list.get(i).getKgMusic()));
				applyMusicInfo(music);
				loadMusicList.add(music);
			}
			CloudEncryptUtils.fillCloudInfo(loadMusicList, playlistId);
			ScanUtil.scanSongs(loadMusicList, false);
			if (uiHandler != null) {
				if (scoll) {
					uiHandler.removeMessages(17);
					uiHandler.obtainMessage(17, loadMusicList).sendToTarget();
				} else {
					uiHandler.removeMessages(12);
					uiHandler.obtainMessage(12, loadMusicList).sendToTarget();
				}
			}
		}
	}

	private void loadLocalPlaylist() {
		if (playlistId == 0) {
			playlistId = KGPlayListDao.countPlaylistsByListId(listUserId, createListId);
		}
		playlist = KGPlayListDao.getPlaylistById((long) playlistId);
		if (playlist != null) {
			// If no playlist row is found, songCount keeps its previous value.
			songCount = playlist.getId();
		}
		updatePlaylistId(songCount);
	}

	private void loadUserInfo() {
		PersonalInfo info = new UserInfoProvider().getUserInfo(listUserId, 1, 0);
		// Only a result with status 1 is accepted. Any other result leaves userName unchanged.
		if (info != null && info.getStatus() == 1) {
			userName = info.getNickname();
			waitForFragmentFirstStart();
			postUiMessage(8);
		} else if (DebugLog.enabled) {
			DebugLog.warn("test", "获取用户信息是空--listUserId===" + listUserId);
		}
	}

	/**
	 * A type of 0 allows downloads only on wifi. Any other type needs a logged-in user and a
	 * known, connected network. Logged out with a type other than 0 always gives false.
	 */
	public static boolean canLoadOnline() {
		int offlineType = AudioSettingsPreferences.getInstance().getOfflinePlayNetType();
		String networkType = DisplayUtils.getNetworkType(KGApplication.getContext());
		boolean flag = true;
		if (offlineType == 0) {// 只在wifi下才能播放
			flag = "wifi".equals(networkType);
		} else if (LoginManager.isLoggedIn()) {
			if ("unknown".equals(networkType) || "nonetwork".equals(networkType)) {
				flag = false;
			}
		} else {
			flag = false;
		}
		if (DebugLog.enabled) {
			DebugLog.debug("当前用户网络为:" + networkType + ",设置离线的网络为" + offlineType + ",flag：" + flag);
		}

		return flag;
	}

	private void handleRemoveBroadcast(Intent intent) {
		try {
			// The extra key is the text of a string resource, so sender and receiver must use the
			// same resource.
			String[] removedHashes = intent.getStringArrayExtra(getString(com.zaltatro.viper.R.string.kg_tip_cancelfromplaylist_success));
			List<KGMusicForUI> songs = adapter.getSongs();
			long removedPlaylistId = intent.getLongExtra("playlistId", 0L);
			if (playlistId == removedPlaylistId && playlistId > 0) {
				if (removedHashes != null && removedHashes.length > 0 && songs != null && songs.size() > 0) {
					List<KGMusicForUI> removedSongs = new ArrayList<>();
					for (int i = 0; i < removedHashes.length; i++) {
						for (int j = 0; j < songs.size(); j++) {
							KGMusicForUI music = songs.get(j);
							// Every song with a matching hash is removed and counted, so a hash
							// present twice lowers totalSongCount by 2. A song whose hash is null
							// throws here, which leads to the catch block and a full reload.
							if (music.getHash().equals(removedHashes[i])) {
								totalSongCount--;
								removedSongs.add(music);
							}
						}
					}
					songs.removeAll(removedSongs);
					musicList.removeAll(removedSongs);
				}
				refreshCheckedState();
				visibleCount = adapter.setData(musicList, showCheckbox);
				refreshAdapter();
			}
		} catch (Exception e) {
			// After any failure the list is reloaded from the database through message 9, but only
			// for a saved playlist.
			if (playlist != null && playlistId > 0) {
				postDataMessage(9);
			}
		}
		if (isSearchMode) {
			int resultCount = adapter.getSearchResultCount();
			mSearchResultsTextView.setText(resultCount <= 0 ? getString(com.zaltatro.viper.R.string.no_search_result)
					: "搜索到" + resultCount + "首歌曲");
		} else {
			refreshSongCount();
			refreshTitleState();
			updateBottomBar();
			// An empty "我喜欢" list of type 0 gets its own empty view.
			if (adapter.getSongCount() == 0) {
				if ("我喜欢".equals(playlistName) && listType == 0) {
					showFavoriteEmptyView();
				} else {
					showEmptyView();
				}
			}
		}
	}

	private void refreshAdapter() {
		if (isSearchMode && musicList != null && musicList.size() >= 0) {
			showSearchCount(musicList.size());
		} else {
			refreshSongCount();
		}
		// setAdapter runs on the UI thread, whichever thread called this method.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				MyCloudMusicListFragment.this.getListDelegate().setAdapter(MyCloudMusicListFragment.this.adapter);
			}
		});
	}

	private void scanLocalMusic(List<KGMusicForUI> musicListTemp) {
		// A null or empty list skips the scan.
		if (musicListTemp != null && musicListTemp.size() != 0) {
			ScanUtil.scanSongs(musicListTemp, false);
		}
	}
}
