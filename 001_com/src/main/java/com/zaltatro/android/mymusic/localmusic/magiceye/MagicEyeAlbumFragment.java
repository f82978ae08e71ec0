/*
 * Shows local songs grouped by album, in a list that is built lazily two seconds after the
 * activity is created or on the first refreshList call, whichever comes first. refreshList and
 * showSearchResults both pass grouped items to AlbumListAdapter, then set the empty view, content,
 * footer count and fast-scroll controls. Searching uses two handlers. SearchHandler filters the
 * shared song list on a work looper and sends the matching songs as message 2 to ResultHandler,
 * which groups them and updates the adapter. Both handlers are created only in lazyInit, so
 * searches depend on it having run.
 */
package com.zaltatro.android.mymusic.localmusic.magiceye;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.entity.SongEntity;
import com.zaltatro.android.mymusic.localmusic.magiceye.adapter.AlbumListAdapter;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.widget.LocalSingerListView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MagicEyeAlbumFragment extends MagicEyeBaseFragment {
	private LocalSingerListView albumListView;
	private AlbumListAdapter albumAdapter;
	private LayoutInflater layoutInflater;
	private ViewGroup rootLayout;

	/**
	 * Reset to false in each onCreateView so that a recreated view is inflated again.
	 */
	private boolean initialized = false;
	private final Handler inflateHandler = new Handler(Looper.getMainLooper());
	private ViewGroup searchLayout;
	private ResultHandler resultHandler;
	private SearchHandler searchHandler;

	@Override
	public ListView getListView() {
		return albumListView;
	}

	@Override
	public BaseAdapter getListAdapter() {
		return albumAdapter;
	}

	@Override
	public SearchDelegate getSearchHelper() {
		return getSearchDelegate();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// An empty FrameLayout is returned at first, and lazyInit later inflates the real layout
		// into it, so creating the view does not wait on that inflation.
		rootLayout = new FrameLayout(getContext());
		layoutInflater = inflater;
		initialized = false;
		return rootLayout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the pending delayed lazyInit so it cannot inflate into a view that has already
		// been destroyed.
		inflateHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Runs once a view, from either the delayed runnable or the first refreshList, whichever
	 * comes first.
	 * The initialized flag makes later calls no-ops.
	 */
	private void lazyInit() {
		if (!initialized) {
			layoutInflater.inflate(R.layout.kg_magic_eye_singer_fragment, rootLayout);

			// Searches run on the work looper. Results come back on the handler built next, which
			// binds to the looper of the thread that calls lazyInit.
			searchHandler = new SearchHandler(getWorkLooper());
			resultHandler = new ResultHandler(this);

			setContentVisible(false);
			enableListDelegate(null);

			initDelegates();
			getSearchDelegate().setHint("请输入专辑名或歌手名");
			initListView();
			initListeners();
			initialized = true;

			// refreshSearchControls later compares this stored album sort type against 11.
			sortType = getDefaultSort();

		}

	}

	@Override
	protected int getDefaultSort() {
		return SettingPreferences.getInstance().getLocalAudioAlbumSortType();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The album list is built lazily, shortly after the fragment is created
		inflateHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				lazyInit();
			}
		}, 2000);
	}

	private void initListView() {
		searchLayout = (ViewGroup) findViewById(R.id.search_layout);
		// The shared header view goes into the search layout instead of becoming a list header,
		// and the stock search box is hidden.
		searchLayout.addView(headerView);
		findViewById(R.id.common_search_id).setVisibility(View.GONE);
		albumListView = (LocalSingerListView) findViewById(android.R.id.list);
		albumAdapter = new AlbumListAdapter(this);
		// The footer is added before setAdapter because older ListView versions accept footers
		// only before an adapter is set.
		albumListView.addFooterView(footerView);
		albumListView.setAdapter(albumAdapter);
		albumListView.setSelectionAfterHeaderView();
		initClickListeners();
		setScrollEnabled(false);

	}

	@Override
	public void refreshList() {
		// Makes sure the views and handlers exist even if a refresh arrives before the two-second
		// delay ends.
		lazyInit();

		if (DebugLog.enabled) {
			DebugLog.log("david", "album----initData");
		}
		final List<SongGroupItem> sourceList = getAlbumItems();
		albumAdapter.setGroups(sourceList);
		updateFooter("共" + albumAdapter.getGroupCount() + "张专辑", false);
		if (albumAdapter.getCount() == 0) {
			setEmptyVisible(true);
			setContentVisible(false);
			setScrollEnabled(false);
		} else {
			setEmptyVisible(false);
			setContentVisible(true);
			refreshSearchControls();
		}

		albumAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onScrollIdle(int scrollState) {
		// A fling, or a scroll caused by a programmatic selection, resumes Glide image loading and
		// clears the selection flag. Dragging by touch pauses loading, and other states leave
		// Glide unchanged.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || albumListView.getSelectionSet()) {
			if (DebugLog.enabled) {
				DebugLog.log("BLUE", "speed state ok");
			}
			Glide.with(this).resumeRequests();
			albumListView.setSetSelection(false);
		} else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			Glide.with(this).pauseRequests();
			if (DebugLog.enabled) {
				DebugLog.log("BLUE", "speed state too fast");
			}
		}

	}

	@Override
	protected boolean setSearchKeyword(String hint, boolean suc) {
		// The arguments are ignored: the fixed keyword text and false are always passed to the
		// base class.
		return super.setSearchKeyword("搜索本地专辑", false);
	}

	@Override
	protected void onSearch(String text) {
		super.onSearch(text);
		if (!TextUtils.isEmpty(text)) {
			Message msgBegin = new Message();
			msgBegin.what = 1;
			msgBegin.obj = text;
			msgBegin.arg1 = 0;
			// Removing any queued what 1 message first means rapid submits run only the latest
			// keyword. arg1 0 selects the collectSpans-only pass in SearchHandler.
			searchHandler.removeMessages(1);
			searchHandler.sendMessageDelayed(msgBegin, 5);
		} else {
			// An empty query restores the full album list.
			refreshList();
		}
	}

	@Override
	protected void hideSearchViews() {
		super.hideSearchViews();
		getSearchDelegate().bindListView(albumListView);
		getSearchDelegate().reset();
		setScrollEnabled(false);
		albumAdapter.setCompact(false);
		albumAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onScrollStateHook(AbsListView view, int scrollState) {
		super.onScrollStateHook(view, scrollState);
		if (getSearchDelegate().isSearchMode()) {
			getSearchDelegate().hideKeyboard();
		}
	}

	@Override
	protected void onSearchTextChanged(String text) {
		super.onSearchTextChanged(text);
		if (!TextUtils.isEmpty(text)) {
			Message msgBegin = new Message();
			msgBegin.arg1 = 1;
			// Lowercased text with arg1 1 makes SearchHandler try collectLowerSpans first for each
			// song and fall back to collectSpans.
			msgBegin.obj = text.toLowerCase();
			msgBegin.what = 1;

			searchHandler.removeMessages(1);
			searchHandler.sendMessageDelayed(msgBegin, 5);
		} else {
			refreshList();
		}
	}

	@Override
	protected void showSearchViews() {
		super.showSearchViews();
		initSearchDelegate();
	}

	protected void initSearchDelegate() {
		hideSoftInput();

		// Locked because ResultHandler reads matchSpans under the same lock while applying
		// highlights.
		synchronized (matchSpans) {
			matchSpans.clear();
		}
		refreshList();

	}

	static class ResultHandler extends Handler {

		/**
		 * A weak reference, so queued result messages do not keep a destroyed fragment reachable.
		 * handleMessage also skips work once the fragment is no longer alive.
		 */
		private final WeakReference<MagicEyeAlbumFragment> fragmentRef;

		public ResultHandler(MagicEyeAlbumFragment fragment) {
			fragmentRef = new WeakReference<MagicEyeAlbumFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			MagicEyeAlbumFragment fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) {
				return;
			}

			if (msg.what == 2) {
				// matchSpans are filled by collectSpans calls on the work thread. Holding the lock
				// stops initSearchDelegate from clearing them while they are handed to the
				// adapter.
				synchronized (fragment.matchSpans) {
					ArrayList<SongEntity> resultSongs = (ArrayList<SongEntity>) msg.obj;
					fragment.showSearchResults(fragment.buildAlbumItems(resultSongs));
					fragment.albumAdapter.setHighlights(fragment.matchSpans);
				}
			}
		}
	}

	/**
	 * An inner class so it can reach resultHandler and the collectSpans helpers. handleMessage
	 * runs on whichever looper is passed in, which lazyInit sets to the work looper.
	 */
	protected class SearchHandler extends Handler {
		public SearchHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {

				String kw = (String) msg.obj;

				Message msgResult = resultHandler.obtainMessage(2);

				// Filters the shared list from LocalMusicManager and skips null entries.
				List<SongEntity> list = LocalMusicManager.songList.getList();

				List<SongEntity> resultList = new ArrayList<SongEntity>();

				switch (msg.arg1) {
				case 0:
					for (SongEntity song : list) {
						if (song != null) {
							boolean collectSpans = collectSpans(song, kw);
							if (collectSpans) {
								resultList.add(song);
							}
						}
					}
					break;
				case 1:
					for (SongEntity song : list) {
						if (song != null) {
							boolean collectSpans = collectLowerSpans(song, kw);
							if (collectSpans) {
								resultList.add(song);
							} else {
								collectSpans = collectSpans(song, kw);
								if (collectSpans) {
									resultList.add(song);
								}
							}
						}
					}
					break;
				}

				msgResult.obj = resultList;
				// Only the newest result set is delivered: any older queued what 2 message is
				// dropped before this one is sent.
				resultHandler.removeMessages(2);
				resultHandler.sendMessageDelayed(msgResult, 2);
			}
		}
	}

	private void showSearchResults(List<SongGroupItem> resultSongs) {

		albumAdapter.setGroups(resultSongs);
		if (albumAdapter.getCount() == 0) {

			// In search mode an empty result keeps the list visible with a no-results footer.
			// Outside search mode the empty view replaces the content.
			if (getSearchDelegate().isSearchMode()) {
				updateFooter("没有搜索到相关专辑", true);
			} else {
				setEmptyVisible(true);
				setContentVisible(false);
			}
			hidePinnedHeader();
		} else {
			updateFooter("共" + albumAdapter.getGroupCount() + "张专辑", false);
			setEmptyVisible(false);
			setContentVisible(true);
			refreshSearchControls();
		}
		albumAdapter.notifyDataSetChanged();
	}

	private void refreshSearchControls() {
		// Sort type 11 always turns off fast scroll and compact rows. Other sort types turn both
		// on, loading letter positions from the shared song list, but only outside search mode.
		if (sortType == 11) {
			setScrollEnabled(false);
			albumAdapter.setCompact(false);
		} else {
			if (!getSearchDelegate().isSearchMode()) {
				setScrollEnabled(true);
				albumAdapter.setCompact(true);
				letterPositions = LocalMusicManager.songList.getLetterPositions();
			} else {
				setScrollEnabled(false);
				albumAdapter.setCompact(false);
			}
		}
	}

	@Override
	public int getSourceType() {
		return 2;
	}

	@Override
	protected boolean hasFooter() {
		return true;
	}

	@Override
	protected boolean hasSearchBar() {
		return true;
	}
}
