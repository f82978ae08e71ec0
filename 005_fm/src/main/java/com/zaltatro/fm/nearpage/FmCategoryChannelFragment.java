/*
 * Shows one category's list of radio stations and then fills in each station's current song name.
 * onActivityCreated wires the list and registers the playback listener and receivers, then posts
 * the channel load to the background handler. The background handler fetches or slices the
 * stations and hands them to the UI handler, which shows the list and starts a song-name pass.
 * That pass splits station keys into groups of 40 and bounces between the background and UI
 * handlers, one group per round trip, until every group is fetched. After scrolling stops, a
 * delayed lookup refreshes song names for the visible rows, and playback callbacks redraw the
 * list.
 */
package com.zaltatro.fm.nearpage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.network.ipcheck.IpCheckHelper;
import com.zaltatro.common.player.manager.EmptyPlayerCallback;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.fm.protocol.ChannelLoader;
import com.zaltatro.fm.protocol.HotRadioLoader;
import com.zaltatro.fm.protocol.RadioLoadResult;
import com.zaltatro.fm.protocol.SongInfoCache;
import com.zaltatro.fm.statistics.StatsReporter;
import com.zaltatro.fm.common.FmBaseWorkerFragment;
import com.zaltatro.fm.db.entity.Category;
import com.zaltatro.android.netmusic.radio.RadioFMFragment;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.res.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.TraceEvents;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.common.apm.auto.ApmForegroundModel;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.fm.play.manager.PlayDataManager;

/**
 * Four layouts share the content area (loading, refresh, main list, no-radio); each show* method
 * below makes exactly one of them visible and hides the other three.
 */
public class FmCategoryChannelFragment extends FmBaseWorkerFragment implements View.OnClickListener {

	/**
	 * MSG_* codes are handled by handleUiMessage and GET_* codes by handleBackgroundMessage; the
	 * literals 66 and 80 used elsewhere in this class equal GET_NET_LOCATION_CHANNEL and
	 * GET_NET_LOCATION_KEYS_COUNT.
	 */
	protected static final int MSG_HANDLER_REPEAT_CLICK_MSG = 0;
	protected static final int MSG_HANDLER_PRESS_CLICK = 2;
	private static final int GET_NET_LOCATION_CHANNEL = 66;
	private static final int MSG_NET_LOCATION_RESULT = 68;
	private static final int GET_NET_LOCATION_SONGS = 69;
	private static final int MSG_UPDATE_LOCATION_LIST = 70;
	private static final int GET_NET_LOCATION_VISIBLE_SONGS = 71;
	private static final int MSG_SHOW_LOCATION_REFRESH = 73;
	private static final int GET_NET_LOCATION_KEYS_COUNT = 80;
	private static final int MSG_UPDATE_LOCATION_SONG_LIST = 81;
	private String mTitle;
	private NearRadioAdapter mAllAdapter;
	private ListView mAllList;
	private Button mRefreshBtn;
	private View mRefreshLayout;
	private View mLoadingLayout;
	private View mNoRadioLayout;
	private View mMainLayout;
	private View mViewPage;
	private BroadcastReceiver mLoacalBroadcastReceiver;

	private PlayStateListener playStateListener;
	/**
	 * Category index from the arguments: 0 selects the hot list of up to 50 stations, any other
	 * value loads that index through ChannelLoader, and bi() uses it to pick a trace event.
	 */
	private int mIndex;
	/**
	 * Optional preloaded station list taken from the arguments; when it is present, the channel
	 * load slices it instead of calling a loader.
	 */
	private ArrayList<RadioEntry> mList;
	private String netTypeFlag;
	private Boolean isScrolling = false;
	/**
	 * keysArray holds the "*"-joined key groups, currentloadCount is the index of the next group
	 * to fetch, and maxloadCount is the number of groups; the song pass stops once
	 * currentloadCount reaches maxloadCount.
	 */
	private ArrayList<String> keysArray;
	private int maxloadCount;
	private int currentloadCount;
	private int allCounts;
	private int mClickCount = 0;

