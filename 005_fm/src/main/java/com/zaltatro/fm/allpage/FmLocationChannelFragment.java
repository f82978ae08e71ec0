/*
 * Shows the radio channels of one category taken from the fragment arguments, then fills in each
 * channel's current song. Work alternates between a background handler and the UI handler:
 * loadDate posts the channel request, and the UI step shows the list. That step then starts a
 * chain where parseKeys splits channel ids into batches of 40. Each batch lookup on the background
 * thread is answered by a UI refresh, which advances currentloadCount and asks for the next batch.
 * Scroll idle and a local broadcast refresh only the visible rows, and a quick second tap on the
 * title bar jumps to the top.
 */
package com.zaltatro.fm.allpage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.fm.protocol.RadioListLoader;
import com.zaltatro.fm.protocol.RadioLoadResult;
import com.zaltatro.fm.protocol.SongInfoCache;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.fm.nearpage.NearRadioAdapter;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.res.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.fm.play.manager.PlayDataManager;

/**
 * Message codes named GET_ are handled by handleBackgroundMessage and codes named MSG_ by
 * handleUiMessage, so each step runs on the thread its code belongs to.
 */
public class FmLocationChannelFragment extends FmBaseWorkerFragment implements View.OnClickListener {
	private Category category;
	private ListView mAllList;
	private NearRadioAdapter mAllAdapter;
	private View mViewPage;
	private View mLoadingLayout;
	private View mRefreshLayout;
	private View mNoRadioLayout;
	private View mMainLayout;
	private ImageView mRefreshImg;

	private ImageButton mMenu;
	private ImageButton mBack;
	private TextView mTitle;
	/** 分别是 onTouch中的处理 */
	protected static final int MSG_HANDLER_REPEAT_CLICK_MSG = 0;
	/**
	 * Posted 1000 ms after a first tap so that a tap with no follow-up clears the tap count.
	 */
	protected static final int MSG_HANDLER_PRESS_CLICK = 2;
	private static final int GET_NET_LOCATION_CHANNEL = 66;
	private static final int MSG_NET_LOCATION_RESULT = 68;
	private static final int GET_NET_LOCATION_SONGS = 69;
	private static final int MSG_UPDATE_LOCATION_LIST = 70;
	private static final int GET_NET_LOCATION_KEYS_COUNT = 80;
	private static final int GET_NET_LOCATION_VISIBLE_SONGS = 71;
	private static final int MSG_SHOW_LOCATION_REFRESH = 73;
	private static final int MSG_UPDATE_LOCATION_SONG_LIST = 81;

	/**
	 * One "*"-joined id string per batch of at most 40 channels, built by parseKeys and indexed by
	 * currentloadCount.
	 */
	private ArrayList<String> keysArray;
	/**
	 * Number of batches in keysArray; the song chain stops once currentloadCount reaches it.
	 */
	private int maxloadCount;
	private int currentloadCount;
	private int allCounts;
	private String netTypeFlag;
	private Boolean isScrolling = false;
	private PlayStateListener playStateListener;
	private View mTitleBar;

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must be non-null here; a missing category is tolerated and later sends
		// loadDate to the refresh view.
		category = (Category) getArguments().get("fm_location_category");
		mViewPage = inflater.inflate(R.layout.fm_fragment_location, container, false);
		mMainLayout = mViewPage.findViewById(R.id.fm_location_content);
		mAllList = (ListView) mViewPage.findViewById(R.id.fm_location_listview);
		mLoadingLayout = mViewPage.findViewById(R.id.fm_location_loading_layout);
		mRefreshLayout = mViewPage.findViewById(R.id.fm_location_refresh_layout);
		mRefreshImg = (ImageView) mViewPage.findViewById(R.id.fm_refresh_img);
		mNoRadioLayout = mViewPage.findViewById(R.id.fm_location_no_radio_layout);

