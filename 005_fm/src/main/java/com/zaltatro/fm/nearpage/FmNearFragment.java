/*
 * Builds an FM radio screen whose list shows a search header, a two-page category grid and
 * channels from five channel types. onActivityCreated starts one ChannelLoadThread per type id.
 * Each thread posts its result to the background handler, and when all five lists have arrived a
 * UI runnable appends them in a fixed order. After channels reach the adapter, their radio ids are
 * split into batches of 40, and the background and UI handlers take turns filling in song names
 * one batch at a time. Scroll idling, a location-change broadcast, play-state callbacks and the
 * refresh button each restart part of this flow or only redraw the list.
 */
package com.zaltatro.fm.nearpage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.app.R;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.CircleFlowIndicator;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.dao.CategoryDao;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.location.LocationManager;
import com.zaltatro.android.netmusic.radio.RadioFMFragment;
import com.zaltatro.fm.protocol.ChannelLoader;
import com.zaltatro.fm.protocol.HotRadioLoader;
import com.zaltatro.fm.protocol.RadioListLoader;
import com.zaltatro.fm.protocol.RadioLoadResult;
import com.zaltatro.fm.protocol.SongInfoCache;
import com.zaltatro.fm.search.SearchDialog;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.fm.play.manager.PlayDataManager;

/**
 * Owns the list, its header views and all loading state. Background work runs through
 * mBackgroundHandler and view changes through mUiHandler, both from FmBaseWorkerFragment, and the
 * two pass what codes back and forth.
 */
public class FmNearFragment extends FmBaseWorkerFragment implements View.OnClickListener {
	/**
	 * What codes for the two handlers: GET_* codes are handled in handleBackgroundMessage and
	 * MSG_* codes in handleUiMessage. Each value must stay distinct from the others handled by the
	 * same method, which also handles the play-state codes.
	 */
	private static final int GET_NET_SONGS = 0x05;
	private static final int MSG_NET_RESULT = 0x4;
	private static final int GET_NET_CHANNEL = 0x02;
	private static final int MSG_SHOW_REFRESH = 0x09;
	private static final int GET_NET_VISIBLE_SONGS = 0x07;
	private static final int MSG_UPDATE_LIST = 0x06;
	private static final int GET_NET_KEYS_COUNT = 0x10;
	private static final int MSG_UPDATE_SONG_LIST = 0x11;
	private static final int GET_CATEGORY_CHANNEL = 0x12;
	private static final int GET_HOT_CHANNEL = 0x13;
	private static final int MSG_REFRESH_DATA = 0x14;
	private ListView mAllList;
	private FmNearAdapter mAllAdapter;

	private View mLoadingLayout;
	private View mRefreshLayout;
	private ImageView mRefreshImg;
	private View mNoRadioLayout;

	private View mSearchView;
	private TextView mSearchText;
	/**
	 * Five header items built in onActivityCreated and given to the adapter, one per channel type
	 * loaded at startup.
	 */
	private ArrayList<FmNearAdapter.CategoryItem> mHeaderList;
	/**
	 * Full radio list from the last MSG_NET_RESULT, kept even when only a top slice of it is
	 * shown.
	 */
	private ArrayList<RadioEntry> mRadioEntries;
	private int mCategoryIndex;

	/**
	 * Number of song-name batches parseKeys produced; GET_NET_SONGS stops once currentloadCount
	 * reaches it.
	 */
	private int maxloadCount;
	/**
	 * Index of the next batch in keysArray. Only the UI handler advances it, after each batch is
	 * drawn.
	 */
	private int currentloadCount;
	/**
	 * Batches of up to 40 radio ids joined with '*', built by parseKeys from the adapter's
	 * channels.
	 */
	private ArrayList<String> keysArray;
	private int allCounts;
	/**
	 * Network type name read once in onActivityCreated.
	 */
	private String netTypeFlag;
	/**
	 * Set by setCategory and by the location broadcast. getCategory does not read this field and
	 * looks the city up again on each call.
	 */
	private Category category;
	/**
	 * Number of type lists that went from empty to loaded since the last reset. Reaching 5
	 * triggers the merge into the adapter.
	 */
	private int mCount;

	/**
	 * One list per channel type, written on the background handler and appended by the merge
	 * runnable on the UI thread.
	 */
	private ArrayList<RadioEntry> mMusicList;
	private ArrayList<RadioEntry> mNewsList;
	private ArrayList<RadioEntry> mEntertainmentList;
	private ArrayList<RadioEntry> mEmotionList;
	private ArrayList<RadioEntry> mLifeList;
	private SearchDialog searchDialog;

	/**
	 * Kept so onDestroy can remove the same instance it registered.
	 */
	private FmNearFragment.PlayStateListener playStateListener;

	private View mViewPage;

	private LinearLayout mCategoryLayout;
	private FmCategoryAdapter mCategoryAdapter;
	private FmCategoryViewPager mCategoryViewPager;
	private CircleFlowIndicator mCategoryIndicator;
	/**
	 * The two grid pages shown by mCategoryViewPager, in page order.
	 */
	private ArrayList<View> mCategoryList;
	private LinearLayout mCategoryTabOne;
	private LinearLayout mCategoryTabTwo;
    private View mHeadSearchView;

	public FmNearFragment() {
	}

