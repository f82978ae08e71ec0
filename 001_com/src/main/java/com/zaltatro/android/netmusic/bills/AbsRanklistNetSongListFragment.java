/*
 * Base fragment for a paged network song list with a sliding header image, a pinned header bar,
 * optional rank tabs and a location bar. Page loads run on LoadHandler over the work looper, which
 * calls the subclass's loadPage and passes the BillsInfo to ResultHandler. ResultHandler appends
 * the songs to songAdapter, chooses the footer, and switches among the loading, list, empty and
 * refresh states. pageIndex, requesting and loadingMore are shared between the two handlers:
 * requestNextPage sets requesting, the load advances pageIndex, and the failure paths roll
 * pageIndex back and clear requesting. ActionHandler runs play-all and cache rescans off the main
 * thread, while a local broadcast receiver, the scroll listener and the tab listener keep the
 * list, title alpha, header bars and location bar in step. onActivityCreated builds all handlers
 * and views before anything else may use them, and onDestroyView cancels the handlers and
 * unregisters the listeners.
 */
package com.zaltatro.android.netmusic.bills;

import com.zaltatro.framework.events.EventBusKeys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.util.CommentMenuHelper;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.LocationViewDelegate;
import com.zaltatro.android.common.entity.KGMusic;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.ConfirmDialogHelper;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.netmusic.WeakHandlers;
import com.zaltatro.android.netmusic.bills.adapter.SongListAdapter;
import com.zaltatro.android.netmusic.bills.rankinglist.RankTabChangeEvent;
import com.zaltatro.android.netmusic.bills.rankinglist.RankingSingleSongFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankInfo;
import com.zaltatro.android.netmusic.search.SearchResultCache;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.network.NetworkResponse;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.skinpro.widget.SkinTabView;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.netmusic.bills.singer.BillsInfo;
import com.zaltatro.framework.scan.ScanUtil;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.entity.ShareSong;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace;
import com.zaltatro.framework.statistics.kpi.FlagTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply the page loader, network request, ranking request and its result handling, the
 * load-more footer and the slide header. They also supply handlePlaySongs and handlePlaySongAt,
 * which return true to take playback over from the default playAll calls.
 */
public abstract class AbsRanklistNetSongListFragment extends DelegateFragment implements LocationViewDelegate.LocationViewHost {

	/**
	 * loadHeaderImage uses headerImagePath when it is set. Otherwise it downloads headerImageUrl
	 * and then sets headerImagePath to the cache file derived from that URL.
	 */
	protected String headerImageUrl;
	protected ImageLoader headerImageLoader;
	protected String headerImagePath;
	protected DelegateFragment parentFragment;

	/**
	 * Holds the most recent footer built by createCountFooter, and resetFooters removes only that
	 * one.
	 */
	private View countFooterView;

	private Activity hostActivity;
	/**
	 * pageIndex counts the pages already requested and starts at 0. LoadHandler increments it
	 * before each request, so the first request is page 1, and ResultHandler treats page 1 as a
	 * fresh list. pageSize is used only to decide whether more pages remain.
	 */
	protected int pageIndex = 0;
	protected int pageSize = 30;

	/**
	 * LoadHandler and ActionHandler are built on the work looper, so network and scan calls run
	 * off the UI thread. ResultHandler and PlayLaterHandler are built from the fragment itself and
	 * receive the work that touches views.
	 */
	private LoadHandler loadHandler = null;
	private ResultHandler resultHandler;
	private PlayLaterHandler playLaterHandler;

	/**
	 * True while a page load is in flight. The scroll listener returns early while it is set, and
	 * the load's exit paths and removeExtraFooter clear it.
	 */
	private boolean loadingMore = false;
	/**
	 * Set by the first result that passes the ready check in ResultHandler, which then forces one
	 * extra adapter refresh.
	 */
	private boolean hasLoadedData = false;
	private View extraBottomView;

	private View slideHeader;
	private LinearLayout loadingBar;

	private LinearLayout listLoadingBar;
	private LinearLayout refreshBar;
	private View emptyView;

	protected String resultName; // 数据名称
	/**
	 * Read from the "custom_type" argument. The value 3 turns on ranking behaviour: rank tabs are
	 * shown, the tab label is appended to source paths, path tags are built for the location bar,
	 * the rank-mode adapter is used, and at most five pages are loaded.
	 */
	protected int customType;

	private ActionHandler actionHandler;
	protected MarqueeTextView titleMarquee;

	protected SkinTabView rankTabs;
	protected SkinTabView headerRankTabs;
	/**
	 * Not assigned in this class. Each report step first checks isReported, which the refresh
	 * button sets and endStatistics clears.
	 */
	protected ApmDataTracker statisticsHelper;
	// titlebar折叠控制
	private int headHeight;// slidehead的高度
	private int titleColorStart;// 渐变开始高度
	private int titleColorEnd;// 渐变结束高度
	private int titleBarHeight;// titleBar的初始高度
	private SkinMainFramLyout headerContainer;// 排行榜头部
	/**
	 * Added to titleBarHeight, this forms the scroll threshold that sets and clears
	 * headerScrolled.
	 */
	private int bottomBarContentHeight;

	/**
	 * The play-mode and edit bar inside the list header. turnToEditMode hides it and the edit-exit
	 * callback shows it again.
	 */
	private View headerCommonBar;

	/**
	 * Set once the top of the header row rises above bottomBarContentHeight + titleBarHeight, and
	 * cleared when the header row is back below it at the first item.
	 */
	private boolean headerScrolled;

	private View randomPlayHeader;
	private View editModeHeader;
	private TextView randomPlayHeaderText;
	private TextView editModeHeaderIcon;
	private View editModeBar;
	private LinearLayout editModeCheckboxLayout;
	private TextView countText;
	private CheckBox selectAllCheckBox;
	/**
	 * Labels for tabs 0 to 2, built in onActivityCreated. getSourcePath indexes this list by
	 * selectedTab, so it must exist before any source path is built while customType is 3.
	 */
	private List<CharSequence> rankTitles;

	private LocationViewDelegate.LocalLocationDelegate locationViewHelper;

	/**
	 * Runs on the work looper. Message 3 plays currentSongs unless the subclass handles them.
	 * Message 4 rescans the adapter's songs for cached state and then asks ResultHandler to
	 * redraw.
	 */
	private class ActionHandler extends Handler {
		public ActionHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				KGSong song = (KGSong) msg.obj;
				ShareHelper.shareSongTo(AbsRanklistNetSongListFragment.this.getActivity(), ShareSong.fromSong(song), null);
				break;
			case 3:
				// currentSongs is read here on the work looper; the random-play click captured it
				// from the adapter before queuing this message.
				if (!handlePlaySongs(currentSongs)) {
					PlaybackServiceUtil
							.playAll(getApplicationContext(), currentSongs, 0,
									-3L, getPagePath(), getContext().getMusicFeesDelegate());
				}
				break;
			case 4:
				// Locks on the adapter because ResultHandler clears and appends to the adapter
				// under the same monitor from another thread.
				synchronized (songAdapter) {
					ScanUtil.addSongsToList(songAdapter.getSongList(), false);
				}// 更新已缓存
				// The redraw is posted only while the fragment reports itself alive.
				if (resultHandler != null && AbsRanklistNetSongListFragment.this.isAlive())
					resultHandler.sendEmptyMessage(4);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A snapshot of the adapter's songs, taken by the random-play click and consumed by
	 * ActionHandler message 3.
	 */
	private KGSong[] currentSongs;

	public String getTitle() {
		return title;
	}

	/**
	 * Message 1 passes the song at each collected position to PlaybackServiceUtil.addSong with
	 * false (the play menu item passes true), then empties the list. Several taps made before the
	 * message runs are therefore handled together, in tap order.
	 */
	private static class PlayLaterHandler extends
			WeakHandlers.WeakFragmentHandler<AbsRanklistNetSongListFragment> {

		public PlayLaterHandler(AbsRanklistNetSongListFragment fragment) {
			super(fragment);
		}

		@Override
		protected void onFragmentMessage(AbsRanklistNetSongListFragment fragment, Message msg) {
			if (msg.what == 1) {
				for (Integer pos : fragment.pendingPlayPositions) {
					KGSong song = fragment.songAdapter
							.getSong(pos.intValue());
					PlaybackServiceUtil.addSong(fragment.getApplicationContext(), song,
									false, fragment.getPagePath(), fragment.getContext().getMusicFeesDelegate());
				}
				fragment.pendingPlayPositions.clear();
			}
		}
	}

