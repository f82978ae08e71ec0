/*
 * Shows the lyric tab of a search screen: it queries songs by lyric text page by page, downloads a
 * lyric snippet for each result, and plays the song that is tapped. bindListView runs the query
 * with fragment.currentQuery and discards stale responses by comparing completedCounter. On
 * success it starts a LyricFetchThread, which queues a LyricDownloadTask for each hash not yet
 * cached and then sends message 0 to handler. A failure rolls pageIndex back and shows the refresh
 * view on the UI thread. onPageStart registers the local broadcast receiver and onPageStop
 * unregisters it, so each start should be matched by a stop.
 */
package com.zaltatro.android.netmusic.search;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.adapter.MenuItemActionListener;
import com.zaltatro.android.common.constant.EmptyConstants;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.Song4LyricSearch;
import com.zaltatro.android.common.utils.AudioPlaybackUtils;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.netmusic.search.adapter.SearchLyricAdapter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.entity.AudioQuality;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.AbstractKGAdapter;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.framework.netmusic.search.entity.CorrectionInfo;
import com.zaltatro.framework.netmusic.search.entity.LyricSearchResponse;
import com.zaltatro.framework.netmusic.search.LyricSearcher;
import com.zaltatro.framework.service.PlayKeyCache;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.entity.TraceTypes;
import com.zaltatro.framework.statistics.kpi.SearchTabKpiTask;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LyricSearchResult extends BaseSearchResult {

	/**
	 * Latest accepted page. It may be null, so isEndOfData and bindListView check it before use.
	 */
	private LyricSearchResponse lyricResult;
	private SearchLyricAdapter lyricAdapter;
	private static final String TAG = "LyricSearchResult";
	private int textWidth;
	private int smallTextSize;

	private BroadcastReceiver receiver;

	private MenuItemActionListener songAdapter;

	private AdapterView.OnItemLongClickListener longClickListener;

	/**
	 * Receives message 0 from LyricFetchThread once a batch of downloads has ended, including a
	 * batch with nothing to download.
	 */
	private Handler handler;

	private SearchLyricAdapter.LyricItemListener itemCallback;

	/**
	 * The base class receives a null fragment and a null listener from this constructor.
	 */
	protected LyricSearchResult() {
        super(null, null);
    }

    @Override
    protected void initSearchBar() {
		super.initSearchBar();
        // The long-click listener is attached to the list before the adapter is built and bound.
        listView.setOnItemLongClickListener(longClickListener);
		// The anonymous subclass ignores progress updates for single lyric items.
		lyricAdapter = new SearchLyricAdapter(fragment , null, QuickMenuHelper.createDefaultMenuFromFragment(fragment),
                QuickMenuHelper.createEditableSongMenuFromFragment(fragment), listView, null, null, null, songAdapter, itemCallback) {
            @Override
            public void onLyricItemUpdated(String hash, int percent) {
            }
        };
        // Together with smallTextSize it is passed to every LyricDownloadTask.
        textWidth = lyricAdapter.getTextWidth();
		// A pixel dimension from resources, cut down to an int.
		smallTextSize = (int) fragment.getContext().getResources().getDimension(R.dimen.kg_small_text_size);
		bindAdapter(lyricAdapter);
	}

    @Override
    protected AbstractKGAdapter createAdapter() {
        return lyricAdapter;
    }

    @Override
	protected View createTabView() {
		return resultContentView;
	}
	
	@Override
	protected boolean isEndOfData() {
		return lyricResult!=null? lyricResult.isEndOfData() : false;
	}
	
	@Override
	protected <T> void onSearchResult(int completedCounter, String key,
			T obj) {
		super.onSearchResult(completedCounter, key, obj);
		bindListView(completedCounter);
	}

	/**
	 * A correction is only stored and never shown: the result count view is hidden, and
	 * isCorrectionEnabled always returns false.
	 */
	@Override
	public void applyCorrection(CorrectionInfo correctionInfo) {
        this.correctionInfo = correctionInfo;
		if(resultCountView!=null) resultCountView.setVisibility(View.GONE);
	}

	private void bindListView(final int completedCounter) {
		// Incremented before the query, which asks for 20 items of page pageIndex;
		// handleSearchFailure decrements it again.
		pageIndex++;
		reportKeyword("41012");
		TraceTypes trace = new TraceTypes();
		trace.setSource(TraceTypes.lyricType);
		trace.setCount(fragment.searchMode);
		final LyricSearchResponse tempresult = new LyricSearcher().searchLyrics(fragment.getActivity(),fragment.currentQuery, pageIndex,20);
		// A new first page empties the shared SearchCache, so every hash on it is downloaded
		// again.
		if (pageIndex == 1) {
			SearchCache.getInstance().clear();
		}

		int temp;
		// A newer search changes this.completedCounter, so a response with an older counter is
		// dropped before it can replace lyricResult.
		synchronized (this.completedCounter) {
			temp = this.completedCounter;
		}
		if(completedCounter != temp) return;
		fragment.isSearchCleared = false;
		lyricResult = tempresult;
		reportSearch("41012", lyricResult);
		// 本次搜索到此结束
		if (lyricResult != null && lyricResult.isSuccess()) {
			// 是否已经最后一页
			boolean last;
			// The end flag is set only when the response carries data and hasMorePages returns
			// false; a response with no data block leaves it unset here.
			if (lyricResult.getData() != null) {
				last = hasMorePages(lyricResult.getData().getTotal());
				if (!last) {
					lyricResult.setEnd(true);
				}
			}
			trace.setCover(true);
			if(lyricResult.getData()!=null && lyricResult.getData().getItems()!=null)
				trace.setFinished(lyricResult.getData().getItems().size() > 0);
			// Lyric downloads run on a separate thread, so this method returns without waiting for
			// them; completion is signalled through handler.
			LyricFetchThread thread = new LyricFetchThread(tempresult);
			thread.start();
		} else {
			trace.setCover(false);
			if(!fragment.isSearchCleared) {
				handleSearchFailure();
			}
		}
		if(pageIndex == 1)
			StatisticsDispatcher.dispatch(new SearchTabKpiTask(fragment.getContext(), "5"));
		// The count is taken from the response only when one exists; otherwise the trace keeps the
		// search mode stored at the start.
		if (lyricResult != null)
			trace.setCount(lyricResult.getCount());
		sendTraceEvent(trace);
		setLoadingMore(false);
	}

	private void handleSearchFailure() {
		if (DebugLog.isDebug) {
			DebugLog.log(TAG, "歌词搜索失败");
		}
		// Undoes the increment from bindListView, so the refresh view retries the same page.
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
		// pageIndex is above 0 only after a first page has loaded, so loading more never runs
		// before the initial search.
		if (pageIndex > 0) {
			showFooterProgress();
			fragment.searchMode = 0; 
			setLoadingMore(true);
			requestSearch();
		}
	}
	
	@Override
	protected void onItemClicked(final ListView listView, View v, int position, long id) {
		super.onItemClicked(listView, v, position, id);
		if(lyricAdapter == null) {
			return;
		}
		// index maps the raw position past the headers into the adapter; the raw position is kept
		// for finding the child view below.
		int headerCount = this.listView.getHeaderViewsCount();
		int index =  position - headerCount;
		int count  = lyricAdapter.getCount();
		if (index < 0 || index >= count)
			return;
		final Song4LyricSearch song = lyricAdapter.getItem(index);
		if (song == null) {
			return;
		}
		boolean isNetworkAvailable = DisplayUtils.isNetworkAvailable(fragment.getActivity());
		boolean isLogined = LoginManager.isAvailable();
		// Any one of these conditions means streaming may be blocked: no network, no login, or the
		// setting that limits traffic.
		boolean isOnlyWifiSetting = CommonSettingPrefs.getInstance().isTrafficProtected();
		if (!isNetworkAvailable || !isLogined || isOnlyWifiSetting) {
			// If the tapped song is the one playing, it is paused even while offline.
			if (PlaybackServiceUtil.isCurrentSong(song)
					&& PlaybackServiceUtil.isPlaying()) {
				PlaybackServiceUtil.pause();
				return;
			}
			AudioQuality selfquality = AudioPlaybackUtils.getPreferredQuality(fragment.getActivity());
			// Playback is blocked only when the song has no local copy in the preferred quality
			// (checkQualityAvailable returns -1) and is not locally available. The first failing
			// reason is shown, and the traffic warning appears only when needsTrafficConfirm asks
			// for it; otherwise the click falls through to playback.
			if(LocalSongDao.checkQualityAvailable(song, selfquality) == -1&&!song.isLocalAvailable()) {
				if(!isNetworkAvailable) {
                    KGApplication.showMsg(fragment.getActivity().getString(R.string.no_network));
					return;
				}
				if (!isLogined) {
					DisplayUtils
							.showOfflineDialog(fragment.getActivity());
					return;
				}
				if (DisplayUtils
						.needsTrafficConfirm(fragment.getActivity())) {
					DisplayUtils
							.showMobileWarning(fragment.getActivity(), "继续播放");
					return;
				}
			}
		} 
		// Tapping the current song toggles between pause and play instead of restarting it.
		if(PlaybackServiceUtil.isCurrentSong(song)) {
			if(PlaybackServiceUtil.isPlaying())
				PlaybackServiceUtil.pause();
			else
				PlaybackServiceUtil.play();
			return;
		}
        View realView = v;
        // Child views are indexed from the first visible row, and the raw position includes
        // headers, so position minus getFirstVisiblePosition gives the tapped row; v is used when
        // that child is not found.
        View flyView = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (flyView != null) {
            realView = flyView;
        }
        FlyAnimationUtil.flyFromLeftEdge(fragment.getContext(), realView, new FlyAnimationUtil.AnimationCallback() {
            @Override
            public void onAnimationFinished() {
                // After the animation, the adapter list is copied and searched by hash value; only
                // the matching song is played, after the current path key is built from its hash
                // and source type.
                ArrayList list = lyricAdapter.getDataList();
                ArrayList newList = new ArrayList<KGSong>();
                if (list != null && list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        newList.add(list.get(i));
                    }
                }
                KGSong[] songs = toSongArray(newList);
                int position = -1;
                if (songs != null) {
                    for (int i = 0; i < songs.length; i++) {
                        if (song.getHashValue().equals(
                                songs[i].getHashValue())) {
                            position=i;
                            break;
                        }
                    }
                    if (position >= 0 && position < songs.length) {
                        KGSong[] newSongs = new KGSong[1];
                        newSongs[0] = songs[position];
                        BackgroundServiceUtil
                                .setCurrentPath(PlayKeyCache
                                        .buildKey(newSongs[0].getHashValue(),
                                                "",
                                                newSongs[0]
                                                        .getSourceType()));
                        insertAndPlay(fragment,
                                newSongs[0]);
                    }
                }

            }
        });
        // The keyboard is hidden right away, without waiting for the animation.
        fragment.hideKeyboardFrom(fragment.searchEditText);
	}

	/**
	 * Returns EMPTY_SONG_ARRAY for a null or empty list, and otherwise a new array in list order.
	 */
	public KGSong[] toSongArray(ArrayList<KGSong> playlist) {
		KGSong[] songs;
		if(playlist != null && playlist.size() > 0) {
    		songs = new KGSong[playlist.size()];
    		playlist.toArray(songs);
    		return songs;
    	} 
    	else {
            return EmptyConstants.EMPTY_SONG_ARRAY;
    	}
	}

	private class LyricFetchThread extends Thread {
		private LyricSearchResponse info;

		public LyricFetchThread(LyricSearchResponse info) {
			this.info = info;
		}

		@Override
		public void run() {
			if (info.getData() != null && info.getData().getItems() != null) {
				ArrayList<LyricSearchResponse.Item> list = info.getData().getItems();
				// A single worker thread runs the downloads one at a time, in list order.
				ExecutorService executor = Executors.newFixedThreadPool(1);
				long time = System.currentTimeMillis();

				for (LyricSearchResponse.Item object : list) {
					// Hashes already in SearchCache are skipped; the cache is emptied whenever a
					// first page is loaded.
					if (SearchCache.getInstance().getCache().containsKey(object.getHash())){
						continue;
					}
					executor.execute(new LyricDownloadTask(object.getHash(),object.getFileName(),fragment.currentQuery, textWidth, smallTextSize));
				}

				// shutdown lets the queued tasks finish. The loop below polls isTerminated every
				// 100 ms, and an interrupt is printed while the waiting goes on.
				executor.shutdown();

				// wait until every queued download has finished
				while (true) {
					try {
						if (executor.isTerminated()) {
							break;
						}
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				if (DebugLog.isDebug) {
					DebugLog.log(TAG, "One batch used "
							+ (System.currentTimeMillis() - time) + " ms");
				}
			}
			// Sent after every run, whether or not the response had items to download.
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onPageStart() {
		 // Registers receiver for five local actions; onPageStop unregisters the same receiver.
		 IntentFilter filter = new IntentFilter();
	        filter.addAction("com.zaltatro.android.music.listchanged");
	        filter.addAction("com.zaltatro.android.music.changeto_stopstate");
	        filter.addAction("com.zaltatro.viper.action.local_audio_change");
	        filter.addAction("com.zaltatro.viper.action.cache_complete");
	        filter.addAction("android.intent.action.cloudmusic.success");
	        BroadcastUtils.registerLocal(receiver, filter); 
	}

	@Override
	public void onPageStop() {
		BroadcastUtils.unregisterReceiver(receiver);
	}

	@Override
	public boolean isCorrectionEnabled() {
		return false;
	}

	@Override
	protected boolean requiresNetwork() {
		return true;
	}

	@Override
	protected int getNoResultStringId() {
		return R.string.kg_search_tab_lyric;
	}

    @Override
    protected int getSubTabIndex() {
        // Index 4 identifies this tab among the search sub-tabs.
        return 4;
    }

    @Override
	protected int getContentLayoutId() {
		return R.layout.search_lyric_result_fragment;
	}
	
	@Override
	protected int getLoadingViewId() {
		return R.id.lyric_inner_loading_bar;
	}
	
	@Override
	protected int getRefreshViewId() {
		return R.id.lyric_refresh_bar;
	}
	
	@Override
	protected int getNoResultViewId() {
		return R.id.lyric_no_result_view;
	}
	
	@Override
	protected int getNoResultTextId() {
		return R.id.lyric_no_search_result_view;
	}
	
	@Override
	protected int getListViewId() {
		return R.id.song_list_by_lyric;
	}

    /**
     * Returns false for every position, whatever the index.
     */
    @Override
    protected boolean canClickItem(int position) {
        return false;
    }
}
