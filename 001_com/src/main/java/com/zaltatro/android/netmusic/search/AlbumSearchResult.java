/*
 * Shows the album tab of a search screen: it fetches album results page by page, fills a list
 * adapter, manages the list footers, and opens an album detail page when an item is tapped. A
 * result arrives in onSearchResult, which calls bindListView. That method advances pageIndex and
 * runs the album query. It drops the response if completedCounter has moved on, then records
 * correction and trace statistics. It then hands off to handleSearchSuccess or
 * handleSearchFailure, which post their view changes through fragment.runOnUITread. onLoadMore
 * calls requestSearch again for the next page once a first page exists, and the response field
 * holds the latest page, which isEndOfData reads.
 */
package com.zaltatro.android.netmusic.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.search.adapter.AlbumSearchAdapter;
import com.zaltatro.android.netmusic.search.model.SearchStatusFlags;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.netmusic.bills.entity.SingerAlbum;
import com.zaltatro.framework.netmusic.search.entity.AlbumSearchResponse;
import com.zaltatro.framework.netmusic.search.entity.CorrectionInfo;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.entity.TraceTypes;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTask;
import com.zaltatro.framework.statistics.kpi.SearchTabKpiTask;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.album2.AlbumSearch;
import com.zaltatro.viper.R;

import java.util.ArrayList;

public class AlbumSearchResult extends BaseSearchResult {

	/**
	 * Latest page accepted by bindListView; it is null until the first accepted result, and
	 * isEndOfData returns false while it is null.
	 */
	private AlbumSearchResponse response;
	private AlbumSearchAdapter albumAdapter;

    /**
     * Returns albumAdapter through createNetErrorView, so the result is null if this runs before
     * initSearchBar has built the adapter.
     */
    @Override
    protected AbstractKGAdapter createAdapter() {
        return createNetErrorView();
    }

    public AlbumSearchResult(SearchMainFragment fragment, TabChangeListener listener) {
        super(fragment, listener);
    }

    @Override
    protected void initSearchBar() {
		super.initSearchBar();
		// The adapter is built here and not in the constructor; createAdapter and
		// createNetErrorView both return this same instance.
		albumAdapter = new AlbumSearchAdapter(fragment);
		bindAdapter(albumAdapter);
	}

	protected AlbumSearchAdapter createNetErrorView() {
		return albumAdapter;
	}

	@Override
	protected View createTabView() {
		return resultContentView;
	}
	
	
	@Override
	protected void requestSearch() {
		super.requestSearch();
	}

	/**
	 * hasCorrectionInfo becomes true only for a non-null info whose correction tip is not empty;
	 * any other input sets it to false, and isCorrectionEnabled returns this flag.
	 */
	@Override
	public void applyCorrection(CorrectionInfo info) {
		if(info!=null) {
			if(!TextUtils.isEmpty(info.getCorrectionTip()))  {
				hasCorrectionInfo = true;
				applySearchResult(info);
			} else hasCorrectionInfo = false;
		} else hasCorrectionInfo = false;
    }

    @Override
    public boolean isCorrectionEnabled() {
        return hasCorrectionInfo;
    }

    /**
     * Applies a correction only when info says it has one. searchType becomes 1 for a forced
     * correction and 0 otherwise, and the original keyword and the tip are stored before the tip
     * is shown.
     */
    private void applySearchResult(CorrectionInfo info) {
        if(info == null)
        	return;
        if(!info.isHasCorrection())
            return;
        int temp = info.isForceCorrection()?1:0;
        
        searchType = temp;
        baseSearchWord = info.getKeyword();
        correctedWord = info.getCorrectionTip();
        showCorrectionTip(info);
    }
	
	
	@Override
	protected <T> void onSearchResult(int completedCounter, String key,
			T obj) {
		super.onSearchResult(completedCounter, key, obj);
		if (albumAdapter != null) {
            albumAdapter.setKeyword(key);
        }
		// Flags without a result are replaced with fresh ones. Flags that still hold a result are
		// kept, so reportCorrectionTrace can report the keyword saved from the previous page.
		if (!searchRequest.hasResult) {
			searchRequest =  new SearchStatusFlags();
		}
		bindListView(completedCounter);
	}

