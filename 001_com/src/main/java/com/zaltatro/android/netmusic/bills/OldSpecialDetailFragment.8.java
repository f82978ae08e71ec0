package com.zaltatro.android.netmusic.bills;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.musiczone.protocol.PlaylistInfoProtocol;
import com.zaltatro.android.mymusic.playlist.event.PlaylistCreatorEvent;
import com.zaltatro.android.netmusic.bills.comment.entity.CommentCountEntity;
import com.zaltatro.android.netmusic.bills.comment.event.CommentCloseEvent;
import com.zaltatro.android.netmusic.bills.comment.event.SpecialCountEvent;
import com.zaltatro.android.netmusic.bills.comment.protocol.CommentCountProtocol;
import com.zaltatro.android.netmusic.bills.special.collect.presenter.CollectPresenter;
import com.zaltatro.android.netmusic.bills.special.collect.view.CollectView;
import com.zaltatro.android.netmusic.bills.util.CountFormatter;
import com.zaltatro.android.netmusic.bills.widget.LayBtnTextView;
import com.zaltatro.android.netmusic.bills.widget.SpecialDetailView;
import com.zaltatro.android.netmusic.discovery.flow.util.FlowArgsHelper;
import com.zaltatro.android.userCenter.protocol.CollectCountProtocol;
import com.zaltatro.android.userCenter.protocol.ShareCountProtocol;
import com.zaltatro.common.config.ConfigManager;
import com.zaltatro.common.datacollect.view.KgListView;
import com.zaltatro.common.dialog8.popdialogs.PopupDialog;
import com.zaltatro.common.environment.CommonEnvManager;
import com.zaltatro.common.exceptions.PlaybackException;
import com.zaltatro.common.network.RequestInfo;
import com.zaltatro.common.skinpro.widget.SkinBasicTransIconBtn;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.userCenter.GuestSpecialListEntity;
import com.zaltatro.common.userCenter.UserCenterManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.mymusic.cloud.protocol.CloudMusic;
import com.zaltatro.framework.mymusic.cloud.protocol.CloudMusicListProtocol;
import com.zaltatro.framework.mymusic.cloud.protocol.CloudMusicListResult;
import com.zaltatro.framework.mymusic.cloud.protocol.KGMusicInfoUpdater;
import com.zaltatro.framework.netmusic.bills.protocol.SpecialSongResponse;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.monitor.StatisticsDelegate;
import com.zaltatro.hw.biz.repo.Repository;
import com.zaltatro.hw.biz.repo.special.SpecialSongRepo;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func3;
import rx.schedulers.Schedulers;