	/**
	 * Written by the scroll listener on the UI thread and read in GET_NET_VISIBLE_SONGS so that no
	 * redraw is posted while a finger is dragging the list.
	 */
	private Boolean isScrolling = false;

	/**
	 * Twelve category titles indexed by the tag of a grid cell, 0 to 11. The click listener uses
	 * index 0 as is and adds a suffix to the others.
	 */
	private String[] mCategoryStrings = {"热播榜", "新闻","娱乐", "体育","情感", "财经",  "音乐", "外语",  "交通", "生活", "方言", "网络"};

	/**
	 * Looks the city up from LocationManager, falls back to a default city name when it is empty,
	 * and builds a stand-alone Category with id 7 when the DAO knows no entry. Every path returns
	 * an object, so callers' null checks always pass.
	 */
	public Category getCategory() {
		String city = LocationManager.getInstance().getCity();
		if (TextUtils.isEmpty(city))
			city = "北京";
		Category category = CategoryDao.getInstance().getCategoryByCity(city);
		if (category == null) {
			category = new Category();
			category.setName("北京");
			category.setId(7);
		}
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// The root holds the list and the loading, refresh and no-radio panels; the show*View
		// methods switch between them.
		mViewPage = inflater.inflate(R.layout.fm_near_fragment_test, container, false);

		mAllList = (ListView) mViewPage.findViewById(R.id.fm_near_listview);


		mLoadingLayout = mViewPage.findViewById(R.id.fm_near_loading_layout);
		mRefreshLayout = mViewPage.findViewById(R.id.fm_near_refresh_layout);
		mRefreshImg = (ImageView) mViewPage.findViewById(R.id.fm_refresh_img);
		mNoRadioLayout = mViewPage
				.findViewById(R.id.fm_near_no_radio_layout);

		// Header layouts are inflated without a parent so they can be added to the list as header
		// views.
		mHeadSearchView = inflater.inflate(R.layout.fm_near_search_view, null, false);
		mSearchView = mHeadSearchView.findViewById(R.id.fm_near_search_radio);
		mSearchText = (TextView) mHeadSearchView.findViewById(R.id.fm_search_radio_text);

		mCategoryLayout = (LinearLayout) inflater.inflate(R.layout.fm_near_category, null, false);
		mCategoryViewPager = (FmCategoryViewPager) mCategoryLayout.findViewById(R.id.fm_near_category_view_pager);
		// The two grid pages for the category pager. initCategory attaches their cell listeners
		// and hands them to the adapter.
		mCategoryTabOne = (LinearLayout) inflater.inflate(R.layout.fm_near_category_one, null, false);
		mCategoryTabTwo = (LinearLayout) inflater.inflate(R.layout.fm_near_category_two, null, false);
		mCategoryIndicator = (CircleFlowIndicator) mCategoryLayout.findViewById(R.id.fm_near_category_indicator);


		return mViewPage;
	}