	private void bindListView(final int completedCounter) {
		// Incremented before the request, so the first call fetches page 1; handleSearchFailure
		// decrements it again, so a retry asks for the same page.
		pageIndex++;
		reportKeyword("41010");
		TraceTypes trace = new TraceTypes();
		trace.setSource(TraceTypes.albumType);
		trace.setCount(fragment.searchMode);
		String key = getSearchWord();
		// The query returns the finished response here, and every view change after it is posted
		// to the UI thread.
		AlbumSearchResponse tempresponse = new AlbumSearch(fragment.getContext()).searchAlbums(key, pageIndex,fragment
                .getSongSourceDelegate().getPagePath()+"/"+key, autoLoad);

		int temp;
		// A newer search changes this.completedCounter, so a response whose counter no longer
		// matches is dropped before it can replace response or touch the views.
		synchronized (this.completedCounter) {
			temp = this.completedCounter;
		}
		if(completedCounter != temp) return;
		// 清除标志
		fragment.isSearchCleared = false;
		response = tempresponse;
		reportSearch("41010", response);
		// 本次搜索到此结束
		if (response.isSuccess()) {
			// 是否已经最后一页
			boolean last = hasMorePages(response.getTotalCount());
			// When hasMorePages returns false for the total count, the response is marked as
			// ended, so isEndOfData reports true and no further page is loaded.
			if (!last) {
				response.setEnd(true);
			} 
			trace.setCover(true);
			trace.setFinished(response.getList().size() > 0);

			if(!fragment.isSearchCleared) {
				reportCorrectionTrace(response.getCorrection(),true);
				handleSearchSuccess();
			}

		} else {
			reportCorrectionTrace(null,false);
			trace.setCover(false);
			if(!fragment.isSearchCleared) {
                handleSearchFailure();
			}
		}
		
		// The tab KPI event is sent only for the first page of a search.
		if(pageIndex == 1)
		    StatisticsDispatcher.dispatch(new SearchTabKpiTask(fragment.getContext(), "3"));
		// Replaces the search mode stored in the count at the start with the item count of the
		// response.
		trace.setCount(response.getCount());
		sendTraceEvent(trace);
		setLoadingMore(false);
	}

	/**
	 * Sends one search-word trace per page; a failed page sends empty words. If a keyword saved
	 * from the previous page and its result flag are both set, that pair is reported with event
	 * type 7, fragment.tipEventType becomes 7, and the saved state is cleared. Otherwise a forced
	 * correction saves its tip as the next keyword, and a suggested one saves the current search
	 * word.
	 */
	private void reportCorrectionTrace(CorrectionInfo info,boolean hasresult) {
		if(!hasresult) {
			BackgroundServiceUtil.trackTask(new SearchTask(fragment.getContext(),EasyTraceIds.SEARCH_WORD,"","",fragment.tipEventType, "", true));
			return;
		}
		String searchword = getSearchWord();
		if( !TextUtils.isEmpty(searchRequest.keyword)&&searchRequest.hasResult) {
			BackgroundServiceUtil.trackTask(new SearchTask(fragment.getContext(),EasyTraceIds.SEARCH_WORD,searchRequest.keyword,searchword,7, "", true));
			fragment.tipEventType = 7;
			searchRequest.keyword = "";
			searchRequest.hasResult = false;
		} else if(info == null|| TextUtils.isEmpty(info.getCorrectionTip())) {
			BackgroundServiceUtil.trackTask(new SearchTask(fragment.getContext(),EasyTraceIds.SEARCH_WORD,"无纠错",searchword,fragment.tipEventType, "", true));
		} else {
			if (info.isForceCorrection()) {
				BackgroundServiceUtil.trackTask(new SearchTask(fragment.getContext(),EasyTraceIds.SEARCH_WORD,"强纠-"+searchword,info.getCorrectionTip(),fragment.tipEventType, "", true));
				searchRequest.keyword = info.getCorrectionTip();
			} else {
				BackgroundServiceUtil.trackTask(new SearchTask(fragment.getContext(),EasyTraceIds.SEARCH_WORD,"提示纠-"+info.getCorrectionTip(),searchword,fragment.tipEventType,"", true));
				searchRequest.keyword = searchword;
			}
		}
	}

	private void handleSearchSuccess() {
		if (DebugLog.isDebug) {
			DebugLog.print("search", "网络搜索Album成功");
		}
		fragment.runOnUITread(new Runnable() {

			@Override
			public void run() {
				removeFooters();
				// A first page replaces the list contents; later pages append to them.
				if (pageIndex == 1) {
                    albumAdapter.clearData();
                }
				ArrayList<SingerAlbum> mList = response.getList();
				if (mList.size() == 0) {
					// An empty first page shows the no-result view. An empty later page marks the
					// end and shows a no-more-data footer instead.
					if (pageIndex == 1) {
						showNoResultView();
					} else {
						response.setEnd(true);
						netErrorText.setText(R.string.no_more_data);
						addNetErrorFooter();
						AlbumSearchAdapter adapter = createNetErrorView(); 
						adapter.notifyDataSetChanged();
						showResultView();
					}
				} else {
						albumAdapter.addData(mList);
                        createNetErrorView().notifyDataSetChanged();
						System.out.println("sPage == " + pageIndex);
						if (pageIndex == 1) {
							// Pages are taken as 20 items. A first page with more than 20 in total
							// gets a loading footer for the next page; otherwise the response is
							// marked ended and the playing-bar footer is shown.
							if (response.getTotalCount() > 20) {
								addLoadingFooter();
								hideFooterProgress();
							} else {
								response.setEnd(true);
                                addPlayingBarFooter();
							}
                            // The correction info is set and the list scrolled to the top only for
                            // a first page.
                            setCorrectionInfo(response.getCorrection());
                            listView.setSelectionFromTop(0, 0);
						} else {
							// Later pages compare the total with pageIndex * 20. With 45 albums,
							// page 2 checks 45 > 40 and keeps the loading footer, while page 3
							// checks 45 > 60 and switches to the playing-bar footer.
							if (response.getTotalCount() > pageIndex * 20) {
								addLoadingFooter();
								hideFooterProgress();
							} else {
                                addPlayingBarFooter();
							}
						}
						showResultView();
				}
				fragment.showSearchResultView();
			}
		});
	}