	/**
	 * Filled by the play-later menu item with adapter indexes, and drained by PlayLaterHandler
	 * after the fly animation ends.
	 */
	private List<Integer> pendingPlayPositions = new ArrayList<Integer>();

	/**
	 * Applies load results. Message 1 carries the BillsInfo from LoadHandler, 2 reports a failed
	 * load, 4 only redraws the adapter, and 5 passes a RankInfo to onRankingLoaded.
	 */
	private static class ResultHandler extends WeakHandlers.WeakFragmentHandler<AbsRanklistNetSongListFragment> {
		public ResultHandler(AbsRanklistNetSongListFragment fragment) {
			super(fragment);
		}

		@Override
		protected void onFragmentMessage(final AbsRanklistNetSongListFragment fragment,
				Message msg) {
			switch (msg.what) {
			case 1:// 有结果
				final BillsInfo singers = (BillsInfo) msg
						.obj;
				// A null result here comes from loadPage returning null, because LoadHandler
				// reports exceptions as message 2 instead.
				if (singers == null) {
					fragment.pageIndex--;// 请求失败时，下一次不能按页进行移动
					fragment.requesting = false;
					fragment.onLoadFailed();
					StatisticsDispatcher.dispatch(new FlagTask(fragment.getContext(), 2));// 请求失败
					return;
				}
				// A result that is not ready only removes the load-more footer and returns,
				// leaving pageIndex and requesting as they are.
				if (!singers.isReady()) {
					fragment.removeExtraFooter();
					return;
				}

				// Only a positive total replaces totalCount, so a later page that reports 0 keeps
				// the earlier total. The cap then limits it, so 1200 becomes 500.
				if (singers.getTotal() > 0) {
					fragment.totalCount = singers.getTotal();
				}
				// 总数最多显示500
				if (fragment.totalCount > 500) {
					fragment.totalCount = 500;
				}

				// A non-empty title from the result replaces resultName; an empty one keeps the
				// previous name.
				if (!TextUtils.isEmpty(singers.getTitle()))
					fragment.resultName = singers.getTitle();
			if (DebugLog.DEBUG)
				DebugLog.debug("LDMSS获取了数据");
			if (!fragment.hasLoadedData) {
				fragment.hasLoadedData = true;
				fragment.songAdapter.notifyDataSetChanged();
			}
			ArrayList<KGSong> songs = singers.getSongs();
			// endStatistics runs only while a report is open, and it reports success when this
			// page has at least one song.
			if (fragment.statisticsHelper != null && fragment.statisticsHelper.isReported()) {
				fragment.endStatistics(songs != null && songs.size() > 0);
			}
			fragment.removeExtraFooter();// 移除掉加载更多
			// There are three outcomes. If songs are present, they are appended and a footer is
			// chosen. If the first page is empty, the empty state is shown and the page is undone.
			// If a later page is empty or the songs are null, the count footer is added and the
			// list is shown.
			if (songs != null && songs.size() > 0) {
				// Scans the new songs for their cached state before they reach the adapter.
				ScanUtil.addSongsToList(songs, false);
				// Page 1 means a fresh list, so the old rows are cleared first. The location bar
				// reset is posted to the list view so it runs after the list has taken the new
				// data.
				if (fragment.pageIndex == 1) {
					synchronized (fragment.songAdapter) {
						fragment.songAdapter.clearData();
					}
					fragment.getKGPullListDelegate().getListView().post(new Runnable() {

						@Override
						public void run() {
							fragment.refreshLocationDefault();
						}
					});
				}
				synchronized (fragment.songAdapter) {
					fragment.songAdapter.addData(songs);
				}
				fragment.notifyDataSetChanged(fragment.songAdapter);
				// More pages remain while totalCount exceeds pageSize times the pages loaded. With
				// totalCount 100, pageIndex 3 gives 90 < 100, so the load-more footer comes back.
				// At pageIndex 4 the product is 120, so the count footer replaces it and the
				// location bar is told there is nothing more.
				if (fragment.totalCount > fragment.pageSize * fragment.pageIndex) {
					// 加载更多
					fragment.getKGPullListDelegate().addFooterView(fragment.extraBottomView);
				} else {
					View view = fragment.createCountFooter();
					if (view != null)
						fragment.getKGPullListDelegate().addFooterView(view);
					fragment.getLocationViewDeleagate().setHasMore(false);
				}
				// The edit-mode title count depends on the adapter size, so it is refreshed after
				// every append.
				fragment.getEditModeDelegate().refreshTitleCount();
				fragment.requesting = false;
				fragment.showContentView();
				} else if (songs != null && songs.size() == 0 && fragment.pageIndex == 1) {
					fragment.requesting = false;
					fragment.showEmptyView();
					// Rolls pageIndex back to 0 so that the next request asks for page 1 again.
					fragment.pageIndex--;
				} else {
					View view = fragment.createCountFooter();
					if (view != null)
						fragment.getKGPullListDelegate().addFooterView(view);
					fragment.notifyDataSetChanged(fragment.songAdapter);
					fragment.requesting = false;
					fragment.showContentView();
				}
				// Runs for all three outcomes above, after the adapter and footers have changed.
				fragment.updatePullList();
				break;
			case 2:// 无结果
				fragment.requesting = false;
				fragment.onLoadFailed();
				break;
			case 4:
				fragment.notifyDataSetChanged(fragment.songAdapter);
				break;
			case 5:
				fragment.onRankingLoaded((RankInfo) msg.obj);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Asks ViewUtils to refresh the pull list view after each result, and does nothing while the
	 * pull list delegate is absent.
	 */
	protected void updatePullList() {
		if (getKGPullListDelegate() != null) {
			ViewUtils.refreshListView(getKGPullListDelegate().getListView());
		}
	}

	/**
	 * 请求下一页
	 */
	protected void requestNextPage() {
		// Skips the request when the adapter already holds totalCount songs or a load is in
		// flight. totalCount starts at -1, so the first call always goes ahead. Queued loads are
		// removed and the new one is delayed 50 ms, so a burst of scroll events collapses into one
		// request.
		if (totalCount != songAdapter.getCount() && !requesting) {
			requesting = true;
			loadHandler.removeMessages(0);
			loadHandler.sendEmptyMessageDelayed(0, 50L);
		}
	}

	/**
	 * Set by requestNextPage and cleared on ResultHandler or by the page-limit runnable. It keeps
	 * at most one page load queued at a time.
	 */
	private boolean requesting = false;
	/**
	 * Passed to loadPage. The tab listener maps tab 1 to "month", tab 2 to "all" and any other tab
	 * to "day".
	 */
	protected String rankType = "day";

	/**
	 * Set by every list tap. The next metachanged broadcast then redraws the whole adapter instead
	 * of only repositioning the location bar, and clears the flag.
	 */
	private boolean needsRefresh = false;

	/**
	 * Passes reset and isScroll through to the location bar. With customType 3 it also passes the
	 * tag from buildRankPathTag. refreshLocationDefault resets without scrolling, and
	 * onLocationClick scrolls without resetting.
	 */
	private void refreshLocationView(boolean reset, boolean isScroll) {
		if (customType == 3) {
			getLocationViewDeleagate().locate(songAdapter.getSongList(), true, reset, buildRankPathTag(), isScroll);
		} else {
			getLocationViewDeleagate().locate(songAdapter.getSongList(), true, reset, isScroll);
		}
	}

	private void refreshLocationDefault() {
		refreshLocationView(true, false);
	}

	/**
	 * Uses the same split as refreshLocationView but calls updateLocation. It runs on every
	 * scroll-state change outside edit mode.
	 */
	private void updateLocationView() {
		if (customType == 3) {
			getLocationViewDeleagate().updateLocation(songAdapter.getSongList(), buildRankPathTag());
		} else {
			getLocationViewDeleagate().updateLocation(songAdapter.getSongList());
		}
	}

	/**
	 * The path tag is the first song's source path plus the selected tab's label. For example,
	 * "X" on tab 1 becomes "X/" followed by the kg_rank_month string. The result is empty when the
	 * list is empty, when the tag already contains that label, or when selectedTab is outside 0–2.
	 */
	private String buildRankPathTag() {
		ArrayList<KGSong> list = songAdapter.getSongList();
		if (list != null && list.size() > 0) {
			StringBuffer mStringBuffer = new StringBuffer();
			String pathTag = songAdapter.getSongList().get(0).getSourcePath();
			switch (selectedTab) {
			case 0:
				if (!pathTag.contains(getContext().getString(R.string.kg_rank_today))) {
					mStringBuffer.append(pathTag);
					mStringBuffer.append("/");
					mStringBuffer.append(getContext().getString(R.string.kg_rank_today));
				}
				break;
			case 1:
				if (!pathTag.contains(getContext().getString(R.string.kg_rank_month))) {
					mStringBuffer.append(pathTag);
					mStringBuffer.append("/");
					mStringBuffer.append(getContext().getString(R.string.kg_rank_month));
				}
				break;
			case 2:
				if(!pathTag.contains(getContext().getString(R.string.kg_rank_total))) {
					mStringBuffer.append(pathTag);
					mStringBuffer.append("/");
					mStringBuffer.append(getContext().getString(R.string.kg_rank_total));
				}
				break;
			default:
				break;
			}
			if (DebugLog.DEBUG)
				DebugLog.log("ranklist_path", "mStringBuffer:" + mStringBuffer.toString());
			return mStringBuffer.toString();
		}
		return "";
	}

	/**
	 * 构造查看更多的view
	 */
	protected abstract View createFooterView();

	/**
	 * Inflates a new footer whose text embeds the adapter's count, for example 87 for 87 rows, and
	 * records it in countFooterView. For an empty adapter it returns null, so callers add no
	 * footer.
	 */
	private View createCountFooter(){
		if(getKGPullListDelegate().getAdapter().getCount() > 0){
			countFooterView = getContext().getLayoutInflater().inflate(R.layout.playlist_list_foot, null);
			TextView mTextView = (TextView) countFooterView.findViewById(R.id.list_size_text);
			mTextView.setText("共有" + getKGPullListDelegate().getAdapter().getCount() + "首歌曲");
			return countFooterView;
		}
		return null;
	}

	/**
	 * Removes both footers, then re-adds the load-more view with null data and isSelectable false,
	 * so that row cannot be selected.
	 */
	protected void resetFooters() {
		getKGPullListDelegate().removeFooterView(countFooterView);
		getKGPullListDelegate().removeFooterView(extraBottomView);
		getKGPullListDelegate().addFooterView(extraBottomView, null, false);
	}

	/**
	 * Clears loadingMore even when the footer cannot be removed. Removal is skipped until the list
	 * view has an adapter and the load-more view exists.
	 */
	protected void removeExtraFooter() {
		if (DebugLog.DEBUG)
			DebugLog.debug("LDMSS去除了腿部");
		loadingMore = false;
		if (getKGPullListDelegate().getListView() != null
				&& getKGPullListDelegate().getListView().getAdapter() != null && extraBottomView!=null) {
			getKGPullListDelegate().removeFooterView(extraBottomView);
		}
	}

	/**
	 * 显示加载过程中的进度条
	 */
	protected void showLoadingState() {
		// Each of the state methods below sets all four state views so that at most one of them is
		// visible. This one also hides the load-more footer.
		loadingBar.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listLoadingBar.setVisibility(View.GONE);
		extraBottomView.setVisibility(View.GONE);
	}

	/**
	 * 显示列表
	 */
	private void showListView(){
		loadingBar.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listLoadingBar.setVisibility(View.GONE);
		getKGPullListDelegate().getListView().setVisibility(View.VISIBLE);
		extraBottomView.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示加载的内容为空的状态
	 */
	private void showEmptyState() {
		loadingBar.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		listLoadingBar.setVisibility(View.GONE);
		getKGPullListDelegate().getListView().setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.btn_refresh).setVisibility(View.INVISIBLE);// 无数据不显示刷新按钮
	}

	/**
	 * 显示需要刷新的状态
	 */
	private void showRefreshState() {
		loadingBar.setVisibility(View.GONE);
		refreshBar.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		listLoadingBar.setVisibility(View.GONE);
		// Reaches the list through getListDelegate rather than the pull list delegate and hides it
		// with GONE. The load-more footer's visibility is left as it was.
		getListDelegate().getListView().setVisibility(View.GONE);
	}

	/**
	 * 显示列表中正在加载的进度条
	 */
	protected void showFooterLoading() {
		loadingBar.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		listLoadingBar.setVisibility(View.VISIBLE);
		extraBottomView.setVisibility(View.GONE);
	}

	protected SongListAdapter getSongAdapter() {
		return songAdapter;
	}

	/** 前往编辑模式触发的方法 */
	@Override
	public void turnToEditMode() {
		// Enters edit mode only when there is at least one song. It hides the location bar, swaps
		// the header bars, and binds the adapter to the edit delegate with source type 4, the
		// current title and the source path. If the pinned header is showing, showHeaderBars runs
		// again so it switches to the edit background.
		SongListAdapter adapter = getSongAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			getLocationViewDeleagate().hide();
			headerCommonBar.setVisibility(View.GONE);
			editModeBar.setVisibility(View.VISIBLE);
			getEditModeDelegate().setSourceType(4);
			getEditModeDelegate().setPlaylistTitle(title);
			getEditModeDelegate().setSource(this.getSourcePath());
			getEditModeDelegate()
					.bindAdapter(adapter, getKGPullListDelegate().getListView());
			if (titleShown) {
				showHeaderBars();
			}
		} else {
			showToast(R.string.to_editmode_song_is_empty);
		}
	}

	@Override
	protected void notifyDataSetChanged(BaseAdapter adapter) {
		// Returns quietly for a null adapter, so calls made before initViews creates songAdapter
		// do nothing.
		if (adapter == null) {
			return;
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * True while the pinned header container is shown after scrolling up. Entering and leaving
	 * edit mode read it to redraw that header.
	 */
	private boolean titleShown = false;
	/**
	 * Never changed in this class, so setupDelegates always enables the play-mode delegate.
	 */
	private boolean playModeEnabled = true;

	/**
	 * The total reported by the server, capped at 500. It stays -1 until the first positive total
	 * arrives.
	 */
	private int totalCount = -1;

	/**
	 * The adapter index of the song last played from this list, or -1 before any play.
	 */
	protected int playingPosition = -1;
	private NetworkResponse pendingRequest = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.abstract_net_song_pulllist_fragment,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The setup order matters. Arguments and delegates come first. rankTitles is built before
		// initViews because getSourcePath reads it while the header is built. The handlers are
		// created before the receiver, which queues work on actionHandler. hostActivity is set
		// before initViews, which uses it for inflation and sizing.
		super.onActivityCreated(savedInstanceState);
		EventBusKeys.register(getActivity().getClassLoader(), getActivity().getClass().getName(), this);
		// Bundle.getInt returns 0 when the key is missing, which selects the non-ranking mode.
		customType = getArguments().getInt("custom_type");
		setupDelegates();
		rankTitles = new ArrayList<CharSequence>();
		rankTitles.add(getContext().getString(R.string.kg_rank_today));
		rankTitles.add(getContext().getString(R.string.kg_rank_month));
		rankTitles.add(getContext().getString(R.string.kg_rank_total));
		actionHandler = new ActionHandler(this.getWorkLooper());
		loadHandler = new LoadHandler(this.getWorkLooper());
		resultHandler = new ResultHandler(this);
		playLaterHandler = new PlayLaterHandler(this);
		hostActivity = this.getActivity();
		registerReceiver();
		initViews(getView());
		getTitleDelegate().setTitleBarVisible(false);
		showLoadingState();
		if (customType == 3){
			rankTabs.setVisibility(View.VISIBLE);
			headerRankTabs.setVisibility(View.VISIBLE);
		} else {
			rankTabs.setVisibility(View.GONE);
			headerRankTabs.setVisibility(View.GONE);
		}
		initTitleBar();
	}

	/**
	 * The title bar fades across the range titleColorEnd − titleColorStart, and the scroll
	 * listener feeds titleColorEnd − top into titleAlphaHelper while the header row's top lies
	 * inside that band. headHeight is 195 dp converted to pixels and is read only by the scroll
	 * log.
	 */
	private void initTitleBar() {
		getTitleDelegate().resetTitleAlpha();
		titleColorStart = TitleAlphaHelper.getStartOffset();
		titleColorEnd = getResources().getDimensionPixelSize(R.dimen.new_special_title_change_color_limit);// 动态设置头部元素变化时的高度
		headHeight = DisplayUtils.dip2px(getContext(), 195.0F);
		titleAlphaHelper.setScrollRange(titleColorEnd - titleColorStart);
		titleAlphaHelper.setTargetView(getTitleDelegate().getTitleBar());
		titleAlphaHelper.setBackgroundView(getTitleDelegate().getTitleBar());
	}

	private void registerReceiver() {
		// Registers on the local broadcast bus for the actions that receiver handles. It also
		// resets paging to page 0 with size 30, so the first load asks for page 1.
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("com.zaltatro.android.music.listchanged");
		iFilter.addAction("com.zaltatro.android.music.changeto_stopstate");
		iFilter.addAction("com.zaltatro.viper.net_music_list_edit_mode_action");// 前往编辑模式
		iFilter.addAction("com.zaltatro.viper.action.local_audio_change");
		iFilter.addAction("com.zaltatro.viper.action.cache_complete");
		iFilter.addAction("android.intent.action.cloudmusic.success");
		iFilter.addAction("com.zaltatro.viper.clear_song_cache");
		iFilter.addAction("com.zaltatro.android.music.metachanged");
		BroadcastUtils.registerLocal(receiver, iFilter);
		pageIndex = 0;
		pageSize = 30;
	}

	/**
	 * The delegates must be enabled before initViews, which reads the pull list, edit and
	 * play-mode delegates. initDelegates runs once all enable calls have been made.
	 */
	private void setupDelegates() {
		if (playModeEnabled) {
			enablePlayModeDelegate();
		}
		enableTitleDelegate();
		enableKGPullListDelegate(new ListDelegate.ListDelegateCallback() {

			@Override
			public void onItemSelected(int position) {
				if (!getEditModeDelegate().isEditing()) {
					songAdapter.openMenu(position);
				}
			}

			@Override
			public boolean isSelectable(int position) {
				return isPositionSelectable(position);
			}

			@Override
			public void onMenuItemClick(MenuItem menuItem, int itemId,
					View anchor) {
				com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportMenuSource(menuItem.getItemId(), getApplicationContext(), getSourcePath());
				// The two download items clear needBuy and fall through to the single-buy case, so
				// all three share one download call that differs only in the flag passed on.
				boolean needBuy = true;
				switch (menuItem.getItemId()) {
				case R.id.pop_rightmenu_accom:
					openKtvRecord(itemId);
					break;
				case R.id.pop_rightmenu_addto:
					// Caches the chosen song as a one-item snapshot under this class name before
					// starting the add-to-playlist flow.
					KGSong song2 = songAdapter.getSong(itemId);
					List<KGSong> songs = new ArrayList<KGSong>();
					songs.add(song2);
					SearchResultCache.getInstance().setCachedResult(
							new SearchResultCache.SearchSnapshot(AbsRanklistNetSongListFragment.this.getClass().getName(),
									KGMusic.fromSongs(songs)));
					KGSystemUtil.addToPlayList(getContext(), song2,
							-1L, "AbsRanklistNetSongListFragment");
					break;
				case R.id.pop_rightmenu_comment:// 评论
					KGSong commentSong = songAdapter.getSong(itemId);
					CommentMenuHelper.openComments(AbsRanklistNetSongListFragment.this, commentSong.getHashValue(), commentSong.getDisplayName(), 3, null, "播放展开栏", commentSong);
					break;
				case R.id.pop_rightmenu_download:
				case R.id.pop_rightmenu_download_fee:
					needBuy = false;
					// fall through
				case R.id.pop_rightmenu_single_buy:
					KGSong song = songAdapter.getSong(itemId);
					if (song != null) {
						// Ranking lists stamp the tab-specific source path on the song before
						// downloading it.
						if (AbsRanklistNetSongListFragment.this.customType == 3) {
							song.setSourcePath(getSourcePath());
						}
						song.setSourceType(10009);
						String path = SDcardManager.resolveFile("/viper/down_c/default/");
						AbsRanklistNetSongListFragment.this.downloadMusicWithSelector(song, path, needBuy);
					}
					break;
				case R.id.pop_rightmenu_info:
					ConfirmDialogHelper.showScannedMusicConfirmDialog(
							songAdapter.getSong(itemId)
									.toKGMusic(),
							AbsRanklistNetSongListFragment.this);
					break;
				case R.id.pop_rightmenu_match_mv:// 搜索视频
					(new MvPlaybackHelper(AbsRanklistNetSongListFragment.this))
							.playSongs(songAdapter.getSongList(),
									getSourcePath(), itemId, 2);
					break;
				case R.id.pop_rightmenu_play:
					PlaybackServiceUtil.addSong(getApplicationContext(), songAdapter
							.getSong(itemId), true, getPagePath(), getContext()
									.getMusicFeesDelegate());
					break;
				case R.id.pop_rightmenu_playlater:
					// The position is queued now and played later, when the fly animation ends and
					// sends PlayLaterHandler message 1.
					pendingPlayPositions.add(Integer.valueOf(itemId));
					FlyAnimationUtil.flyInToPlaylist(hostActivity, anchor,
							new FlyAnimationUtil.AnimationCallback() {
								@Override
								public void onAnimationFinished() {
									playLaterHandler.sendEmptyMessage(1);
								}
							});
					break;
				case R.id.pop_rightmenu_shareto:
					// Sharing needs both a network and online permission. Either failure gives
					// feedback and returns before the share is built.
					if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
						// 没有网络
						showToast(R.string.no_network);
						return;
					}
					if (!LoginManager.isOnlineAllowed()) {
						DisplayUtils.showOfflineDialog(getContext());
						return;
					}
					ShareSong share = ShareSong
							.fromKGSong(songAdapter.getSong(itemId));
					share.statSource = "14";
					share.statExtra = "1";
					ShareHelper.shareSongCounterSign(getContext(), share);
					break;
				default:
					break;
				}
			}

			// Uses the same network and online checks as sharing, and skips the launch when the
			// index has no song. The path passed on is the source path with "排行榜" appended as a
			// segment.
			private void openKtvRecord(int itemId) {
				if (!DisplayUtils.isNetworkAvailable(getActivity())) {
					showToast(R.string.no_network);
					return;
				}
				if (!LoginManager.isOnlineAllowed()) {
					DisplayUtils.showOfflineDialog(getActivity());
					return;
				}
				KGSong song = songAdapter.getSong(itemId);
				if (song != null) {
					InterviewLauncher
							.startKtvRecord(song.getSongName(), song.getSingerName(), song.getHashValue(),
									getActivity(), "ktv_ting_yueku_top_gorecord",
									MediaPathConstants.newPathBuilder().addSegment(getSourcePath())
											.addSegment("排行榜").toString());
				}
			}

			@Override
			public void onItemClick(ListView parent, View view,
					int position, long id) {
				boolean networkAvailable = DisplayUtils.isNetworkAvailable(getApplicationContext());
				boolean onlineAllowed = LoginManager.isOnlineAllowed();
				boolean cacheOnly = CommonSettingPrefs.getInstance().isTrafficProtected();

				// When there is no network, online use is not allowed, or traffic protection is
				// on, a tap can still pause the playing song. A song that is neither cached nor
				// local needs network, online permission and, on mobile data, a confirmation
				// before it plays.
				if (!networkAvailable || !onlineAllowed || cacheOnly) {
					// Subtracting the header rows turns the list position into an adapter index.
					// Taps on footer rows give p ≥ count and skip this block.
					int p = position - parent.getHeaderViewsCount();
					if (p < songAdapter.getCount()) {
						KGSong song = songAdapter.getSong(p);
						if (song != null) {
							song.setSourcePath(getSourcePath());
							if (PlaybackServiceUtil.isCurrentSong(song) && PlaybackServiceUtil.isPlaying()) {
								PlaybackServiceUtil.pause();
								return;
							}
						}
						// 缓存中无此歌曲
						if (LocalSongDao.checkQualityAvailable(song,
								AudioPlaybackUtils.getPreferredQuality(getApplicationContext())) == -1
										&& song != null
										&& !song.isLocalSong()) {
							if (!networkAvailable) {
								showToast(R.string.no_network);
								return;
							}
							if (!onlineAllowed) {
								DisplayUtils.showOfflineDialog(getContext());
								return;
							}
							if (DisplayUtils
									.needsTrafficConfirm(getActivity())) {
								DisplayUtils.showMobileWarning(getActivity(),
										"继续播放");
								return;
							}
						}
					}
				}
				// This is the normal path. The offline branch above also ends here when the song
				// is cached or local, or when the tap did not pause the current song.
				final int position2 = position - parent.getHeaderViewsCount();
				if (position2 < songAdapter.getCount()) {
					KGSong song = songAdapter.getSong(position2);
					notifyDataSetChanged(songAdapter);
					// Tapping the song that is already current toggles between pause and play.
					if (PlaybackServiceUtil.isCurrentSong(song)) {
						if (PlaybackServiceUtil.isPlaying()) {
							PlaybackServiceUtil.pause();
						} else {
							PlaybackServiceUtil.play();
						}
						playingPosition = position2;
					} else if (playingPosition == position2
							&& PlaybackServiceUtil.isCurrentSong(song)) {
						View child = parent.getChildAt(position2 - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
						View anim = child == null ? view : child;
						FlyAnimationUtil
								.flyFromLeftEdge(getApplicationContext(),
										anim,
										new FlyAnimationUtil.AnimationCallback() {
											@Override
											public void onAnimationFinished() {
												PlaybackServiceUtil
														.play();
											}
										});
					} else {
						// For a new song, the progress marker moves from the row at
						// lastPlayingPosition (if that row is on screen) to the tapped row. The
						// child index is the adapter index minus the first visible position plus
						// the header count: index 12 with first visible 10 and 2 headers gives
						// child 4.
						View favView = parent.getChildAt(lastPlayingPosition - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
						if(favView != null && favView.findViewById(android.R.id.progress) != null){
							favView.findViewById(android.R.id.progress).setVisibility(View.INVISIBLE);
						}
						if(view.findViewById(android.R.id.progress) != null){
							view.findViewById(android.R.id.progress).setVisibility(View.VISIBLE);
						}
						lastPlayingPosition = position2;
						if (song != null) {
							View child = parent.getChildAt(position2 - parent.getFirstVisiblePosition() + parent.getHeaderViewsCount());
							View anim = child == null ? view : child;
							// Playback starts only when the fly animation ends, with markClicked
							// true and autoPlay false.
							FlyAnimationUtil.flyFromViewPosition(getApplicationContext(),
											anim,
											new FlyAnimationUtil.AnimationCallback() {
												@Override
												public void onAnimationFinished() {
													playSongAt(
															position2,
															true, false);
												}
											});
							playingPosition = position2;
						}
					}
				}
				needsRefresh = true;
			}

		});

		// The edit callbacks undo turnToEditMode on exit, restoring the header bar, unchecking
		// select-all and showing the location bar. They also keep the count text and the
		// select-all box in step with the delegate.
		enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {

			@Override
			public void onEditModeExit() {
				if (headerCommonBar != null) {
					headerCommonBar.setVisibility(View.VISIBLE);//列表头部的 控制播放栏
				}
				if (editModeBar != null) {
					editModeBar.setVisibility(View.GONE);
				}
				if (selectAllCheckBox != null) {
					selectAllCheckBox.setChecked(false);
				}
				if (titleShown) {
					showHeaderBars();
				}
				//将定位条处于显示状态
				if (getLocationViewDeleagate() != null && getLocationViewDeleagate().isHidden())
					getLocationViewDeleagate().show();
			}

			@Override
			public void onTitleChanged(String title) {
				if (countText != null) {
					countText.setText(getEditModeDelegate()
							.getTitleText());
				}
			}

			@Override
			public void onCheckToggled() {
				if (selectAllCheckBox != null) {
					selectAllCheckBox.toggle();
				}
			}

			@Override
			public void onAllCheckedChanged(boolean checked) {
				if (selectAllCheckBox != null) {
					selectAllCheckBox.setChecked(checked);
				}
			}

			@Override
			public void downloadMusicWithSelector(KGSong[] arrays,
					String path) {

			}

		});

		initDelegates();
	}

	/**
	 * 播放全部，返回true表示已由子类处理
	 */
	protected abstract boolean handlePlaySongs(KGSong[] songs);

	/**
	 * Called by playSongAt after the current path key has been set. Returning true skips the
	 * default playAll.
	 */
	protected abstract boolean handlePlaySongAt(KGSong[] songs, int position);

	/**
	 * For subclasses: after the fly-in animation it plays position with autoPlay true, records it
	 * as playingPosition and redraws the list.
	 */
	protected void playSongWithAnim(final int position, View view) {
		FlyAnimationUtil
				.flyInToPlaylist(getContext(), view,
						new FlyAnimationUtil.AnimationCallback() {
							@Override
							public void onAnimationFinished() {
								playSongAt(position, false, true);
								playingPosition = position;
								showToolbarsAfterPlay();
							}
						});
	}

	@Override
	public String getSourcePath() {
		// For rankings the selected tab label is appended, so base path P on tab 2 becomes P/
		// followed by the kg_rank_total label. Other types return the base path unchanged.
		String sourcePath = super.getSourcePath();
		if (customType == 3) {
			sourcePath = sourcePath + "/" + String.valueOf(rankTitles.get(selectedTab));
		}
		if (DebugLog.DEBUG)
			DebugLog.log("source_best_path", "path : " + sourcePath);
		return sourcePath;
	}

	private void showToolbarsAfterPlay() {
		notifyDataSetChanged(songAdapter);
	}

	/**
	 * Builds a KGMusic array from every adapter song, each tagged with sourceCode "1018". It sets
	 * the current path key from the chosen song's hash and audio id, then lets the subclass take
	 * over or calls playAll starting at position.
	 */
	private void playSongAt(int position, boolean markClicked, boolean autoPlay) {
		KGSong[] songs = songAdapter.getSongArray();
		// The bounds check guards only the user-clicked flag. markClicked is true for list taps
		// and false for playSongWithAnim.
		if (markClicked && songs.length > position && songs[position] != null) {
			songs[position].setUserClicked(true);
		}
		KGMusic[] musics = new KGMusic[songs.length];
		for (int i = 0; i < songs.length; i++) {
			musics[i] = songs[i].toKGMusic();
			musics[i].sourceCode = "1018";
		}
		if (songs != null && songs.length > 0) {
			KGSong[] selected = {songs[position]};
			BackgroundServiceUtil.setCurrentPath(PlayKeyCache.buildKey(selected[0].getHashValue(), "", selected[0].getAudioId()));
			if (handlePlaySongAt(songs, position)) {
				return;
			}
			PlaybackServiceUtil.playAll(hostActivity, musics, position, -3L, getPagePath(),
					getContext().getMusicFeesDelegate(), autoPlay);
		}
	}

	/**
	 * Created in initViews. ResultHandler and ActionHandler lock on it while they change or scan
	 * its song list.
	 */
	protected SongListAdapter songAdapter;

	/**
	 * The rank tab index, from 0 to 2. getSourcePath and buildRankPathTag both read it.
	 */
	protected int selectedTab = 0;
	/**
	 * The row whose progress marker was last shown by a tap. It starts at 0.
	 */
	private int lastPlayingPosition = 0;

	/**
	 * Both tab views share this listener. It ignores a repeat tap on the current tab, maps the tab
	 * to rankType, syncs both tab views, hides the location bar and posts RankTabChangeEvent on
	 * the default EventBus.
	 */
	private SkinTabView.OnTabSelectedListener tabSelectListener = new SkinTabView.OnTabSelectedListener() {
		@Override
		public void onTabSelected(int position) {
			if (position == selectedTab) { // 重复点击
				return;
			}
			switch (position) {
			case 1:
				rankType = "month";
				break;
			case 2:
				rankType = "all";
				break;
			default:
				rankType = "day";
				break;
			}
			selectedTab = position;
			rankTabs.setCurrentItem(position);
			headerRankTabs.setCurrentItem(position);
			getLocationViewDeleagate().hide();
			EventBus.getDefault().post(new RankTabChangeEvent(position));
		}
	};

	/**
	 * The tab value that endStatistics writes to the report. It is 0 unless a subclass overrides
	 * it.
	 */
	protected int getListOffset(){
		return 0;
	}

	/**
	 * Overridable hooks; the default versions call the private state methods.
	 */
	protected void showContentView() {
		showListView();
	}

	protected void showEmptyView() {
		showEmptyState();
	}

	/**
	 * Shows the refresh state and closes any open report as failed.
	 */
	protected void onLoadFailed() {
		showRefreshState();
		endStatistics(false);
	}

	/**
	 * Acts only while a report is open, then marks it closed, so a second call does nothing.
	 */
	protected void endStatistics(boolean flag){
		ApmDataTracker helper = this.statisticsHelper;
		if (helper != null && helper.isReported()) {
			int tab = getListOffset();
			statisticsHelper.setFlag(flag);
			statisticsHelper.setTab(tab);
			statisticsHelper.completeReport();
			statisticsHelper.setReported(false);
		}
	}

	/**
	 * 初始化non-edit header bar
	 */
	private View initRandomPlayBar(View view) {
		// Wires the list-header copies of the play-mode and edit buttons. When a play-mode
		// delegate exists, the play-mode control is bound to it; otherwise clicks go to
		// clickListener. Returns the bar view that turnToEditMode hides.
		randomPlayHeader = view
				.findViewById(R.id.list_common_bar_header_randomplay_header_view);
		editModeHeader = view
				.findViewById(R.id.list_common_bar_header_editmode_header_view);
		editModeHeaderIcon = (TextView) view
				.findViewById(R.id.ic_list_common_bar_header_editmode_header_view);
		randomPlayHeaderText = (TextView) view
				.findViewById(R.id.tv_list_common_bar_header_randomplay_header_view);
		randomPlayHeaderText.setText(getContext().getString(
				R.string.playmode_repeat_sequence));
		editModeHeader.setOnClickListener(clickListener);
		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate()
					.bindModeGroupWithArrow(randomPlayHeader, getSourcePath());
		} else {
			randomPlayHeader.setOnClickListener(clickListener);
		}
		return view
				.findViewById(R.id.common_list_header_bar_header_view);
	}

	/**
	 * 初始化edit mode bar
	 */
	private View initEditModeBar(View view) {
		// The list-header copy of the edit bar. Its cancel button exits edit mode, while the
		// checkbox layout, the count area and the bar itself route to clickListener.
		countText = (TextView) view
				.findViewById(R.id.common_title_count_text_header_view);
		view.findViewById(R.id.list_common_bar_header_cancel_header_view)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (getEditModeDelegate() != null) {
							getEditModeDelegate().exitEditMode();
						}
					}
				});
		selectAllCheckBox = (CheckBox) view
				.findViewById(R.id.bar_checkbox_header_view);
		editModeCheckboxLayout = (LinearLayout) view
				.findViewById(R.id.common_editmode_bar_checkbox_layout_header_view);
		editModeCheckboxLayout.setOnClickListener(clickListener);
		view.findViewById(R.id.common_title_count_text_layout).setOnClickListener(
				clickListener);
		View editModeBar = view
				.findViewById(R.id.common_list_editmode_bar_header_view);
		editModeBar.setOnClickListener(clickListener);
		return editModeBar;
	}

