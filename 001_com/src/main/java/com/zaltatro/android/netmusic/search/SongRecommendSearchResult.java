/*
 * A search-result tab that pages through playlist results for the host fragment's current query
 * and opens a playlist detail page when a row is tapped. Each result reaches onSearchResult, which
 * sets the adapter keyword and calls bindListView. bindListView advances pageIndex, fetches the
 * page and drops it if a newer search has completed, then posts the list update through
 * onSearchSucceeded or onSearchFailed. onLoadMore asks for the next page through the base
 * requestSearch. Scroll events also go to a SpecialExposureCollector, whose source path is set on
 * each fresh first page.
 */
package com.zaltatro.android.netmusic.search;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.entity.BillsClassificationItem;
import com.zaltatro.android.netmusic.search.adapter.SongRecommendAdapter;
import com.zaltatro.android.netmusic.search.util.SpecialExposureCollector;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.search.entity.CorrectionInfo;
import com.zaltatro.framework.netmusic.search.entity.PlaylistSearchResult;
import com.zaltatro.framework.netmusic.search.SearchSongRecommender;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.entity.TraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.ClickTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.kpi.SearchTabKpiTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class SongRecommendSearchResult
  extends BaseSearchResult
{
  private SpecialExposureCollector exposureCollector;
  private boolean refreshRequested;
  private PlaylistSearchResult searchResult;
  private SongRecommendAdapter songAdapter;
  
  public SongRecommendSearchResult(SearchMainFragment paramSearchMainFragment, BaseSearchResult.TabChangeListener paramTabChangeListener)
  {
    super(paramSearchMainFragment, paramTabChangeListener);
  }
  
  /**
   * The adapter is the songAdapter field returned by createNetErrorView; it stays null until
   * initSearchBar has run.
   */
  @Override
  protected AbstractKGAdapter createAdapter()
  {
    return createNetErrorView();
  }
  
  protected SongRecommendAdapter createNetErrorView()
  {
    return songAdapter;
  }
  
  @Override
  protected View createTabView()
  {
    return resultContentView;
  }
  
  @Override
  protected int getContentLayoutId()
  {
    return R.layout.search_special_result_fragment;
  }
  
  @Override
  protected int getListViewId()
  {
    return R.id.song_recommand_list;
  }
  
  @Override
  protected int getLoadingViewId()
  {
    return R.id.song_recommand_inner_loading_bar;
  }
  
  @Override
  protected int getNoResultStringId()
  {
    return R.string.kg_search_tab_playlist;
  }
  
  @Override
  protected int getNoResultTextId()
  {
    return R.id.song_recommand_no_search_result_view;
  }
  
  @Override
  protected int getNoResultViewId()
  {
    return R.id.song_recommand_no_result_view;
  }
  
  @Override
  protected int getRefreshViewId()
  {
    return R.id.song_recommand_refresh_bar;
  }
  
  @Override
  protected int getSubTabIndex()
  {
    return 2;
  }
  
  /**
   * songAdapter and exposureCollector are created after the base setup, because the collector
   * needs listView. Until this runs both are null, which the null checks in the scroll and result
   * callbacks allow for.
   */
  @Override
  protected void initSearchBar()
  {
    super.initSearchBar();
    songAdapter = new SongRecommendAdapter(fragment.getContext());
    bindAdapter(songAdapter);
    exposureCollector = new SpecialExposureCollector(listView, fragment.getSourcePath());
  }
  
  @Override
  public boolean isCorrectionEnabled()
  {
    return false;
  }
  
  /**
   * Before any page has been fetched this reports more data; afterwards it follows the last
   * result's no-more-data flag, which bindListView and onSearchSucceeded set.
   */
  @Override
  protected boolean isEndOfData()
  {
    if (searchResult != null) {
      return searchResult.isNoMoreData();
    }
    return false;
  }
  
  /**
   * paramInt identifies the search and paramString is its keyword; the adapter gets the keyword
   * before bindListView fetches the page.
   */
  @Override
  protected <T> void onSearchResult(final int paramInt, final String paramString, T paramT)
  {
    super.onSearchResult(paramInt, paramString, paramT);
    if (songAdapter != null) {
      songAdapter.setKeyword(paramString);
    }
    bindListView(paramInt);
  }
  
  @Override
  public void onScroll(AbsListView paramAbsListView, int paramInt1, int paramInt2, int paramInt3)
  {
    // The base class sees the scroll first, then the exposure collector gets the same
    // first-visible, visible-count and total-count values.
    super.onScroll(paramAbsListView, paramInt1, paramInt2, paramInt3);
    if (exposureCollector != null) {
      exposureCollector.onScroll(paramAbsListView, paramInt1, paramInt2, paramInt3);
    }
  }
  
  @Override
  public void onScrollStateChanged(AbsListView paramAbsListView, int paramInt)
  {
    super.onScrollStateChanged(paramAbsListView, paramInt);
    if (exposureCollector != null) {
      exposureCollector.onScrollStateChanged(paramAbsListView, paramInt);
    }
  }
  
  @Override
  protected void onItemClicked(ListView paramListView, View paramView, int paramInt, long paramLong)
  {
    super.onItemClicked(paramListView, paramView, paramInt, paramLong);
    // Network availability and the login manager's network permission are checked before anything
    // is traced or opened; failing either shows a toast or the offline dialog and stops.
    if (!DisplayUtils.isNetworkAvailable(fragment.getContext()))
    {
      fragment.showToast(R.string.no_network);
      return;
    }
    if (!LoginManager.isNetworkAllowed())
    {
      DisplayUtils.showOfflineDialog(fragment.getContext());
      return;
    }
    BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.SEARCH_PLAYLIST_ITEM_CLICK).setSource(fragment.getSourcePath() + "/歌单"));
    // Header views count in the click position, so they are subtracted: with one header, a click
    // at 3 maps to adapter row 2. Header or footer clicks fall outside 0 to size-1 and are
    // ignored.
    int position = paramInt - listView.getHeaderViewsCount();
    if ((position < 0) || (position >= songAdapter.getDatas().size())) {
      return;
    }
    BillsClassificationItem item = (BillsClassificationItem)songAdapter.getDatas().get(position);
    if (item == null) {
      return;
    }
    // The bundle carries the playlist's ids, owner id, name and counts to SpecialDetailFragment;
    // the play count is cast to int.
    Bundle bundle = new Bundle();
    bundle.putInt("activity_index_key", 19);
    bundle.putString("title_key", item.getSpecialName());
    bundle.putInt("list_id", item.getSrid());
    bundle.putString("playlist_name", item.getSpecialName());
    bundle.putInt("source_type", 3);
    bundle.putString("source_net_detail", "search");
    bundle.putLong("list_user_id", item.getSuid());
    bundle.putInt("list_type", 2);
    bundle.putInt("specialid", item.getSpecialId());
    bundle.putString("global_collection_id", item.getGid());
    bundle.putBoolean("from_discovery", true);
    bundle.putBoolean("statis_from_search_key", true);
    bundle.putInt("play_count", (int)item.getPlayCount());
    bundle.putInt("collect_count", item.getCollectCount());
    // Before navigating, the host's own arguments are tagged and the play path records the
    // playlist name under the search path.
    fragment.getArguments().putString("key_custom_identifier", "歌单");
    ViperUtils.setPlayPath("/搜索/歌单/" + item.getSpecialName());
    fragment.startFragment(SpecialDetailFragment.class, bundle);
    // The open trace carries the source path plus the playlist name, the special id and the
    // adapter row position.
    BackgroundServiceUtil.trackTask(new ClickTraceTask(com.zaltatro.android.app.KGApplication.getContext(), EasyTraceIds.SEARCH_PLAYLIST_OPEN, fragment.getSourcePath() + "/歌单/" + item.getSpecialName(), String.valueOf(item.getSpecialId()), String.valueOf(position)));
  }
  
  @Override
  protected void onLoadMore()
  {
    // Load-more is refused with a toast or dialog when there is no network, network use is not
    // allowed, or offline mode blocks it; in the offline case the footers are also removed.
    super.onLoadMore();
    if (!DisplayUtils.isNetworkAvailable(fragment.getContext().getApplicationContext()))
    {
      fragment.showToast(R.string.no_network);
      return;
    }
    if (!LoginManager.isNetworkAllowed())
    {
      DisplayUtils.showOfflineDialog(fragment.getContext());
      return;
    }
    if (NetworkUtils.isBlockedByOfflineMode(fragment.getContext()))
    {
      removeFooters();
      fragment.showToast(R.string.offline_tips);
      return;
    }
    // pageIndex counts fetched pages, so 0 means no first page has loaded yet and there is nothing
    // to extend.
    if (pageIndex > 0)
    {
      showFooterProgress();
      fragment.searchMode = 0;
      setLoadingMore(true);
      requestSearch();
    }
  }
  
  @Override
  public void retry()
  {
    // Marks the next first-page load as a retry, so bindListView keeps the exposure collector's
    // current source instead of setting it again.
    refreshRequested = true;
    super.retry();
  }
  
  @Override
  protected boolean requiresNetwork()
  {
    return true;
  }
  
  @Override
  protected void requestSearch()
  {
    super.requestSearch();
  }
  
  public void resetScrollTracking()
  {
    if (exposureCollector != null) {
      exposureCollector.reset();
    }
  }

  /** The page is going away: the exposure collector's background thread is stopped. */
  public void destroy()
  {
    if (exposureCollector != null) {
      exposureCollector.release();
    }
  }
  
  /**
   * Stores the correction and hides the result count; onSearchSucceeded calls this with null after
   * each successful first page.
   */
  @Override
  public void applyCorrection(CorrectionInfo paramCorrectionInfo)
  {
    correctionInfo = paramCorrectionInfo;
    if (resultCountView != null) {
      resultCountView.setVisibility(8);
    }
  }
  
  private void bindListView(int paramInt)
  {
    // pageIndex is advanced before the fetch, so the request asks for the page after the last one
    // fetched; onSearchFailed takes the advance back so a retry asks for the same page.
    pageIndex += 1;
    reportKeyword("41011");
    TraceTypes trace = new TraceTypes();
    trace.setSource(TraceTypes.playlistType);
    trace.setCount(fragment.searchMode);
    String str = fragment.getSourcePath();
    // The page is returned directly by this call, using the current query, the new page number and
    // the source path.
    PlaylistSearchResult result = new SearchSongRecommender(fragment.getContext()).fetchRecommendSongs(fragment.currentQuery, pageIndex, str);
    // On a first page the exposure collector's source is set to the current path, except right
    // after retry, which only clears refreshRequested.
    if (pageIndex == 1)
    {
      if (refreshRequested) {
        refreshRequested = false;
      } else {
        exposureCollector.setSource(str);
      }
    }
    int current;
    // completedCounter is read under its own lock and compared with paramInt, the id this call was
    // started with.
    synchronized (completedCounter)
    {
      current = completedCounter;
    }
    // Drop results of a search that has since been superseded
    if (paramInt != current) {
      return;
    }
    fragment.isSearchCleared = false;
    searchResult = result;
    reportSearch("41011", searchResult);
    // On success, if hasMorePages rejects the total, the result is flagged so isEndOfData returns
    // true. The trace records a cover hit and whether any rows came back.
    if (searchResult.isSuccess())
    {
      if (!hasMorePages(searchResult.getTotal())) {
        searchResult.setNoMoreData(true);
      }
      trace.setCover(true);
      trace.setFinished(searchResult.getList().size() > 0);
      if (!fragment.isSearchCleared) {
        onSearchSucceeded();
      }
    }
    else
    {
      trace.setCover(false);
      if (!fragment.isSearchCleared) {
        onSearchFailed();
      }
    }
    // The tab KPI task is dispatched only for page 1, whether that page succeeded or failed.
    if (pageIndex == 1) {
      StatisticsDispatcher.dispatch(new SearchTabKpiTask(fragment.getContext(), "4"));
    }
    // The trace count taken from searchMode earlier is replaced by the result's count before the
    // trace is sent, and loading-more ends for both outcomes.
    trace.setCount(searchResult.getCount());
    sendTraceEvent(trace);
    setLoadingMore(false);
  }
  
  private void onSearchFailed()
  {
    if (DebugLog.isDebug) {
      DebugLog.e("search", "网络搜索歌单失败");
    }
    // Failure takes back the page advance from bindListView, then the refresh view is shown on the
    // UI thread.
    pageIndex -= 1;
    fragment.runOnUITread(new Runnable()
    {
      public void run()
      {
        showRefreshView();
        fragment.showSearchResultView();
      }
    });
  }
  
  private void onSearchSucceeded()
  {
    if (DebugLog.isDebug) {
      DebugLog.e("search", "网络搜索歌单成功");
    }
    fragment.runOnUITread(new Runnable()
    {
      public void run()
      {
        removeFooters();
        // A first page replaces the adapter's rows; later pages append to them.
        if (pageIndex == 1) {
          songAdapter.clearData();
        }
        ArrayList<BillsClassificationItem> localArrayList = searchResult.getList();
        // An empty first page shows the no-result view; an empty later page marks the end and adds
        // the no-more-data footer under the rows already loaded.
        if (localArrayList.size() == 0)
        {
          if (pageIndex == 1)
          {
            showNoResultView();
          }
          else
          {
            searchResult.setNoMoreData(true);
            netErrorText.setText(R.string.no_more_data);
            addNetErrorFooter();
            createNetErrorView().notifyDataSetChanged();
            showResultView();
          }
        }
        else
        {
          songAdapter.addData(localArrayList);
          createNetErrorView().notifyDataSetChanged();
          System.out.println("sPage == " + pageIndex);
          if (pageIndex == 1)
          {
            // The checks treat pages as 20 rows: a load footer is added while total exceeds
            // pageIndex * 20. Example: total 45 gives the load footer after pages 1 and 2 (45 >
            // 40) and the playing-bar footer after page 3 (45 ≤ 60).
            if (searchResult.getTotal() > 20)
            {
              addLoadingFooter();
              hideFooterProgress();
            }
            else
            {
              addPlayingBarFooter();
            }
            // A fresh first page records visible exposures, clears any correction and scrolls back
            // to the top.
            exposureCollector.collectVisible();
            applyCorrection(null);
            listView.setSelectionFromTop(0, 0);
          }
          else if (searchResult.getTotal() > pageIndex * 20)
          {
            addLoadingFooter();
            hideFooterProgress();
          }
          else
          {
            addPlayingBarFooter();
          }
          showResultView();
        }
        fragment.showSearchResultView();
      }
    });
  }
}
