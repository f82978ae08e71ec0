/*
 * Base fragment for an album detail screen: a collapsing header over two swipe tabs, songs and
 * album info, with subclasses supplying data through fetchSongList, fetchAvatarInfo and the page
 * views. onActivityCreated wires the tabs, the pager, the worker handler and the delegates. It
 * then posts msgLoadPlaylist to the worker, which resolves the local playlist ids and signals the
 * request handler. isRequestSuccess fetches the data, and onRequestSucceeded fills songAdapter and
 * passes the album fields to subclass hooks. Row taps, the song menu, header buttons, local
 * broadcasts and a download listener drive playback, favoriting and cache marks, sharing
 * currentTab and the per-tab arrays.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.environment.UserVipHelper;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGPlaylistMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.animation.HeaderAnimator;
import com.zaltatro.android.common.widget.animation.effect.FadeAnimation;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.playlist.MyCloudMusicListFragment;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.android.common.widget.drawable.DrawableHelper;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.SystemUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.avatar.protocol.AlbumInfoProtocol;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistManager;
import com.zaltatro.framework.netmusic.bills.entity.SongListResult;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.framework.statistics.apm.ListLoadingApmHelper;
import com.zaltatro.framework.statistics.apm.StatisticsDelegate;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.MagazineRepository;
import com.zaltatro.hw.biz.repo.api.MagazineApi;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements LocationViewHost so the location delegate enabled in initViews can call back
 * onLocationClick with this fragment as host.
 */
public abstract class AbstractNetSongPullListFragment extends AbstractNetRequestFragment implements LocationViewDelegate.LocationViewHost {
	/**
	 * Text inside footerView; showSongCount makes both visible and writes the song count line into
	 * it.
	 */
	public TextView favUserCount;

	protected Button storeButton;
	protected Button commentButton;
	/**
	 * Fades the album info and header button containers as the header scrolls; initHeaderLayout
	 * sets its range and views, and HeaderScrollListener feeds it the scroll offset.
	 */
	protected HeaderAnimator headerAnimator = new HeaderAnimator();
	/**
	 * Drives the title bar from the scroll offset past titleColorLimit; onSkinAllChanged reads its
	 * progress back to restore the title bar alpha after a skin change.
	 */
	private HeaderAnimator titleAnimator = new HeaderAnimator();
	/**
	 * Scroll offset in pixels below which titleAnimator stays at offset 0, taken from the
	 * new_special_title_change_color_limit dimension.
	 */
	private int titleColorLimit;
	protected View headerLine;
	protected View musicListView;
	protected View albumInfoView;

	private LocationViewDelegate.LocalLocationDelegate locationHelper;
	protected ListView listView;
	/**
	 * Snapshot of the adapter's songs taken on the random-play click and read later by the
	 * worker's msgPlay case, so the worker plays the array captured at click time.
	 */
	private KGSong[] currentSongs;
	/**
	 * Adapter positions queued by the "play later" menu item while their fly animation runs;
	 * playHandlerMsg adds them all to the queue and clears the list.
	 */
	private List<Integer> pendingPlayPositions = new ArrayList<Integer>();

	private SkinMainFramLyout headerContainer;

	private View shadowView1;
	private View shadowView2;
	private View footerView;
	protected SwipeViewPage swipePager;
	private SwipeTabView tabView;

	/**
	 * Worker message codes matched by WorkLooperHandler; sendWorkMessage and postToWorker remove
	 * any queued message with the same code first, so repeated requests collapse into one.
	 */
	private final int msgPlay = 1;
	private final int msgOfflineToggle = 3;
	private final int msgOfflineState = 4;
	private final int msgLoadPlaylist = 6;
	private final int msgRefreshList = 7;

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment. What 1 rebinds
	 * songAdapter through the list delegate; the offline listener schedules it 50 ms ahead through
	 * sendMessageDelayed.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				getKGPullListDelegate().refreshAdapter(songAdapter);
				break;
			case 3:
				List musicList = (List) msg.obj;
				songAdapter.setPlaylistId(playlistId);
				// The adapter is notified once before its first data. hasSetAdapterData is shared
				// with onRequestSucceeded, so whichever runs first does it.
				if (!hasSetAdapterData) {
					hasSetAdapterData = true;
					songAdapter.notifyDataSetChanged();
				}

				List<KGSong> songs = new ArrayList<KGSong>();
				for (int i = 0; (musicList != null) && (i < musicList.size()); i++) {
					songs.add(((KGPlaylistMusic) musicList.get(i)).getMusic().toKGSong());
				}

				if (musicList != null) {
					songAdapter.setData(songs);
					ScanUtil.addSongsToList(songAdapter.getSongList(), false);
					notifyDataSetChanged(songAdapter);
					getEditModeDelegate().refreshTitleCount();
					showNoData();
					showSongCount(musicList.size());
				}