	/**
	 * The pinned header's backgrounds, found in the fragment layout. showHeaderBars shows
	 * whichever one matches edit mode.
	 */
	private View headerBgNormal;
	private View headerBgEdit;
	private View randomPlayButton;
	private View editModeButton;
	private ImageView randomPlayIcon;
	private TextView editModeIcon;
	private TextView randomPlayLabel;
	/**
	 * Serves both the pinned header and its list-header copy, so each case lists the ids of both.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			com.zaltatro.framework.statistics.easytrace.task.ClickEventTrace.reportHeaderSource(v.getId(), getContext(), getSourcePath());
			switch (v.getId()) {
			case R.id.common_editmode_bar_checkbox_layout:
			case R.id.common_editmode_bar_checkbox_layout_header_view:
				if (getEditModeDelegate() != null) {
					getEditModeDelegate().onSelectAllClick();
				}
				break;
			case R.id.list_common_bar_header_editmode:
			case R.id.list_common_bar_header_editmode_header_view:
				turnToEditMode();
				break;
			case R.id.list_common_bar_header_randomplay:
			case R.id.list_common_bar_header_randomplay_header_view:
				// The snapshot is taken here on the main thread, and ActionHandler reads
				// currentSongs later on the work looper.
				currentSongs = songAdapter.getSongArray();
				if (currentSongs != null && currentSongs.length == 0) {
					AbsRanklistNetSongListFragment.this
							.showToast(R.string.emptyplaylist);
					return;
				}
				// Removing queued play-all messages first merges taps that have not yet been
				// handled into one playback.
				actionHandler.removeMessages(3);
				actionHandler.sendEmptyMessage(3);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows the pinned header container with the background that matches the current edit state.
	 */
	private void showHeaderBars() {
		if (getEditModeDelegate().isEditing()) {
			headerBgEdit.setVisibility(View.VISIBLE);
			headerBgNormal.setVisibility(View.GONE);
		} else {
			headerBgEdit.setVisibility(View.GONE);
			headerBgNormal.setVisibility(View.VISIBLE);
		}
		headerContainer.setVisibility(View.VISIBLE);
	}