public class OldSpecialDetailFragment extends DelegateFragment implements
		OnClickListener,
		ListDelegate.ItemCallback,
		EditModeDelegate.EditCallback,
		CollectView,
		SkinTabView.OnTabSelectedListener {
	private static class PlaybackHandler extends Handler {
		private WeakReference<OldSpecialDetailFragment> fragmentRef;

		public PlaybackHandler(OldSpecialDetailFragment fragment) {
			fragmentRef = new WeakReference<OldSpecialDetailFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what != 1) {
				return;
			}
			if (fragmentRef == null || fragmentRef.get() == null) {
				return;
			}
			for (Integer index : fragmentRef.get().pendingPlayIndexes) {
				KGMusicForUI song = (KGMusicForUI) fragmentRef.get().songAdapter.getItem(index);
				try {
					PlaybackServiceUtil.insertPlay(fragmentRef.get().getContext().getApplicationContext(), song,
							false,
							fragmentRef.get().getPagePath(),
							fragmentRef.get().getContext().getMusicFeesDelegate());
				} catch (PlaybackException e) {
					e.printStackTrace();
				}
			}
			fragmentRef.get().pendingPlayIndexes.clear();
		}

	}

	private static final String TAG = OldSpecialDetailFragment.class
			.getSimpleName();

	private ListView listView;
	private ListView albumListView;
	private String billName;
	private int listType;
	private int currentPosition;
	private long lastUpdateTime;
	private String creatorName;
	private String fromPage;
	protected Repository repository;
	private MarqueeTextView marqueeTitle;
	private PlaylistInfoProtocol.Result collectDelegate;
	private int billId;
	private LinearLayout collectLayout;
	private LinearLayout commentLayout;
	private LinearLayout shareLayout;
	private LinearLayout downloadLayout;
	private SkinBasicTransIconBtn collectButton;
	private int specialId;
	private LayBtnTextView commentButton;
	private LayBtnTextView shareButton;
	private long collectCount;
	private CollectPresenter collectPresenter;
	private SpecialDetailView commentDetailView;
	private SpecialDetailView secondDetailView;
	private int prefFavoriteId;
	View headerView;
	private KGScrollRelateLayout scrollRelateLayout;
	private View playlistTagView;
	View footerView;
	PopupDialog popDialog;
	Subscription loadSubscription2;
	private StatisticsDelegate statisticsHelper;
	private View emptyView;
	private DataLoadHandler secondaryHandler;
	private PlaybackHandler playHandler;
	private int playlistId;
	private String coverUrl;
	private int sourceType;
	private int currentPage;
	private long listUserId;
	private int trackCount;
	private int favoriteCount;
	private int listSource;
	private int versionCode;
	private boolean prefAutoPlay;
	private RequestInfo networkRequest;
	private boolean useDefaultSourcePath;
	private GuestSpecialListEntity guestSpecialEntity;
	private int currentTab;
	private boolean isCollapsed;
	private boolean isBannerShown;
	private boolean albumRefreshed;
	private boolean albumPending;
	private boolean albumSelected;
	private boolean hasSongs;
	private boolean isListShown;
	private int lastPosition;
	private boolean fromWelfare;
	Long lastClickTime;
	private final Handler uiHandler;
	private List<KGSong> similarSongs;
	private boolean isDownloadAll;

	private void alignListScroll(ListView currlist, int type) {
		if (scrollRelateLayout != null) {
			if (type == 0)
				secondDetailView.setEmptyViewHeight(scrollRelateLayout.getScrollY());
			else
				commentDetailView.setEmptyViewHeight(scrollRelateLayout.getScrollY());

			if (!hasSongs || (hasSongs && !isListShown))
				return;

			if (currlist == null)
				return;

			int firstVisItem = currlist.getFirstVisiblePosition();
			View vist = currlist.getChildAt(0);
			if (vist != null) {
				if (scrollRelateLayout.getScrollY() < scrollRelateLayout
						.getLimmitHeight()) {
					currlist.setSelectionFromTop(0,
							-scrollRelateLayout.getScrollY());
				} else if (firstVisItem <= 0 && ((vist.getTop() == 0) ||
						(vist.getTop() >= (-scrollRelateLayout
								.getLimmitHeight())))) {
					currlist.setSelectionFromTop(0,
							-scrollRelateLayout.getScrollY());
				}
			} else
				currlist.setSelectionFromTop(0, -scrollRelateLayout.getScrollY());
		}

	}

	public void loadPlaylistInfo() {
		Playlist playList = null;
		collectDelegate = new PlaylistInfoProtocol().request(
				specialId, true);
		if (collectDelegate != null && collectDelegate.isSuccess()
				&& collectDelegate.playlists != null && collectDelegate.playlists.size() > 0) {
			if (collectDelegate.playlists != null
					&& collectDelegate.playlists.size() > 0)
				playList = collectDelegate.playlists.get(0);
		}
		if (DebugLog.isDebug)
			DebugLog.debug(TAG, "getPlayListInfo - playList:"
					+ playList);

		if (playList != null) {
			listUserId = playList.getUserId();
			if (listUserId > 0) {
				uiHandler.post(new Runnable() {

					@Override
					public void run() {
						updateFollowButtonVisibility();
						updateFollowState();
					}
				});
			}

			if (listSource != 3 || listType == 0) {
				listType = playList.getListType();
			}
			creatorName = playList.getCreatorName();

			EventBus.getDefault().post(
					new PlaylistCreatorEvent(listUserId, creatorName));
			coverUrl = playList.getCoverUrl(-1);

			playlistTagView.setTag(listUserId);

			lastPosition = collectDelegate.position;
			waitForFragmentFirstStart();
			postPlaylistMessage(3, playList);

			postMessage(8);
			billId = playList.getCloudListId();
			if (collectDelegate.type == 0) {
				if (CommonEnvManager.getUserId() > 0) {
					trackCount = KGPlayListDao.getSongCountByListId(billId);
				}
			} else {
				resolvePlaylistId();

				Playlist tempPlayList = KGPlayListDao
						.getPlaylistById(playlistId);
				if (CommonEnvManager.getUserId() > 0) {
					if (tempPlayList != null) {
						trackCount = tempPlayList.getSongCount();
					} else {
						if (KGPlayListDao.getPlaylistById(playlistId) != null) {
							trackCount = KGPlayListDao
									.getPlaylistById(playlistId).getSongCount();
						}
					}
				}
			}
			uiHandler.post(new Runnable() {

				@Override
				public void run() {
					updateFavoriteButton();
				}
			});
		}

		loadDetailData(false);
		if (isBillFeatureEnabled()) {
			loadCommentPage();
		}
	}

	private void loadCommentPage() {
		if (collectDelegate != null) {
			collectPresenter.loadCollectors(String.valueOf(collectDelegate.type == 0 ? 3 : 1),
					String.valueOf(listUserId), String.valueOf(listType), 1, 30);
		}
	}

	/** Loads the collect, comment and share counts together and shows them. */
	private void loadDetailData(final boolean isRefresh) {
		loadSubscription2 = Observable.zip(
				Observable.just("").observeOn(Schedulers.io())
						.map(new Func1<String, CollectCountProtocol.Result>() {
							@Override
							public CollectCountProtocol.Result call(String s) {
								if (collectDelegate != null) {
									return new CollectCountProtocol().request(listUserId, listType,
											collectDelegate.isSuccess() && collectDelegate.type == 0 ? 3 : 1);
								}
								return null;
							}
						}),
				Observable.just("").observeOn(Schedulers.io())
						.map(new Func1<String, CommentCountEntity>() {
							@Override
							public CommentCountEntity call(String s) {
								CommentCountProtocol protocol = new CommentCountProtocol();
								CommentCountEntity entity;
								try {
									entity = (CommentCountEntity) protocol.request(String.valueOf(billId))
											.get(0);
								} catch (Exception e) {
									e.printStackTrace();
									entity = null;
								}
								return entity;
							}
						}),
				Observable.just("").observeOn(Schedulers.io())
						.map(new Func1<String, ShareCountProtocol.Result>() {
							@Override
							public ShareCountProtocol.Result call(String s) {
								if (listUserId > 0L && specialId > 0) {
									return new ShareCountProtocol().request(listUserId, specialId);
								}
								return null;
							}
						}),
				new Func3<CollectCountProtocol.Result, CommentCountEntity, ShareCountProtocol.Result, Long[]>() {
					@Override
					public Long[] call(CollectCountProtocol.Result collectResult,
							CommentCountEntity commentEntity, ShareCountProtocol.Result shareResult) {
						Long[] counts = {0L, 0L, 0L};
						if (collectResult != null && collectResult.status == 1) {
							counts[0] = collectResult.count;
							FlowArgsHelper.putCollectCount(getArguments(), counts[0].longValue());
						}
						if (commentEntity != null) {
							counts[1] = commentEntity.count;
						}
						if (shareResult != null) {
							counts[2] = shareResult.count;
						}
						if (isRefresh) {
							return counts;
						}
						uiHandler.post(new Runnable() {
							@Override
							public void run() {
								collectButton.setAlpha(collectDelegate != null ? 1.0F : 0.2F);
								collectButton.setIsPressTrans(collectDelegate != null);
								commentButton.setAlpha(collectDelegate != null ? 0.6F : 0.2F);
								commentButton.setIsPressTrans(collectDelegate != null);
								commentLayout.setEnabled(collectDelegate != null);
							}
						});
						return counts;
					}
				}).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Long[]>() {
					@Override
					public void call(Long[] counts) {
						TextView storeText = (TextView) findViewById(com.zaltatro.viper.R.id.bill_detail_text_store);
						if (counts[0].longValue() != 0L) {
							storeText.setText(CountFormatter.format(counts[0].longValue()));
							collectCount = counts[0];
						} else if (isRefresh) {
							storeText.setText("");
						}
						if (counts[1].longValue() != 0L) {
							commentButton.setText(CountFormatter.format(counts[1].longValue()));
							commentButton.setIsPressTrans(true);
							commentButton.setAlpha(0.6F);
						} else if (isRefresh) {
							commentButton.setText("");
						}
						if (counts[2] > 0L) {
							shareButton.setText(CountFormatter.format(counts[2].longValue()));
						} else {
							shareButton.setText("");
						}
						setActionLayoutsAlpha(1.0F);
						setActionLayoutsEnabled(true);
						EventBus.getDefault().post(
								new SpecialCountEvent(specialId, counts[0], counts[1], counts[2]));
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						if (isRefresh) {
							return;
						}
						if (DebugLog.isDebug) {
							DebugLog.error(TAG, "");
						}
						e.printStackTrace();
						collectButton.setAlpha(collectDelegate != null ? 1.0F : 0.2F);
						collectButton.setIsPressTrans(collectDelegate != null);
						commentButton.setAlpha(collectDelegate != null ? 0.6F : 0.2F);
						commentButton.setIsPressTrans(collectDelegate != null);
						commentLayout.setEnabled(collectDelegate != null);
						setActionLayoutsEnabled(true);
						setActionLayoutsAlpha(1.0F);
					}
				});
	}

	public void onEvent(CommentCloseEvent event) {
		if (DebugLog.isDebug) {
			DebugLog.error("dev-playlist", "收到关闭通知");
		}
		if (!"".equals(event.getContent()) && String.valueOf(billId).equals(event.getTargetId())
				&& !event.isCanceled()) {
			loadDetailData(true);
		}
	}

	private void setActionLayoutsEnabled(boolean enabled) {
		collectLayout.setEnabled(enabled);
		shareLayout.setEnabled(enabled);
		downloadLayout.setEnabled(enabled);
	}

	private void setActionLayoutsAlpha(float alpha) {
		collectLayout.setAlpha(alpha);
		shareLayout.setAlpha(alpha);
		downloadLayout.setAlpha(alpha);
		commentLayout.setAlpha(alpha);
	}

	public List<KGPlaylistMusic> loadCloudPlaylistMusic(long userId,
			int listId, String sourcePath) {
		CloudMusicListProtocol request = null;
		List<KGPlaylistMusic> result = new ArrayList<KGPlaylistMusic>();
		if (userId == 0 || listId == 0) {
			if (DebugLog.isDebug) {
				DebugLog.info("test", "传入的数据userId或listId为0=="
						+ userId + "," + listId);
			}
			return result;
		}
		request = new CloudMusicListProtocol(
				userId, listId, 0, 0, 1);

		long startTime = SystemClock.currentThreadTimeMillis();
		CloudMusicListResult response = request.request();
		networkRequest = request.getRequestInfo();
		Log.e("mydebug", "getCloudMusicListFiles time: "
				+ (SystemClock.currentThreadTimeMillis() - startTime));
		long startTime2 = SystemClock.currentThreadTimeMillis();
		if (response != null) {
			List<CloudMusic> list = response.getMusicList();
			versionCode = response.getVersion();
			if (list != null) {
				List<KGMusic> songs = new ArrayList<KGMusic>();
				for (int i = 0; i < list.size(); i++) {
					KGPlaylistMusic playListMusic = list.get(i).toPlaylistMusic(sourcePath);
					result.add(playListMusic);
					songs.add(playListMusic.getMusic());
				}
				new KGMusicInfoUpdater(getActivity()).update(songs);
				Log.e("mydebug", ""
						+ (SystemClock.currentThreadTimeMillis() - startTime2));
				SystemClock.currentThreadTimeMillis();
			}
			return result;
		} else {
			if (statisticsHelper != null && statisticsHelper.isStarted()) {
				statisticsHelper.onFail();
			}
			return null;
		}

	}

	public List<KGPlaylistMusic> loadSongListMusic(long userId,
			int listId, String listName, String its) {
		List<KGPlaylistMusic> result = new ArrayList<KGPlaylistMusic>();
		if (listId == 0)
			return result;
		SpecialSongResponse res = null;
		try {
			res = SpecialSongRepo.requestSongs(0,
					0, -1, listId,
					listName,
					"");
		} catch (Exception e) {
			e.printStackTrace();
			if (statisticsHelper != null && statisticsHelper.isStarted()) {
				statisticsHelper.onFail();
			}
		}
		if (res != null) {
			try {
				networkRequest = res.getRequestInfo();
				similarSongs = res.getSongs();
				List<KGSong> songs = res.getSongs();
				for (int i = 0; i < songs.size(); i++) {
					KGSong track = songs.get(i);
					track.setSourceTag(its);
					KGPlaylistMusic playListMusic = track
							.toPlaylistMusic(listName);
					playListMusic.getMusic().setExtraInfo(track.getExtraInfo());
					playListMusic.getMusic().setMusicTransParamEnenty(
							track.getMusicTransParamEnenty());
					result.add(playListMusic);
				}
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}

		}

		return null;
	}

	private void postSecondaryMessage(int i) {
		if (secondaryHandler != null) {
			secondaryHandler.removeMessages(i);
			secondaryHandler.sendEmptyMessage(i);
		}
	}

	private void postMessage(int i) {
		if (uiHandler != null && isAlive()) {
			uiHandler.removeMessages(i);
			uiHandler.sendEmptyMessage(i);
		}
	}

	private void postPlaylistMessage(int i, Playlist playlist) {
		if (uiHandler != null && isAlive()) {
			uiHandler.removeMessages(i);
			uiHandler.obtainMessage(i, playlist).sendToTarget();
		}
	}

	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
	}

	@Override
	public void onFragmentRestart() {
		super.onFragmentRestart();
		postMessage(4);
	}

	private void playPendingSongs(List<KGMusicForUI> list) {
		KGMusic[] songArray = new KGMusic[list.size()];
		for (int i = 0; i < list.size(); i++) {
			songArray[i] = list.get(i);
		}
		if (prefAutoPlay) {
			PlaybackServiceUtil.playAll(getApplicationContext(), songArray, 0,
					-3, getPagePath(), getContext().getMusicFeesDelegate());
			prefAutoPlay = false;
			if (fromWelfare)
				UserCenterManager.getInstance().onAutoPlay(prefFavoriteId);
		}
	}

	@Override
	public String getSourcePath() {
		if (guestSpecialEntity != null && guestSpecialEntity.getUserId() != 0L) {
			if (guestSpecialEntity.getType() == 4) {
				return "/个人中心/发布歌单;" + guestSpecialEntity.getUserId();
			}
			return "/个人中心/收藏歌单;" + guestSpecialEntity.getUserId();
		}
		if (useDefaultSourcePath) {
			return super.getSourcePath();
		}
		if (getTitleDelegate() != null) {
			String identifier = getArguments().getString("key_identifier");
			if (identifier == null) {
				identifier = "";
			}
			return !identifier.contains(getTitleDelegate().getTitle())
					? identifier + "" + getTitleDelegate().getTitle()
					: identifier;
		}
		return "";
	}

	@Override
	public void onNewBundle(Bundle bundle) {
		super.onNewBundle(bundle);
		getListDelegate().getListView().setSelection(0);
		parseArguments();
		getTitleDelegate().setTitle(bundle.getString("title_key"));
		marqueeTitle.setText(bundle.getString("title_key"));
		reloadIfOnline();
	}

	/** 重新加载网络 */
	private void reloadIfOnline() {
		if (SystemUtils.isNetworkAvailable(getActivity())) {
			updateHeaderVisibility();
			initTabState();
		}
	}

	@Override
	public void onTabSelected(int index) {
		switchTab(index);
	}

	/** 切换TAB */
	private void switchTab(int index) {
		if (index == 0) {
			alignListScroll(listView, 1);
			currentTab = index;
			if (isCollapsed || isBannerShown) {
				if (!isBannerShown) {
					refreshAll();
				} else {
					updateTabVisibility();
				}
			} else {
				if (!SystemUtils.isNetworkAvailable(getActivity())) {
					updateTabVisibility();
					return;
				}
				if (isDownloadAll) {
					updateHeaderVisibility();
					isDownloadAll = false;
				} else {
					updateHeaderVisibility();
				}
				postSecondaryMessage(3);
			}
			if (getLocationViewDeleagate().isShown()) {
				getLocationViewDeleagate().hide();
			}
		} else if (index == 1) {
			getEditModeDelegate().exitEditMode();

			alignListScroll(albumListView, 0);
			currentTab = index;
			if (albumRefreshed || albumPending) {
				if (!albumPending) {
					updateListVisibility(albumSelected, false);
				} else {
					updateTabVisibility();
				}
			} else {
				if (!SystemUtils.isNetworkAvailable(getActivity())) {
					updateTabVisibility();
					return;
				}
				updateHeaderVisibility();
				postSecondaryMessage(0x0f);
			}

			BackgroundServiceUtil.trace(new EasyTraceTask(getContext(),
					EasyTraceIds.COLLECT_TAB_CLICK));
		}
	}

	private boolean isBillFeatureEnabled() {
		return ConfigManager.getInstance().getInt(AppConfigKeys.SPECIAL_COLLECT_LIST_ENABLED) == 1;
	}

	private ListView createSongListView(Context context, int mdata) {
		ListView listView = new KgListView(context);
		listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		listView.setDivider(null);
		listView.setScrollbarFadingEnabled(false);
		listView.setHorizontalScrollBarEnabled(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		listView.setId(mdata);
		return listView;
	}

}