	private Category category = null;

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The arguments bundle is dereferenced without a check, so this fragment must be created
		// with arguments set.
		Bundle arg = this.getArguments();
		mTitle = arg.getString("fm_near_category_title");
		// When the list key is absent, mList stays null and the background load goes to the
		// network loaders.
		mList = arg.getParcelableArrayList("fm_near_category_list");
		mIndex = arg.getInt("fm_near_category_index");
		mViewPage = inflater.inflate(R.layout.fm_fragment_category, container, false);
		mMainLayout = mViewPage.findViewById(R.id.fm_location_content);
		mAllList = (ListView) mViewPage.findViewById(R.id.fm_location_listview);
		mLoadingLayout = mViewPage.findViewById(R.id.fm_location_loading_layout);
		mRefreshLayout = mViewPage.findViewById(R.id.fm_location_refresh_layout);
		mRefreshBtn = (Button) mViewPage.findViewById(R.id.btn_refresh);
		mNoRadioLayout = mViewPage.findViewById(R.id.fm_location_no_radio_layout);
		return mViewPage;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so only a resumed fragment jumps
		// back to the top on "action_radio_top".
		IntentFilter intent = new IntentFilter();
		intent.addAction("action_radio_top");
		BroadcastUtils.registerLocal(mLoacalBroadcastReceiver, intent);
	};

	@Override
	public void onPause() {
		super.onPause();
		BroadcastUtils.unregisterReceiver(mLoacalBroadcastReceiver);
	};

	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
		netTypeFlag = NetworkUtils.getActiveNetworkTypeName(getActivity());
		mAllAdapter = new NearRadioAdapter(this, mAllList, 3);
		mAllList.setAdapter(mAllAdapter);
		mAllList.setOnItemClickListener(onItemClickListener);
		mAllList.setOnScrollListener(allScrollListener);
		playStateListener = new PlayStateListener(this);
		// Added here and removed in onDestroy; its callbacks post redraw messages to the UI
		// handler.
		KGFmPlaybackServiceUtil.addKGFmListener(playStateListener);
		showLoadingView();
		loadDate();
		IntentFilter intent = new IntentFilter();
		intent.addAction("android.kugou.fm.msg.refresh.song.info");
		intent.addAction("KG_ACTION_COLLECT_DATA");
		// mReceiver is registered for the fragment's whole lifetime, until onDestroy, unlike the
		// top-scroll receiver, which follows resume and pause.
		BroadcastUtils.registerLocal(mReceiver, intent);

		mLoacalBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("action_radio_top")) {
					mAllList.setSelection(0);
				}
			}
		};
	}

	/**
	 * Holds the fragment through a WeakReference so the registered listener does not keep the
	 * fragment reachable. Each non-empty callback posts a UI message whose case in handleUiMessage
	 * only redraws the adapter.
	 */
	private static class PlayStateListener extends EmptyPlayerCallback {
		private WeakReference<FmCategoryChannelFragment> fragmentRef;

		public PlayStateListener(FmCategoryChannelFragment fragment) {
			fragmentRef = new WeakReference<FmCategoryChannelFragment>(fragment);
		}

		@Override
		public void onBuffering() throws RemoteException {

		}

		@Override
		public void onBufferingEnd() throws RemoteException {
			// Once the fragment has been collected, get() returns null and the event is dropped.
			FmCategoryChannelFragment fragment = fragmentRef.get();
			if (null != fragment) {
				fragment.sendEmptyUiMessage(13140);
			}
		}

		@Override
		public void onPlay() throws RemoteException {

		}

		@Override
		public void onCompletion() throws RemoteException {
			FmCategoryChannelFragment fragment = fragmentRef.get();
			if (null != fragment) {
				fragment.sendEmptyUiMessage(13144);
			}
		}

		@Override
		public void onError(int what, int extra) throws RemoteException {
			FmCategoryChannelFragment fragment = fragmentRef.get();
			if (null != fragment) {
				fragment.sendEmptyUiMessage(13145);
			}
		}

		@Override
		public void onPause2() throws RemoteException {
			FmCategoryChannelFragment fragment = fragmentRef.get();
			if (null != fragment) {
				fragment.sendEmptyUiMessage(13141);
			}
		}
	}

	private void initView() {
		mRefreshBtn.setOnClickListener(this);
		mNoRadioLayout.setOnClickListener(this);

	}

	/**
	 * Clears the adapter before reloading. Removing message 66 before sending it leaves at most
	 * one pending load, so repeated refresh taps collapse into one. Without a network the refresh
	 * view is shown at once, which also broadcasts status -1.
	 */
	final void loadDate() {
		mAllAdapter.clearEntries();
		if (NetworkUtils.isAvailable(this.getActivity())) {
			mBackgroundHandler.removeMessages(66);
			mBackgroundHandler.sendEmptyMessage(66);
		} else {
			showRefreshView();
		}
	}

	/**
	 * Tints five list-item icons with the skin's common-widget color; any drawable that comes back
	 * null is skipped.
	 */
	private void refreshDrawable() {
		Drawable delete = getResources().getDrawable(R.drawable.fm_list_item_uncollect_icon);
		Drawable collect = getResources().getDrawable(R.drawable.fm_list_item_collect_icon);
		Drawable share = getResources().getDrawable(R.drawable.fm_list_item_program_icon);
		Drawable bindPhone = getResources().getDrawable(R.drawable.fm_list_item_share_icon);
		Drawable recommend = getResources().getDrawable(R.drawable.fm_list_item_delete_icon);
		int color = SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
		ColorFilter colorFilter = SkinEngine.createTintFilter(color);
		if (delete != null) {
			delete.setColorFilter(colorFilter);
		}
		if (collect != null) {
			collect.setColorFilter(colorFilter);
		}
		if (share != null) {
			share.setColorFilter(colorFilter);
		}
		if (bindPhone != null) {
			bindPhone.setColorFilter(colorFilter);
		}
		if (recommend != null) {
			recommend.setColorFilter(colorFilter);
		}
	}

	@Override
	protected void onSkinAllChanged() {
		super.onSkinAllChanged();
	}

	@Override
	protected void handleUiMessage(Message msg) {
		switch (msg.what) {

		// Three outcomes, each broadcast: a non-empty list broadcasts 1, an empty list broadcasts
		// 2 and null broadcasts -1. Only the non-empty case starts the song-name pass (message
		// 80), and it does so after setEntries, because that background step reads its stations
		// from the adapter.
		case MSG_NET_LOCATION_RESULT:
			ArrayList<RadioEntry> list = (ArrayList<RadioEntry>) msg.obj;
			if (list != null) {
				if (list.size() > 0) {
					mAllAdapter.setEntries(list);
					mAllAdapter.notifyDataSetChanged();
					showMainView();
					mBackgroundHandler.sendEmptyMessage(80);

					sendDataStatusLoaclBroadcast(1);
				} else {
					showNoRadioView();
					sendDataStatusLoaclBroadcast(2);
				}
			} else {
				showNoRadioView();
				sendDataStatusLoaclBroadcast(-1);
			}
			break;
		// Clears the counter only when a single tap is pending; a count of two or more is left for
		// the repeat-click message.
		case MSG_HANDLER_PRESS_CLICK:
			if (mClickCount == 1) {
				resetClickCount();
			}
			break;
		// arg1 carries the click count at the time the message was posted, and a mismatch means
		// another tap came in, so the stale message returns early. Example: arg1=2 with
		// mClickCount=2 jumps to row 0 of a non-empty list and resets; arg1=1 with mClickCount=2
		// is ignored; arg1=1 with mClickCount=1 just resets.
		case MSG_HANDLER_REPEAT_CLICK_MSG:
			int arg1 = msg.arg1;
			int currentClickCount = mClickCount;
			if (arg1 == currentClickCount) {
				if (currentClickCount >= 2) {
					if (mAllList != null && mAllList.getCount() > 0) {
						mAllList.setSelection(0);
					}
					resetClickCount();
				}
			} else {
				return;
			}
			if (currentClickCount == 1) {
				resetClickCount();
			}
			break;
		case MSG_SHOW_LOCATION_REFRESH:
			showRefreshView();
			break;
		case MSG_UPDATE_LOCATION_LIST:
			mAllAdapter.notifyDataSetChanged();
			break;

		// One step of the group loop: redraw, advance to the next group, then ask the background
		// handler for it. currentloadCount is incremented before the send, so the background step
		// reads the new index.
		case MSG_UPDATE_LOCATION_SONG_LIST:
			mAllAdapter.notifyDataSetChanged();
			currentloadCount++;
			mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_SONGS);
			break;
		case 13140:
		case 13141:
		case 13144:
		case 13145:
			adapterNotifyDataSetChanged();
			break;

		}

	}

	protected void resetClickCount() {
		mClickCount = 0;

	}

	@Override
	protected void handleBackgroundMessage(Message msg) {
		switch (msg.what) {

		// Picks one of three sources: with mList null and index 0, HotRadioLoader's top 50; with
		// mList null and any other index, ChannelLoader for that index; with mList set, a prefix
		// of mList and no loader call.
		case GET_NET_LOCATION_CHANNEL:
			Message result = mUiHandler.obtainMessage(MSG_NET_LOCATION_RESULT);
			if (mList == null) {
				if (mIndex == 0) {
					HotRadioLoader dataSource = HotRadioLoader.getInstance();
					RadioLoadResult loadResult = dataSource.load();
					if (loadResult.isSuccess()) {
						int RequestChannelCounts = 50;
						result.obj = loadResult.getTopList(RequestChannelCounts);
						if (RadioFMFragment.instance != null) {
							RadioFMFragment.instance.waitForFragmentFirstStart();
						}
						// Pending results are removed first, so only the newest result is waiting
						// on the UI handler.
						mUiHandler.removeMessages(MSG_NET_LOCATION_RESULT);
						mUiHandler.sendMessage(result);
					} else {
						// A failed load shows the refresh view; the loader's error code is
						// reported on both success and failure.
						mUiHandler.sendEmptyMessage(MSG_SHOW_LOCATION_REFRESH);
					}
					int errorReportCode = dataSource.getErrorCode();
					sendApm(errorReportCode);
				} else {
					ChannelLoader dataSource = ChannelLoader.getInstance();
					RadioLoadResult loadResult = dataSource.load(mIndex);
					if (loadResult.isSuccess()) {
						result.obj = loadResult.getRadioList();
						if (RadioFMFragment.instance != null) {
							RadioFMFragment.instance.waitForFragmentFirstStart();
						}
						mUiHandler.removeMessages(MSG_NET_LOCATION_RESULT);
						mUiHandler.sendMessage(result);
					} else {
						mUiHandler.sendEmptyMessage(MSG_SHOW_LOCATION_REFRESH);
					}
					int errorReportCode = dataSource.getErrorCode();
					sendApm(errorReportCode);
				}
			} else {
				// Example: 75 preloaded stations in category 0 gives min(75, 50) = 50 copied; 12
				// stations in category 2 gives all 12, since that category's cap is 30.
				int RequestChannelCounts = mIndex == 0 ? 50 : 30;
				int counts = mList.size() > RequestChannelCounts ? RequestChannelCounts : mList.size();
				ArrayList<RadioEntry> radioynamic = new ArrayList<RadioEntry>();
				for (int i = 0; i < counts; i++) {
					radioynamic.add(mList.get(i));
				}
				result.obj = radioynamic;
				waitForFragmentFirstStart();
				mUiHandler.removeMessages(MSG_NET_LOCATION_RESULT);
				mUiHandler.sendMessage(result);
				// -1 is not above 0, so sendApm finishes the report without an error-code
				// parameter.
				int errorReportCode = -1;
				sendApm(errorReportCode);
			}
			break;
		// Looks up songs only for the rows currently on screen, from the first visible row up to
		// the last visible one. Song names are matched back to the stations by
		// radio key. The list is redrawn only when isScrolling is false. Any exception is
		// swallowed and nothing is updated.
		case GET_NET_LOCATION_VISIBLE_SONGS:
			int first;
			int last;
			try {
				if (mAllList != null && mAllAdapter != null) {
					first = mAllList.getFirstVisiblePosition();
					last = mAllList.getLastVisiblePosition();
					ArrayList<RadioEntry> entrylist = mAllAdapter.getEntries();
					if (entrylist != null && entrylist.size() > 0) {
						StringBuffer keysBuffer = new StringBuffer();
						// Visible positions are inclusive at both ends; for rows with keys 11, 12
						// and 13 the loop builds "11*12*13*".
						for (int m = first; m <= last; m++) {
							keysBuffer.append(entrylist.get(m).getRadioKey()).append("*");
						}
						// Drops the trailing "*". When the buffer is empty, this call throws, and
						// the catch below ends the step without any update.
						keysBuffer.deleteCharAt(keysBuffer.length() - 1);
						String getkeyString = keysBuffer.toString();
						if (!TextUtils.isEmpty(getkeyString)) {
							HashMap<Long, KGSong> songmaplist = SongInfoCache.getInstance().getSongs(getkeyString);

							int counts = entrylist.size();
							if (counts > 0) {
								// Walks every adapter entry, not just the visible ones; an entry
								// whose key is absent from the returned map keeps its current song
								// name.
								for (int i = 0; i < counts; i++) {
									RadioEntry entry = (RadioEntry) entrylist.get(i);
									KGSong tempentry = (KGSong) songmaplist.get(Long.valueOf(entry.getRadioKey()));
									if (tempentry != null) {
										entry.setSongName(tempentry.getSongName());
									}
								}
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
		// Fetches a single group, keysArray[currentloadCount]. The next round trip is posted only
		// after that group is processed, so an empty key string, a finished count or an exception
		// ends the loop.
		case GET_NET_LOCATION_SONGS:
			try {
				ArrayList<RadioEntry> entryArrayList = mAllAdapter.getEntries();
				if (currentloadCount < maxloadCount && keysArray != null) {
					if (entryArrayList != null && entryArrayList.size() > 0) {
						String keyString = keysArray.get(currentloadCount);
						if (!TextUtils.isEmpty(keyString)) {
							HashMap<Long, KGSong> songMap = SongInfoCache.getInstance().getSongs(keyString);

							int counts = entryArrayList.size();
							if (counts > 0) {
								for (int i = 0; i < counts; i++) {
									RadioEntry entry = (RadioEntry) entryArrayList.get(i);
									KGSong tempentry = (KGSong) songMap.get(Long.valueOf(entry.getRadioKey()));
									if (tempentry != null) {
										entry.setSongName(tempentry.getSongName());
									}
								}
								mUiHandler.sendEmptyMessage(MSG_UPDATE_LOCATION_SONG_LIST);
							}
						}
					}
				}
			} catch (Exception e) {
			}
			break;

		// parseKeys also sets maxloadCount, and resetting currentloadCount to 0 makes every reload
		// restart from the first group.
		case GET_NET_LOCATION_KEYS_COUNT:
			ArrayList<RadioEntry> rlist = mAllAdapter.getEntries();
			if (rlist != null && rlist.size() > 0) {
				keysArray = parseKeys(rlist);
				currentloadCount = 0;
				if (keysArray.size() > 0) {
					mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_SONGS);
				}
			}
			break;
		}

	}

	/**
	 * Reports only while the persisted flag is false, then sets it, so later loads send nothing. A
	 * positive error code is attached before finish; zero or negative codes finish without it.
	 */
	private void sendApm(int errorReportCode) {
		boolean hadReport = CommonSettingPrefs.getInstance().isFmStartApmSent();
		if (hadReport == false) {
			if (errorReportCode > 0) {
				ApmForegroundModel.getInstance().addBusinessParam("41014", "error_code_net", String.valueOf(errorReportCode));
			}
			ApmForegroundModel.getInstance().finish("41014");
			CommonSettingPrefs.getInstance().setFmStartApmSent(true);
		}
	}

	/**
	 * 将电台信息ArrayList<RadioEntry>转换为keys字符串
	 * 
	 * @param channels
	 * @return keys字符串
	 */
	private String getKeysString(ArrayList<RadioEntry> channels) {
		int counts = channels.size();
		StringBuffer keysBuffer = new StringBuffer();
		for (int i = 0; i < counts; i++) {
			// Unlike parseKeys, stations whose radio type is 0 are left out of the joined string.
			if (channels.get(i).getRadioType() != 0)
				keysBuffer.append(channels.get(i).getRadioKey()).append("*");
		}
		keysBuffer.deleteCharAt(keysBuffer.length() - 1);
		String retVal = keysBuffer.toString();
		return retVal;
	}

	/**
	 * ArrayList<RadioEntry>里转换为多个key字符串，每40个电台一组
	 * 
	 * @param channels
	 *            已搜索到的电台列表
	 * @return keysArray ArrayList
	 */
	private ArrayList<String> parseKeys(ArrayList<RadioEntry> channels) {
		try {
			// Assigns the keysArray and allCounts fields directly as well as returning the list,
			// so the caller's assignment stores the same object.
			keysArray = new ArrayList<String>();
			allCounts = channels.size();
			// Example: 95 stations give pgNums=2 full groups (indexes 0–39 and 40–79) and last=15,
			// so a third group of 80–94 is added and maxloadCount=3. 80 stations give two groups,
			// last=0 and maxloadCount=2.
			int pgNums = allCounts / 40;
			for (int i = 0; i < pgNums; i++) {
				StringBuffer keysBuffer = new StringBuffer();
				for (int j = 0; j < 40; j++) {
					keysBuffer.append(String.valueOf(channels.get(i * 40 + j).getRadioKey())).append("*");
				}
				keysBuffer.deleteCharAt(keysBuffer.length() - 1);
				keysArray.add(keysBuffer.toString());
			}
			int last = allCounts % 40;
			if (last > 0) {
				StringBuffer keysBufferLast = new StringBuffer();
				for (int j = 0; j < last; j++) {
					keysBufferLast.append(String.valueOf(channels.get(pgNums * 40 + j).getRadioKey())).append("*");
				}
				keysBufferLast.deleteCharAt(keysBufferLast.length() - 1);
				keysArray.add(keysBufferLast.toString());
				maxloadCount = pgNums + 1;
			} else {
				maxloadCount = pgNums;
			}
		} catch (Exception e) {
		}
		return keysArray;
	}

	private void playChannel(int position, NearRadioAdapter adapter) {
		// Playback goes ahead only when IpCheckHelper.isIpForbidden() returns true; otherwise the
		// forbidden tip with code 1010 is shown and nothing plays.
		if (IpCheckHelper.isIpForbidden()) {
			RadioEntry entry = adapter.getEntry(position);
			ArrayList<RadioEntry> list = new ArrayList<RadioEntry>();
			list.addAll(mAllAdapter.getEntriesCopy());
			int count = list.size();
			int index = position;
			// Finds the tapped station by key in a copy of the adapter entries; if no key matches,
			// index falls back to the tapped position.
			for (int i = 0; i < count; i += 1) {
				if (entry.getRadioKey() == list.get(i).getRadioKey()) {
					index = i;
					break;
				}
			}

			// The category trace is skipped when the tapped station is the one already playing or
			// buffering, so tapping the current station again is not counted. play is called
			// either way.
			if ((KGFmPlaybackServiceUtil.isPlaying() || KGFmPlaybackServiceUtil.isKGFmBuffering())
					&& list.get(index).getRadioKey() == KGFmPlaybackServiceUtil.getCurrentRadioId()) {

			} else {
				bi();
			}

			PlayDataManager.getInstance().play(getActivity(), list, index);
		} else {
			IpCheckHelper.showForbiddenTip(1010);
		}
	}

	/**
	 * Records one trace event per category index from 0 to 11; any other index records nothing.
	 */
	private void bi() {
		switch (mIndex) {
		case 0:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_0));
			break;
		case 1:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_1));
			break;
		case 2:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_2));
			break;
		case 3:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_3));
			break;
		case 4:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_4));
			break;
		case 5:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_5));
			break;
		case 6:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_6));
			break;
		case 7:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_7));
			break;
		case 8:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_8));
			break;
		case 9:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_9));
			break;
		case 10:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_10));
			break;
		case 11:
			BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), TraceEvents.FM_PLAY_IN_CATEGORY_11));
			break;

		}
	}

	private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void handleItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			playChannel(position, mAllAdapter);
			StatsReporter.getInstance(getActivity()).report(7, 0L, 0L, 0, 0);
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// Throwables from data collection are swallowed so they never stop playback from the
			// tap.
			try {
				DataCollector.getForeCollector().onClick(view);
			} catch (Throwable t) {
			}
			handleItemClick(adapterView, view, position, id);
		}
	};

	/**
	 * Touch scrolling cancels a pending visible-song lookup. Going idle schedules one 2000 ms
	 * later if a network is available, so a lookup runs only after two seconds without scrolling.
	 * Glide image requests pause during a fling and resume in the other two states.
	 */
	private AbsListView.OnScrollListener allScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_TOUCH_SCROLL:
				mBackgroundHandler.removeCallbacks(mScrollRunnable);
				Glide.with(FmCategoryChannelFragment.this).resumeRequests();
				break;

			case SCROLL_STATE_IDLE:
				if (NetworkUtils.isAvailable(getActivity())) {
					mBackgroundHandler.postDelayed(mScrollRunnable, 2000);
				}
				Glide.with(FmCategoryChannelFragment.this).resumeRequests();
				break;
			case SCROLL_STATE_FLING:
				Glide.with(FmCategoryChannelFragment.this).pauseRequests();
				break;
			}
		};

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {

		}
	};

	private Runnable mScrollRunnable = new Runnable() {

		@Override
		public void run() {
			// Removing the queued lookup before sending keeps at most one visible-song lookup
			// waiting.
			mBackgroundHandler.removeMessages(GET_NET_LOCATION_VISIBLE_SONGS);
			mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_VISIBLE_SONGS);
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A song-info refresh runs the visible-row lookup at once, without the scroll delay.
			if ("android.kugou.fm.msg.refresh.song.info".equals(action)) {
				mBackgroundHandler.removeMessages(GET_NET_LOCATION_VISIBLE_SONGS);
				mBackgroundHandler.sendEmptyMessage(GET_NET_LOCATION_VISIBLE_SONGS);
			} else if ("KG_ACTION_COLLECT_DATA".equals(action)) {
				if (mAllAdapter != null) {
					// Missing extras default to not collected and page 0.
					mAllAdapter.updateCollectState(intent.getBooleanExtra("collect", false),
							intent.getIntExtra("KG_COLLECT_FROM_WHERE_PAGE", 0));
				}
			}
		}

	};

	public void onClickImplOnFmCategoryChannelFragment(View v) {
		int vid = v.getId();
		// The spinner is shown first and the load follows 100 ms later on the view's queue.
		if (vid == R.id.btn_refresh || vid == R.id.fm_location_no_radio_layout) {
			showLoadingView();
			v.postDelayed(new Runnable() {

				@Override
				public void run() {
					loadDate();
				}
			}, 100L);
		} else if (vid == R.id.fm_common_title_back_image) {
			finish(true);
		} else if (vid == R.id.fm_common_title_menu) {
			showMenu(true);
		}

	}

	private void showLoadingView() {
		mLoadingLayout.setVisibility(View.VISIBLE);
		LoadingManager.getInstance().startLoading(mLoadingLayout, R.id.progress_info);
		mRefreshLayout.setVisibility(View.GONE);
		mMainLayout.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.GONE);
	}

	final void showRefreshView() {
		mLoadingLayout.setVisibility(View.GONE);
		mRefreshLayout.setVisibility(View.VISIBLE);
		mMainLayout.setVisibility(View.GONE);
		mNoRadioLayout.setVisibility(View.GONE);
		// The refresh view also broadcasts -1, matching the status sent when the load result is
		// null.
		sendDataStatusLoaclBroadcast(-1);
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

	/**
	 * Status values sent in this class: 1 when stations loaded, 2 for an empty list, and -1 for a
	 * null result, a failed load or no network.
	 */
	private void sendDataStatusLoaclBroadcast(int status) {
		Intent intent = new Intent(("kg_action_radio_fm_load_status"));
		intent.putExtra("kg_action_radio_fm_load_status", status);
		BroadcastUtils.send(intent);

	}

	private void adapterNotifyDataSetChanged() {
		mAllAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mAllAdapter != null) {
			mAllAdapter.release();
		}
		// Removing the listener here pairs with the add in onActivityCreated.
		KGFmPlaybackServiceUtil.removeKGFmListener(playStateListener);
		if (mReceiver != null) {
			// Unregistration exceptions are swallowed so the rest of teardown is not interrupted.
			try {
				BroadcastUtils.unregisterReceiver(mReceiver);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// Collection errors are swallowed before the click is dispatched, as in the item click
			// listener.
			DataCollector.getForeCollector().onClick(v);
		} catch (Throwable t) {
		}
		onClickImplOnFmCategoryChannelFragment(v);
	}
}
