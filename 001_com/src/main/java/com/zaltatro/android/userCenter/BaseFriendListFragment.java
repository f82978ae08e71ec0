/*
 * Base screen for a letter-indexed friend list. It inflates one layout and switches among loading,
 * content, empty and refresh-bar states. It also drives a side letter bar with a floating overlay
 * letter. Work moves through two handlers that subclasses must create: loadHandler takes load
 * requests (what 0), network refreshes (6) and storing of fetched lists (5), while actionHandler
 * passes result, overlay-hide and retry messages to dispatchMessage. A network refresh fetches the
 * full list, has loadHandler write it to local storage, filters it by play status and posts a
 * letter-indexed FriendListData to actionHandler.
 */
package com.zaltatro.android.userCenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.friend.MyFriendSubFragmentBase;
import com.zaltatro.android.friend.FriendCountEvent;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.FollowUtils;
import com.zaltatro.common.userCenter.protocol.FriendListApi;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.LetterListView;
import com.zaltatro.common.widget.OnTouchingLetterChangedListener;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;

/**
 * Subclasses supply the adapter (initAdapterView), the layout (initLayout), the empty text and
 * whether this is the user's own friend list. They also handle results through handleResultMessage
 * and onLoadResult.
 */
public abstract class BaseFriendListFragment extends MyFriendSubFragmentBase
		implements TitleBarDelegate.MenuListener, LetterListView.OnLetterChangeListener {

	/**
	 * requestLoad, showList, showRefreshBar and showEmptyState each leave exactly one of
	 * loadingBar, contentView, emptyView and refreshBar visible.
	 */
	protected View loadingBar;
	protected View contentView;
	protected View emptyView;
	protected View refreshBar;
	protected ListView listView;
	/**
	 * titleBar and bgView are hidden in initViews when isMyFriendList() is true.
	 */
	protected View titleBar;
	protected View bgView;

	/**
	 * Neither handler is created in this class, yet requestLoad, onRefresh and onDestroy use them
	 * without null checks, so a subclass must create both before those run.
	 */
	protected LoadHandler loadHandler;
	protected ActionHandler actionHandler;

	/**
	 * Set by the subclass in initAdapterView, which initViews calls before
	 * listView.setAdapter(adapter).
	 */
	protected FriendListAdapter adapter;

	/**
	 * onScroll syncs the letter bar with the first visible row only while this is true; nothing in
	 * this class sets it.
	 */
	protected boolean sortedByLetter = false;
	protected LetterListView letterView;
	protected TextView overlayText;
	protected WindowManager windowManager;
	protected WindowManager.LayoutParams overlayParams;
	/**
	 * True while overlayText is attached to windowManager, so initOverlay and onDestroy remove it
	 * only when it is actually attached.
	 */
	protected boolean overlayAdded = false;
	/**
	 * showList and clearList write to countText, which this class never assigns, so a subclass
	 * must set it before a list is shown.
	 */
	protected TextView countText;
	/**
	 * Passed to FriendListApi.fetchList; onRefresh sets it to 1 and nothing here resets it, so
	 * later fetches keep using 1.
	 */
	protected int sourceType;

	protected String lastLetter = "";

	// Handles loading work: 0 = load, 5 = store network result, 6 = refresh from network
	protected static class LoadHandler extends Handler {
		/**
		 * A weak reference lets a queued message outlive the fragment without holding it; such
		 * messages are dropped once the fragment is gone or no longer alive.
		 */
		private WeakReference<BaseFriendListFragment> fragmentRef;

		public LoadHandler(Looper looper, BaseFriendListFragment fragment) {
			super(looper);
			this.fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (this.fragmentRef == null) {
				return;
			}
			BaseFriendListFragment fragment = (BaseFriendListFragment) this.fragmentRef
					.get();
			if ((fragment == null) || (!fragment.isAlive())) {
				return;
			}
			switch (msg.what) {
			// Runs handleListResult for the result that loadNetworkList posted, so the local store
			// is written on this handler's looper.
			case 5:
				fragment.handleListResult((FollowListResult) msg.obj);
				break;
			case 6:
				fragment.updateFriendList(msg.arg1);
				break;
			// arg1 is the page position and arg2 == 1 marks a refresh. Messages from requestLoad
			// and onEvent carry no data bundle, so load_star_vip reads false and the third
			// argument is false.
			case 0:
				Bundle arg = msg.getData();
				if ((arg != null) && (arg.getBoolean("load_star_vip", false))) {
					fragment.onLoadResult(msg.arg1,
							msg.arg2 == 1 ? true : false, true);
				} else {
					fragment.onLoadResult(msg.arg1,
							msg.arg2 == 1 ? true : false, false);
				}
			}
		}
	}

	/**
	 * Forwards every message to dispatchMessage, which subclasses may override, after the same
	 * liveness check as LoadHandler.
	 */
	protected static class ActionHandler extends Handler {

		private WeakReference<BaseFriendListFragment> fragmentRef;

		public ActionHandler(Looper looper, BaseFriendListFragment fragment) {
			super(looper);
			this.fragmentRef = new WeakReference(fragment);
		}

		@Override
		public void handleMessage(Message msg) {
			if (this.fragmentRef == null) {
				return;
			}
			BaseFriendListFragment fragment = (BaseFriendListFragment) this.fragmentRef
					.get();
			if ((fragment == null) || (!fragment.isAlive())) {
				return;
			}
			fragment.dispatchMessage(msg, fragment);
		}
	}

	// Maps each sort letter to the position of its first entry in the list
	protected FriendListData buildLetterIndex(ArrayList<FollowUser> list) {
		// Assumes entries are grouped by letter, and letters are compared ignoring case. Example:
		// letters A,A,B,B,C give {A:0, B:2, C:4}. A letter that reappears after another group is
		// overwritten with its later position. An empty list gives an empty map. If the first
		// letter is null, preLetter stays null and every later entry is skipped.
		HashMap<String, Integer> map = new HashMap<String, Integer>();

		if (!list.isEmpty()) {
			String preLetter = list.get(0).getSortLetter();
			map.put(preLetter, 0);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				if ((preLetter == null)
						|| (preLetter.equalsIgnoreCase(((FollowUser) list
								.get(i)).getSortLetter()))) {
					continue;
				}
				preLetter = ((FollowUser) list.get(i)).getSortLetter();
				map.put(preLetter, i);
			}
		}

		FriendListData data = new FriendListData();
		data.setList(list);
		data.setLetterIndex(map);
		return data;
	}
	
	protected abstract String getEmptyText();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kg_user_friend_list_layout, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// getView() returns the view inflated in onCreateView, so this is the same view that was
		// passed in.
		initViews(getView());
	}

	protected void initViews(View view) {
		loadingBar = view.findViewById(R.id.loading_bar);
		contentView = view.findViewById(R.id.content);
		emptyView = view.findViewById(R.id.common_empty);
		refreshBar = view.findViewById(R.id.refresh_bar);
		listView = (ListView) view.findViewById(android.R.id.list);
		listView.setSelector(R.drawable.transparent);
		// The adapter must exist and any header must be added before the setAdapter call below, so
		// these hooks run first.
		initAdapterView();
		initHeader();
		initLayout();
		initListeners();
		listView.setAdapter(adapter);

		// The refresh button checks for a network and the service flag first. On the user's own
		// friend list it resets paging to page 0; otherwise it reloads the current page. Either
		// way it sends refresh = true.
		view.findViewById(R.id.btn_refresh).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
							showToast(R.string.no_network);
							return;
						}
						if (!UserVipHelper.isServiceFlag()) {
							DisplayUtils.showServiceUnavailable(getActivity());
							return;
						}
						if (isMyFriendList())
							BaseFriendListFragment.this.pageOffset = (BaseFriendListFragment.this.pageIndex = 0);
						requestLoad(BaseFriendListFragment.this.pageIndex, true);
					}
				});
		// onScroll receives the first visible position as paramAnonymousInt1, and the letter of
		// that item is what gets highlighted.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				onScrollStateChange(view, scrollState);
			}

			@Override
			public void onScroll(AbsListView paramAnonymousAbsListView,
					int paramAnonymousInt1, int paramAnonymousInt2,
					int paramAnonymousInt3) {
				if (BaseFriendListFragment.this.adapter == null) {
					return;
				}
				if ((BaseFriendListFragment.this.sortedByLetter)
						&& (BaseFriendListFragment.this.adapter.getCount() > 0)) {
					FollowUser item = (FollowUser) BaseFriendListFragment.this.adapter
							.getItem(paramAnonymousInt1);
					if (item == null) {
						return;
					}

					String pinyin = item.getSortLetter();
					if (TextUtils.isEmpty(pinyin)) {
						return;
					}
					// Normalises the letter so the bar sees only a–z or '#'. For example, "B"
					// becomes "b", while "3" or a multi-character value becomes "#".
					String letter = pinyin.toLowerCase();
					if (!letter.matches("[a-z]")) {
						letter = "#";
					}
					// lastLetter prevents calling selectLetter again while the first visible
					// item keeps the same letter.
					if (!letter.equals(BaseFriendListFragment.this.lastLetter)) {
						BaseFriendListFragment.this.letterView
								.selectLetter(letter);
					}
					BaseFriendListFragment.this.lastLetter = letter;
				}
			}
		});

		letterView = ((LetterListView) view.findViewById(R.id.letter_view));

		// The letter bar is 18dp wide and fills the parent height. Its margins keep it 55dp below
		// the top and clear of the bottom bar plus 10dp, aligned to the right edge.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				DisplayUtils.dipToPx(getActivity(), 18.0F), -1);
		lp.leftMargin = DeviceUtils.dpToPx(getActivity(), 1.0F);
		lp.rightMargin = DeviceUtils.dpToPx(getActivity(), 1.0F);
		lp.topMargin = DeviceUtils.dpToPx(getActivity(), 55.0F);
		lp.bottomMargin = ((int) DisplayUtils.getBottomBarHeight() + DeviceUtils.dpToPx(getActivity(), 10.0F));
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		letterView.setLayoutParams(lp);
		letterView.setOnLetterChangeListener(this);

		letterView.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// getPositionForLetter returns -1 when no entry has that letter. The list then
				// stays where it is, but the overlay still shows the touched letter.
				int position = BaseFriendListFragment.this.adapter.getPositionForLetter(s);

				if (position != -1) {
					BaseFriendListFragment.this.listView.setSelection(position);
				}
				BaseFriendListFragment.this.overlayText.setText(s);
				BaseFriendListFragment.this.overlayText.setVisibility(View.VISIBLE);

				// Removing the pending what-4 message before reposting restarts the one-second
				// timer on every letter change, so the overlay hides 1000 ms after the last change
				// (dispatchMessage case 4 → hideOverlay).
				BaseFriendListFragment.this.actionHandler
						.removeMessages(4);
				BaseFriendListFragment.this.actionHandler
						.sendEmptyMessageDelayed(4, 1000L);
			}

			@Override
			public void onTouchUp() {
				// Records a trace event tagged with this screen's source path each time the finger
				// lifts from the letter bar.
				BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
						EasyTraceIds.FRIEND_LETTER_TOUCH).setSource(BaseFriendListFragment.this
						.getSourcePath()));
			}
		});
		initOverlay();
		initEmptyView(view);
		titleBar = view.findViewById(R.id.common_title_bar);
		bgView = view.findViewById(R.id.bg_view);
		if (isMyFriendList()) {
			titleBar.setVisibility(View.GONE);
			bgView.setVisibility(View.GONE);
		}
	}

	private void initEmptyView(View view) {
		// A failed icon decode is caught so the rest of the empty view is still set up, just
		// without the icon.
		try {
			((ImageView) emptyView.findViewById(R.id.empty_icon))
					.setImageResource(R.drawable.unserinfo_main_empty_icon);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		TextView primaryTextView = (TextView) view
				.findViewById(R.id.empty_primary_title);
		primaryTextView.setText(getEmptyText());
		primaryTextView.setVisibility(View.VISIBLE);
		view.findViewById(R.id.empty_secondary_title).setVisibility(
				View.GONE);
		view.findViewById(R.id.empty_add_friend).setVisibility(View.GONE);
		view.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
	}

	// Floating letter shown in the middle of the screen while the letter bar is touched
	private void initOverlay() {
		// If the views are built again, the earlier overlay is detached first, so only one overlay
		// is ever attached to the window.
		if (overlayAdded) {
			windowManager.removeView(overlayText);
			overlayAdded = false;
		}
		overlayText = ((TextView) LayoutInflater.from(getContext()).inflate(
				R.layout.overlay_view, null));
		overlayText.setVisibility(View.GONE);
		// Not focusable and not touchable, so the centred overlay never takes input and touches go
		// to the views beneath it.
		overlayParams = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 2,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, -3);
		overlayParams.gravity = Gravity.CENTER;
		// The window manager is fetched once and reused by later calls and by onDestroy.
		if (windowManager == null) {
			windowManager = ((WindowManager) getContext().getSystemService(
					"window"));
		}

		if (!overlayAdded) {
			windowManager.addView(overlayText, overlayParams);
			overlayAdded = true;
		}
	}
	
	private void hideOverlay() {
		if (overlayText != null) {
			overlayText.setVisibility(View.GONE);
		}
	}

	/**
	 * Removing pending what-0 messages first means that only the latest request among those still
	 * queued reaches onLoadResult.
	 */
	protected void requestLoad(int position, boolean refresh) {
		this.loadingBar.setVisibility(View.VISIBLE);
		this.contentView.setVisibility(View.GONE);
		this.emptyView.setVisibility(View.GONE);
		this.refreshBar.setVisibility(View.GONE);
		this.loadHandler.removeMessages(0);
		this.loadHandler
				.obtainMessage(0, position, refresh ? 1 : 0).sendToTarget();
	}

	public void scrollToTop() {
		if ((this.listView != null) && (this.listView.getCount() > 0))
			this.listView.setSelection(0);
	}

	/**
	 * The overlay was added straight to the window manager, so it is removed explicitly here.
	 * Clearing both handlers drops queued work for this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (this.overlayAdded) {
			this.windowManager.removeView(this.overlayText);
			this.overlayAdded = false;
		}
		this.actionHandler.removeCallbacksAndMessages(null);
		this.loadHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Reads the logged-in user's friends from local storage with the given status filter. Status 1
	 * is the success value checked elsewhere, and it is set even when the list is empty.
	 */
	protected FollowListResult loadLocalList(int statusFilter) {
		ArrayList returnList = FollowUtils
				.queryFriends(UserVipHelper.getLoginUserId(),
						statusFilter);

		FollowListResult followListResult = new FollowListResult();
		followListResult.setList(returnList);
		followListResult.setStatus(1);

		return followListResult;
	}

	/**
	 * Keyed by the hashCode of a fetched FollowListResult; handleListResult counts down the latch
	 * stored under the same key.
	 */
	public HashMap<Integer, CountDownLatch> pendingLatches = new HashMap<Integer, CountDownLatch>();

	protected FollowListResult loadNetworkList(int playStatusFilter) {
		FriendListApi followListApi = new FriendListApi();
		long time = System.currentTimeMillis();
		// Filter 3 is fetched as 0, so both request the full list, and such a result goes through
		// the caching branch below.
		if (playStatusFilter == 3) {
			playStatusFilter = 0;
		}
		// Released once the fetched result has been stored
		final CountDownLatch startSignal = new CountDownLatch(1);
		FollowListResult followListResult = followListApi.fetchList(playStatusFilter, sourceType);
		
		if (DebugLog.isDebug)
			DebugLog.e("FollowListDetailsFragment",
					"getNetUserInfoResult time" + (System.currentTimeMillis() - time));

		// The latch is registered before the what-5 message is posted, so handleListResult can
		// find it. A null result is never registered.
		if (followListResult != null)
			pendingLatches.put(followListResult.hashCode(), startSignal);
		if ((followListResult != null) && (followListResult.getStatus() == 1)) {
			if (playStatusFilter == 0) {
				// The cache list is set before processFollowResult runs, and handleListResult
				// writes getCacheList() to local storage.
				followListResult.setCacheList(followListResult.getList());
				this.processFollowResult(followListResult);
				this.loadHandler.obtainMessage(5, followListResult).sendToTarget();
			}
		} else {
			startSignal.countDown();
		}
		return followListResult;
	}

	/**
	 * A subclass's chance to adjust a freshly fetched, unfiltered list before it is shown and
	 * stored; the base keeps it as fetched.
	 */
	protected void processFollowResult(FollowListResult followListResult) {
	}

	/**
	 * Writes the cached list for the logged-in user, then counts down the matching latch. The
	 * refresh time and version are saved only when the list is empty or at least one row was
	 * inserted. A non-empty list that inserts nothing keeps the previous time and version.
	 */
	private void handleListResult(FollowListResult followListResult) {

		if ((followListResult == null) || (followListResult.getCacheList() == null)) {
			return;
		}
		long insertUserCount = FollowUtils.insertFriends(followListResult.getCacheList(),
				UserVipHelper.getLoginUserId(), 0);

		if ((followListResult.getCacheList().size() == 0) || (insertUserCount > 0L)) {
			CommonSettingPrefs.getInstance().setFriendListRefreshTime(
					System.currentTimeMillis());
			CommonSettingPrefs.getInstance().setFriendListVer(
					followListResult.getVersion());
		}
		if(this.pendingLatches.containsKey(Integer.valueOf(followListResult.hashCode()))) {
			CountDownLatch startSignal = (CountDownLatch) this.pendingLatches.get(Integer.valueOf(followListResult.hashCode()));
			if(startSignal != null) {
				startSignal.countDown();
			}
		}
	}

	/**
	 * Always fetches the full list with filter 0 and filters it locally. dataLoaded becomes true
	 * even when the fetch fails, in which case nothing is posted and onNetworkData is not called.
	 */
	public void updateFriendList(int playStatusFilter) {
		long time = System.currentTimeMillis();
		FollowListResult followListResult = loadNetworkList(0);
		if (DebugLog.isDebug)
			DebugLog.debug("devfriend","friend network update data time=" + (System.currentTimeMillis() - time));
		this.dataLoaded = true;
		if ((followListResult != null) && (followListResult.getStatus() == 1)) {
			// A total of 0 posts what 2 with the filter as arg1, whatever the filter, along with a
			// count event of 0.
			if (followListResult.getTotal() == 0) {
				this.actionHandler
						.obtainMessage(2, playStatusFilter, 0).sendToTarget();

				FriendCountEvent event = new FriendCountEvent(
						followListResult.getTotal(), -1);
				EventBus.getDefault().post(event);
			} else if (playStatusFilter == 0) {
				this.actionHandler.obtainMessage(1, playStatusFilter, 0, buildLetterIndex(followListResult.getList())).sendToTarget();
				FriendCountEvent event = new FriendCountEvent(
						followListResult.getTotal(), -1);
				EventBus.getDefault().post(event);
			} else if (playStatusFilter == 3) {
				this.actionHandler.obtainMessage(14, playStatusFilter, 1,
						buildLetterIndex(followListResult.getList()))
						.sendToTarget();
			} else {

				ArrayList list = followListResult.getList();
				FollowListResult result = new FollowListResult();

				int length = list.size();
				ArrayList returnList = new ArrayList();
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						// Only filters 1 and 2 reach this loop, since 0 and 3 were handled above.
						// Example: statuses [1, 0, -1] keep 2 entries with filter 1 (status below
						// 1) and 1 entry with filter 2 (status 1). Statuses above 1 are dropped.
						// Any other filter keeps nothing and ends in what 2.
						if ((((FollowUser) list.get(i)).getStatus() == 1) && ((playStatusFilter == 0) || (playStatusFilter == 2))) {
							returnList.add((FollowUser) list.get(i));
						}

						if ((((FollowUser) list.get(i)).getStatus() < 1) && ((playStatusFilter == 0) || (playStatusFilter == 1))) {
							returnList.add((FollowUser) list.get(i));
						}
					}
				}
				if (returnList.size() == 0) {
					this.actionHandler.obtainMessage(2, playStatusFilter, 0).sendToTarget();
				} else {
					result.setList(returnList);
					result.setStatus(1);
					this.actionHandler.obtainMessage(1, playStatusFilter, 0, buildLetterIndex(result.getList())).sendToTarget();

				}

				// This branch reports the filtered count, while the filter-0 branch reports the
				// server total.
				EventBus.getDefault().post(new FriendCountEvent(returnList.size(), -1));
				if (DebugLog.isDebug)
					DebugLog.debug("devfriend","friend child update data time=" + (System.currentTimeMillis() - time));

			}

			// Subclasses receive the unfiltered result here after the UI messages have been
			// queued.
			onNetworkData(followListResult);
		}
	}

	public void showList(FriendListData list) {
		this.loadingBar.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		refreshBar.setVisibility(View.GONE);
		if (list != null) {
			HashMap<String, Integer> letters = list.getLetterIndex();
			// The letter bar appears only when the index has at least two letters; a single group
			// gives nothing to jump between.
			if ((letters != null) && (letters.size() > 1))
				this.letterView.setVisibility(View.VISIBLE);
			else
				this.letterView.setVisibility(View.GONE);
		} else {
			this.letterView.setVisibility(View.GONE);
		}
		// The count text is built after setData, so it shows the adapter's new count.
		this.adapter.setData(list);
		this.adapter.notifyDataSetChanged();
		this.countText.setText(String.format("共%d位", new Object[] { Integer
				.valueOf(this.adapter.getCount()) }));
		this.countText.setVisibility(View.VISIBLE);
	}

	public void showRefreshBar() {
		loadingBar.setVisibility(View.GONE);
		this.contentView.setVisibility(View.GONE);
		// Unlike showList, both showRefreshBar and showEmptyState also hide the letter bar,
		// because there is no list to index.
		this.letterView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		refreshBar.setVisibility(View.VISIBLE);
	}

	public void showEmptyState() {
		loadingBar.setVisibility(View.GONE);
		this.contentView.setVisibility(View.GONE);
		this.letterView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		refreshBar.setVisibility(View.GONE);
	}

	protected void clearList() {
		// countText is hidden only when an adapter exists, so it must not be relied on to clear
		// before the adapter is set.
		if (this.adapter != null) {
			this.adapter.clear();
			this.adapter.notifyDataSetChanged();
			this.countText.setVisibility(View.GONE);
		}
	}

	/**
	 * Lets the letter bar accept only letters that have entries; it returns false before the
	 * adapter exists.
	 */
	@Override
	public boolean canSelectLetter(String letter) {
		return (this.adapter != null) && (this.adapter.getPositionForLetter(letter) != -1);
	}

	protected void onScrollStateChange(AbsListView view, int scrollState) {
	}

	protected void dispatchMessage(Message msg, BaseFriendListFragment fragment) {
		// what 1, 2, 3 and 14 are result messages for the subclass, 4 hides the overlay and 15
		// asks for an empty-state retry. Any other value is ignored.
		switch (msg.what) {
		case 1:
		case 2:
		case 3:
			fragment.handleResultMessage(msg);
			return;
		case 4:
			fragment.hideOverlay();
			return;
		case 14:
			fragment.handleResultMessage(msg);

			return;
		case 15:
			fragment.onEmptyRetry();
			return;
		}

	}

	protected void handleResultMessage(Message msg) {
	}

	/**
	 * Hook run by LoadHandler for what 0, with the page position, the refresh flag and the
	 * star/vip flag from the message bundle.
	 */
	public void onLoadResult(int paramInt1, boolean paramBoolean1, boolean paramBoolean2) {
	}

	/**
	 * On resume, already loaded data is shown again to restore the state views and count; no
	 * reload is started.
	 */
	@Override
	public void onFragmentResume() {
		super.onFragmentResume();

		if ((this.adapter != null)
				&& (this.adapter.getData() != null)) {
			showList(this.adapter.getData());
		}
	}

	/**
	 * Invalidates the list views only when the SDK level is exactly 15 or 19; on other levels it
	 * does nothing.
	 */
	public void refreshListViews(AbsListView absListView) {
		int sdkInt = DisplayUtils.getSdkInt();
		if ((absListView != null) && ((sdkInt == 15) || (sdkInt == 19))) {
			absListView.invalidateViews();
		}
	}

	protected void onListLoaded(int type, ArrayList<FollowUser> list) {
	}

	protected void onDataChanged(StarStatusApi.StarStatusResult result) {
	}

	public void onNetworkData(FollowListResult result) {
	}

	protected abstract void initAdapterView();

	protected abstract void initLayout();

	protected void initHeader() {
	}

	public void onEmptyRetry() {
	}

	@Override
	public boolean hasMenu() {
		return false;
	}

	@Override
	public void onMenuPrepared(Menu menu) {
	}

	@Override
	public void onMenuItemSelected(MenuItem item) {
	}

	@Override
	public void onMenuOpen(View anchorView) {
	}

	@Override
	public boolean hasPlayingBar() {
		return false;
	}

	@Override
	public int getPlayingBarHeight() {
		return 0;
	}

	@Override
	public void onSelectionCleared() {
	}

	protected void initListeners() {
	}

	@Override
	public int getPageOffset() {
		return this.pageOffset;
	}

	/**
	 * onPageChanged sets both values, and the refresh button resets both to 0 on the user's own
	 * friend list.
	 */
	protected int pageIndex = 0;
	protected int pageOffset = 0;

	/**
	 * Stores the new page and queues a non-refresh load for it through requestLoad.
	 */
	@Override
	public void onPageChanged(int index, int total, boolean permanent) {
		this.pageIndex = index;
		this.pageOffset = total;
		requestLoad(this.pageIndex, false);
	}

	protected boolean flagged = false;
	protected boolean dataLoaded = false;

	/**
	 * The current pageIndex travels as arg1, and LoadHandler passes it to updateFriendList as the
	 * play-status filter. So page 0 gets the full list and page 3 takes the what-14 path. Pending
	 * what-6 messages are removed first, so repeated refreshes collapse into one.
	 */
	@Override
	public void onRefresh(boolean currentPage, long refreshTime) {
		DebugLog.info("devfriend", "更新好友列表");
		this.sourceType = 1;
		this.loadHandler.removeMessages(6);
		this.loadHandler.obtainMessage(6, this.pageIndex, 0)
				.sendToTarget();
	}

	@Override
	public ListView getListView() {
		return this.listView;
	}

	/**
	 * EventBus delivery method. A non-null personal info drops any queued load and reloads the
	 * current page with refresh = false.
	 */
	public void onEvent(PersonalInfoEvent event) {
		if ((event != null) && (event.personalInfo != null)) {
			DebugLog.debug("devlog FriendListFragment",
					"onEvent --- event.personalInfo:" + event.personalInfo);

			this.loadHandler.removeMessages(0);
			this.loadHandler.obtainMessage(0, this.pageIndex, 0).sendToTarget();
		}

	}

	/**
	 * When true, the title bar and background are hidden and the refresh button restarts paging
	 * from page 0.
	 */
	protected abstract boolean isMyFriendList();
}