	private void handleSearchFailure() {
		if (DebugLog.isDebug) {
			DebugLog.print("search", "网络搜索Album失败");
		}
		// Undoes the increment from bindListView, so the refresh view retries the page that
		// failed.
		pageIndex--;
		fragment.runOnUITread(new Runnable() {

			@Override
			public void run() {
				showRefreshView();
				fragment.showSearchResultView();
			}
		});
	}

	@Override
	protected void onLoadMore() {
		super.onLoadMore();
		// Loading more goes ahead only with a network, an available login and no offline-mode
		// block; each failed check shows its own message and stops.
		if (!DisplayUtils
				.isNetworkAvailable(fragment.getContext().getApplicationContext())) {
			fragment.showToast(R.string.no_network);
			return ;
		}
		if (!LoginManager.isAvailable()) {
			DisplayUtils
					.showOfflineDialog(fragment.getContext());
			return ;
		}
		if (NetworkUtils.isBlockedByOfflineMode(fragment.getContext())) {
			removeFooters();
			fragment.showToast(R.string.offline_tips);
			return;
		}
		// pageIndex is above 0 only after a first page has loaded, so a further page is never
		// requested before the initial search.
		if (pageIndex > 0) {
			showFooterProgress();
			fragment.searchMode = 0;
			setLoadingMore(true);
			requestSearch();
		}
	}

	@Override
	protected boolean isEndOfData() {
		if(response != null)
			return response.isEndOfData();
		return false;
	}
	
	@Override
	protected void onItemClicked(ListView listView, View v, int position, long id) {
		super.onItemClicked(listView, v, position, id);
        if (!DisplayUtils.isNetworkAvailable(fragment.getContext())) {
            fragment.showToast(R.string.no_network);
            return ;
        }
        if (!LoginManager.isAvailable()) {
            DisplayUtils
                    .showOfflineDialog(fragment.getContext());
            return ;
        }
		// The click position counts list headers, so they are subtracted before the adapter data
		// is indexed; clicks on headers or past the data are ignored.
		int headerCount = this.listView.getHeaderViewsCount();
		position =  position - headerCount;
		if(position < 0 || position >= albumAdapter.getDatas().size())
			return;
		SingerAlbum item = (SingerAlbum) albumAdapter.getDatas().get(position);
		if (item == null) {
			return;
		}
        BackgroundServiceUtil.trackTask(new EasyTraceTask(fragment.getContext(), EasyTraceIds.ALBUM_ITEM_CLICK).setSource(fragment.getSourcePath()+"/专辑"));
		// Arguments for AlbumDetailFragment, taken from the tapped album; the album id is cast to
		// int.
		Bundle data = new Bundle();
        data.putString("apm_from_page_source", "search");
		data.putInt("albumid", (int)item.getAlbumId());
		data.putString("time",item.getPublishTime()); 
		data.putString("singer",item.getSingerName());
        data.putString("mTitle", item.getAlbumName());
        data.putString("mTitleClass", item.getAlbumName());  
        data.putInt("singerid", item.getSingerId());
        data.putBoolean("statis_from_search_key",true);
        data.putInt("album_charge", item.getCharge());
        data.putInt("album_count", item.getSongCount());
        ViperUtils.setPlayPath("/搜索/专辑/"+item.getAlbumName());
		fragment.startFragment(AlbumDetailFragment.class, data);
	}

	@Override
	protected int getNoResultStringId() {
		return R.string.kg_search_tab_album;
	}

    @Override
    protected int getSubTabIndex() {
        // Index 1 identifies this tab among the search sub-tabs.
        return 1;
    }

	@Override
	protected int getContentLayoutId() {
		return R.layout.search_album_result_fragment;
	}
	
	@Override
	protected int getLoadingViewId() {
		return R.id.album_inner_loading_bar;
	}
	
	@Override
	protected int getRefreshViewId() {
		return R.id.album_refresh_bar;
	}
	
	@Override
	protected int getNoResultViewId() {
		return R.id.album_no_result_view;
	}
	
	@Override
	protected int getNoResultTextId() {
		return R.id.album_no_search_result_view;
	}
	
	@Override
	protected int getListViewId() {
		return R.id.album_list;
	}

	@Override
	protected boolean requiresNetwork() {
		return true;
	}

}
