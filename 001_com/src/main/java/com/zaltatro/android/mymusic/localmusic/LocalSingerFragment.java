/*
 * Shows local singers in a list with search, sort and artist info. The layout is inflated lazily
 * by initHeader, guarded by viewInflated, either two seconds after activity creation or on the
 * first refresh. loadSingers puts LocalMusicManager.albumList into the adapter on the main thread.
 * On a full refresh it also reads SingerStore on an io thread, then applySingerFilter fetches
 * artist info for singers that are missing (or for all of them once the stored expiry has passed)
 * and merges it in. A search keyword goes to SearchHandler on the work looper, which filters
 * albumList, records highlight spans in matchSpans under its lock and posts the results to
 * UiHandler for display. Sort choices are saved to preferences, and a local broadcast redraws the
 * list.
 */
package com.zaltatro.android.mymusic.localmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.MusicListHolder;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.LocalMusicHelper;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.albummatch.LocalMusicAuthorFetcher;
import com.zaltatro.android.mymusic.model.TagInfo;
import com.zaltatro.android.mymusic.widget.LocalSingerListView;
import com.zaltatro.android.mymusic.widget.SortDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.SingerStore;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class LocalSingerFragment extends LocalBaseFragment {
	/**
	 * Full refresh: makes sure the layout exists, then loads with download set, so SingerStore is
	 * read and missing artist info may be fetched.
	 */
	@Override
	public void refreshList() {
		if (DebugLog.isDebug)
			DebugLog.log("dev_user", "singer----initData");
		initHeader();
		loadSingers(true);
	}

	private LocalSingerListView listView;
	private ArtistListAdapter adapter;

	/**
	 * Created only in initHeader, so search messages rely on the layout having been inflated.
	 */
	private com.zaltatro.android.mymusic.localmusic.LocalSingerFragment.SearchHandler searchHandler;
	/**
	 * Uses the looper of the thread that runs initHeader, since its constructor passes no looper.
	 */
	private com.zaltatro.android.mymusic.localmusic.LocalSingerFragment.UiHandler uiHandler;

	private ViewGroup rootView;
	private ViewGroup searchLayout;
	private LayoutInflater layoutInflater;

	/**
	 * Set on the main thread before a fetch and cleared in its main-thread step, so only one
	 * applySingerFilter fetch runs at a time.
	 */
	private boolean isLoading;
	private boolean viewInflated = false;

	@Override
	public ListView getListView() {
		return listView;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return adapter;
	}

	@Override
	public SearchDelegate getSearchHelper() {
		return getSearchDelegate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = new FrameLayout(getContext());
		layoutInflater = inflater;
		viewInflated = false;
		registerSortReceiver();
		return rootView;
	}

	private void initHeader() {
		if (!viewInflated) {
			layoutInflater.inflate(R.layout.kg_localmusic_singer_fragment,
					rootView);
			searchHandler = new com.zaltatro.android.mymusic.localmusic.LocalSingerFragment.SearchHandler(
					getWorkLooper());
			uiHandler = new com.zaltatro.android.mymusic.localmusic.LocalSingerFragment.UiHandler(
					this);
			enableListDelegate(null);
			initDelegates();
			getSearchDelegate().setHint("请输入歌手名");
			initListView();
			setContentVisible(false);
			// The flag is set before initLabelViews and initListeners, so a call back into
			// initHeader from there returns without inflating a second time.
			viewInflated = true;
			initLabelViews();
			initListeners();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The real layout is inflated lazily, two seconds after creation
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// A page left within the two seconds has no view left to set up.
				if (isAlive()) {
					initHeader();
				}
			}
		}, 2000);
	}

	protected TextView labelView;

	protected ImageView sortView;

	protected View labelIconView;

	private void initLabelViews() {
		labelIconView = findViewById(R.id.fl_label_icon);
		labelView = (TextView) findViewById(R.id.tv_label);

		sortView = (ImageView) findViewById(R.id.iv_sort);

		sortView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDefaultSortDialog();
			}
		});
		labelView.setText("歌手");
	}

	/**
	 * The label keeps its last text while labelIconView is hidden, as it is in search mode; with
	 * 12 singers it reads "12位歌手".
	 */
	private void updateCountLabel() {
		if (adapter == null)
			return;
		if (labelIconView.getVisibility() != View.VISIBLE) {
			return;
		}
		labelView.setText(adapter.getCount() + "位歌手");
	}

	private void initListView() {
		searchLayout = (ViewGroup) findViewById(R.id.search_layout);
		searchLayout.addView(headerView);

		listView = (LocalSingerListView) findViewById(android.R.id.list);
		listView.addFooterView(footerView);
		adapter = new ArtistListAdapter(this, null, getPagePath());
		listView.setAdapter(adapter);
		listView.setSelectionAfterHeaderView();
		/** 点击，进入歌曲列表页面 **/
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only the footer row has position getCount, so only footer taps are ignored here.
				if (position == adapter.getCount()) {
					return;
				}
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
						EasyTraceIds.SINGER_ITEM_CLICK).setSource(mPagePath));
				Bundle bundle = new Bundle();
				SongEntity dataValue = (SongEntity) adapter.getItem(position);
				String singer = dataValue.getValue();
				bundle.putInt("activity_index_key", 35);
				bundle.putInt("classification_key", 1);
				bundle.putString("classification_value", singer);
				bundle.putString("title_key", singer);
				bundle.putString("song_source",
						MediaPathConstants.localMusicPath);
				// Artist info is present only if SingerStore or a later fetch supplied it for this
				// singer; otherwise the bundle carries just the name.
				TagInfo tagInfo = adapter.getArtistInfo(singer);
				if (tagInfo != null) {
					bundle.putString("artist_img_url", tagInfo.getTagName());
					bundle.putInt("artist_id", tagInfo.getTagId());
					bundle.putBoolean("artist_settled", tagInfo.isTagTypeOne());
					bundle.putString("artist_name", tagInfo.getTagValue());
				}
				getArguments().putString("key_custom_identifier", "歌手");
				startFragment(MyLocalMusicSortedListFragment.class, bundle);
			}
		});
	}

	/**
	 * Light reload: with download false the io step yields null, so the full albumList is shown
	 * again without reading the store or fetching. Leaving search and an empty keyword use this.
	 */
	public void initSearchDelegate() {
		initHeader();
		loadSingers(false);
	}

	private void loadSingers(final boolean download) {
		// Observable.just emits once; the first map runs on an io thread, and the second runs on
		// the main thread, where adapter and views are touched.
		Observable.just((Object) null).subscribeOn(Schedulers.io())
				.map(new Func1<Object, HashMap<String, TagInfo>>() {
					@Override
					public HashMap<String, TagInfo> call(Object input) {
						if (download) {
							return SingerStore.queryAllSingers();
						}
						return null;
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.map(new Func1<HashMap<String, TagInfo>, Object>() {
					@Override
					public Object call(HashMap<String, TagInfo> map) {
						updateSingerList(map);
						if (download) {
							applySingerFilter(map);
						}
						return null;
					}
				}).subscribe();
	}

	/**
	 * Skips when the store query gave null, a fetch is already running, or there are no singers to
	 * match.
	 */
	private void applySingerFilter(final HashMap<String, TagInfo> downMap) {
		if (downMap == null)
			return;

		if (isLoading) {
			return;
		}

		if (LocalMusicManager.albumList.getList() == null
				|| LocalMusicManager.albumList.getList().isEmpty()) {
			return;
		}

		isLoading = true;
		Observable.just(downMap).subscribeOn(Schedulers.io())
				.map(new Func1<HashMap<String, TagInfo>, List<TagInfo>>() {
					@Override
					public List<TagInfo> call(HashMap<String, TagInfo> map) {
						// After expiry every singer is refetched and the store replaced; before
						// it, only singers missing from the store are fetched.
						if (isSingerCacheExpired()) {
							return loadSingersFromLocal();
						}
						return buildUnmatchedSingers(map);
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.map(new Func1<List<TagInfo>, Object>() {
					@Override
					public Object call(List<TagInfo> artistList) {
						// A null or empty result leaves the adapter unchanged, but isLoading is
						// still cleared so a later refresh can fetch again.
						if (artistList != null && !artistList.isEmpty()) {
							adapter.addArtists(artistList);
							adapter.notifyDataSetChanged();
						}
						isLoading = false;
						return null;
					}
				}).subscribe();
	}

	/**
	 * Matches on the normalized name. If albumList has 10 singers and 7 normalized names are keys
	 * in downMap, only the other 3 are fetched, and the results are added to the store without
	 * clearing it or moving the expiry.
	 */
	private List<TagInfo> buildUnmatchedSingers(
			HashMap<String, TagInfo> downMap) {
		List<SongEntity> unmatched = new ArrayList<SongEntity>();
		for (SongEntity song : LocalMusicManager.albumList.getList()) {
			String key = ArtistNameNormalizer.normalize(song.getValue());
			if (downMap.get(key) == null) {
				unmatched.add(song);
			}
		}

		if (unmatched.isEmpty()) {
			return null;
		}

		LocalMusicAuthorFetcher fetcher = new LocalMusicAuthorFetcher();
		List<TagInfo> artistList = fetcher.fetchAuthors(getApplicationContext(),
				unmatched);
		if (artistList == null || artistList.isEmpty()) {
			return null;
		}

		SingerStore.insertSingers(artistList);
		return artistList;
	}

	/**
	 * The store is cleared and the expiry moved only when the fetch returns something, so a failed
	 * fetch keeps the old data and the next refresh tries again.
	 */
	private List<TagInfo> loadSingersFromLocal() {
		LocalMusicAuthorFetcher fetcher = new LocalMusicAuthorFetcher();
		List<TagInfo> singerList = fetcher.fetchAuthors(getApplicationContext(),
				LocalMusicManager.albumList.getList());
		if (singerList == null || singerList.isEmpty()) {
			return null;
		}
		SingerStore.clearSingers();
		SingerStore.insertSingers(singerList);
		setNextCacheTime();
		return singerList;
	}

	// The singer cache is refetched once its stored expiry time has passed
	private boolean isSingerCacheExpired() {
		// The stored value is the next expiry time, not the last fetch time; the cache counts as
		// expired only once the current time is strictly past it.
		long time = Calendar.getInstance().getTimeInMillis();
		long nextTime = CommonSettingPrefs.getInstance()
				.getLastLocalSingerAvatarGetTime();
		if (time > nextTime) {
			return true;
		}
		return false;
	}

	// Next expiry: midnight at the start of tomorrow
	private void setNextCacheTime() {
		// Run at 14:30 on some day, this stores 00:00:00.000 local time of the next day, so later
		// refreshes that day take the unmatched-only path.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		CommonSettingPrefs.getInstance().setLastLocalSingerAvatarGetTime(
				calendar.getTimeInMillis());
	}

	/**
	 * Always resets the adapter to the full albumList, then merges record when present; the footer
	 * shows "共N位歌手" with N from the adapter.
	 */
	private void updateSingerList(HashMap<String, TagInfo> record) {
		adapter.setData(LocalMusicManager.albumList.getList());
		if (record != null) {
			adapter.updateArtistMap(record);
		}
		adapter.notifyDataSetChanged();
		updateFooter("共" + adapter.getCount()
				+ "位歌手", false);
		updateCountLabel();
		if (adapter.getCount() == 0) {
			setEmptyVisible(true);
			setContentVisible(false);
			setScrollEnabled(false);
		} else {
			setEmptyVisible(false);
			setContentVisible(true);
			// In search mode, fast scroll stays as hideSearchViews left it (off).
			if (!getSearchDelegate().isSearchMode()) {
				refreshFooterVisibility();
			}
		}
	}

	/**
	 * noResultMessge is true for keyword searches, where an empty result shows a footer message;
	 * the sort broadcast passes false, so an empty list shows the empty view instead.
	 */
	private void showSearchResults(ArrayList<SongEntity> results,
			boolean noResultMessge) {
		adapter.setData(results);
		adapter.notifyDataSetChanged();
		updateCountLabel();
		if (results.size() == 0) {
			if (noResultMessge) {
				updateFooter("没有搜索到相关歌手",
						true);
			} else {
				setEmptyVisible(true);
				setContentVisible(false);
			}
			setScrollEnabled(false);
		} else {
			updateFooter("共" + adapter.getCount()
					+ "位歌手", false);
			refreshFooterVisibility();
		}

	}

	private void refreshFooterVisibility() {
		// Sort type 9 turns fast scroll off whether or not search is active.
		if (sortType == 9) {
			setScrollEnabled(false);
		} else {
			if (!getSearchDelegate().isSearchMode()) {
				setScrollEnabled(true);
				// The letter positions are refreshed every time fast scroll is enabled outside search.
				this.letterPositions = LocalMusicManager.albumList.getLetterPositions();
			} else
				setScrollEnabled(false);
		}
	}

	@Override
	protected void onScrollStateHook(AbsListView view, int scrollState) {
		super.onScrollStateHook(view, scrollState);
		if (getSearchDelegate().isSearchMode()) {
			getSearchDelegate().hideKeyboard();
		}
	}

	@Override
	protected void onScrollIdle(int scrollState) {
		// The image loader resumes on a fling or after a programmatic selection, and pauses during
		// touch scrolling.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING
				|| listView.getSelectionSet()) {
			if (DebugLog.isDebug)
				DebugLog.log("BLUE", "speed state ok");
			LocalImageLoader.getInstance(getContext()).resume();
			// Clearing the flag makes the next touch scroll pause the loader again.
			listView.setSetSelection(false);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			LocalImageLoader.getInstance(getContext()).pause();
			if (DebugLog.isDebug)
				DebugLog.log("BLUE", "speed state too fast");
		}
	}

	/**
	 * Run from showSearchViews: clears all highlight spans, shows the label row again so count
	 * updates resume, and reloads the full list.
	 */
	protected void resetSearchState() {
		hideSoftInput();
		// matchSpans is also written from the search work thread, so it is cleared under its
		// lock.
		synchronized (matchSpans) {
			matchSpans.clear();
		}
		labelIconView.setVisibility(View.VISIBLE);
		initSearchDelegate();
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected boolean hasSortOptions() {
		return true;
	}

	@Override
	protected boolean hasSearchBar() {
		return true;
	}

	@Override
	protected void hideSearchViews() {
		super.hideSearchViews();
		// Entering search binds the search delegate to the list, disables fast scroll and hides
		// the label row.
		BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
				EasyTraceIds.SINGER_PAGE_SHOW));
		getSearchDelegate().bindListView(listView);
		getSearchDelegate().enterSearch();
		setScrollEnabled(false);
		labelIconView.setVisibility(View.GONE);
	}

	@Override
	protected void onSearch(String query) {
		super.onSearch(query);
		// An empty query goes back to the full list instead of posting a search.
		if (!TextUtils.isEmpty(query)) {
			// arg1 0 selects the pinyin-digit matching branch in SearchHandler.
			Message message = new Message();
			message.what = 1;
			message.obj = query;
			message.arg1 = 0;
			// Dropping the pending message means that of keywords sent within 5 ms only the latest
			// is searched.
			searchHandler.removeMessages(1);
			searchHandler.sendMessageDelayed(message, 5L);
		} else {
			initSearchDelegate();
		}
	}

	@Override
	protected void showSearchViews() {
		super.showSearchViews();
		resetSearchState();
	}

	@Override
	protected boolean setSearchKeyword(String key, boolean canAddAuthor) {
		// Ignores both arguments and always passes the fixed "搜索" with false.
		boolean ret = super.setSearchKeyword("搜索", false);
		return ret;
	}

	@Override
	protected void onSearchTextChanged(String text) {
		super.onSearchTextChanged(text);
		if (!TextUtils.isEmpty(text)) {
			Message message = new Message();
			message.arg1 = 1;
			// Lowercased so the name check in SearchHandler, which lowercases the singer name,
			// matches regardless of case.
			message.obj = text.toLowerCase();
			message.what = 1;
			searchHandler.removeMessages(1);
			searchHandler.sendMessageDelayed(message, 5L);
		} else {
			initSearchDelegate();
		}
	}

	/**
	 * Holds the fragment weakly, so a pending message does not keep it in memory; results are
	 * dropped if the fragment is gone or not alive.
	 */
	static class UiHandler extends Handler {

		private final WeakReference<LocalSingerFragment> fragmentRef;

		public UiHandler(LocalSingerFragment fragment) {
			this.fragmentRef = new WeakReference<LocalSingerFragment>(fragment);
		}

		public void handleMessage(Message message) {
			LocalSingerFragment fragment = fragmentRef.get();
			if (!(fragment == null || !fragment.isAlive())) {
				int i = message.what;
				if (i == 1) {
					// Holding matchSpans' lock while showing results and passing the spans keeps
					// the search thread from changing the map partway through.
					synchronized (fragment.matchSpans) {
						fragment.showSearchResults((ArrayList) message.obj,
								true);
						fragment.adapter.setHighlightSpans(fragment.matchSpans);
					}
				}
			}
		}

	}

	/**
	 * Runs on the work looper. It scans albumList, writes matchSpans under its lock and posts
	 * the result list to uiHandler.
	 */
	protected class SearchHandler extends Handler {

		public SearchHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message message) {
			int i = message.what;
			if (i != 1)
				return;
			String keyword = (String) message.obj;
			Message uiMsg = uiHandler.obtainMessage(1);
			ArrayList<SongEntity> datas = LocalMusicManager.albumList.getList();
			ArrayList<SongEntity> results = new ArrayList<SongEntity>();
			// arg1: 0 comes from onSearch, 1 from onSearchTextChanged
			switch (message.arg1) {
			// Full pinyin digits are tried before initial digits; a singer whose full digits
			// contain the keyword but fail highlighting is skipped and not tried against initials,
			// because of the continue.
			case 0: {
				for (SongEntity dataValue : datas) {
					if (dataValue == null)
						continue;
					if (!TextUtils.isEmpty(dataValue.getPinyinDigits())
							&& dataValue.getPinyinDigits().contains(keyword)) {
						String matchContent = dataValue.getPinyinDigits();
						if (highlightSingerMatch(dataValue, keyword,
								matchContent, true)) {
							results.add(dataValue);
						}
						continue;
					}

					if (!TextUtils.isEmpty(dataValue.getPinyinInitialDigits())
							&& dataValue.getPinyinInitialDigits().contains(keyword)) {
						String matchContent = dataValue.getPinyinInitialDigits();
						if (highlightSingerMatch(dataValue, keyword,
								matchContent, false)) {
							results.add(dataValue);
						}
						continue;
					}

				}
				break;
			}

			case 1:
				for (SongEntity dataValue : datas) {
					if (dataValue == null)
						continue;
					if (dataValue.getValue() == null)
						continue;
					String matchContent;
					// Text search tries the lowercased name first, then pinyin, then pinyin
					// initials, stopping at the first field that contains the keyword.
					String lowerSinger = dataValue.getValue().toLowerCase();
					if (lowerSinger.contains(keyword)) {
						List<SpannableString> spans = new ArrayList<SpannableString>();
						SpannableString ss = new SpannableString(dataValue.getValue());
						// The span covers the first occurrence in the lowercased value, and the
						// shown text is the original value.
						int startIndex = lowerSinger.indexOf(keyword);
						int endIndex = startIndex + keyword.length();
						ss.setSpan(
								new ForegroundColorSpan(SkinEngine
										.getInstance().getColorByType(
												SkinColorType.HEADLINE_TEXT)),
								startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spans.add(ss);
						synchronized (matchSpans) {
							matchSpans.put(dataValue.getId(), spans);
						}
						results.add(dataValue);
						continue;
					}
					if (!TextUtils.isEmpty(dataValue.getPinyin())
							&& dataValue.getPinyin().contains(keyword)) {
						matchContent = dataValue.getPinyin();
						if (highlightSingerMatch(dataValue, keyword,
								matchContent, true)) {
							results.add(dataValue);
						}
						continue;
					}

					if (!TextUtils.isEmpty(dataValue.getPinyinInitials())
							&& dataValue.getPinyinInitials().contains(keyword)) {
						matchContent = dataValue.getPinyinInitials();
						if (highlightSingerMatch(dataValue, keyword,
								matchContent, false)) {
							results.add(dataValue);
						}
						continue;
					}
				}
				break;
			}
			// Earlier pending result lists are removed, so the UI only shows the newest one,
			// posted after 2 ms.
			uiMsg.obj = results;
			uiHandler.removeMessages(1);
			uiHandler.sendMessageDelayed(uiMsg, 2L);
		}
	}

	/**
	 * highlightText returning null means no highlight could be built, so the singer is left out
	 * and nothing is stored; otherwise one span is stored under the entity id.
	 */
	private boolean highlightSingerMatch(SongEntity data, String keyword,
			String content, boolean isPinyin) {
		List<SpannableString> spans = new ArrayList<SpannableString>();
		SpannableString ss = highlightText(data.getValue(), keyword, content,
				isPinyin);
		if (ss == null)
			return false;
		spans.add(ss);
		synchronized (matchSpans) {
			matchSpans.put(data.getId(), spans);
		}
		return true;
	}

	@Override
	protected void onSortOptionChanged(SortDialog.SortItem item) {
		super.onSortOptionChanged(item);
		saveSortType(item.type);
	}

	/**
	 * Choosing the current type does nothing; a new type is saved and an async album sort is
	 * started, and the list is redrawn when sortChangeReceiver gets the sort broadcast.
	 */
	private void saveSortType(int selectedType) {
		if (SettingPreferences.getInstance().getLocalAudioSingerSortType() == selectedType) {
			return;
		}
		SettingPreferences.getInstance().setLocalAudioSingerSortType(
				selectedType);
		LocalMusicManager.sortAlbumsAsync();
	}

	@Override
	protected int getDefaultSort() {
		return SettingPreferences.getInstance().getLocalAudioSingerSortType();
	}

	@Override
	protected void setSortOptions(SortDialog.SortItem[] items) {
		// The items passed in are ignored; the singer sort options from LocalMusicHelper are
		// always used.
		super.setSortOptions(LocalMusicHelper
				.getSingerSortOptions(getContext()));
	}

	/**
	 * Registered in each onCreateView and unregistered in onDestroyView, so there is one
	 * registration per view.
	 */
	private void registerSortReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.viper.action.local_audio_sort_type_changed");
		BroadcastUtils.registerLocal(sortChangeReceiver, intentFilter);
	}

	@Override
	public void onDestroyView() {
		BroadcastUtils.unregisterReceiver(sortChangeReceiver);
		super.onDestroyView();
	}

	private BroadcastReceiver sortChangeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only change_tab 2 is handled here; a missing extra defaults to -1 and is ignored.
			int local_type = intent.getIntExtra("change_tab", -1);
			if ("com.zaltatro.viper.action.local_audio_sort_type_changed".equals(action)
					&& local_type == 2) {
				MusicListHolder<SongEntity> holder = LocalMusicManager.albumList;
				if (holder != null && holder.getList() != null && adapter != null) {
					// The full list goes through showSearchResults with false, so an empty list
					// shows the empty view rather than the no-result footer.
					showSearchResults(holder.getList(), false);
				}
			}
		}
	};

	@Override
	public int getSourceType() {
		// 1 matches the classification value 1 this page sends when opening a singer's songs.
		return 1;
	}

}