		mBack = (ImageButton) mViewPage.findViewById(R.id.fm_common_title_back_image);
		mTitle = (TextView) mViewPage.findViewById(R.id.fm_common_title_txt);
		mMenu = (ImageButton) mViewPage.findViewById(R.id.fm_common_title_menu);
		mTitleBar = mViewPage.findViewById(R.id.fm_location_title_bar);
		mTitleBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					DataCollector.getForeCollector().onTouch(v, event);
				} catch (Throwable e) {
				}

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:

					// The first press posts PRESS_CLICK after 1000 ms with arg1 1, and each later
					// press posts REPEAT_CLICK after 100 ms with the current count. The handler
					// acts only if arg1 still equals the count at delivery, so only the newest
					// press counts. Example: two presses within a second send arg1 2, and 100 ms
					// later the count is still 2, so the list jumps to row 0 and the count resets.
					// The pending PRESS_CLICK then sees 0, not 1, and does nothing.
					mClickCount++;
					if (mClickCount == 1) {

						Message msg = mHandler.obtainMessage(MSG_HANDLER_PRESS_CLICK);
						msg.what = MSG_HANDLER_PRESS_CLICK;
						msg.arg1 = mClickCount;
						mHandler.sendMessageDelayed(msg, 1000);
					} else if (mClickCount > 1) {
						Message msg = mHandler.obtainMessage(MSG_HANDLER_REPEAT_CLICK_MSG);
						msg.what = MSG_HANDLER_REPEAT_CLICK_MSG;
						msg.obj = v;
						msg.arg1 = mClickCount;
						mHandler.sendMessageDelayed(msg, 100);
					}
					break;
				default:
					break;
				}

				// Returning false leaves the event unconsumed, so normal touch handling on the
				// title bar still runs.
				return false;
			}
		});
		DisplayUtils.fitStatusBar(mViewPage.findViewById(R.id.fm_location_title_bar), getActivity());
		return mViewPage;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		netTypeFlag = NetworkUtils.getActiveNetworkTypeName(getActivity());
		mAllAdapter = new NearRadioAdapter(this, mAllList, 3);
		mAllList.setAdapter(mAllAdapter);
		mAllList.setOnItemClickListener(onItemClickListener);
		mAllList.setOnScrollListener(allScrollListener);

		// The listener holds the fragment only weakly and is removed again in onDestroy.
		playStateListener = new FmLocationChannelFragment.PlayStateListener(this);
		KGFmPlaybackServiceUtil.addKGFmListener(playStateListener);
		// The loading view is shown first; loadDate switches to the refresh view at once when
		// there is no category or no network.
		showLoadingView();
		loadDate();

		// 注册广播监听
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.kugou.fm.msg.refresh.song.info");
		filter.addAction("KG_ACTION_COLLECT_DATA");
		// Registered locally here and unregistered in onDestroy.
		BroadcastUtils.registerLocal(mReceiver, filter);

	}

	/**
	 * 初始化view
	 */
	private void initView() {
		mRefreshImg.setOnClickListener(this);
		mNoRadioLayout.setOnClickListener(this);
		mBack.setOnClickListener(this);
		mMenu.setOnClickListener(this);

		if (getCategory() != null) {
			// The suffix 台 is added only when the name lacks it anywhere, so "News" becomes
			// "News台" while a name already holding it is left unchanged.
			if (getCategory().getName().contains("台")) {
				mTitle.setText(getCategory().getName());
			} else {
				mTitle.setText(getCategory().getName() + "台");
			}
		}

	}

	/**
	 * 加载数据
	 */
	final void loadDate() {
		if (getCategory() == null) {
			showRefreshView();
			return;
		}

		// Entries are cleared before the new load, so later batch steps find an empty list until
		// the new result is set.
		mAllAdapter.clearEntries();

		if (NetworkUtils.isAvailable(getActivity())) {
			// Dropping any pending request first merges repeated refresh taps into a single load.
			mBackgroundHandler.removeMessages(GET_NET_LOCATION_CHANNEL);
			mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_CHANNEL);
		} else {
			showRefreshView();
		}
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {

		// These codes come from PlayStateListener on play, pause, completion and error, and only
		// redraw the rows.
		case 13140:
		case 13141:
		case 13144:
		case 13145:
			adapterNotifyDataSetChanged();
			break;
		case MSG_NET_LOCATION_RESULT:
			RadioLoadResult result = (RadioLoadResult) msg.obj;
			// A failed load shows the refresh view, a successful but empty one shows the no-radio
			// view, and a non-empty one shows the list and starts batch song loading.
			if (result.isSuccess()) {
				ArrayList<RadioEntry> radios = result.getRadioList();
				if (radios != null && radios.size() > 0) {
					mAllAdapter.setEntries(radios);
					mAllAdapter.notifyDataSetChanged();
					showMainView();
					// The background step reads the adapter entries, so they must be set before
					// this message is sent, as they are just above.
					mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_KEYS_COUNT);
				} else {
					showNoRadioView();
				}
			} else {
				showRefreshView();
			}
			break;
		case MSG_UPDATE_LOCATION_LIST:
			mAllAdapter.notifyDataSetChanged();
			break;
		case MSG_SHOW_LOCATION_REFRESH:
			showRefreshView();
			break;
		case MSG_UPDATE_LOCATION_SONG_LIST:
			mAllAdapter.notifyDataSetChanged();
			// Counting up here and only then asking for the next batch makes batches run strictly
			// one after another, each one shown before the next is fetched.
			currentloadCount++;
			mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_SONGS);
			break;
		default:
			break;
		}
	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {

		case GET_NET_LOCATION_CHANNEL:
			RadioListLoader allLocationChannelsLoader = new RadioListLoader(getActivity(), getCategory().getId());
			if (getCategory() != null) {
				RadioLoadResult result = allLocationChannelsLoader.load();
				if (result.isSuccess()) {
					Message reryMsg = new Message();
					reryMsg.what = MSG_NET_LOCATION_RESULT;
					reryMsg.obj = result;
					waitForFragmentFirstStart();
					// Any older pending result is discarded so only the newest list reaches the
					// UI.
					mUiHandler.removeMessages(MSG_NET_LOCATION_RESULT);
					mUiHandler.sendMessage(reryMsg);
				} else {
					mUiHandler.sendEmptyMessage(MSG_SHOW_LOCATION_REFRESH);
				}
			} else {
				mUiHandler.sendEmptyMessage(MSG_SHOW_LOCATION_REFRESH);
			}
			break;
		case GET_NET_LOCATION_KEYS_COUNT:
			ArrayList<RadioEntry> allChannel = mAllAdapter.getEntries();
			if (allChannel != null && allChannel.size() > 0) {
				// parseKeys also sets maxloadCount and allCounts; the index is reset so loading
				// starts from the first batch.
				keysArray = parseKeys(allChannel);
				currentloadCount = 0;
				if (keysArray.size() > 0) {
					mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_SONGS);
				}
			}
			break;
		case GET_NET_LOCATION_SONGS:
			try {
				ArrayList<RadioEntry> allChannel2 = mAllAdapter.getEntries();
				// Once the index reaches maxloadCount no further message is sent, which ends the
				// chain.
				if (currentloadCount < maxloadCount) {
					if (keysArray != null && allChannel2 != null && allChannel2.size() > 0) {
						String keynew = keysArray.get(currentloadCount);
						if (!TextUtils.isEmpty(keynew)) {
							// Songs are looked up by channel id across every entry; channels
							// without a song in the map keep whatever song they already had.
							HashMap<Long, KGSong> songs = SongInfoCache.getInstance().getSongs(keynew);

							int count = allChannel2.size();
							if (count > 0) {
								RadioEntry channelMode = null;
								KGSong song;
								for (int i = 0; i < count; i++) {
									channelMode = allChannel2.get(i);
									long channelNow = channelMode.getId();
									song = songs.get(channelNow);
									if (song != null) {
										channelMode.setCurrentSong(song);
									}
								}

								// The UI step is reached only when the batch key and the entry
								// list are non-empty; otherwise the chain stops here.
								mUiHandler.sendEmptyMessage(MSG_UPDATE_LOCATION_SONG_LIST);
							}
						}
					}
				}
			} catch (Exception e) {
			}

			break;
		case GET_NET_LOCATION_VISIBLE_SONGS:
			try {
				// Unlike the batch chain, this builds one key from the rows currently visible on
				// screen.
				if (mAllList != null && mAllAdapter != null) {
					int start = mAllList.getFirstVisiblePosition();
					int lastPosition = mAllList.getLastVisiblePosition();
					// The loop below is inclusive, so the last visible row is included. For
					// example, first 3 and last 9 request the ids at 3 to 9, seven in all.
					int end = lastPosition;
					ArrayList<RadioEntry> allChannel3 = mAllAdapter.getEntries();
					if (allChannel3 != null && allChannel3.size() > 0) {
						StringBuffer buffer = new StringBuffer();
						for (int i = start; i <= end; i++) {
							RadioEntry channelMode = allChannel3.get(i);
							long channelNow = channelMode.getId();
							buffer.append(channelNow).append("*");
						}
						// Removes the trailing "*", so visible ids 5 and 6 give the key "5*6".
						buffer.deleteCharAt(buffer.length() - 1);
						String keynew = buffer.toString();
						if (!TextUtils.isEmpty(keynew)) {
							HashMap<Long, KGSong> songs = SongInfoCache.getInstance().getSongs(keynew);

							int count = allChannel3.size();
							if (count > 0) {
								RadioEntry channelMode = null;
								KGSong song;
								for (int i = 0; i < count; i++) {
									channelMode = allChannel3.get(i);
									long channelNow = channelMode.getId();
									song = songs.get(channelNow);
									if (song != null) {
										channelMode.setCurrentSong(song);
									}
								}
								// While isScrolling is true the songs are still stored on the
								// entries, but the list is not redrawn.
								if (!isScrolling) {
									mUiHandler.sendEmptyMessage(MSG_UPDATE_LOCATION_LIST);
								}
							}
						}
					}
				}
			} catch (Exception e) {
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Joins the ids of channels whose status is not 0 with "*". Example: ids 10, 11 and 12 with
	 * statuses 1, 0 and 2 give "10*12".
	 */
	private String getKeysString(ArrayList<RadioEntry> channels) {
		int size = channels.size();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < size; i++) {
			if (channels.get(i).getStatus() != 0) {
				buffer.append(channels.get(i).getId()).append("*");
			}
		}
		buffer.deleteCharAt(buffer.length() - 1);
		return buffer.toString();
	}

	/**
	 * 接口调用获得电台信息后，处理keys
	 * 
	 * @param channels
	 *            电台集合
	 */
	private ArrayList<String> parseKeys(ArrayList<RadioEntry> channels) {
		try {
			keysArray = new ArrayList<>();
			allCounts = channels.size();

			int maxRequestCount = allCounts / 40;
			for (int i = 0; i < maxRequestCount; i++) {
				StringBuffer buffer = new StringBuffer();
				for (int j = 0; j < 40; j++) {
					buffer.append(String.valueOf(channels.get(i * 40 + j).getId())).append("*");
				}

				buffer.deleteCharAt(buffer.length() - 1);
				keysArray.add(buffer.toString());
			}
			int restCount = allCounts % 40;

			if (restCount > 0) {

				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < restCount; i++) {
					buffer.append(String.valueOf(channels.get(maxRequestCount * 40 + i).getId())).append("*");
				}

				buffer.deleteCharAt(buffer.length() - 1);
				keysArray.add(buffer.toString());
				maxloadCount = maxRequestCount + 1;
			} else {
				maxloadCount = maxRequestCount;
			}
			return keysArray;
		} catch (Exception e) {
			return keysArray;
		}
	}

	/**
	 * The queue is a copy of the adapter entries. The clicked channel is found again in it by id,
	 * and the clicked position is kept if no id matches.
	 */
	private void playChannel(int position, NearRadioAdapter allAdapter2) {
		RadioEntry channel = allAdapter2.getEntry(position);
		ArrayList<RadioEntry> queue = new ArrayList<RadioEntry>();
		queue.addAll(mAllAdapter.getEntriesCopy());

		int newPosition = position;
		for (int i = 0; i < queue.size(); i++) {
			if (channel.getId() == queue.get(i).getId()) {
				newPosition = i;
				break;
			}
		}

		// статистику отправляем, если ничего не играет или выбранное радио
		// отличается от текущего
		boolean mustSentStat = true;
		if (KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmPrepared()) {
			if (queue.get(newPosition).getId() == KGFmPlaybackServiceUtil.getCurrentRadioId()) {
				mustSentStat = false;
			}
		}

		if (mustSentStat) {
			reportCategoryStat();
		}

		// The whole list is handed over as the play queue, starting at the clicked channel.
		PlayDataManager.getInstance().play(getActivity(), queue, newPosition);
	}

	// отсылаем статистику выбора радио в зависимости от категории
	private void reportCategoryStat() {
		// Category id 3 is reported with its own trace event; every other id shares one event.
		if (getCategory().getId() == 3) {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.CATEGORY_THREE_CHANNEL_PLAY));
		} else {
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.OTHER_CATEGORY_CHANNEL_PLAY));
		}

	}

	public void onClickImplOnFmLocationChannelFragment(View v) {

		int id = v.getId();

		// Refresh image and no-radio layout both show the loading view, then reload 100 ms later
		// through a runnable posted on the tapped view.
		if (id == R.id.fm_refresh_img || id == R.id.fm_location_no_radio_layout) {
			showLoadingView();

			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadDate();
				}
			}, 100);

		} else if (id == R.id.fm_common_title_back_image) {
			// 返回
			finish(true);
		} else if (id == R.id.fm_common_title_menu) {
			showMenu(true);
		}
	}

	/**
	 * Each of these four methods makes exactly one of the four layouts visible and hides the other
	 * three.
	 */
	private void showLoadingView() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		mRefreshLayout.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.GONE);
	}

	final void showRefreshView() {
		mLoadingLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.VISIBLE);
		mMainLayout.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.GONE);
	}

	private void showMainView() {
		mLoadingLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.VISIBLE);
		mNoRadioLayout.setVisibility(View.GONE);
	}

	private void showNoRadioView() {
		mLoadingLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.VISIBLE);
	}

	private void adapterNotifyDataSetChanged() {
		mAllAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cleanup mirrors setup: the adapter is released, the play listener removed and the
		// receiver unregistered, with unregister failures ignored.
		if (mAllAdapter != null) {
			mAllAdapter.release();
		}
		KGFmPlaybackServiceUtil.removeKGFmListener(playStateListener);
		if (mReceiver != null) {
			try {
				BroadcastUtils.unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Turns playback callbacks into UI messages; the weak reference lets the fragment be collected
	 * while the service still holds this callback. Buffering callbacks do nothing.
	 */
	private static class PlayStateListener extends EmptyPlayerCallback {
		private WeakReference<FmLocationChannelFragment> fragmentRef;

		public PlayStateListener(FmLocationChannelFragment mFragment) {
			fragmentRef = new WeakReference<FmLocationChannelFragment>(mFragment);
		}

		@Override
		public void onBuffering() throws RemoteException {

		}

		@Override
		public void onBufferingEnd() throws RemoteException {

		}

		@Override
		public void onPlay() throws RemoteException {
			FmLocationChannelFragment fm = fragmentRef.get();
			if (fm == null) {
				return;
			}
			fm.sendEmptyUiMessage(13140);
		}

		@Override
		public void onCompletion() throws RemoteException {
			FmLocationChannelFragment fm = fragmentRef.get();
			if (fm == null) {
				return;
			}
			fm.sendEmptyUiMessage(13144);
		}

		@Override
		public void onError(int what, int extra) throws RemoteException {
			FmLocationChannelFragment fm = fragmentRef.get();
			if (fm == null) {
				return;
			}
			fm.sendEmptyUiMessage(13145);
		}

		@Override
		public void onPause2() throws RemoteException {
			FmLocationChannelFragment fm = fragmentRef.get();
			if (fm == null) {
				return;
			}
			fm.sendEmptyUiMessage(13141);
		}
	}

	/**
	 * Clicks go to the data collector first, with any throwable ignored, then start playback and
	 * report a fixed statistics event.
	 */
	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onChannelItemClick(AdapterView<?> parent, View view, int position, long id) {

			playChannel(position, mAllAdapter);
			StatsReporter.getInstance(getActivity()).report(7, 0L, 0L, 0, 0);

		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {

			try {
				DataCollector.getForeCollector().onClick(view);
			} catch (Throwable e) {
			}

			onChannelItemClick(parent, view, position, id);

		}
	};

	private AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Idle schedules a visible-row song refresh 2000 ms later if the network is up, and a
			// new touch scroll cancels it. Fling pauses image requests, which idle and touch
			// scroll resume.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				if (NetworkUtils.isAvailable(getActivity())) {
					mBackgroundHandler.postDelayed(mScrollRunnable, 2000);
				}
				Glide.with(FmLocationChannelFragment.this).resumeRequests();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mBackgroundHandler.removeCallbacks(mScrollRunnable);
				Glide.with(FmLocationChannelFragment.this).resumeRequests();
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				Glide.with(FmLocationChannelFragment.this).pauseRequests();
				break;
			default:
				break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * Removing the pending message before sending merges several triggers into one refresh of the
	 * visible rows.
	 */
	private Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			mBackgroundHandler.removeMessages(GET_NET_LOCATION_VISIBLE_SONGS);
			mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_VISIBLE_SONGS);

		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// The song-info action refreshes the visible rows; the collect action passes its flag
			// and source page to the adapter, defaulting to false and 0.
			if ("android.kugou.fm.msg.refresh.song.info".equals(action)) {
				mBackgroundHandler.removeMessages(GET_NET_LOCATION_VISIBLE_SONGS);
				mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_VISIBLE_SONGS);
			} else if ("KG_ACTION_COLLECT_DATA".equals(action) && mAllAdapter != null) {
				mAllAdapter.updateCollectState(intent.getBooleanExtra("collect", false),
						intent.getIntExtra("KG_COLLECT_FROM_WHERE_PAGE", 0));
			}
		}
	};

	/**
	 * 标题栏连续点击计数
	 */
	private int mClickCount = 0;

	/**
	 * Reads the tap count at delivery time and compares it with the count carried in arg1, so only
	 * the latest tap acts.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int totalCount = mClickCount;
			int curCount = msg.arg1;

			switch (msg.what) {
			case MSG_HANDLER_REPEAT_CLICK_MSG: {
				if (curCount == totalCount) { // 最后一次响应

					if (totalCount >= 2) { // 回首页
						if ((mAllList != null) && (mAllList.getCount() > 0)) {
							mAllList.setSelection(0);
						}
						resetClickCount();

					}
				}
				break;
			}

			case MSG_HANDLER_PRESS_CLICK: {
				// The count is cleared only if exactly one tap happened in the last second, so a
				// lone old tap cannot pair with a much later one.
				if (totalCount == 1) {
					resetClickCount();
				}

				break;
			}
			default:
				return;
			}

		}

	};

	/**
	 * 将点击数据归0
	 */
	protected void resetClickCount() {
		mClickCount = 0;
	}

	@Override
	public void onClick(View v) {

		// Collector failures are ignored so click handling always continues.
		try {
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable e) {
		}
		onClickImplOnFmLocationChannelFragment(v);

	}

}