				refreshStoreButton();
				refreshHeaderFav();
				onPostLoad();
				break;
			}
		}
	};
	private WorkLooperHandler workHandler;
	/**
	 * Adds each queued position to the play queue without starting it (false). One message drains
	 * the whole list, so when two animations finish back to back the first adds both songs and the
	 * second finds the list empty.
	 */
	private Handler playHandlerMsg = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				for (Integer position : pendingPlayPositions) {
					PlaybackServiceUtil.addSong(getApplicationContext(),
							songAdapter.getSong(position.intValue()), false,
							getPagePath(), getContext().getMusicFeesDelegate());
				}
				pendingPlayPositions.clear();
			}
		}
	};
	/**
	 * Registered locally in initViews and unregistered in onDestroyView; each branch keys on the
	 * action string, and several actions are filtered in but handled with an empty branch.
	 */
	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context paramContext, Intent paramIntent) {
			final String str = paramIntent.getAction();
			if ("com.zaltatro.android.music.listchanged".equals(str)) {

			}
			else if ("com.zaltatro.android.music.changeto_stopstate".equals(str)) {
				// The stop-state update reaches the adapter only when the broadcast carries both
				// the hash and the extension extras.
				String currentPlayHash = paramIntent.getStringExtra("currentplayhashvalue");
				String currentPlayExt = paramIntent.getStringExtra("currentplayextname");

				if (currentPlayHash != null && currentPlayExt != null) {
					songAdapter.onPlayStopped(currentPlayHash, currentPlayExt);
				}

			}
			else if ("com.zaltatro.viper.net_music_list_edit_mode_action".equals(str)) {
				// The title extra becomes listTitle, which turnToEditMode then passes to the
				// edit-mode delegate as the playlist title.
				listTitle = paramIntent.getStringExtra("mTitle");
				turnToEditMode();

			}
			else if ("com.zaltatro.viper.add_net_fav_success".equals(str)) {
				dismissProgressDialog();
				// The success applies to this page only when the broadcast's creator name and list
				// id equal createUser and listId; an empty name or a createListId of 0 (the
				// default when the extra is missing) never matches.
				int playlistId = paramIntent.getIntExtra("playlistId", 0);
				String userName = paramIntent.getStringExtra("createUserName");
				int createListId = paramIntent.getIntExtra("createListId", 0);
				if (!TextUtils.isEmpty(userName) && createListId > 0 && userName.equals(createUser) && createListId == listId) {
					favPlaylistId = playlistId;
					onFavPlaylistChanged(favPlaylistId);
					showFavIcon();
				}

			}
			else if ("com.zaltatro.viper.action.offline_list_refresh".equals(str)) {
				// listMode is the local playlist status read by msgLoadPlaylist; only in mode 1 is
				// the hash and state copied into a bundle and posted to the worker, replacing any
				// queued message with the same code.
				if (listMode == 1) {
					String strHashValue = paramIntent.getStringExtra("hashvalue");
					int state = paramIntent.getIntExtra("state", -1);
					if (DebugLog.enabled) DebugLog.debug((new StringBuilder("当前离线状态:")).append(state).append("-hash:").append(strHashValue).toString());
					if (strHashValue != null) {
						Message msg = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("hash", strHashValue);
						bundle.putInt("state", state);
						msg.what = AbstractNetSongPullListFragment.this.msgOfflineState;
						msg.setData(bundle);
						postToWorker(msg);
					}
				}
			}
			else if ("com.zaltatro.viper.action.local_audio_change".equals(str) || "com.zaltatro.viper.action.cache_complete".equals(str) || "com.zaltatro.viper.clear_song_cache".equals(str)) {
				// Removing before sending makes a burst of local-audio, cache-complete or
				// clear-cache broadcasts collapse into one rescan and redraw on the worker.
				workHandler.removeMessages(AbstractNetSongPullListFragment.this.msgRefreshList);
				workHandler.sendEmptyMessage(AbstractNetSongPullListFragment.this.msgRefreshList);

			}
			else if ("com.zaltatro.viper.action.finish_login".equals(str)) {
				// waitingForLogin stays set only when it was already set and the login result
				// extra is true; a failed or cancelled login clears it, so a later save broadcast
				// will not replay the favorite click.
				if (waitingForLogin && paramIntent.getBooleanExtra("result_login", false)) waitingForLogin = true;
				else waitingForLogin = false;

			}
			else if ("com.zaltatro.viper.cloud_music_saved".equals(str)) {
				// Ids are reloaded first so onFavClick sees the current favPlaylistId. The
				// view passed to it is null.
				loadPlaylistIds();
				if (waitingForLogin) onFavClick(null);

				// Cleared after the replay, so one login leads to at most one onFavClick call.
				waitingForLogin = false;
			}
			else if ("com.zaltatro.viper.user_logout".equals(str)) {
				// On logout the subclass is told the favorite cloud id is 0, which
				// showFavIconState treats as not favorited.
				onFavPlaylistChanged(0);
			}
			else if ("com.zaltatro.viper.user_login_success".equals(str)) {

			}
			else if ("android.intent.action.cloudmusic.success".equals(str)) {

			}
			else if ("com.zaltatro.android.music.metachanged".equals(str)) {

				// needsRefresh is set by onItemClick, so the first track change after a tap
				// redraws every row; other track changes only move the location view, and only
				// while the song tab is shown. The flag is cleared either way.
				if (songAdapter != null) {
					if (needsRefresh) {
						songAdapter.notifyDataSetChanged();
					}
					else {
						if (currentTab == 0) getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
					}
				}
				needsRefresh = false;
			}
		}
	};

	/**
	 * Shared by the header bar buttons and the store button; each click is reported with the view
	 * id before the id picks the action.
	 */
	protected View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int i = v.getId();
			com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportHeaderSource(v.getId(), getContext(), getSourcePath());
			if (i == R.id.list_common_bar_header_randomplay || i == R.id.list_common_bar_header_randomplay_header_view) {
				currentSongs = songAdapter.getSongArray();
				// An empty array shows a toast instead of posting msgPlay; otherwise the worker
				// plays the captured array in random order.
				if (currentSongs != null && currentSongs.length == 0) showToast(R.string.emptyplaylist);
				else sendWorkMessage(msgPlay);

			}
			else if (i == R.id.common_floater_view_bar_all_favorite || i == R.id.common_floater_view_bar_all_favorite_header_view || i == R.id.bill_detail_btn_store) {
				// The favorite checks run in order: network, online mode, login. Without a user id
				// the login screen opens and waitingForLogin is set, so the finish_login and
				// cloud_music_saved broadcasts can replay onFavClick once the user is signed in.
				if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
					showToast(R.string.no_network);
					return;
				}
				if (!LoginManager.isOnlineMode()) {
					SystemUtils.showOfflineDialog(getContext());
					return;
				}
				if (UserVipHelper.getUserId() == 0L) {
					KGSystemUtil.startLoginFragment(getContext(), true, false);
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.FAV_LOGIN)
							.setSource(getSourcePath()));
					waitingForLogin = true;
				}
				else {
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getApplicationContext(), EasyTraceIds.FAV_CLICK).setSource(getSourcePath()));
					SearchResultCache.getInstance().clearCachedResult();
					onFavClick(v);
				}
			}
			else if (i == R.id.list_common_bar_header_editmode || i == R.id.list_common_bar_header_editmode_header_view) {
				turnToEditMode();
			}
		}
	};

	protected HeaderScrollListener scrollListener;

	protected boolean needReload;

	/** The subclass's page-open measurement: it creates, starts and ends it. */
	protected StatisticsDelegate statisticsDelegate;

	/** Measures each song-list load (the only subclass is the album screen). */
	protected ListLoadingApmHelper loadingHelper = new ListLoadingApmHelper(ApmDataEnum.APM_TING_ALBUM_LIST);

	/**
	 * Request handler from the parent class; msgLoadPlaylist ends by replacing any queued what 1
	 * on it with a fresh one, and onDestroyView clears its queue.
	 */
	private AbstractNetRequestFragment.RequestHandler delayHandler;
	/**
	 * Added in msgLoadPlaylist when a local playlist exists and removed in onDestroyView. Hashes
	 * match case-insensitively, and only a real state change schedules a refresh, so repeated
	 * events for a song already in that state cost nothing.
	 */
	private DownloadManager.DownloadListener offlineListener = new DownloadManager.DownloadListener() {
		@Override
		public void onDownloaded(String paramString) {
			List<KGSong> songs = songAdapter.getSongList();
			boolean refresh = false;
			for (int i = 0; i < songs.size(); i++) {
				KGSong song = songs.get(i);
				if (paramString != null && paramString.equalsIgnoreCase(song.getHash())) {
					if (song.getOfflineState() != 1) {
						song.setOfflineState(1);
						refresh = true;
					}
				}
			}
			if (refresh) {
				// Three downloads finishing within 50 ms lead to one adapter refresh, because
				// sendMessageDelayed removes the pending what 1 before re-posting it.
				sendMessageDelayed(1, 50);
				BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
			}

		}

		@Override
		public void onCacheStateChanged(String paramString, boolean paramBoolean) {
			List<KGSong> songs = songAdapter.getSongList();
			boolean refresh = false;
			for (int i = 0; i < songs.size(); i++) {
				KGSong song = songs.get(i);
				if (paramString != null && paramString.equalsIgnoreCase(song.getHash())) {
					// A true flag marks the song with state 2 and a false flag with -1; as in
					// onDownloaded, a song already in the target state is left alone and causes no
					// refresh.
					if (paramBoolean) {
						if (song.getOfflineState() != 2) {
							song.setOfflineState(2);
							refresh = true;
						}
					}
					else if (song.getOfflineState() != -1) {
						song.setOfflineState(-1);
						refresh = true;
					}
				}
			}
			if (refresh) {
				sendMessageDelayed(1, 50);
				BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
			}
		}
	};

	/**
	 * Kept so showDeleteDialog can dismiss a dialog that is still showing before it builds a new
	 * one.
	 */
	MessageDialog deleteDialog;

	/**
	 * Matched against favorite broadcasts and used to find the local playlist with
	 * countMusiclibPlaylists(listId, 2); onRequestSucceeded overwrites it from avatarResult.
	 */
	protected int listId;
	protected MarqueeTextView titleText;

	private AlbumInfoProtocol.Result avatarResult;

	private FrameLayout loadingFrame;
	private LinearLayout loadingBar;
	private LinearLayout refreshBar;
	private View emptyView;

	protected String listTitle;
	protected boolean isLoaded = false;
	protected String createUser;
	protected String playlistName;
	protected String introUrl;
	protected String coverImageUrl;
	/**
	 * Set at the end of every row tap and consumed by the next metachanged broadcast, which then
	 * redraws the whole list once.
	 */
	private boolean needsRefresh = false;
	protected String albumName;
	protected TextView descText;
	protected String tagline;
	protected MagazineRepository repository;
	/**
	 * pageLoaded, headerSpaces and footerSpaces hold one slot per tab (0 songs, 1 album info) and
	 * are created by initDataLists.
	 */
	private boolean[] pageLoaded;
	private View[] headerSpaces;
	private View[] footerSpaces;
	private ImageView backgroundImage;
	protected String cachedImagePath;

	protected ImageLoader imageLoader;

	protected boolean hasCover;
	private View titleBar;

	private TextView progressInfo = null;

	private Activity hostActivity;

	/**
	 * -1 means not yet resolved; msgLoadPlaylist looks the playlist up only in that case, while
	 * loadPlaylistIds always looks it up again.
	 */
	protected int playlistId = -1;
	/**
	 * Cloud id of the local playlist, 0 when none exists; showFavIconState shows the favorite icon
	 * only when it is above 0 and a user is logged in.
	 */
	protected int favPlaylistId = -1;
	/**
	 * Status copied from the local playlist in msgLoadPlaylist; mode 1 enables the offline-refresh
	 * branch of the receiver.
	 */
	private int listMode = 0;

	private boolean isHeaderCollapsed = false;
	private SongListResult songResult;
	private SkinMainFramLyout buyAlbumHeader;
	private int getCurrentTab() {
		return currentTab;
	}

	protected int listVersion;

	protected boolean isCloudMode = false;
	protected boolean isOwnList;
	protected boolean isFromShare;
	// Album pages opened from the bought list or the album store; showBuyHeader while the buy bar shows.
	protected boolean isFromAsset;
	protected boolean isFromAlbumStore;
	protected boolean showBuyHeader;
	protected int songCountHint;
	private NetworkResponse networkRequest = null;
	/**
	 * Shared by onRequestSucceeded and the data handler so the adapter gets its one
	 * notifyDataSetChanged before its first data only once.
	 */
	private boolean hasSetAdapterData = false;
	protected KGScrollRelateLayout scrollHeader;
	private View editHeaderBar;
	private View editModeBg;
	private TextView randomPlayText;
	private CheckBox selectAllCheckBox;
	private TextView editCountText;
	protected SongListAdapter songAdapter;
	/** Makes the round cover drawables of the header. */
	protected DrawableHelper headDrawableHelper = new DrawableHelper();
	protected int currentTab = 0;

	protected int lastClickPosition = -1;
	/**
	 * Row index whose progress view was last shown; the next tap on a different song hides that
	 * row's progress view before showing the new one.
	 */
	private int lastPlayPosition = 0;

	protected boolean isSpecialList = false;

	protected boolean hasPendingState;
	/**
	 * Footer spacer height per tab as computed by updateFooterSpace; a value of 0 or below leaves
	 * the spacer unchanged.
	 */
	private int[] headerHeights = new int[2];
	protected boolean isFromSearch = false;
	private boolean showPlayMode = true;
	private boolean waitingForLogin = false;

	/**
	 * Starts with titles for a count of 0 and tab 0 selected; a tab tap first aligns the target
	 * list with the header scroll, then moves the pager so the page appears already in place.
	 */
	private void setupTabs() {
		tabView = (SwipeTabView)findViewById(R.id.tab_view);
		tabView.setOnTabSelectedListener( new SwipeTabView.TabSelectedListener() {
			@Override
			public void onTabSelected(int position) {
				currentTab = position;
				scrollListToTop( currentTab);
				swipePager.setCurrentItem(currentTab);
				refreshLocation();
			}
		});
		updateTabTitles( 0);
		tabView.setCurrentItem( 0);
	}

	/**
	 * The song-count suffix is drawn smaller: with i = 12 the first title is "歌曲列表/12" and the
	 * span from "/" to the end uses 11 dip, while i = 0 gives no "/" and so no span.
	 */
	protected void updateTabTitles(int i) {
		ArrayList<String> titles = new ArrayList<String>();
		titles.add("歌曲列表" + (i > 0 ? "/" + i: ""));
		titles.add("专辑信息");

		List<CharSequence> tabTitles = new ArrayList<CharSequence>();
		for (String tab : titles) {
			int idx = tab.indexOf("/");
			if (idx >= 0) {
				SpannableString s = new SpannableString(tab);
				s.setSpan(new AbsoluteSizeSpan(11, true), idx, tab.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tabTitles.add(s);
			} else {
				tabTitles.add(tab);
			}
		}

		// setTabArray may reset the selection, so the current item is read first and restored
		// afterwards.
		int currentItem = tabView.getCurrentItem();
		tabView.setTabArray(tabTitles);
		tabView.setCurrentItem( currentItem);
	}
	/**
	 * Must run before showPage or initListPage, which index these arrays; initViews calls it after
	 * the scroll header is set up.
	 */
	protected void initDataLists() {
		pageLoaded = new boolean[2];
		headerSpaces = new View[2];
		footerSpaces = new View[2];
		initPageViews();
	}

	/**
	 * Gives both page lists a header spacer at the height the subclass reports through
	 * getPageHeight.
	 */
	protected void initPageViews() {
		for (int tab = 0; tab < 2; tab++) {
			setHeaderSpace( tab, getPageListView(tab), getPageHeight( tab));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.album_detail_pull_list_fragment,
				container, false);
	}

	/**
	 * Both page views are inflated here because onActivityCreated later hands them to
	 * TabPagerAdapter and the edit-mode and location delegates; the fragment lifecycle runs
	 * onViewCreated first.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		albumInfoView = (LayoutInflater.from(getContext())).inflate(
				R.layout.album_info_fragment, null);
		musicListView = (LayoutInflater.from(getContext())).inflate(
				R.layout.album_music_list_fragment, null);
	}

	/**
	 * Hook for the OK answer to request 256; a page that starts that request reads the answer
	 * here. The album page starts none, so the base does nothing with it.
	 */
	protected void onMusicQualitySelected(Intent data) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; cancelled results and other request codes go straight to the
		// parent class.
		if (resultCode == -1 && requestCode == 256) {
			onMusicQualitySelected(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.repository = new MagazineApi();
		setupTabs();
		initViewPager();

		// The worker must exist before initViews registers the receiver, whose branches post to
		// it; hostActivity is likewise set before initViews builds the ImageLoader from it.
		this.workHandler = new WorkLooperHandler(getWorkLooper());
		this.delayHandler = getWorkHandler();
		setupDelegates();
		this.hostActivity = getActivity();
		initViews(getView());
		this.titleText.setText(this.albumName);
		this.getTitleDelegate().setTitleBarStyle(0);
		this.getTitleDelegate().setRightIconVisible(false);
		this.getTitleDelegate().setTitleClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramAnonymousView) {
				AbstractNetSongPullListFragment.this.onTitleClick(paramAnonymousView);
			}
		});
		this.getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {
			@Override
			public void onBackClick(View paramAnonymousView) {
				AbstractNetSongPullListFragment.this.onBackClick();
			}
		});
		this.getTitleDelegate().setShareListener(new TitleBarDelegate.ShareListener() {
			@Override
			public void onShareClick(View paramAnonymousView) {
				AbstractNetSongPullListFragment.this.onShareClick(paramAnonymousView);
			}
		});
		// In offline mode the refresh bar is shown at once and neither the playlist load nor the
		// header animators are set up.
		if (!LoginManager.isOnlineMode()) {
			SystemUtils.showOfflineDialog(getContext());
			this.onRequestFailed();
			return;
		}
		// Starts the load on the worker: msgLoadPlaylist resolves the local ids and then signals
		// the request handler.
		this.sendWorkMessage(this.msgLoadPlaylist);
		this.initHeaderLayout();
	}

	private void initHeaderLayout() {

		int statusOffset = SystemUtils.getStatusBarOffset(KGCommonApplication.getContext());
		int titleLimitInRoot = getResources().getDimensionPixelSize(
				R.dimen.new_special_title_change_color_limit);
		int headHeight = (int) getResources().getDimension(R.dimen.album_detail_head_height);

		titleColorLimit = titleLimitInRoot;

		// The header fades over the head height less the status bar offset, and the title over
		// that span less titleColorLimit; with a 300 px head, a 24 px offset and a 100 px limit
		// these are 276 and 176 px.
		headerAnimator.setRange(headHeight - statusOffset);
		headerAnimator.addView(findViewById(R.id.rl_album_info_container));
		headerAnimator.addView(findViewById(R.id.ll_album_header_button_container));
		headerAnimator
		.setAnimation(new FadeAnimation());
		titleAnimator.setRange(headHeight - titleLimitInRoot - statusOffset);
		titleAnimator.setTargetView(getTitleDelegate().getTitleBar());
	}

	/**
	 * The location view is shown again only while the song tab is selected and only if it is
	 * hidden.
	 */
	protected void refreshLocation() {
		if ((getLocationViewDeleagate() != null) && (this.currentTab != 1)
				&& (getLocationViewDeleagate().isHidden())) {
			getLocationViewDeleagate().show();
		}
	}

	/**
	 * Lines up the given tab's list with the shared header so switching tabs does not jump. While
	 * the header is not fully collapsed, row 0 is placed at minus the header scroll, so scrollY
	 * 120 under a limit of 300 puts it at -120. Once it is collapsed, the list moves only if it is
	 * still near its top. A list with no child rows is left as is.
	 */
	private void scrollListToTop(int tab) {
		if (scrollHeader != null) {
			ListView listView = getPageListView(tab);
			if (listView == null) return;
			int index = listView.getFirstVisiblePosition();
			View firstItem = listView.getChildAt(0);
			if (firstItem == null) return;
			int top = firstItem.getTop();
			if (scrollHeader.getScrollY() < scrollHeader.getLimmitHeight()) {
				listView.setSelectionFromTop(0, -scrollHeader.getScrollY());
			}
			else if ((index <= 0)
					&& ((top == 0) || (top >= -scrollHeader.getLimmitHeight())))
				listView.setSelectionFromTop(0, -scrollHeader.getScrollY());
		}
	}

	private void initViewPager() {
		swipePager = (SwipeViewPage) findViewById(R.id.swipe_viewpage);
		// A limit of 2 keeps both pages alive, so their lists keep their scroll positions.
		swipePager.setOffscreenPageLimit(2);
		swipePager.setOnPageChangeListener(new ViewPager.PageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// Until page 0 has been initialized the header stays put; afterwards it slides
				// left with the swipe by the pixel offset and hides off page 0.
				if (pageLoaded[0]) {
					AbstractNetSongPullListFragment.this.onPageSelected(position);
					headerContainer
					.setVisibility(position == 0 ? 0 : 8);
					headerContainer
					.setTranslationX(-positionOffsetPixels);
				}
				tabView.scrollIndicator(position, positionOffset,
						positionOffsetPixels);
			}

			@Override
			public void onPageSelected(int position, boolean fromUser) {
				// Repeated or out-of-range positions are ignored, so the tab bar and pager calls
				// below cannot loop back into this listener with a new tab.
				if ((position == currentTab) || (position < 0)
						|| (position >= 2)){
					return;
				}
				currentTab = position;
				tabView.setCurrentItem(currentTab);
				swipePager.setCurrentItem(currentTab);
				refreshLocation();
			}

			@Override
			public void onPageSelectedAfterAnimation(int state) {
				// Landing on the info tab reports the visit and leaves edit mode, since editing
				// applies to the song list.
				if (state == 1) {
					BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_INFO_TAB)
							.setSource(getSourcePath()));
					if ((getEditModeDelegate() != null)
							&& (getEditModeDelegate().isEditing())) {
						getEditModeDelegate()
						.exitEditMode();
					}
				}
				AbstractNetSongPullListFragment.this.onPageSelected(state);

				headerContainer
				.setVisibility(state == 0 ? 0 : 8);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// In state 1 the list of the other tab is aligned to the header before it comes
				// into view.
				if (state == 1) scrollListToTop( 1 - currentTab);
			}
		});
		swipePager.setEdgeListener(new SwipeViewPage.EdgeListener() {
			@Override
			public boolean canScrollPrevious() {
				return currentTab > 0;
			}
			@Override
			public boolean canScrollNext() {

				// Swiping forward is blocked only when a menu exists and the pager is already on
				// its last child.
				return (!hasMenu()) || (currentTab != swipePager.getChildCount() - 1);
			}
		});
		swipePager.setAdapter(new TabPagerAdapter());
	}
	private void setupDelegates() {
		// showPlayMode is true here, so the play mode delegate exists and initHeaderBar binds
		// play-all to it instead of to headerClickListener.
		if (showPlayMode) {
			enablePlayModeDelegate();
		}
		enableTitleDelegate();

		enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {

			@Override
			public void onMenuToggle(int position) {
				// Menu toggles are ignored in edit mode, where rows are selected instead.
				if (!getEditModeDelegate().isEditing()) {
					songAdapter.onMenuButtonClick(position);
				}
			}

			@Override
			public boolean isMenuEnabled(int position) {
				return canShowMenu(position);
			}

			@Override
			public void onMenuItemClick(MenuItem item, int position, View anchor) {
				DebugLog.log("StatPath", "统计路径更新-----" + getSourcePath());
				com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportMenuSource(item.getItemId(),
						getApplicationContext(), getSourcePath());
				int id = item.getItemId();
				if (id == R.id.pop_rightmenu_addto) {
					KGSong song = songAdapter.getSong(position);
					List<KGSong> songs = new ArrayList<KGSong>();
					songs.add(song);

					// The single song is cached as a SearchSnapshot keyed by this class's name
					// before the add-to-playlist flow starts.
					SearchResultCache
					.getInstance()
					.setCachedResult(new SearchResultCache.SearchSnapshot(AbstractNetSongPullListFragment.this.getClass()
							.getName(), KGMusic
							.toMusicList(songs)));
					KGSystemUtil.addToPlayList(
							AbstractNetSongPullListFragment.this
							.getContext(), song, -1L,
							"AbstractNetSongPullListFragment");
				}
				else if (id == R.id.pop_rightmenu_shareto) {
					if (!SystemUtils
							.isNetworkAvailable(getApplicationContext())) {
						showToast(R.string.no_network);
						return;
					}
					if (!LoginManager.isOnlineMode()) {
						SystemUtils
						.showOfflineDialog(getContext());
						return;
					}

					KGSong kgSong = songAdapter.getSong(position);
					ShareSong shareSong = ShareSong.fromSong(kgSong);
					shareSong.statSource = "14";
					shareSong.statExtra = "1";
					ShareHelper.shareSongTo(getContext(), shareSong, null);
				}
				else if ((id == R.id.pop_rightmenu_download)
						|| (id == R.id.pop_rightmenu_single_buy|| (id == R.id.pop_rightmenu_download_fee))) {
					KGSong song = songAdapter.getSong(position);
					boolean vipBuy = false;
					if (id == R.id.pop_rightmenu_single_buy) vipBuy = true;
					if (song != null) {
						if (AbstractNetSongPullListFragment.this.getListType() == SongListAdapter.MODE_FAVORITE
								.shortValue()) {
							song.setDownloadSource(10011);
						}
						String strDownPath = CommonConstants.getPath("/viper/down_c/default/");
						downloadMusicWithSelector(song, strDownPath, vipBuy);
						UserVipHelper.setChargeSourcePath("专辑");

					}
				}
				else if (id == R.id.pop_rightmenu_playlater) {
					// The position is queued first, and the flush waits until the fly animation
					// ends, so the song is added after the animation.
					pendingPlayPositions.add(Integer
							.valueOf(position));
					FlyAnimationUtil
					.flyInToPlaylist(hostActivity, anchor,
							new FlyAnimationUtil.AnimationCallback() {
						@Override
						public void onAnimationFinished() {
							playHandlerMsg
							.sendEmptyMessage(1);
						}
					});
				}
				else if (id == R.id.pop_rightmenu_play) {
					// true starts the song at once, unlike the play-later path, which only adds
					// it.
					PlaybackServiceUtil
					.addSong(getApplicationContext(),
							songAdapter.getSong(position), true, AbstractNetSongPullListFragment.this.getPagePath(), getContext().getMusicFeesDelegate());
				}
				else if (id == R.id.pop_rightmenu_info) {
					ConfirmDialogHelper
					.showScannedMusicConfirmDialog(songAdapter.getSong(position).toMusic(),
							AbstractNetSongPullListFragment.this);
				}
				else if (id == R.id.pop_rightmenu_comment) {
					KGSong kgSong = songAdapter.getSong(position);
					CommentMenuHelper.openComments(
							AbstractNetSongPullListFragment.this,
							kgSong.getHash(), kgSong.getDisplayName(), 3, null,
							"播放展开栏", kgSong);
				}
				else if (id == R.id.pop_rightmenu_match_mv) {
					new MvPlaybackHelper(AbstractNetSongPullListFragment.this)
					.playSongs(songAdapter
							.getSongList(),
							AbstractNetSongPullListFragment.this
							.getSourcePath(), position, 2);
				}
				else if (id == R.id.pop_rightmenu_accom) {
					startAccompaniment(position);
				}
			}

			// Needs network and online mode, then opens the recording screen for the song with the
			// subclass's record key and a path built from the source path.
			private void startAccompaniment(int position) {
				if (!SystemUtils
						.isNetworkAvailable(getActivity())) {
					showToast(R.string.no_network);
					return;
				}
				if (!LoginManager.isOnlineMode()) {
					SystemUtils
					.showOfflineDialog(getActivity());
					return;
				}
				KGSong song = songAdapter.getSong(position);
				if (song != null) {
					InterviewLauncher
					.startKtvRecord(song.getSongName(),
							song.getSingerName(),
							song.getHash(),
							getActivity(),
							AbstractNetSongPullListFragment.this
							.getRecordKey(),
							MediaPathConstants.newPathBuilder()
					.addSegment(
							getSourcePath())
							.addSegment("歌单详情")
							.toString());
				}
			}

			// position counts the list's header views, so the adapter index is position minus
			// getHeaderViewsCount.
			@Override
			public void onItemClick(ListView listView, View view, int position, long id) {
				if (DebugLog.enabled) {
					DebugLog.error("test1", "1111111111111111111111position:"
							+ position);
				}
				UserVipHelper.setChargeSourcePath("专辑");
				boolean networkAvailable = SystemUtils.isNetworkAvailable(getApplicationContext());
				boolean onlineMode = LoginManager.isOnlineMode();
				boolean onlyWifi = CommonSettingPrefs.getInstance().isTrafficProtected();

				// When there is no network, offline mode is on or traffic protection is set,
				// tapping the playing song pauses it. A song with no local file at the preferred
				// quality and no cache is blocked with a toast or dialog, and on mobile data it
				// asks first. With protection on and Wi-Fi present, the tap falls through to
				// normal play.
				if((!networkAvailable) || (!onlineMode) || (onlyWifi)) {
					int songPosition = position -listView.getHeaderViewsCount();

					if (songPosition < songAdapter.getCount()) {
						KGSong kgSong = songAdapter.getSong(songPosition);
						if (kgSong == null) return;

						if ((PlaybackServiceUtil.isCurrentSong(kgSong)) && (PlaybackServiceUtil.isPlaying())) {
							PlaybackServiceUtil.pause();
							return;

						}

						boolean playable = kgSong != null ? kgSong.hasCache() : false;
						if((LocalSongDao.checkQualityAvailable(kgSong, AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1) && !playable){
							if (!networkAvailable) {
								showToast(R.string.no_network);
								return;
							}

							if (!onlineMode) {
								SystemUtils.showOfflineDialog(getContext());
								return;
							}

							if(SystemUtils.isMobileNetwork(getActivity())){
								SystemUtils.showMobileNetworkDialog(getActivity(), "继续播放");
								return ;
							}

						}

					}
				}

				final int index = position - listView.getHeaderViewsCount();
				if (index < songAdapter.getCount()) {
					KGSong song = songAdapter.getSong(index);

					notifyDataSetChanged(songAdapter);
					// Tapping the current song toggles between pause and play without touching the
					// queue.
					if (PlaybackServiceUtil.isCurrentSong(song)) {
						if (DebugLog.enabled) {
							DebugLog.error("test1",
									"222222222222222222222222222");
						}
						if (DebugLog.enabled) {
							DebugLog.error("test1", "position:" + index);
						}

						if (PlaybackServiceUtil.isPlaying())
							PlaybackServiceUtil.pause();
						else {
							PlaybackServiceUtil.play();
						}
						lastClickPosition = index;
					}
					else if ((lastClickPosition == index)
							&& (PlaybackServiceUtil.isCurrentSong(song))) {
						if (DebugLog.enabled) {
							DebugLog.error("test1",
									"333333333333333333333333");
						}

						if (DebugLog.enabled) {
							DebugLog.error("test1", "position:" + index);
						}


						View firstItem = listView.getChildAt(index-
								listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
						FlyAnimationUtil.flyFromViewPosition(
								getApplicationContext(),
								firstItem == null ? view : firstItem,
										new FlyAnimationUtil.AnimationCallback() {
											@Override
											public void onAnimationFinished() {
												PlaybackServiceUtil
												.play();
											}
										});
					}
					else {
						if (DebugLog.enabled) {
							DebugLog.error("test1",
									"4444444444444444444444444444444");
						}

						if (DebugLog.enabled) {
							DebugLog.error("test1", "position:" + index);
						}

						// The progress view moves from the previous row to the tapped one; the
						// child index is the adapter index minus the first visible position plus
						// the header count, so index 6, first visible 4 and one header give child
						// 3.
						final View oldView = getKGPullListDelegate()
								.getListView().getChildAt(lastPlayPosition - listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
						if ((oldView != null)
								&& (oldView.findViewById(android.R.id.progress) != null)) {
							oldView.findViewById(android.R.id.progress)
							.setVisibility(4);
						}

						if (view.findViewById(android.R.id.progress) != null) {
							view.findViewById(android.R.id.progress)
							.setVisibility(0);
						}

						lastPlayPosition = index;
						if (song != null) {
							// The animation starts from the row found the same way, or from the
							// tapped view when that row is off screen; playback starts only when
							// the animation finishes.
							View firstItem = listView.getChildAt(index-
									listView.getFirstVisiblePosition() + listView.getHeaderViewsCount());
							FlyAnimationUtil.flyFromViewPosition(
									getApplicationContext(),
									firstItem == null ? view : firstItem,
											new FlyAnimationUtil.AnimationCallback() {
												@Override
												public void onAnimationFinished() {
													playSongAt(index, true, false);

												}
											});
							lastClickPosition = index;
						}

					}
				}

				// Makes the next metachanged broadcast redraw the whole list once.
				needsRefresh = true;
			}
		});
		enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
			@Override
			public void onEditModeExit() {
				// Leaving edit mode restores the normal header bar, hides the edit background,
				// unchecks select-all and shows the location view if it was hidden.
				if (editHeaderBar != null) {
					editHeaderBar.setVisibility(View.VISIBLE);
				}
				if (editModeBg != null) {
					editModeBg.setVisibility(View.GONE);
				}
				if (selectAllCheckBox != null) {
					selectAllCheckBox.setChecked(false);
				}
				if ((getLocationViewDeleagate() != null)
						&& (getLocationViewDeleagate()
								.isHidden())) {
					getLocationViewDeleagate()
					.show();
				}
			}

			@Override
			public void onTitleChanged(String title) {
				if (editCountText != null) {
					editCountText
					.setText(getEditModeDelegate()
							.getTitleText());
				}
			}

			@Override
			public void onAllCheckedChanged(boolean checked) {
				if (selectAllCheckBox != null)
					selectAllCheckBox
					.setChecked(checked);
			}

			@Override
			public void onCheckToggled() {
				if (selectAllCheckBox != null)
					selectAllCheckBox.toggle();
			}

			// In this callback the multi-song download only sets the charge source path.
			@Override
			public void downloadMusicWithSelector(KGSong[] songs, String path) {
				UserVipHelper.setChargeSourcePath("专辑");

			}
		}, musicListView);
		initDelegates();
	}

	/**
	 * Special lists use the adapter's special type; every other list uses the default mode.
	 */
	public short getListType() {
		return isSpecialList ? SongListAdapter.TYPE_SPECIAL
				: SongListAdapter.MODE_DEFAULT;
	}

	private void initViews(View view) {
		this.descText = ((TextView) this.findViewById(R.id.tv_desc));
		this.backgroundImage = ((ImageView) this
				.findViewById(R.id.iv_album_background));
		this.shadowView1 = this.findViewById(R.id.shadow_view1);
		this.shadowView2 = this.findViewById(R.id.shadow_view2);
		// The background image consumes every touch, so taps on the header backdrop stop there.
		this.backgroundImage.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		this.headerContainer = ((SkinMainFramLyout) this
				.findViewById(R.id.fl_list_header_bar_container));
		this.loadingFrame = ((FrameLayout) view
				.findViewById(R.id.layoutLoadingAndRefresh));
		// Top padding by the status bar keeps the loading and refresh bars below it.
		this.loadingFrame.setPadding(0, SystemUtils.getStatusBarPadding(), 0, 0);
		this.loadingBar = ((LinearLayout) view.findViewById(R.id.loading_bar));
		this.refreshBar = ((LinearLayout) view.findViewById(R.id.refresh_bar));
		this.emptyView = view.findViewById(R.id.common_empty);
		this.titleBar = view.findViewById(R.id.common_title_bar);
		this.progressInfo = ((TextView) view.findViewById(R.id.progress_info));
		this.storeButton = ((Button) view
				.findViewById(R.id.bill_detail_btn_store));
		this.commentButton = ((Button) view
				.findViewById(R.id.bill_detail_btn_comment));
		this.refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!SystemUtils.isNetworkAvailable(getApplicationContext())) {
					showToast(R.string.no_network);
					return;
				}
				if (!LoginManager.isOnlineMode()) {
					SystemUtils.showOfflineDialog(getContext());
					return;
				}
				// Makes the next isRequestSuccess reset the loading helper and mark a retry.
				needReload = true;
				if (loadingHelper != null) {
					loadingHelper.setManualRefresh(true);
				}
				showLoadingBar();
				sendWorkMessage(msgLoadPlaylist);
			}
		});
		this.registerForContextMenu(this.getKGPullListDelegate()
				.getListView());
		this.scrollHeader = ((KGScrollRelateLayout) this
				.findViewById(R.id.rl_scroll_header));
		// Runs before the adapter exists: it creates scrollListener and the edit header bar that
		// turnToEditMode and initListPage use later.
		this.initScrollHeader(this.scrollHeader);
		this.titleText = ((MarqueeTextView) this
				.findViewById(R.id.kg_marquee_title));
		IntentFilter actionsFilter = new IntentFilter();
		actionsFilter.addAction("com.zaltatro.android.music.listchanged");
		actionsFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
		actionsFilter.addAction("com.zaltatro.viper.net_music_list_edit_mode_action");
		actionsFilter.addAction("com.zaltatro.viper.add_net_fav_success");
		actionsFilter.addAction("com.zaltatro.viper.action.offline_list_refresh");
		actionsFilter.addAction("com.zaltatro.viper.action.local_audio_change");
		actionsFilter.addAction("com.zaltatro.viper.action.cache_complete");
		actionsFilter.addAction("com.zaltatro.viper.action.finish_login");
		actionsFilter.addAction("com.zaltatro.viper.cloud_music_saved");
		actionsFilter.addAction("com.zaltatro.viper.user_login_success");
		actionsFilter.addAction("com.zaltatro.viper.user_logout");
		actionsFilter.addAction("android.intent.action.cloudmusic.success");
		actionsFilter.addAction("com.zaltatro.viper.clear_song_cache");
		actionsFilter.addAction("com.zaltatro.android.music.metachanged");
		BroadcastUtils.registerLocal(this.actionReceiver, actionsFilter);
		// The per-tab arrays are created here and the spacers added, before the adapter is set on
		// the list.
		this.initDataLists();
		this.imageLoader = new ImageLoader(this.hostActivity);
		this.loadAlbumImage();
		this.getKGPullListDelegate().getListView()
		.setHeaderDividersEnabled(false);
		this.getKGPullListDelegate().getListView().setDivider(null);
		this.getKGPullListDelegate().getListView().setSlideEnable(
				isSlideEnabled());
		this.songAdapter = new SongListAdapter(this, false, null,
				this.getKGPullListDelegate(), null,
				QuickMenuHelper.createSongMenuFromFragment(this), getListType());
		this.songAdapter
		.setListener(new SongListAdapter.Listener() {
		});
		this.getKGPullListDelegate().getListView()
		.setAdapter(this.songAdapter);
		// The tag 0 tells HeaderScrollListener which tab this list belongs to;
		// onScrollStateChanged reads it back as an Integer.
		this.getKGPullListDelegate().getListView().setTag(Integer.valueOf(0));
		this.showLoadingBar();
		this.initExtras();
		// Built after songAdapter because the location helper reads the songs from it.
		this.locationHelper = new LocationViewDelegate.LocalLocationDelegate(getListDelegate().getListView(), this.songAdapter);
		this.enableLocationViewDeleagate(locationHelper, this, 8, true, this.musicListView);

		this.getLocationViewDeleagate().init();

		LayoutInflater mInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		footerView = mInflater.inflate(R.layout.playlist_fav_user_foot_item, null);
		favUserCount = (TextView)footerView.findViewById(R.id.fav_user_count_text);

		footerView.setVisibility(View.GONE);

	}

	protected void showFavIconState() {
		// The favorite icon needs both a cloud id above 0 and a logged-in user; otherwise the
		// unfavorited icon is shown.
		if ((favPlaylistId > 0) && (UserVipHelper.getUserId() > 0L)) {
			if (storeButton != null)
				setFavIcon(true);
		}
		else if (storeButton != null)
			setFavIcon(false);
	}

	private void setFavIcon(boolean isFav) {
		if (DebugLog.enabled)
			DebugLog.log("FavState", "is Fav:" + isFav);
		if (storeButton != null) {
			int resId = isFav ? R.drawable.kg_playlist_func_like
					: R.drawable.kg_playlist_func_dislike;
			Drawable drawable = getResources().getDrawable(resId);
			storeButton.setCompoundDrawablesWithIntrinsicBounds(null,
					drawable, null, null);
		}
	}

	/**
	 * Wires the in-list header bar: edit goes to headerClickListener, play-all to the play mode
	 * delegate when it exists. It returns the bar view that becomes editHeaderBar.
	 */
	private View initHeaderBar(View view) {
		View playAllView = view
				.findViewById(R.id.list_common_bar_header_randomplay_header_view);
		View editModeBtnHeader = view
				.findViewById(R.id.list_common_bar_header_editmode_header_view);
		this.randomPlayText = ((TextView) view
				.findViewById(R.id.tv_list_common_bar_header_randomplay_header_view));
		this.headerLine = view
				.findViewById(R.id.list_common_bar_header_line);
		editModeBtnHeader.setOnClickListener(this.headerClickListener);
		refreshHeaderFav();
		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().bindModeGroupWithArrow(playAllView, this.getSourcePath());
		}
		else {
			playAllView.setOnClickListener(this.headerClickListener);
		}

		return view.findViewById(R.id.common_list_header_bar_header_view);
	}

	protected void hideView(View view) {
		view.setVisibility(View.GONE);
	}

	@Override
	protected void showDownloadErrorMsg(String text) {
		super.showDownloadErrorMsg(text);
	}
	protected void refreshHeaderFav() {
		if (isFavorited()) setFavIcon( true);
		else setFavIcon( false);
	}

	public void refreshStoreButton() {
		showFavIconState();
	}

	/**
	 * Plays with play = false, so the song's clicked flag is not set; insertSong is passed on to
	 * playAll.
	 */
	protected void playSongWithAnim(final int position, View view, final boolean insertSong) {
		FlyAnimationUtil
		.flyInToPlaylist(getContext(), view, new FlyAnimationUtil.AnimationCallback() {
			@Override
			public void onAnimationFinished() {
				playSongAt(position, false, insertSong);
				lastClickPosition = position;
				notifyListChanged();
			}
		});
	}

	private void notifyListChanged() {
		notifyDataSetChanged(songAdapter);
	}

	/**
	 * The whole adapter array goes to playAll starting at pos, after the current path key is built
	 * from the selected song's hash and audio id. Every song is tagged with source type 1017 and
	 * the current play path. A null or empty array does nothing.
	 */
	private void playSongAt(int pos, boolean play, boolean insertSong) {
		KGSong[] songs = this.songAdapter.getSongArray();
		if ((songs != null) && (songs.length > 0)) {
			KGSong[] selectedSongs = new KGSong[1];
			selectedSongs[0] = songs[pos];
			BackgroundServiceUtil.setCurrentPath(PlayKeyCache
					.buildKey(selectedSongs[0].getHash(), "", selectedSongs[0].getAudioId()));

			if ((play) && (songs.length > pos) && (songs[pos] != null)) {
				songs[pos].setClicked(true);
			}
			for (KGSong song : songs) {
				song.sourceType = 1017;
				song.setSourcePath(ViperUtils.getPlayPath());
			}
			PlaybackServiceUtil.playAll(this.hostActivity, songs, pos, -3L,
					this.getPagePath(), getContext().getMusicFeesDelegate(), insertSong);
			onSongsPlayed(songs.length);
		}
	}

	/**
	 * Adds a footer spacer that fills the screen height left after the bars and rows, so a short
	 * list can still scroll the header up. Tab 0 rows count 55 dp and tab 1 rows 40 dp; the info
	 * tab also subtracts the description height.
	 */
	protected void updateFooterSpace(int songCount, int tab) {
		boolean isTab1 = tab == 0;
		int headerSpace = this.descText.getHeight();
		int Space = SystemUtils
				.dip2px(KGCommonApplication.getContext(), isTab1 ? 55.0F : 40.0F);
		int commonBarHeight = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.common_title_bar_height);
		int listBarHeight = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.list_common_bar_header_height);
		int playingBarHeight = this
				.getContext()
				.getResources()
				.getDimensionPixelSize(R.dimen.playing_bar_height_without_shadow);
		int tabHeight = this.getContext().getResources()
				.getDimensionPixelSize(R.dimen.album_detail_tab_height);
		int screenHeight = DisplayUtils.getScreenHeight(KGCommonApplication
				.getContext());
		int statusHeight = 0;
		if (SystemUtils.getSdkInt() >= 19)
			statusHeight = SystemUtils.getStatusBarHeight(getContext());
		// Example: screen 1920, title 144, status 72, list bar 120, tab 132, playing bar 150 and 5
		// rows of 165 px give 1920-144-72-120-132-150-825 = 477 px; with 8 rows the result is
		// negative.
		if (tab == 0)
			this.headerHeights[tab] = (screenHeight - commonBarHeight
					- statusHeight - listBarHeight - tabHeight
					- playingBarHeight - 0 - Space * songCount);
		else
			this.headerHeights[tab] = (screenHeight - commonBarHeight
					- statusHeight - tabHeight - Space * songCount - headerSpace - playingBarHeight);
		// A height of 0 or less returns early, leaving any existing spacer at its previous height
		// and creating none.
		if (this.headerHeights[tab] <= 0)
			return;
		if (this.footerSpaces[tab] == null) {
			ListView listView = getPageListView(tab);

			Space footerSpace = new Space(listView.getContext());
			footerSpace.setLayoutParams(new AbsListView.LayoutParams(-1,
					this.headerHeights[tab]));

			listView.addFooterView(footerSpace);
			this.footerSpaces[tab] = footerSpace;
		}
		else {
			ViewGroup.LayoutParams params = this.footerSpaces[tab]
					.getLayoutParams();
			params.height = this.headerHeights[tab];
			this.footerSpaces[tab].setLayoutParams(params);
		}
	}

	protected void showFavIcon() {
		setFavIcon(true);
	}

	protected void hideFavIcon() {
		setFavIcon(false);
	}

	/**
	 * The dialog cannot be dismissed by touch; the icon is cleared only when
	 * cancelFavoritePlaylist reports success, and the negative button does nothing.
	 */
	protected void showDeleteDialog(final int playListId) {
		if ((this.deleteDialog != null) && (this.deleteDialog.isShowing())) {
			this.deleteDialog.dismiss();
		}
		this.deleteDialog = new MessageDialog(getContext());
		this.deleteDialog.setCanceledOnTouchOutside(false);
		this.deleteDialog.setDismissable(false);
		this.deleteDialog.setMessage(getContext().getString(
				R.string.kg_tip_delete_playlist));
		this.deleteDialog.setClickListener(new DialogClickListener() {
			@Override
			public void onNegativeClick() {
			}

			@Override
			public void onPositiveClick() {
				if (CloudPlaylistManager.getInstance()
						.cancelFavoritePlaylist(getContext(),
								playListId,
								getContext().getString(
										R.string.kg_tip_unfoucusplaylist_success),
										getContext().getString(
												R.string.kg_tip_unfoucusplaylist_fail)))
				{
					AbstractNetSongPullListFragment.this.hideFavIcon();
				}
			}

			@Override
			public void onOptionClick(DialogOption paramDialogOption) {
			}
		});
		this.deleteDialog.show();
	}

	/**
	 * Always re-resolves playlistId, unlike msgLoadPlaylist; with no local playlist favPlaylistId
	 * becomes 0 before the subclass is notified.
	 */
	private void loadPlaylistIds() {
		this.playlistId = KGPlayListDao.countMusiclibPlaylists(this.listId,
				2);
		Playlist playlist = KGPlayListDao
				.getPlaylistById((long) this.playlistId);
		if (playlist != null) {
			this.favPlaylistId = playlist.getCloudId();
		}
		else {
			this.favPlaylistId = 0;
		}
		onFavPlaylistChanged(this.favPlaylistId);
	}

	private void showLoadingBar() {
		this.showLoadingView(this.loadingBar);
		// showLoadingView hides the scroll header, so it is shown again here to keep the header
		// visible under the loading bar.
		this.scrollHeader.setVisibility(View.VISIBLE);
	}

	private void showNoData() {
		showContentState(false);
	}

	/**
	 * contentOnly true skips the location view toggling in showPage; showNoData passes false so
	 * the empty state can still toggle it.
	 */
	private void showContentState(boolean contentOnly) {
		this.showLoadingView(null);
		showPage(getCurrentTab(), contentOnly);
	}

	protected SongListAdapter getSongAdapter() {
		return this.songAdapter;
	}

	@Override
	public void turnToEditMode() {
		SongListAdapter songAdapter = getSongAdapter();
		// Edit mode needs at least one song; binding the adapter to the edit delegate hands row
		// selection to it.
		if ((songAdapter != null)
				&& (songAdapter.getCount() > 0)) {
			getLocationViewDeleagate().hide();
			editHeaderBar.setVisibility(View.GONE);
			editModeBg.setVisibility(View.VISIBLE);
			getEditModeDelegate()
			.setSourceType(4);
			getEditModeDelegate()
			.setPlaylistTitle(listTitle);
			getEditModeDelegate().setSource(getSourcePath());
			getEditModeDelegate().bindAdapter(songAdapter,
					getKGPullListDelegate().getListView());
		}
		else {
			showToast(R.string.to_editmode_song_is_empty);
		}
	}

	@Override
	protected void notifyDataSetChanged(BaseAdapter adapter) {
		if (adapter == null) return;
		adapter.notifyDataSetChanged();
	}

	@Override
	protected boolean isRequestSuccess() {
		boolean isFromError = false;
		try {
			// A manual refresh sets needReload, so this load resets the helper, marks a retry with
			// retry type 5 and clears the flag; ordinary loads record load type 3.
			if ((this.loadingHelper != null) && (this.loadingHelper.isEnabled())) {
				if (this.needReload) {
					this.needReload = false;
					this.loadingHelper.reset();
					this.loadingHelper.markRetry();
					this.loadingHelper.startRequest();
					this.loadingHelper.setRetryType(5);
				}
				else {
					this.loadingHelper.startRequest();
					this.loadingHelper.setLoadType(3);
				}
			}

			this.songResult = fetchSongList();
			this.avatarResult = fetchAvatarInfo();

			// The fetched songs pass through ScanUtil.addSongsToList before the adapter receives
			// them.
			if (this.songResult != null)
				ScanUtil.addSongsToList(this.songResult.getSongs(), false);
			if ((this.loadingHelper != null) && (this.loadingHelper.isEnabled())) {
				// isFromError is true only when the result holds at least one song, and it is the
				// second value passed to onResult.
				isFromError = (this.songResult != null)
						&& (this.songResult.getSongs() != null)
						&& (this.songResult.getSongs().size() > 0);
				this.loadingHelper.onResult(true, isFromError);
				this.loadingHelper.endRequest();
			}
			this.networkRequest = createRequest();
		}
		catch (Exception e) {
			StatisticsDispatcher
			.dispatch(new FlagTask(KGApplication.getContext(), 2));
			e.printStackTrace();
			if ((this.loadingHelper != null) && (this.loadingHelper.isEnabled())) {
				this.loadingHelper.markError();
				this.loadingHelper.onResult(false, false);
				this.loadingHelper.endRequest();
			}
			return false;
		}

		// Success depends only on the song result; a null avatar result still counts as success.
		return this.songResult != null;
	}

	@Override
	protected void onRequestSucceeded() {
		updateLoadingState(this.songResult != null);
		if (this.songResult != null) {
			if (!hasSetAdapterData) {
				hasSetAdapterData = true;
				this.songAdapter.notifyDataSetChanged();
			}
			ArrayList<KGSong> songList = this.songResult.getSongs();
			// A null song list leaves the page in the empty state; otherwise the data goes in
			// first, then the tab 0 footer spacer, the edit title count and the counts on the tab
			// and buy bar.
			if (songList != null) {
				this.songAdapter.setData(songList);
				updateFooterSpace(songList.size(), 0);
				notifyDataSetChanged(this.songAdapter);
				this.getEditModeDelegate().refreshTitleCount();
				showContentState(true);
				showSongCount(songList.size());
				updateTabTitles(this.songAdapter.getCount());
				updateVipBuyLayout(this.songAdapter.getCount());
				isLoaded = true;
			}
			else {
				notifyDataSetChanged(this.songAdapter);
				showNoData();
			}
			refreshStoreButton();
			refreshHeaderFav();
			this.onPostLoad();

			if(avatarResult != null) {
				// The avatar fields are copied before onDataLoaded, so subclasses see the new
				// values.
				this.playlistName = this.avatarResult.name;
				this.createUser = this.avatarResult.user;
				this.tagline = this.avatarResult.tagline;
				this.coverImageUrl = this.avatarResult.coverUrl;
				this.introUrl = this.avatarResult.intro;
				this.listId = this.avatarResult.listId;
				this.listVersion = this.avatarResult.version;
				this.songCountHint = this.avatarResult.songCount;
				onDataLoaded(this.isLoaded);
				// footerSpaces[0] is null when updateFooterSpace returned early on its first call
				// or the song list was null.
				loadBottomRecommend(footerSpaces[0]);
				// For share, cloud and search entries the cover URL is swapped for a sized one,
				// and cachedImagePath is cleared so loadAlbumImage takes the URL branch.
				if ((isFromShare) || (isCloudMode) || (isFromSearch)) {
					this.coverImageUrl = SystemUtils.getSizedImageUrl(getContext(), this.avatarResult.coverUrl, 1, true);
					cachedImagePath = null;
					loadAlbumImage();
				}
			} else {
				// Without album info the scroll listener is attached to listView here.
				this.attachScrollListener();
			}

		}
		// The tabs and header become visible whether or not the load succeeded, and onAvatarInfoLoaded
		// also receives null.
		tabView.setVisibility(View.VISIBLE);
		this.headerContainer.setVisibility(View.VISIBLE);
		onAvatarInfoLoaded(avatarResult);
	}
	/** Guests see the page too: the load runs as the precondition, without the login check. */
	@Override
	protected boolean hasPrecondition() {
		return true;
	}

	@Override
	protected boolean preconditionResult() {
		return isRequestSuccess();
	}

	protected void attachScrollListener() {
		// Posted so the listener is set only after work already queued on the list runs.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setOnScrollListener(scrollListener);
			}
		});
	}

	@Override
	protected void onRequestFailed() {
		// A failed load reports failure to the helper and shows the refresh bar, whose button
		// retries through msgLoadPlaylist.
		updateLoadingState(false);
		showLoadingView(this.refreshBar);
	}

	/**
	 * At most one of the loading bar, the refresh bar and the empty view is shown, and null hides
	 * all three. The scroll header is hidden and both page lists stay visible.
	 */
	private void showLoadingView(View view) {
		ViewUtils.setVisible(this.loadingBar, view == this.loadingBar);
		ViewUtils.setVisible(this.refreshBar, view == this.refreshBar);
		ViewUtils.setVisible(this.emptyView, view == this.emptyView);
		this.scrollHeader.setVisibility(View.GONE);
		for (int tab = 0; tab < 2; ++tab) {
			getPageListView(tab).setVisibility(View.VISIBLE);
		}
	}

	/** The page id of where the screen was opened from; 25 when nothing says. */
	protected int getApmFromType() {
		return 25;
	}

	private void updateLoadingState(boolean show) {
		if ((this.loadingHelper != null) && (this.loadingHelper.isEnabled())) {
			// getCurrentTabIndex returns 0 here, so the helper records tab 0 unless a subclass
			// overrides it.
			int position = getCurrentTabIndex();
			this.loadingHelper.setSuccess(show);
			this.loadingHelper.setTab(position);
			this.loadingHelper.setFromPage(getApmFromType());
			this.loadingHelper.finish();
			// Cleared after each finished load, so a later automatic load is not reported as a
			// manual refresh.
			this.loadingHelper.setManualRefresh(false);
		}
	}

	@Override
	public void onDestroyView() {
		// Clears both handler queues first, so no queued load, rescan or play message runs against
		// views being torn down; the receiver and the download listener are removed next.
		this.workHandler.removeCallbacksAndMessages(null);
		this.delayHandler.removeCallbacksAndMessages(null);
		BroadcastUtils.unregisterReceiver(this.actionReceiver);
		DownloadManager.getInstance().removeListener(this.offlineListener);
		if (this.headerContainer != null) {
			this.headerContainer.resetBackground();
		}
		if (this.buyAlbumHeader != null) {
			this.buyAlbumHeader.resetBackground();
		}
		super.onDestroyView();
	}

	@Override
	public void onFragmentResume() {
		LoginManager.setCurrentPage(29);
		super.onFragmentResume();
	}

	protected void loadAlbumImage() {
		try {
			// A set cachedImagePath wins: the file is decoded if it exists, and a missing file
			// leaves the image as it is. Only without a cached path is the cover URL loaded and
			// its cache file name derived under ALBUM_COVER_DIR.
			if (!TextUtils.isEmpty(this.cachedImagePath)) {
				if (new FileHelper2(this.cachedImagePath)
				.exists()) {
					Bitmap bitmap = ImageUtil
							.decodeFile(this.cachedImagePath);
					if (bitmap != null) {
						onHeadBitmapLoaded(bitmap);
					}
				}
			}
			else if (!TextUtils.isEmpty(this.coverImageUrl)) {
				this.cachedImagePath = (CommonConstants.ALBUM_COVER_DIR + StringUtils
						.toCacheFileName(this.coverImageUrl));
				Bitmap bitmap = this.imageLoader.loadBitmap(
						this.coverImageUrl, this.cachedImagePath,
						new ImageLoader.BitmapCallback() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									String filePath) {
								if ((bitmap != null)
										&& (!TextUtils
												.isEmpty(filePath))) {
									onHeadBitmapLoaded(bitmap);
								}
							}
						});
				// The direct result is applied at once, and onLoaded applies a later one. A null
				// result falls back as onHeadBitmapLoaded describes.
				onHeadBitmapLoaded(bitmap);
			}
		}
		catch (Exception e) {
			// Any exception while loading the cover is printed and the header keeps its current
			// image.
			e.printStackTrace();
		}
	}

	/**
	 * A null or recycled bitmap clears the image on a solid skin without a custom background, and
	 * shows getHeaderBackgroundRes otherwise. The shadows show only on non-solid skins.
	 */
	public void onHeadBitmapLoaded(Bitmap bitmap) {
		boolean isNightOrDefaultSkin = SkinPrefs.isDefaultSkin()
				&& (!SkinPrefs.isCustomSkin());
		this.shadowView2.setVisibility(SkinPrefs.isDefaultSkin() ? View.GONE : View.VISIBLE);
		this.shadowView1.setVisibility(SkinPrefs.isDefaultSkin() ? View.GONE : View.VISIBLE);
		if ((bitmap != null) && (!bitmap.isRecycled())) {
			this.backgroundImage.setImageBitmap(bitmap);
		}
		else if (isNightOrDefaultSkin) {
			this.backgroundImage.setImageBitmap(null);
			this.backgroundImage.setBackgroundDrawable(null);
		}
		else {
			this.backgroundImage.setImageBitmap(BitmapFactory.decodeResource(
					getResources(), getHeaderBackgroundRes()));
		}
	}

	@Override
	public void onFragmentStop() {
		super.onFragmentStop();
		// Stopping clears the header image and the loader cache; onFragmentRestart reloads it
		// through loadAlbumImage, from cachedImagePath when that is set.
		onHeadBitmapLoaded(null);
		this.imageLoader.clearCache();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
	}

	@Override
	public void onFragmentRestart() {
		super.onFragmentRestart();

		loadAlbumImage();

	}

	/**
	 * Like the other send helpers, it does nothing when its handler is null and drops a queued
	 * message with the same what before sending.
	 */
	private void sendMessageNow(int paramInt) {
		if (this.dataHandler == null) {
			return;
		}
		this.dataHandler.removeMessages(paramInt);
		this.dataHandler.sendEmptyMessage(paramInt);
	}

	private void sendMessageDelayed(int paramInt1, int paramInt2) {
		if (this.dataHandler == null) {
			return;
		}
		this.dataHandler.removeMessages(paramInt1);
		this.dataHandler.sendEmptyMessageDelayed(paramInt1, paramInt2);
	}

	private void postToWorker(Message paramMessage) {
		if (this.workHandler == null) {
			return;
		}
		this.workHandler.removeMessages(paramMessage.what);
		this.workHandler.sendMessage(paramMessage);
	}

	private void sendWorkMessage(int paramInt) {
		if (this.workHandler == null) {
			return;
		}
		this.workHandler.removeMessages(paramInt);
		this.workHandler.sendEmptyMessage(paramInt);
	}

	public void showSongCount(int songCount) {
		footerView.setVisibility(View.VISIBLE);
		favUserCount.setVisibility(View.VISIBLE);
		// A count of 0 shows "暂无歌曲"; 12 shows "共有12首歌曲".
		if(songCount == 0){
			favUserCount.setText("暂无歌曲");
		}else{
			favUserCount.setText("共有" + songCount +"首歌曲");
		}
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();

		// The title alpha follows the title animator: progress 0.5 gives (int)127.5 = 127.
		this.getTitleDelegate().setTitleBarAlpha(
				(int) (this.titleAnimator.getProgress() * 255.0F));
		 // When collapsed, the header background and tab skin are redrawn; on the default skin an
		 // expanded header refreshes the tab bar with false.
		 if (isHeaderCollapsed) {
			 this.headerContainer.updateBackground();
			 this.tabView.updateSkin();
			 this.tabView.onHeaderScrolled(
					 scrollHeader.getScrollY(),
					 scrollHeader.getLimmitHeight(), true);
		 }
		 else if (SkinPrefs.isDefaultSkin()) {
			 this.tabView.onHeaderScrolled(scrollHeader.getScrollY(), scrollHeader.getLimmitHeight(), false);
		 }
		if (this.songAdapter != null) {
			this.songAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The buy header starts hidden and the normal edit bar visible, with its edit background gone;
	 * both subclass hooks then receive the rl_album_header view.
	 */
	private void initScrollHeader(KGScrollRelateLayout paramKGScrollRelateLayout) {
		this.scrollListener = new HeaderScrollListener(paramKGScrollRelateLayout);
		this.buyAlbumHeader = ((SkinMainFramLyout) paramKGScrollRelateLayout
				.findViewById(R.id.fl_buy_album_header));
		hideView(this.buyAlbumHeader);
		this.editHeaderBar = initHeaderBar(paramKGScrollRelateLayout);
		this.editCountText = ((TextView) paramKGScrollRelateLayout.findViewById(R.id.common_title_count_text));
		this.editModeBg = paramKGScrollRelateLayout.findViewById(R.id.common_bar_edit_mode_header_bg);
		this.editHeaderBar.setVisibility(View.VISIBLE);
		this.editModeBg.setVisibility(View.GONE);

		this.initHeaderViews(paramKGScrollRelateLayout.findViewById(R.id.rl_album_header));
		this.initInfoView(paramKGScrollRelateLayout.findViewById(R.id.rl_album_header));
	}

	/**
	 * tab is not used; on API 19 and above the status bar offset is subtracted from the top limit.
	 */
	protected int getHeaderOffset(int tab) {
		int result = getResources().getDimensionPixelSize(
				R.dimen.album_detail_head_top_limit);
		if (SystemUtils.getSdkInt() >= 19) {
			return result - SystemUtils.getStatusBarOffset(KGCommonApplication.getContext());
		}
		return result;
	}

	/**
	 * Only tab 0's list gets the header scroll listener; setting pageLoaded lets showPage skip
	 * this page later and lets onPageScrolled start moving the header.
	 */
	protected void initListPage(int tabIndex, ListView listview, boolean show) {
		if (!show) {
			return;
		}
		setHeaderSpace(tabIndex, listview, getPageHeight(tabIndex));
		if (tabIndex == 0) {
			listview.setOnScrollListener(this.scrollListener);
		}
		pageLoaded[tabIndex] = true;
	}

	protected void updateHeaderLimit() {
		int maxHeight = getHeaderOffset(currentTab);
		scrollHeader.setLimitHeight(maxHeight);
		scrollHeader.requestLayout();
		scrollHeader.invalidate();
	}

	/**
	 * The spacer reserves room under the header drawn over the list. The first call adds it as a
	 * header view, and later calls only change its height.
	 */
	private void setHeaderSpace(int tab, ListView listView, int height) {
		View headerSpace = this.headerSpaces[tab];
		if (headerSpace == null) {
			View space = new Space(getContext());
			space.setLayoutParams(new AbsListView.LayoutParams(-1, height));
			listView.addHeaderView(space);
			this.headerSpaces[tab] = space;
		}
		else {
			ViewGroup.LayoutParams params = headerSpace.getLayoutParams();
			params.height = height;
			headerSpace.setLayoutParams(params);
		}
	}

	/**
	 * Each page is initialized only while pageLoaded is false, so repeated calls do not add the
	 * scroll listener twice. When isSubList is false, the location view is hidden on the info tab
	 * and shown again on the song tab.
	 */
	protected void showPage(int currentTab2, boolean isSubList) {
		if (!isSubList) {
			if (currentTab2 == 1) {
				this.getLocationViewDeleagate().hide();
			}
			else if (this.getLocationViewDeleagate().isHidden()) {
				this.getLocationViewDeleagate().show();
			}
		}
		for (int i = 0; i < 2; ++i) {
			boolean isEmptyPage = !pageLoaded[i];
			initListPage( i, getPageListView(i), isEmptyPage);
		}
		this.scrollHeader.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLocationClick(View realTabView) {
		this.getLocationViewDeleagate().locate(songAdapter.getSongList(), true, true, true);
	}

	private void initExtras() {
	}

	protected int getCurrentTabIndex() {
		return 0;
	}

	protected abstract int getHeaderBackgroundRes();

	public boolean isSlideEnabled() {
		return true;
	}

	public void onAvatarInfoLoaded(AlbumInfoProtocol.Result avatarResult) {
	}

	protected abstract void onDataLoaded(boolean paramBoolean);

	protected void onPostLoad() {
	}

	public abstract void onFavPlaylistChanged(int paramInt);

	protected void onSongsPlayed(int count) {
	}

	public abstract void onFavClick(View view);

	protected void onTitleClick(View paramView) {
	}

	/** The title bar's back button. */
	protected void onBackClick() {
		onBackPressed();
	}

	/** The title bar's share button. */
	protected void onShareClick(View view) {
	}

	protected void onPageSelected(int paramInt) {
	}

	protected abstract void loadBottomRecommend(View paramView);

	protected abstract String getRecordKey();

	protected void initHeaderViews(View paramView) {
	}

	/** The album info in the header (cover, singer, date, play/download buttons), once its views exist. */
	protected void initInfoView(View infoView) {
	}

	/** Called with the song count once the list is filled; a subclass shows its VIP buy bar from it. */
	protected void updateVipBuyLayout(int adapterCount) {
	}

	public boolean isLocalAlbum() {
		return false;
	}

	protected boolean canShowMenu(int paramInt) {
		return true;
	}

	protected abstract int getPageHeight(int paramInt);

	protected abstract ListView getPageListView(int paramInt);

	public abstract boolean isFavorited();

	protected abstract SongListResult fetchSongList() throws Exception;

	protected abstract AlbumInfoProtocol.Result fetchAvatarInfo() throws Exception;

	protected abstract NetworkResponse createRequest();

	protected boolean shouldShowHeader() {
		return false;
	}

	protected void onBackPressed() {
	}

	/**
	 * Holds exactly two pages, the song list then the album info, in the order the tab titles use.
	 */
	class TabPagerAdapter extends PagerAdapter {
		private List<View> pageViews = new ArrayList<View>();

		public TabPagerAdapter() {
			this.pageViews.add(musicListView);
			this.pageViews.add(albumInfoView);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (position >= 0 && position < pageViews.size()) {
				container.removeView((View) pageViews.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page list is refilled if it was emptied, so a later instantiate still finds both
			// views.
			if (this.pageViews.size() <= 0) {
				this.pageViews.add(musicListView);
				this.pageViews.add(albumInfoView);
			}
			if (position >= 0 && position < pageViews.size()) {
				// The page view itself is returned as the key object, so isViewFromObject compares
				// by identity; an out-of-range position returns null after a debug log.
				container.addView((View) this.pageViews.get(position), 0);
				return this.pageViews.get(position);
			} else {
				if (DebugLog.enabled)
					DebugLog.log(
							"PagerSearch",
							"position = " + position + " mListViews.size() "
									+ pageViews.size());
			}
			return null;

		}

		@Override
		public int getCount() {
			return this.pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}



	/**
	 * Listens on the song list and turns the header layout's scroll offset into header fades,
	 * title color, the collapsed flag and background switches.
	 */
	private class HeaderScrollListener extends KGScrollHeadListener {

		// scroll offset beyond which the header counts as collapsed
		private int headerHeight;
		// the header layout this listener scrolls
		private final KGScrollRelateLayout relateLayout;

		public HeaderScrollListener(KGScrollRelateLayout paramView) {
			super(paramView);
			relateLayout = paramView;
			headerHeight = computeHeaderHeight();
		}

		/**
		 * Collapsed threshold: title bar height plus the header bottom-bar content height, plus
		 * the status bar offset on API 19 and above.
		 */
		private int computeHeaderHeight() {

			Resources res = AbstractNetSongPullListFragment.this.getContext().getResources();
			int height = res.getDimensionPixelSize(R.dimen.common_title_bar_height) +
					res.getDimensionPixelSize(R.dimen.bills_detail_slideheader_bottombar_content_height);
			if (SystemUtils.getSdkInt() >= 19) return height + SystemUtils.getStatusBarOffset(KGCommonApplication.getContext());
			return height;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

			int scrollY = relateLayout.getScrollY();
			headerAnimator.updateScroll(scrollY);
			// The title animator counts only the part past titleColorLimit: with a limit of 100,
			// scrollY 160 gives offset 60 and scrollY 80 gives 0.
			if (scrollY > titleColorLimit) {
				titleAnimator.setOffset(scrollY - titleColorLimit);
			} else {
				titleAnimator.setOffset(0);
			}
			if (scrollY > headerHeight) {
				isHeaderCollapsed = true;
			} else {
				isHeaderCollapsed = false;
			}
			// Reaching the layout's limit height switches both header containers to their skin
			// background and back again when scrolling down.
			boolean isBigScroll = (scrollY >= relateLayout.getLimmitHeight());
			setLayoutState(headerContainer, isBigScroll);
			setLayoutState(buyAlbumHeader, isBigScroll);
			tabView.onHeaderScrolled(scrollY, relateLayout.getLimmitHeight(), isBigScroll);
		}

		@Override
		public void onScrollStateChanged(AbsListView listview, int state) {
			super.onScrollStateChanged(listview, state);

			if (state == 0) {
				// When scrolling stops, the list's Integer tag names its tab and the other tab's
				// list is aligned; every list given this listener must carry that tag.
				int tab = ((Integer) listview.getTag()).intValue();
				scrollListToTop(1 - tab);
			}
			// Outside edit mode on the song tab, the location helper learns whether the list is
			// scrolling and the location view is updated from the current songs.
			if (!getEditModeDelegate().isEditing()) {
				if (getCurrentTab() == 0) { // 歌曲列表
					if (state == 0) {
						locationHelper.setScrolling(false);

					} else {
						locationHelper.setScrolling(true);

					}
					getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
				}
			}
		}

		/**
		 * Used for both the header container and the buy header, whichever is passed in.
		 */
		private void setLayoutState(SkinMainFramLyout buyAlbumHeader, boolean isBigScroll) {
			if (isBigScroll) {
				buyAlbumHeader.updateBackground();
			} else {
				buyAlbumHeader.clearBackground();
			}
		}

	}

	/**
	 * Runs on the looper from getWorkLooper, so its cases can do database and scan work; UI
	 * updates go back through runOnUITread or the handlers.
	 */
	private class WorkLooperHandler extends Handler {
		public WorkLooperHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgPlay:
				// Random play uses the array captured at click time, not the adapter's songs at
				// the time this message runs.
				PlaybackServiceUtil.playAllRandom(getApplicationContext(), currentSongs, 0, -3L, AbstractNetSongPullListFragment.this.getPagePath(), getContext().getMusicFeesDelegate());

				break;
			case msgOfflineToggle:
				if (DebugLog.enabled) {
					DebugLog.log("OfflineAlbum", "offline-opened");
				}
				BroadcastUtils.send(new Intent("com.zaltatro.viper.cloud_music_download"));
				if (listMode == 1) { //下载
					DownloadManager.getInstance().addListener(offlineListener);
					KGPlayListDao.updateStatus((long) playlistId,
							1);

					if (MyCloudMusicListFragment.canLoadOnline()) {
						DownloadManager.getInstance().queueDownloads(KGMusic.toMusicList(songAdapter.getSongList()), playlistId);
					}

					songAdapter.setPlaylistId(playlistId);
					sendMessageNow(1);
				}
				else {
					if (DebugLog.enabled) {
						DebugLog.log("OfflineAlbum", "offline-closed");
					}
					DownloadManager.getInstance().cancelDownloads(
							playlistId);
					ScanUtil.addSongsToList(songAdapter.getSongList(), false);
					KGPlayListDao.updateStatus((long) playlistId,
							0);
					songAdapter.setPlaylistId(playlistId);
					DownloadManager.getInstance().removeListener(offlineListener);
				}
				break;
			case msgLoadPlaylist:
				// The playlist id is resolved only on the first load; the playlist's status
				// becomes listMode, and the download listener is added only when a local playlist
				// exists.
				if (playlistId == -1) {
					playlistId = KGPlayListDao.countMusiclibPlaylists(listId, 2);
				}

				Playlist playlist = KGPlayListDao.getPlaylistById((long) playlistId);
				if (playlist != null) {
					favPlaylistId = playlist.getCloudId();
				}
				else if (KGPlayListDao.getPlaylistById((long) playlistId) != null) favPlaylistId = KGPlayListDao.getPlaylistById((long) playlistId).getCloudId();

				if (playlist != null) {
					listMode = playlist.getStatus();
					DownloadManager.getInstance().addListener(offlineListener);
				}

				// Ends by replacing any queued what 1 on the request handler, so repeated loads
				// send one signal.
				delayHandler.removeMessages(1);
				delayHandler.sendEmptyMessage(1);
				break;
			case msgRefreshList:
				// The rescan runs on the worker thread and only the adapter redraw is posted to
				// the UI thread.
				if (songAdapter != null)
					ScanUtil.addSongsToList(songAdapter.getSongList(), false);
				runOnUITread(new Runnable() {
					@Override
					public void run() {
						if (songAdapter != null)
							songAdapter.notifyDataSetChanged();
					}
				});
				break;
			default:
				break;
			}

		}
	}
}