	private void hideHeaderBars() {
		headerBgEdit.setVisibility(View.GONE);
		headerBgNormal.setVisibility(View.GONE);
		headerContainer.setVisibility(View.GONE);
	}

	/**
	 * Create Header View
	 */
	private View createHeaderView() {
		// rankTabs comes from the pinned container, so headerContainer must already have been
		// found. headerRankTabs comes from the inflated header. Both share rankTitles and
		// tabSelectListener.
		View v = ((LayoutInflater) hostActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.common_net_song_list_header_bar, null);
		headerCommonBar = initRandomPlayBar(v);
		editModeBar = initEditModeBar(v);
		rankTabs = (SkinTabView) headerContainer.findViewById(R.id.rank_tab_view);
		headerRankTabs = (SkinTabView) v.findViewById(R.id.rank_tab_view);
		rankTabs.setCurrentItem(0);
		rankTabs.setTabArray(rankTitles);
		headerRankTabs.setTabArray(rankTitles);
		rankTabs.setOnTabSelectedListener(tabSelectListener);
		headerRankTabs.setOnTabSelectedListener(tabSelectListener);
		headerCommonBar.setVisibility(View.VISIBLE);
		editModeBar.setVisibility(View.GONE);
		editModeBar.setOnClickListener(clickListener);
		return v;
	}