	/**
	 * Builds the list in a fixed order: adapter first, then the search, category and spacer
	 * headers, then setAdapter. This gives three header rows, which the position arithmetic
	 * elsewhere subtracts. It also starts the first load and registers the listeners that
	 * onDestroy removes.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		netTypeFlag = NetworkUtils.getActiveNetworkTypeName(getActivity());
		mAllAdapter = new FmNearAdapter(this, mAllList, 1);
		// Zero-height spacer added as the third header, after the category grid.
		View view = new View(mActivity);
		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, 0);
		view.setLayoutParams(layoutParams);

		// Headers are added before setAdapter, which older platform versions require for ListView.
		mAllList.addHeaderView(mHeadSearchView);

		initCategory();

		mAllList.addHeaderView(mCategoryLayout);
		addIgnoredView(mCategoryLayout);

		mAllList.addHeaderView(view);
		mAllList.setAdapter(mAllAdapter);

		mAllList.setOnItemClickListener(onItemClickListener);
		mAllList.setOnScrollListener(allScrollListener);
		// The listener holds the fragment only weakly, so play-service callbacks do not keep a
		// destroyed fragment alive.
		playStateListener = new PlayStateListener(this);

		KGFmPlaybackServiceUtil.addKGFmListener(playStateListener);
		// The loading panel stays until the merge posts MSG_REFRESH_DATA or a failure shows the
		// refresh panel.
		showLoadingView();

		// music, news, entertainment, emotion, life
		loadCategoryData(6, 1, 2, 4, 9);
		// Listens for location changes and collect-state changes; onDestroy unregisters this
		// receiver.
		IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("KG_ACTION_COLLECT_DATA");
        intentFilter.addAction("android.kugou.fm.locatinchange");
		BroadcastUtils.registerLocal(mReceiver, intentFilter);
		// The type ids here (6, 1, 2, 4, 9) match the ones passed to loadCategoryData just above,
		// so each header item opens the same type that was loaded.
		mHeaderList = new ArrayList<FmNearAdapter.CategoryItem>();
		FmNearAdapter.CategoryClickListener musicChannel = mAllAdapter.new CategoryClickListener(
				6, "音乐台", this);
		FmNearAdapter.CategoryItem musicItem = mAllAdapter.new CategoryItem("音乐精选",
				musicChannel);
		mHeaderList.add(musicItem);

		FmNearAdapter.CategoryClickListener newsChannel = mAllAdapter.new CategoryClickListener(
				1, "新闻台", this);
		FmNearAdapter.CategoryItem newsItem = mAllAdapter.new CategoryItem("新闻精选", newsChannel);
		mHeaderList.add(newsItem);

		FmNearAdapter.CategoryClickListener entertainmentChannel = mAllAdapter.new CategoryClickListener(
				2, "娱乐台", this);
		FmNearAdapter.CategoryItem entertainmentItem = mAllAdapter.new CategoryItem("娱乐精选",
				entertainmentChannel);
		mHeaderList.add(entertainmentItem);

		FmNearAdapter.CategoryClickListener emotionChannel = mAllAdapter.new CategoryClickListener(
				4, "情感台", this);
		FmNearAdapter.CategoryItem emotionItem = mAllAdapter.new CategoryItem("情感精选",
				emotionChannel);
		mHeaderList.add(emotionItem);

		FmNearAdapter.CategoryClickListener lifeChannel = mAllAdapter.new CategoryClickListener(
				9, "生活台", this);
		FmNearAdapter.CategoryItem lifeItem = mAllAdapter.new CategoryItem("生活精选", lifeChannel);
		mHeaderList.add(lifeItem);
		mAllAdapter.addCategories(mHeaderList);
	}

	private void initView() {
		mRefreshImg.setOnClickListener(this);
		mNoRadioLayout.setOnClickListener(this);
		mSearchView.setOnClickListener(this);

        mSearchText.setText("搜索所有电台");
	}


	/**
	 * Each tab page is a LinearLayout of row LinearLayouts, and every cell in every row gets
	 * mCategoryItemOnclickListener, which reads the cell's tag. The indicator count of 2 matches
	 * the two pages added to mCategoryList.
	 */
	private void initCategory() {
		mCategoryList = new ArrayList<View>();
		for (int i = 0; i < mCategoryTabOne.getChildCount(); i++) {
			LinearLayout rootLayout = (LinearLayout) mCategoryTabOne.getChildAt(i);
			for (int j = 0; j < rootLayout.getChildCount(); j++) {
				View view = rootLayout.getChildAt(j);
				view.setOnClickListener(mCategoryItemOnclickListener);
			}
		}
		mCategoryList.add(mCategoryTabOne);
		for (int i = 0; i < mCategoryTabTwo.getChildCount(); i++) {
			LinearLayout rootLayout = (LinearLayout) mCategoryTabTwo.getChildAt(i);
			for (int j = 0; j < rootLayout.getChildCount(); j++) {
				View view = rootLayout.getChildAt(j);
				view.setOnClickListener(mCategoryItemOnclickListener);
			}
		}
		mCategoryList.add(mCategoryTabTwo);

		mCategoryAdapter = new FmCategoryAdapter(mCategoryList);
		mCategoryViewPager.setAdapter(mCategoryAdapter);


		mCategoryIndicator.setCircleFlowIndicatorCommonBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fm_near_category_indicator_common));
		mCategoryIndicator.setCircleFlowIndicatorCurrentBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.fm_near_category_indicator_current));
		mCategoryIndicator.setCount(2);
		// Keeps the dot indicator in step with the selected page.
		mCategoryViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			private void updateIndicator(int position) {
				mCategoryIndicator.setIndicatorOffset(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Reporting is wrapped so that a failure in the collector never stops the
				// indicator update that follows.
				try {
					DataCollector.getForeCollector().reportFramePage(mCategoryViewPager);
				} catch (Throwable e) {
				}
				updateIndicator(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});
	}


	/**
	 * Loads the city-based channel list: it empties the adapter, then queues GET_NET_CHANNEL, or
	 * shows the refresh panel when offline.
	 */
	private void loadDate() {
		Category category = getCategory();
		if (category != null) {
			mAllAdapter.clearChannels();
			mAllAdapter.notifyDataSetChanged();
			if (NetworkUtils.isAvailable(getActivity())) {
				// Removing a pending GET_NET_CHANNEL first means repeated calls leave at most one
				// such load waiting in the queue.
				mBackgroundHandler.removeMessages(GET_NET_CHANNEL);
				mBackgroundHandler.sendEmptyMessage(GET_NET_CHANNEL);
			} else {
				showRefreshView();
			}
		} else {
			showRefreshView();
		}

	}

	/**
	 * Starts one new Thread per type id instead of queuing work on the background handler, so the
	 * five loads run in parallel. The caller must wait until onCreateView has set the views;
	 * before that the method returns without loading. Loading also requires either a network type
	 * value of 2 or online mode; otherwise the refresh panel is shown.
	 */
	final void loadCategoryData(int... category) {
		if (mRefreshLayout == null || mAllList == null)
			return;
		if (NetworkUtils.isAvailable(getActivity())) {
			int networkType = DisplayUtils.getNetworkTypeValue(getActivity());
			if (networkType == 2 || LoginManager.isOnlineMode()) {
				// Drops GET_CATEGORY_CHANNEL results still waiting from an earlier round before
				// the new threads start.
				mBackgroundHandler.removeMessages(GET_CATEGORY_CHANNEL);
				for (int i = 0; i < category.length; i++) {
					ChannelLoadThread thread = new ChannelLoadThread(category[i]);
					thread.start();
				}
			} else {
				showRefreshView();
			}
		} else {
			showRefreshView();
		}
	}

	/**
	 * Runs ChannelLoader.load off the UI thread. On success it forwards the result, with the type
	 * id in arg1, to the background handler, so all writes to the type lists happen on that one
	 * handler. On failure it shows the refresh panel.
	 */
	class ChannelLoadThread extends Thread {
		private int channel;

		public ChannelLoadThread(int channel) {
			this.channel = channel;
		}

		@Override
		public void run() {
			ChannelLoader loader = ChannelLoader.getInstance();
			Category category = getCategory();
			if (category != null) {
				RadioLoadResult result = loader.load(channel);
				if (result.isSuccess()) {
					Message msg = mBackgroundHandler
							.obtainMessage(GET_CATEGORY_CHANNEL);
					msg.obj = result;
					msg.arg1 = channel;
					mBackgroundHandler.sendMessage(msg);
				} else {
					mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
				}
			} else {
				mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
			}

		}

	}


	/**
	 * Handles what codes sent to mBackgroundHandler; the results reach the views only through
	 * mUiHandler.
	 */
	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {

			case GET_NET_CHANNEL: {
				RadioListLoader loader = new RadioListLoader(getActivity(), getCategory().getId());
				Category category = getCategory();
				if (category != null) {
					RadioLoadResult result = loader.load();
					if (result.isSuccess()) {
						Message msgr = new Message();
						msgr.what = MSG_NET_RESULT;
						msgr.obj = result;
						// waitForFragmentFirstStart is called before the result is posted, so the
						// UI message is queued only after that call returns.
						if (RadioFMFragment.instance != null) {
							RadioFMFragment.instance.waitForFragmentFirstStart();
						}
						// Clears any earlier unshown result, so only the newest list reaches the
						// adapter.
						mUiHandler.removeMessages(MSG_NET_RESULT);
						mUiHandler.sendMessage(msgr);
					} else {
						mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
					}
				} else {
					mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
				}

			}
			break;
			// Fetches song names for the channels on screen. Example with three headers, first
			// visible position 1 and last 10: start is -2, clamped to 0, and end is 7, so the
			// radio ids of entries 0 through 7 are joined with '*'. The returned names are then
			// applied to every entry in the list whose id appears in the map.
			case GET_NET_VISIBLE_SONGS: {
				try {
					if (mAllList != null && mAllAdapter != null) {
						// List positions are shifted down by the header count to index the radio
						// list, and positions inside the headers map to 0. The range is kept
						// within the radio list.
						int start = mAllList.getFirstVisiblePosition()
								- mAllList.getHeaderViewsCount();
						if (start < 0)
							start = 0;

						int end = mAllList.getLastVisiblePosition() - mAllList.getHeaderViewsCount();
						ArrayList<RadioEntry> list = mAllAdapter.getChannels();
						if (list != null && list.size() > 0) {
							StringBuffer buffer = new StringBuffer();
							for (int j = start; j <= end && j < list.size(); j++) {
								long layerSongId = list.get(j).getRadioId();
								buffer.append(layerSongId).append("*");
							}
							// Trims the trailing '*'. If no id was appended, the buffer is empty
							// and this throws, which the catch below absorbs, so no redraw is
							// sent.
							buffer = buffer.deleteCharAt(buffer.length() - 1);

							String paramStrings = buffer.toString();
							if (!TextUtils.isEmpty(paramStrings)) {
								HashMap<Long, KGSong> maps = SongInfoCache
										.getInstance().getSongs(paramStrings);
								int totalSize = list.size();
								if (totalSize > 0) {
									for (int i = 0; i < totalSize; i++) {
										RadioEntry bean = list.get(i);
										long id = bean.getRadioId();
										KGSong song = maps.get(id);
										if (song != null)
											bean.setSongName(song.getSongName());
									}
									// Names are still stored while the user drags the list; only
									// the redraw is skipped.
									if (!isScrolling)
										mUiHandler.sendEmptyMessage(MSG_UPDATE_LIST);
								}
							}

						}
					}
				} catch (Exception e) {
				}

			}
			break;
			// Rebuilds the id batches from the adapter's current channels and starts the batch
			// chain at index 0. An empty adapter sends nothing.
			case GET_NET_KEYS_COUNT: {
				ArrayList<RadioEntry> list = mAllAdapter.getChannels();
				if (list != null && list.size() > 0) {
					keysArray = parseKeys(list);
					currentloadCount = 0;
					if (keysArray.size() > 0) {
						mBackgroundHandler
								.sendEmptyMessage(GET_NET_SONGS);
					}
				}

			}
			break;
			// Fetches one batch per message. The UI handler redraws, increments currentloadCount
			// and sends GET_NET_SONGS again, so batches run in order until currentloadCount equals
			// maxloadCount. If a fetch throws, MSG_UPDATE_SONG_LIST is never sent and the chain
			// stops at that batch.
			case GET_NET_SONGS: {
				try {
					ArrayList<RadioEntry> list = mAllAdapter.getChannels();
					if (currentloadCount < maxloadCount && keysArray != null
							&& list != null && list.size() > 0) {
						String paramStrings = keysArray
								.get(currentloadCount);
						if (!TextUtils.isEmpty(paramStrings)) {
							HashMap<Long, KGSong> maps = SongInfoCache.getInstance()
									.getSongs(paramStrings);
							int totalSize = list.size();
							if (totalSize > 0) {
								for (int i = 0; i < totalSize; i++) {
									RadioEntry bean = list.get(i);
									long id = bean.getRadioId();
									KGSong song = maps.get(id);
									if (song != null)
										bean.setSongName(song.getSongName());
								}
								mUiHandler
										.sendEmptyMessage(MSG_UPDATE_SONG_LIST);
							}
						}
					}
				} catch (Exception e) {
				}
			}
			break;
			// Stores one type's result. Example: on the first round all five lists are null, so
			// each first arrival raises mCount, from 0 up to 5, and the fifth arrival triggers the
			// merge. The merge always appends in the order music, news, entertainment, emotion,
			// life, whatever order the threads finished in.
			case GET_CATEGORY_CHANNEL: {
				RadioLoadResult result = (RadioLoadResult) msg.obj;
				switch (msg.arg1) {
					case 6:
						mMusicList = initRadioList(mMusicList, result.getRadioList());

						break;
					case 1:
						mNewsList = initRadioList(mNewsList, result.getRadioList());
						break;
					case 2:
						mEntertainmentList = initRadioList(mEntertainmentList, result
								.getRadioList());
						break;
					case 4:
						mEmotionList = initRadioList(mEmotionList, result.getRadioList());
						break;
					case 9:
						mLifeList = initRadioList(mLifeList, result.getRadioList());
						break;

				}
				if (mCount == 5) {
					mUiHandler.post(new Runnable() {

						@Override
						public void run() {
							addData(mMusicList);
							addData(mNewsList);
							addData(mEntertainmentList);
							addData(mEmotionList);
							addData(mLifeList);
							mUiHandler.sendEmptyMessage(MSG_REFRESH_DATA);
						}
					});
					// Resetting mCount lets the next load round count from zero.
					// GET_NET_KEYS_COUNT then builds the id batches from the adapter's channels.
					mCount = 0;
					mBackgroundHandler.sendEmptyMessage(GET_NET_KEYS_COUNT);
				}
			}
			break;
			// arg1 of 30 makes the UI handler show only getTopList(30) instead of the whole list.
			case GET_HOT_CHANNEL:
				HotRadioLoader loader = HotRadioLoader.getInstance();
				Category category = getCategory();
				if (category != null) {
					RadioLoadResult result = loader.load();
					if (result.isSuccess()) {
						Message msgr = new Message();
						msgr.what = MSG_NET_RESULT;
						msgr.obj = result;
						msgr.arg1 = 30;
						if (RadioFMFragment.instance != null) {
							RadioFMFragment.instance.waitForFragmentFirstStart();
						}
						mUiHandler.removeMessages(MSG_NET_RESULT);
						mUiHandler.sendMessage(msgr);
					} else {
						mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
					}
				} else {
					mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
				}
				break;
		}
	}

	/**
	 * Handles what codes sent to mUiHandler; it is the only place that changes which panel is
	 * visible after loading.
	 */
	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {
			case MSG_NET_RESULT: {
				RadioLoadResult result = (RadioLoadResult) msg.obj;
				if (result.isSuccess()) {
					ArrayList<RadioEntry> list = null;
					mRadioEntries = result.getRadioList();
					// GET_NET_CHANNEL leaves arg1 at 0, which shows the whole list; a nonzero arg1
					// shows only that many top entries.
					if (msg.arg1 != 0) {
						list = result.getTopList(msg.arg1);
					} else {
						list = mRadioEntries;
					}

					// An empty list leaves the panels as they are, so the loading panel remains
					// visible.
					if (list != null && list.size() > 0) {
						mAllAdapter.clearChannels();
						mAllAdapter.addChannels(list);
						mAllAdapter.notifyDataSetChanged();
						showMainView();
						mBackgroundHandler.sendEmptyMessage(GET_NET_KEYS_COUNT);
					}
				} else {
					showRefreshView();
				}

			}
			break;
			case MSG_UPDATE_LIST:
				mAllAdapter.notifyDataSetChanged();
				break;
			case MSG_SHOW_REFRESH:
				showRefreshView();
				break;
			// One step of the batch chain started in GET_NET_KEYS_COUNT: redraw, advance the
			// index, then request the next batch.
			case MSG_UPDATE_SONG_LIST:
				mAllAdapter.notifyDataSetChanged();
				currentloadCount++;
				mBackgroundHandler.sendEmptyMessage(GET_NET_SONGS);
				break;
			case MSG_REFRESH_DATA:
				mAllAdapter.notifyDataSetChanged();
				showMainView();
				break;
			// play state changes posted by PlayStateListener
			case 13140:
			case 13141:
			case 13144:
			case 13145:
				adapterNotifyDataSetChanged();
				break;
			default:
				break;
		}
	}

	/**
	 * Called only from GET_CATEGORY_CHANNEL on the background handler. Example: stored list null
	 * and 20 results gives mCount + 1 and returns the 20. Empty results post a refresh and return
	 * null; mCount still rises if the stored list was empty, and the refresh panel then resets
	 * mCount and all five lists.
	 */
	private synchronized ArrayList<RadioEntry> initRadioList(
			ArrayList<RadioEntry> mRadio, ArrayList<RadioEntry> results) {
		boolean isNullList = mRadio == null || mRadio.size() <= 0;
		if (isNullList)
			mCount++;
		
		if (results == null || results.size() <= 0) {
			mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
			results = null;
		}
		return results;
	}


	/**
	 * A missing type list posts the refresh panel and resets mCount, but lists already appended
	 * stay in the adapter until showRefreshView clears it.
	 */
	private void addData(ArrayList<RadioEntry> list) {
		if (list != null && list.size() > 0) {
			mAllAdapter.addChannels(list);
		} else {
			mUiHandler.sendEmptyMessage(MSG_SHOW_REFRESH);
			mCount = 0;
		}
	}

	/**
	 * Joins with '*' the radio ids of entries whose song id is nonzero. Example: song ids 0, 5, 8
	 * with radio ids 11, 12, 13 give "12*13". When no entry qualifies, deleteCharAt(-1) throws,
	 * and nothing here catches it.
	 */
	private String getKeysString(ArrayList<RadioEntry> list) {
		int mSize = list.size();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < mSize; i++) {
			long layerSongId = list.get(i).getSongId();
			if (layerSongId != 0)
				buffer.append(list.get(i).getRadioId()).append("*");
		}
		buffer = buffer.deleteCharAt(buffer.length() - 1);

		return buffer.toString();
	}

	/**
	 * Splits the channels into batches of 40 ids and sets maxloadCount. Example: 95 entries give
	 * mod 2, batches for indexes 0–39 and 40–79, then a remainder batch for 80–94, so maxloadCount
	 * is 3. 80 entries give two batches and maxloadCount 2. It also writes the keysArray and
	 * allCounts fields. Any exception is swallowed and the batches built so far are returned.
	 */
	private ArrayList<String> parseKeys(ArrayList<RadioEntry> data) {
		try {
			keysArray = new ArrayList<String>();
			int counts = data.size();
			allCounts = counts;
			int mod = counts / 40;// 计算需要循环的次数
			for (int i = 0; i < mod; i++) {
				StringBuffer buffer = new StringBuffer();
				for (int j = 0; j < 40; j++) {
					long layerSongId = data.get(40 * i + j).getRadioId();
					buffer.append(String.valueOf(layerSongId)).append("*");
				}
				buffer = buffer.deleteCharAt(buffer.length() - 1);
				keysArray.add(buffer.toString());
			}

			int remainder = counts % 40;// 获取余数
			if (remainder > 0) {
				StringBuffer buffer = new StringBuffer();
				for (int k = 0; k < remainder; k++) {
					long layerSongId = data.get(40 * mod + k).getRadioId();
					buffer.append(String.valueOf(layerSongId)).append("*");
				}
				buffer = buffer.deleteCharAt(buffer.length() - 1);
				keysArray.add(buffer.toString());
				maxloadCount = mod + 1;
			} else {
				maxloadCount = mod;
			}

		} catch (Exception e) {
		}
		return keysArray;
	}

	/**
	 * Fling pauses Glide image requests, and touch or idle resumes them. Idle schedules
	 * mScrollRunnable 2000 ms later when online, and a new touch cancels it, so song names are
	 * fetched only after the list has stayed still for two seconds.
	 */
	private final AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
					isScrolling = true;
					mBackgroundHandler
							.removeCallbacks(mScrollRunnable);
					Glide.with(FmNearFragment.this).resumeRequests();
				}
				break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
					isScrolling = false;
					if (NetworkUtils.isAvailable(getActivity())) {
						mBackgroundHandler.postDelayed(mScrollRunnable, 2000);
					}
					Glide.with(FmNearFragment.this).resumeRequests();
				}
				break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					Glide.with(FmNearFragment.this).pauseRequests();
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Collapses repeated requests into one pending GET_NET_VISIBLE_SONGS.
	 */
	private final Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			mBackgroundHandler.removeMessages(GET_NET_VISIBLE_SONGS);
			mBackgroundHandler
					.sendEmptyMessage(GET_NET_VISIBLE_SONGS);
		}
	};

	/**
	 * Plays from a copy of all adapter channels. index is an adapter position; the loop finds the
	 * entry with the same radio id in the copy. Example: tapping index 4 whose radio sits at 7 in
	 * the copy plays index 7; if no id matches, index 4 is used. The click is counted only when
	 * nothing is playing or buffering, or when a different radio is current. The full copy is
	 * always handed to PlayDataManager.
	 */
	private void playChannel(int index, FmNearAdapter adapter) {
		RadioEntry entry = (RadioEntry) adapter.getItem(index);
		ArrayList<RadioEntry> entries = new ArrayList<RadioEntry>();

		ArrayList<RadioEntry> layerClickRadios = mAllAdapter.getAllChannels();

		entries.addAll(layerClickRadios);


		int playIndex = index;

		for (int i = 0; i < entries.size(); i++) {
			if (entry.getRadioId() == entries.get(i).getRadioId()) {
				playIndex = i;
				break;
			} else {
				playIndex = index;
			}
		}
		if (KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isBuffering()) {
			if (entries.get(playIndex).getRadioId() != KGFmPlaybackServiceUtil
					.getCurrentRadioId())
				clickNearChoice(playIndex);
		} else {
			clickNearChoice(playIndex);
		}

		PlayDataManager.getInstance().play(getActivity(), entries,
				playIndex);

	}



	/**
	 * Example: position 10 falls in 9–11 and counts as emotion (4). Negative positions and
	 * positions of 12 or more all fall through to life (9).
	 */
	private void clickNearChoice(int position) {
		// every three positions belong to one channel type: music, news, entertainment, emotion, then life
		int UploadStatisticsKey;
		if (position < 0 || position >= 3) {
			if (position < 3 || position >= 6) {
				if (position < 6 || position >= 9) {
					if (position >= 9 && position < 12) {
						UploadStatisticsKey = 4;
					} else {
						UploadStatisticsKey = 9;
					}
				} else {
					UploadStatisticsKey = 2;
				}
			} else {
				UploadStatisticsKey = 1;
			}
		} else {
			UploadStatisticsKey = 6;
		}
		switch (UploadStatisticsKey) {
			case 1:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_NEAR_CHOICE_NEWS));
				break;
			case 2:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_NEAR_CHOICE_ENTERTAINMENT));
				break;
			case 4:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_NEAR_CHOICE_EMOTION));
				break;
			case 6:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_NEAR_CHOICE_MUSIC));
				break;
			case 9:
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_NEAR_CHOICE_LIFE));
				break;
			default:
				break;
		}

	}

	/**
	 * Public entry for a visible-song refresh; it does nothing until the background handler
	 * exists.
	 */
	public void refreshSongInfo() {
		if (mBackgroundHandler != null) {
			mBackgroundHandler.removeMessages(GET_NET_VISIBLE_SONGS);
			mBackgroundHandler
					.sendEmptyMessage(GET_NET_VISIBLE_SONGS);
		}

	}

	/**
	 * Refresh taps show the loading panel and reload all five types 100 ms later through the
	 * clicked view. Search taps create the dialog once, reuse it afterwards and report two stats
	 * events.
	 */
	public void onClickImplOnFmNearFragment(View view) {
		int id = view.getId();
		if (id == R.id.fm_refresh_img || id == R.id.fm_near_no_radio_layout) {
			showLoadingView();
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					loadCategoryData(6, 1, 2, 4, 9);
				}
			}, 100);
		} else if (id == R.id.fm_near_search_radio) {
			if (searchDialog == null) {
				searchDialog = new SearchDialog(getActivity(), -1, RadioFMFragment.instance, true);
			}
			searchDialog.show();
			StatsReporter.getInstance(getActivity()).report(4, 0, 0, 0, 0);
			StatsReporter.getInstance(getActivity()).report(7, 0, 0, 0, 0);
		}

	}

	private void showLoadingView() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mRefreshLayout.setVisibility(View.GONE);
		mAllList.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.GONE);
	}

	/**
	 * Besides switching panels, it drops all five type lists, resets mCount and empties the
	 * adapter, so the next loadCategoryData round counts and merges all five types from scratch.
	 */
	final void showRefreshView() {
		mLoadingLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.VISIBLE);
		mAllList.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.GONE);
		mMusicList = null;
		mNewsList = null;
		mEntertainmentList = null;
		mEmotionList = null;
		mLifeList = null;
		mCount = 0;
		mAllAdapter.clearChannels();

	}

	/**
	 * Jumps back to the top row before showing the list.
	 */
	private void showMainView() {
		mAllList.setSelection(0);
		mLoadingLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);
		mAllList.setVisibility(View.VISIBLE);
		mNoRadioLayout.setVisibility(View.GONE);
	}

	private void showNoRadioView() {
		mLoadingLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);
		mAllList.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.VISIBLE);
	}

	private void adapterNotifyDataSetChanged() {
		mAllAdapter.notifyDataSetChanged();
	}

	/**
	 * Undoes what onActivityCreated set up: releases the adapter, removes the play listener and
	 * unregisters the receiver. An unregister error is ignored.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAllAdapter != null)
			mAllAdapter.recycle();
		KGFmPlaybackServiceUtil.removeKGFmListener(playStateListener);
		if (mReceiver != null) {
			try {
				BroadcastUtils.unregisterReceiver(mReceiver);
			} catch (Exception e) {

			}
		}
	}



	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Turns play, pause, completion and error callbacks into UI messages, which handleUiMessage
	 * handles alike by redrawing the list so its play-state marks refresh. The buffering callbacks
	 * only log. Each callback checks the weak reference and does nothing once the fragment is
	 * gone.
	 */
	private static class PlayStateListener extends EmptyPlayerCallback {

		private WeakReference<FmNearFragment> mWeakReference;

		public PlayStateListener(FmNearFragment fragment) {
			mWeakReference = new WeakReference<FmNearFragment>(fragment);
		}

		@Override
		public void onBuffering() throws RemoteException {
			Log.d("fmnear", "onBufferingStart");

		}

		@Override
		public void onBufferingEnd() throws RemoteException {
			Log.d("fmnear", "onBufferingEnd") ;
		}

		@Override
		public void onPlay() throws RemoteException {
			Log.d("fmnear", "onPlay");
			FmNearFragment fragment = mWeakReference.get();
			if (fragment != null) {
				fragment.sendEmptyUiMessage(13140);
			}

		}

		@Override
		public void onCompletion() throws RemoteException {
			Log.d("fmnear", "onCompletion");
			FmNearFragment fragment = mWeakReference.get();
			if (fragment != null) {
				fragment.sendEmptyUiMessage(13144);
			}
		}

		@Override
		public void onError(int what, int extra) throws RemoteException {
			Log.d("fmnear", "onError");
			FmNearFragment fragment = mWeakReference.get();
			if (fragment != null) {
				fragment.sendEmptyUiMessage(13145);
			}
		}

		@Override
		public void onPause2() throws RemoteException {
			Log.d("fmnear", "onPause");
			FmNearFragment fragment = mWeakReference.get();
			if (fragment != null) {
				fragment.sendEmptyUiMessage(13141);
			}
		}

	}

	/**
	 * Reports the click to the collector first, ignoring any failure there, then dispatches it by
	 * view id.
	 */
	@Override
	public void onClick(View v) {
		try {
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
		}
		onClickImplOnFmNearFragment(v);
	}

	/**
	 * On a location change it waits 600 ms on the UI handler, resolves the city's category into
	 * the category field, resets the batch index and reloads through loadDate. On a collect change
	 * it passes the flag and source page to the adapter.
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if ("android.kugou.fm.locatinchange".equals(action)) {
				mUiHandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						String city = LocationManager.getInstance().getCity();
						if (TextUtils.isEmpty(city))
							city = "北京";
						category = CategoryDao.getInstance().getCategoryByCity(city);
						if (category != null) {
							currentloadCount = 0;
							loadDate();
						}

					}
				}, 600);


			} else if ("KG_ACTION_COLLECT_DATA".equals(action)) {
				if (mAllAdapter != null) {
					boolean is_collect = intent.getBooleanExtra("collect", false);
					int isFromWhere = intent.getIntExtra("KG_COLLECT_FROM_WHERE_PAGE", 0);
					mAllAdapter.setCollectedState(is_collect, isFromWhere);
				}
			}

		}
	};

	public void setListToFirstItem() {
		if (mAllList != null)
			mAllList.setSelectionFromTop(0, 0);

	}

	@Override
	protected void onSkinBgChanged() {
		super.onSkinBgChanged();
	}


	/**
	 * Reloads only after a failure, when the refresh panel is shown and the list is hidden. It
	 * applies the same network gate as loadCategoryData.
	 */
	public void reLoadingDate() {
		if (mRefreshLayout != null && mRefreshLayout.getVisibility() == View.VISIBLE) {
			if (mAllList != null && mAllList.getVisibility() == View.GONE) {
				if (NetworkUtils.isAvailable(getActivity())) {
					int networkType = DisplayUtils.getNetworkTypeValue(getActivity());
					if (networkType == 2 || LoginManager.isOnlineMode()) {
						showLoadingView();
						loadCategoryData(6, 1, 2, 4, 9);
					}
				}
			}
		}
	}

	public FmCategoryViewPager getmCategoryViewPager() {
		return mCategoryViewPager;
	}

	public CircleFlowIndicator getmCategoryIndicator() {
		return mCategoryIndicator;
	}

	/**
	 * Reads the cell tag as an index from 0 to 11, tracks the matching event and opens
	 * FmCategoryChannelFragment with a title and that index. Example: tag "3" gives
	 * mCategoryStrings[3] plus the suffix, while tag "0" uses the title alone. A tag outside 0 to
	 * 11 throws at the title lookup.
	 */
	private View.OnClickListener mCategoryItemOnclickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			try {
				DataCollector.getForeCollector().onClick(v);
			} catch (Throwable e) {
			}
			if (v.getTag() != null) {
				mCategoryIndex = Integer.valueOf(v.getTag().toString());
				Bundle bundle = new Bundle();
				switch (mCategoryIndex) {
					case 0:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_HOT));
						break;
					case 1:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_NEWS));
						break;
					case 2:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_ENTERTAINMENT));
						break;
					case 3:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_SPORTS));
						break;
					case 4:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_EMOTION));
						break;
					case 5:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_FINANCE));
						break;
					case 6:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_MUSIC));
						break;
					case 7:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_FOREIGN_LANGUAGE));
						break;
					case 8:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_TRAFFIC));
						break;
					case 9:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_LIFE));
						break;
					case 10:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_DIALECT));
						break;
					case 11:
						BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CLICK_CATEGORY_NETWORK));
						break;

				}

				bundle.putString("fm_near_category_title", mCategoryIndex == 0 ? mCategoryStrings[mCategoryIndex] : mCategoryStrings[mCategoryIndex] + "台");
				bundle.putInt("fm_near_category_index", mCategoryIndex);
				startFragment(FmCategoryChannelFragment.class, bundle);
			}
		}
	};


	/**
	 * Converts the list position into an adapter index by subtracting the three headers. Example:
	 * position 5 maps to index 2. Taps on header rows give a negative index and are ignored.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			try {
				DataCollector.getForeCollector().onClick(view);
			} catch (Throwable e) {
			}

			int realPosition = position - mAllList.getHeaderViewsCount();
			if (realPosition >= 0 && realPosition < mAllAdapter.getCount()) {
				playChannel(realPosition, mAllAdapter);
				StatsReporter.getInstance(getActivity()).report(7, 0, 0, 0, 0);

			}

		}
	};

}