	/**
	 * Binds the pinned header's buttons the same way as initRandomPlayBar. It runs after
	 * createHeaderView in initViews, and both backgrounds start hidden until scrolling shows them.
	 */
	private void initEditHeaderBar(View v) {
		headerBgEdit = v.findViewById(R.id.common_bar_edit_mode_header_bg);
		headerBgNormal = v.findViewById(R.id.common_bar_header_bg);
		headerBgEdit.setVisibility(View.GONE);
		headerBgNormal.setVisibility(View.GONE);
		headerBgEdit.setOnClickListener(clickListener);
		randomPlayButton = v
				.findViewById(R.id.list_common_bar_header_randomplay);
		randomPlayIcon = (ImageView) v
				.findViewById(R.id.ic_list_common_bar_header_randomplay);
		randomPlayLabel = (TextView) v
				.findViewById(R.id.tv_list_common_bar_header_randomplay);
		editModeButton = v.findViewById(R.id.list_common_bar_header_editmode);
		editModeIcon = (TextView) v
				.findViewById(R.id.ic_list_common_bar_header_editmode);
		editModeButton.setOnClickListener(clickListener);
		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().bindModeGroupWithArrow(randomPlayButton, getSourcePath());
		} else {
			randomPlayButton.setOnClickListener(clickListener);
		}

	}

	private final int stateLoading = 1;
	private final int stateEmpty = 2;
	private final int stateError = 3;
	private final int stateDone = 4;

	/**
	 * Set by the refresh button and consumed by the next load. That load then runs the start, fail
	 * and abort report steps instead of the plain abort.
	 */
	private boolean refreshClicked;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// changeto_stopstate gives the adapter the current hash and extension. The edit-mode
			// action takes its title from the intent and enters edit mode. Local audio change,
			// cache complete and clear cache queue ActionHandler message 4 for a rescan.
			// metachanged redraws or repositions. The remaining registered actions change nothing
			// here.
			String action = intent.getAction();
			if ("com.zaltatro.android.music.changeto_stopstate".equals(action)) {
				String hashValue = intent.getStringExtra("currentplayhashvalue");
				String extName = intent.getStringExtra("currentplayextname");
				if (hashValue != null && extName != null && songAdapter != null) {
					songAdapter.setHashes(hashValue, extName);
				}
			} else if ("com.zaltatro.viper.net_music_list_edit_mode_action".equals(action)) {
				title = intent.getStringExtra("mTitle");
				turnToEditMode();
			} else if (!"com.zaltatro.viper.action.local_audio_change".equals(action)
					&& !"com.zaltatro.viper.action.cache_complete".equals(action)
					&& !"com.zaltatro.viper.clear_song_cache".equals(action)) {
				if (!"android.intent.action.cloudmusic.success".equals(action)
						&& "com.zaltatro.android.music.metachanged".equals(action)) {
					if (songAdapter != null) {
						if (needsRefresh) {
							songAdapter.notifyDataSetChanged();
						} else {
							refreshLocationView(false, false);
						}
					}
					needsRefresh = false;
				}
			} else {
				sendHandlerMessage(4);
			}
		}
	};

	/**
	 * Initialize the views
	 */
	private void initViews(View v) {
		// From SDK 19 on, the status bar height is added to titleBarHeight, and it is also
		// subtracted from the list-loading bar's top margin below.
		titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
		removeViewFromSkinEngine(findViewById(R.id.common_title_bar));

		if (DisplayUtils.getSdkVersion() >= 19) {
			titleBarHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height) + DisplayUtils.getStatusBarHeight(hostActivity);
		}

		bottomBarContentHeight = getContext().getResources().getDimensionPixelSize(R.dimen.bills_detail_slideheader_bottombar_content_height);
		v.findViewById(R.id.layoutLoadingAndRefresh).setPadding(0, DisplayUtils.getSlideHeaderHeight(), 0, 0);
		loadingBar = (LinearLayout) v.findViewById(R.id.loading_bar);
		listLoadingBar = (LinearLayout) v.findViewById(R.id.listview_loading_bar);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listLoadingBar.getLayoutParams();
		float headerBgHeight = getResources().getDimension(R.dimen.common_bar_header_bg_height);
		// The top margin is 195 dp in pixels minus the header background height. At 3x density, a
		// 120 px background and a 75 px status bar give 585 − 120 − 75 = 390.
		params.topMargin = (int) (DisplayUtils.dip2px(hostActivity, 195.0F) - headerBgHeight);
		if (DisplayUtils.getSdkVersion() >= 19) {
			params.topMargin -= DisplayUtils.getStatusBarHeight(hostActivity);
		}
		listLoadingBar.setLayoutParams(params);
		refreshBar = (LinearLayout) v.findViewById(R.id.refresh_bar);
		emptyView = v.findViewById(R.id.common_empty);
		// The refresh button re-checks network and online state, opens a new report, lets
		// subclasses reset through onPreRefresh, then shows the loading state and requests the
		// next page.
		refreshBar.findViewById(R.id.btn_refresh)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
							// 没有网络
							showToast(R.string.kg_no_available_network);
							return;
						}
						if (!LoginManager.isOnlineAllowed()) {
							DisplayUtils.showOfflineDialog(getContext());
							showRefreshState();
							return;
						}
						refreshClicked = true;
						if (statisticsHelper != null) {
							statisticsHelper.setReported(true);
						}
						onPreRefresh();
						showLoadingState();
						requestNextPage();
					}
				});
		titleMarquee = (MarqueeTextView) findViewById(R.id.kg_marquee_title);

		headerContainer = (SkinMainFramLyout) findViewById(R.id.common_list_header_container);
		registerForContextMenu(getKGPullListDelegate().getListView());

		// The slide header and the load-more footer come from the subclass. The footer is added
		// hidden and becomes visible in showListView.
		slideHeader = createSlideHeader();
		extraBottomView = createFooterView();
		extraBottomView.setVisibility(View.GONE);
		getKGPullListDelegate().addFooterView(extraBottomView);

		getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.ic_billsdetail_bg_default);
		getKGPullListDelegate().getListView().setSlideHeaderView(slideHeader);
		// Headers and footers are added before setAdapter below, which older ListView versions
		// require.
		getKGPullListDelegate().getListView().addHeaderView(createHeaderView());
		initEditHeaderBar(v);
		getKGPullListDelegate().getListView().setDefaultSlideHeaderViewHeight(DisplayUtils.getSlideHeaderHeight());
		headerImageLoader = new ImageLoader(hostActivity);
		loadHeaderImage();
		headerBgNormal.setVisibility(View.GONE);
		headerBgEdit.setVisibility(View.GONE);

		getKGPullListDelegate().getListView().setHeaderDividersEnabled(false);// 关闭分割线
		getKGPullListDelegate().getListView().setDivider(null);

		// The ranking type gets the rank-mode adapter. The two constructors take different
		// argument lists.
		if (customType == 3) {
			songAdapter = new SongListAdapter(
					AbsRanklistNetSongListFragment.this, true, true, null,
					getListDelegate(), null, QuickMenuHelper
							.createSongMenuFromFragment(AbsRanklistNetSongListFragment.this), SongListAdapter.MODE_RANK.shortValue());
		} else {
			songAdapter = new SongListAdapter(
					AbsRanklistNetSongListFragment.this, true, null,
					getListDelegate(), null, QuickMenuHelper
							.createSongMenuFromFragment(AbsRanklistNetSongListFragment.this), SongListAdapter.MODE_DEFAULT.shortValue());
		}

		songAdapter.setShowNumber(false);
		songAdapter.setSourcePathAlt(title);
		getKGPullListDelegate().setAdapter(songAdapter);
		locationViewHelper = new LocationViewDelegate.LocalLocationDelegate(getKGPullListDelegate().getListView(), songAdapter);
		if (customType == 3)
			enableLocationViewDeleagate(locationViewHelper, this, 5, true);
		else
			enableLocationViewDeleagate(locationViewHelper, this, 2, true);
		//刷新定位条数据
		getLocationViewDeleagate().refresh();

		showLoadingState();

		getKGPullListDelegate().getListView()
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						// Tracks the top of the last header row, at index headerCount − 1. Between
						// titleColorStart and titleColorEnd the alpha follows titleColorEnd − top;
						// above the band the title is opaque and below it transparent. With a
						// start of 0, an end of 300 and a top of 120, onScrollChanged receives
						// 180.
						View topChildView = view
								.getChildAt(getKGPullListDelegate().getListView().getHeaderViewsCount() - 1);
						if (topChildView != null) {
							int top = topChildView.getTop();
							if (top >= titleColorStart && top <= titleColorEnd) {
								int right = titleColorEnd - top;
								titleAlphaHelper.onScrollChanged(right);
							} else if (top < titleColorStart) {
								titleAlphaHelper.setAlpha(1.0F);
							} else if (top > titleColorEnd) {
								titleAlphaHelper.setAlpha(0.0F);
							}
							if (DebugLog.DEBUG) {
								DebugLog.log("ranklist_scroll", "top " + top
										+ " mHeadHeight " + headHeight + "  mStartHeight " + titleColorEnd);
							}
							if(top < bottomBarContentHeight+titleBarHeight){
								if(parentFragment!=null&&parentFragment instanceof RankingSingleSongFragment) {
								}
								headerScrolled = true;
							}else if(top > bottomBarContentHeight+titleBarHeight&&firstVisibleItem==0){
								if(parentFragment!=null&&parentFragment instanceof RankingSingleSongFragment) {
								}
								headerScrolled = false;
							}
							// The pinned header appears once the header row's top rises above the
							// title bar. It hides only when that top drops back below the title
							// bar while the first item is visible.
							if (top < titleBarHeight - 0
									&& headerContainer.getVisibility() == View.GONE) {
								// scroll up
								showHeaderBars();
								titleShown = true;
							} else if (top > titleBarHeight - 0
									&& headerContainer.getVisibility() == View.VISIBLE
									&& firstVisibleItem == 0) {
								// scroll down
								hideHeaderBars();
								titleShown = false;
								headerScrolled = false;
							}
						}
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// When a fling or idle state finds the last row visible, the next page is
						// requested unless a load is running. In offline mode the load-more footer
						// is removed and the offline dialog is shown instead.
						if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)) {
							if (view.getLastVisiblePosition() >= view
									.getCount() - 1) {
								if (loadingMore)
									return;
								if (DisplayUtils
										.isOfflineMode(getApplicationContext())) {
									removeExtraFooter();
									DisplayUtils
											.showOfflineDialog(getContext());
								} else {
									requestNextPage();
								}
							}
						}
						// Outside edit mode, the location bar is told whether scrolling continues
						// and is then repositioned.
						if(!getEditModeDelegate().isEditing()){
							if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
								locationViewHelper.setScrolling(false);
							} else {
								locationViewHelper.setScrolling(true);
							}
							updateLocationView();
						}
					}
				});

	}

	/**
	 * Created with the fragment so that initTitleBar and the scroll listener can configure and
	 * drive it.
	 */
	private TitleAlphaHelper titleAlphaHelper = new TitleAlphaHelper();

	/**
	 * 子类需提供自己的头
	 */
	protected abstract View createSlideHeader();

	/**
	 * A local header file is decoded directly when it exists. Otherwise the URL is sized by
	 * getSizedImageUrl and cached under BILLS_IMAGE_DIR with a name derived from the URL. A bitmap
	 * returned at once is used immediately; otherwise the default background stays until the
	 * callback delivers one. Exceptions are printed and swallowed, so an image failure does not
	 * abort view setup.
	 */
	protected void loadHeaderImage() {
		try {
			if (!TextUtils.isEmpty(headerImagePath)) {
				final FileHelper2 file = new FileHelper2(
						headerImagePath);
				if (file.exists()) {
					Bitmap bitmap = ImageUtil
							.decodeFile(headerImagePath);
					if (bitmap != null) {
						getKGPullListDelegate().getListView()
								.setSlideHeaderBackground(bitmap);
					}
				}
			} else if (!TextUtils.isEmpty(headerImageUrl)) {
				String modeValue = DisplayUtils.getSizedImageUrl(hostActivity,
						headerImageUrl, 1, false);
				headerImagePath = CommonConstants.BILLS_IMAGE_DIR
							+ StringUtils.toFileName(headerImageUrl);
				Bitmap bitmap = this.headerImageLoader.loadBitmap(
					modeValue, headerImagePath, new ImageLoader.BitmapCallback() {
							@Override
							public void onBitmapLoaded(Bitmap bitmap,
									String url) {
								if (bitmap != null
										&& !TextUtils.isEmpty(url)) {
									getKGPullListDelegate().getListView()
											.setSlideHeaderBackground(bitmap);
								}
							}
						});
				if (bitmap == null) {
					getKGPullListDelegate().getListView()
							.setSlideHeaderBackground(R.drawable.ic_billsdetail_bg_default);
				} else {
					getKGPullListDelegate().getListView()
							.setSlideHeaderBackground(bitmap);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces any queued message of the same kind. It does nothing before onActivityCreated
	 * creates actionHandler.
	 */
	private void sendHandlerMessage(int what) {
		ActionHandler handler = this.actionHandler;
		if (handler != null) {
			handler.removeMessages(what);
			this.actionHandler.sendEmptyMessage(what);
		}
	}

	/**
	 * Runs on the work looper. Message 0 loads the next page and message 3 requests the ranking
	 * detail. Both call waitForFragmentFirstStart and post to ResultHandler only while the
	 * fragment is alive.
	 */
	class LoadHandler extends Handler {
		public LoadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// load more
				if (statisticsHelper != null && statisticsHelper.isReported()) {
					if (refreshClicked) {
						refreshClicked = false;
						statisticsHelper.startReport();
						statisticsHelper.failReport();
						statisticsHelper.abortReport();
						statisticsHelper.setState1(5);
					} else{
						statisticsHelper.abortReport();
						statisticsHelper.setState2(3);
					}
				}
				BillsInfo singers;
				try {
					// loadingMore is set and pageIndex advanced before the request, so each exit
					// path below clears or undoes them.
					loadingMore = true;
					pageIndex++;
					// 排行榜最多请求5页
					if(customType == 3 && pageIndex > 5) {
						loadingMore = false;
						pageIndex--;
						if (resultHandler != null && AbsRanklistNetSongListFragment.this.isAlive()) {
							// The reset is posted to ResultHandler so that requesting and the
							// footer are changed on that handler's thread.
							resultHandler.post(new Runnable() {
								@Override
								public void run() {
									requesting = false;
									removeExtraFooter();
								}
							});
						}
						return;
					}
					singers = loadPage(pageIndex, rankType);
					// Reached only after loadPage returns without throwing. The request object is
					// stored in pendingRequest.
					pendingRequest = createNetworkRequest();
				} catch (Exception e) {
					loadingMore = false;
					pageIndex--;
					if (resultHandler != null && AbsRanklistNetSongListFragment.this.isAlive()) {
						resultHandler.sendEmptyMessage(2);
						if (statisticsHelper != null
								&& statisticsHelper.isReported()) {
							statisticsHelper.reportNetFee();
							statisticsHelper.reportFeeState(false, false);
							statisticsHelper.finishReport();
						}
					}
					return;
				}
				// A ready result of type 0 is handled as a failure: the page is undone, the report
				// is closed and message 2 is sent.
				if (singers != null && singers.isReady() && singers.getType() == 0) {
					loadingMore = false;
					if (DebugLog.DEBUG)
						DebugLog.debug("LDMSS崩溃了");
					pageIndex--;
					if (statisticsHelper != null
							&& statisticsHelper.isReported()) {
						statisticsHelper.reportFeeState(true, false);
						statisticsHelper.finishReport();
					}
					if (resultHandler != null && AbsRanklistNetSongListFragment.this.isAlive()) {
						resultHandler.sendEmptyMessage(2);
					}
					return;
				}
				boolean flag = false;
				if (statisticsHelper != null && statisticsHelper.isReported()) {
					if(singers != null && singers.getSongs() != null && singers.getSongs().size() > 0)
						flag = true;
					statisticsHelper.reportFeeState(true, flag);
					statisticsHelper.finishReport();
				}
				waitForFragmentFirstStart();

				if (resultHandler != null && AbsRanklistNetSongListFragment.this.isAlive()) {
					Message m = new Message();
					m.obj = singers;
					m.what = 1;
					resultHandler.sendMessage(m);
				}
				break;
			case 3:// request detail
				try {
					RankInfo detail = requestRankingData();
					waitForFragmentFirstStart();
					if (resultHandler != null
							&& isAlive()) {
						Message m = new Message();
						m.obj = detail;
						m.what = 5;
						resultHandler.sendMessage(m);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Cancels the load and action handlers and clears queued results, then unregisters the
		// receiver and the EventBus subscription.
		cancleHandler(this.loadHandler);
		cancleHandler(this.actionHandler);
		cancelPendingMessages();
		BroadcastUtils.unregisterReceiver(receiver);
		EventBus.getDefault().unregister(this);
		if (headerContainer != null) {
			headerContainer.resetBackground();
		}
		super.onDestroyView();
	}

	/**
	 * An index equal to the song count is the first footer row and can be selected. Otherwise a
	 * row is selectable when it has no song or its song is not local.
	 */
	protected boolean isPositionSelectable(int position) {
		int index = position - getListDelegate().getListView().getHeaderViewsCount();
		if (index == songAdapter.getCount()) {
			return true;
		}
		KGSong song = songAdapter.getSong(index);
		return song == null || !song.isLocalSong();
	}

	protected String title;

	/**
	 * Redraws all rows on every network change event.
	 */
	public void onEventMainThread(NetworkChangeEvent event)
	{
		if (this.songAdapter != null)
			songAdapter.notifyDataSetChanged();
	}

	public void cancelPendingMessages() {
		if (resultHandler != null)
			resultHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onFragmentStop() {
		// Puts the default header background back and clears the loader cache; onFragmentRestart
		// loads the header image again.
		super.onFragmentStop();
		getKGPullListDelegate().getListView().setSlideHeaderBackground(R.drawable.ic_billsdetail_bg_default);
		headerImageLoader.clearCache();
	}

	@Override
	public void onFragmentPause() {
		super.onFragmentPause();
		hideHeaderBars();
	}

	@Override
	public void onFragmentRestart() {
		super.onFragmentRestart();
		loadHeaderImage();
	}

	/**
	 * A hook that the refresh button runs before loading restarts. It is empty by default.
	 */
	protected void onPreRefresh(){
	}

	@Override
	protected void onSkinAllChanged() {
		// Reapplies the current title alpha on a 0 to 255 scale, so 0.5 gives 127.
		super.onSkinAllChanged();
		getTitleDelegate().setTitleBarAlpha(
				(int) (titleAlphaHelper.getAlpha() * 255.0F)); // titleBar的渐变
		if (headerScrolled){
		}
	}

	/**
	 * Called on the work looper with the page number (the first is 1) and rankType. A thrown
	 * exception is reported as message 2 and the page is undone.
	 */
	protected abstract BillsInfo loadPage(int pageIndex, String rankType) throws Exception;
	protected abstract NetworkResponse createNetworkRequest();
	/**
	 * Called on the work looper for LoadHandler message 3. Exceptions are printed and no result is
	 * posted.
	 */
	protected abstract RankInfo requestRankingData() throws Exception;
	/**
	 * Called on ResultHandler for message 5 with whatever requestRankingData returned.
	 */
	protected abstract void onRankingLoaded(RankInfo songPlayListInfo);

	@Override
	public void onLocationClick(View trigger) {
		// Tapping the location bar scrolls the list to the current song without resetting the bar.
		refreshLocationView(false, true);
	}

}
