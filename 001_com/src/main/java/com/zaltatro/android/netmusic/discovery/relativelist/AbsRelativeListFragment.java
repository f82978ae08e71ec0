/*
 * Shows a two-pane list: a tag index list beside a master list whose rows the tag list groups.
 * Subclasses supply the layout, the master adapter and a presenter. The presenter loads data and
 * reports back through the RelativeListConfig callbacks, which fill both adapters and switch
 * between the content, loading and refresh views. Scrolling the master list by touch moves the tag
 * selection to match, and tapping a tag jumps the master list to that tag's rows. Follow buttons
 * send a follow request off the main thread, and local login and logout broadcasts reset the user
 * id and follow state. Setup happens in onViewCreated and teardown in onDestroyView.
 */
package com.zaltatro.android.netmusic.discovery.relativelist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeListAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.adapter.RelativeTagAdapter;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListTaggedItem;
import com.zaltatro.android.netmusic.discovery.relativelist.entity.tag.RelativeTag;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListPresenter;
import com.zaltatro.android.netmusic.discovery.relativelist.presenter.RelativeListContract;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowChangedEvent2;
import com.zaltatro.common.userCenter.FollowResult2;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.UserRelationApi;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import java.util.ArrayList;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public abstract class AbsRelativeListFragment extends DelegateFragment implements RelativeListContract.RelativeListConfig {
	private View loadingBar;//加载bar
	private View refreshBar;//刷新bar
	private ListView tagList;//tag列表
	private ListView masterList;//主列表
	protected View contentLayout;//内容layout
	protected RelativeTagAdapter tagAdapter;
	protected RelativeListAdapter masterAdapter;
	/**
	 * Set on any touch of the master list and cleared by a tag click; the scroll listener syncs
	 * tags only while it is true, so a jump made by a tag click does not move the tag selection
	 * back to a computed midpoint.
	 */
	private boolean userTouched = false;
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			userTouched = true;
			// Returning false leaves the event unconsumed, so the list still scrolls and handles
			// clicks.
			return false;
		}
	};
	private RelativeListPresenter presenter;
	/**
	 * Holds the pending follow request; each new follow replaces it, and onDestroyView
	 * unsubscribes it.
	 */
	private Subscription subscription;

//abs
	public abstract RelativeListAdapter createMasterAdapter();

	/**
	 * Called in onViewCreated before initViews, so neither adapter exists yet when the presenter
	 * is built.
	 */
	public abstract RelativeListPresenter createPresenter(RelativeListContract.RelativeListConfig presenter);

	public abstract int getLayoutId();

	public abstract void onMasterItemClick(AdapterView<?> parent, View view, int position, long id);

	/**
	 * Optional hooks with empty defaults; onTextUpdate receives the name of the tag that becomes
	 * selected.
	 */
	protected void onTextUpdate(String text) {}

	protected void onFollowed(long userId) {}

	protected void onPreFollow() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
		return inflater.inflate(getLayoutId(), viewGroup, false);
	}


	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The receiver is registered before initViews creates the adapters, which is why onLogin
		// null-checks masterAdapter.
		presenter = createPresenter(this);
		registerLoginReceiver();
		initViews();
	}

//presenter call back
	@Override
	public void onFollowStateLoaded(LongSparseArray<FollowUser> followStateArray) {
		// Follow states are kept even while the list is empty; a redraw is only requested when
		// there are rows to show.
		masterAdapter.setFollowStates(followStateArray);
		if (masterAdapter.getCount() > 0) {
			masterAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDataLoaded(ArrayList<RelativeListItem> list, ArrayList<RelativeListItem> relativeArray) {
		tagAdapter.setData(relativeArray);
		masterAdapter.setData(list);
		tagAdapter.notifyDataSetChanged();
		masterAdapter.notifyDataSetChanged();
		// An empty result is shown the same way as a failed load, with the refresh bar.
		if (masterAdapter.getCount() == 0) {
			showRefreshBar();
		} else {
			showContent();
		}
	}

	@Override
	public void onLoadFailed() {
		showRefreshBar();
	}

	@Override
	public void onLoadStart() {
		waitForFragmentFirstStart();
	}


	/**
	 * Unlike reloadData, this null-checks both fields because a broadcast can arrive before the
	 * views or presenter are set up.
	 */
	private void onLogin() {
		if (masterAdapter != null) {
			masterAdapter.setCurrentUserId(UserVipHelper.getUserId());
		}
		if (presenter != null) {
			presenter.reset();
			presenter.loadData();
		}
	}

	/**
	 * Not null-checked; it is only reached through refresh, which needs the views to exist.
	 */
	private void reloadData() {
		presenter.reset();
		presenter.loadData();
	}

	@Override
	public void onSkinAllChanged() {
		tagAdapter.updateSkin();
		masterAdapter.updateSkin();
		masterAdapter.notifyDataSetChanged();
		tagAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The order is: cancel any follow request, stop listening for login changes, then release
		// the presenter.
		SubscriptionUtils.unsubscribe(subscription);
		unregisterLoginReceiver();
		presenter.release();
	}

	/**
	 * 回到顶部
	 */
	public void scrollToTop() {
		if (masterList != null && masterList.getCount() > 0) {
			masterList.setSelection(0);
		}
	}

	/**
	 * Change type 1 adds a FollowUser carrying only the event's user id, and 2 removes that id.
	 * Type 0 and any other value change nothing.
	 */
	protected void applyUserChange(FollowChangedEvent2 event) {
		int change;
		change = event.getChangeType();
		if (masterAdapter == null || change == 0) {
			return;
		}
		if (change == 1) {
			FollowUser user = new FollowUser();
			user.setUserId(event.getUserId());
			masterAdapter.addFollowUser(user);
			masterAdapter.notifyDataSetChanged();
		} else if (change == 2) {
			masterAdapter.removeFollowUser(event.getUserId());
			masterAdapter.notifyDataSetChanged();
		}
	}

//private method
	/**
	 * 初始化view
	 */
	private void initViews() {
		loadingBar = $(R.id.loading_bar);
		refreshBar = $(R.id.refresh_bar);
		tagList = (ListView) $(R.id.tag_list);
		masterList = (ListView) $(R.id.master_list);
		$(R.id.btn_refresh).setOnClickListener(refreshClickListener);
		tagAdapter = new RelativeTagAdapter();
		tagList.setAdapter(tagAdapter);
		tagList.setOnItemClickListener(tagClickListener);

		masterAdapter = createMasterAdapter();
		masterAdapter.setOnFollowClickListener(tagViewClickListener);
		masterAdapter.setCurrentUserId(UserVipHelper.getUserId());
		masterList.setAdapter(masterAdapter);
		masterList.setOnItemClickListener(masterClickListener);
		masterList.setOnScrollListener(scrollListener);
		masterList.setOnTouchListener(touchListener);
		contentLayout = $(R.id.content_layout);
	}

	private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Scroll events that come before any touch, such as the initial layout or a
			// programmatic jump, are ignored.
			if (userTouched) {
				int selection = computeCurrentPosition(view, firstVisibleItem, visibleItemCount, totalItemCount);
				if (DebugLog.isDebug()) {
					DebugLog.e("AbsRelativeListFragment", "firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount + " totalItemCount:" + totalItemCount + " selection:" + selection);
				}
			}
		}
	};

	/**
	 * 计算当前选中位置
	 */
	private int computeCurrentPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		int selection = 0;
		int top = 0;
		View firstVisibleChild = view.getChildAt(0);
		if (firstVisibleChild != null) {
			top = firstVisibleChild.getTop();
		}
		// If the first row sits flush at the top, the first item is chosen. If the last row is
		// visible and the first child is scrolled partly off the top, the last item is chosen.
		// Otherwise the middle of the visible rows is picked.
		if (firstVisibleItem == 0 && top == 0) {
			//第一条 头部处于顶端
			selection = 0;
		} else if ((firstVisibleItem + visibleItemCount) == totalItemCount && top < 0) {
			//最后一条 尾部处于底端
			selection = totalItemCount - 1;
		} else {
			// Rounds half the visible count to the nearest integer, rounding .5 up. With 5 visible
			// rows, 2.5 + 0.5 gives 3, so selection = firstVisibleItem + 3. With 4 rows, 2.0 + 0.5
			// truncates to 2.
			float fMidPos = (float) visibleItemCount / 2.0f;
			int iMidPos = (int) (fMidPos + 0.5f);
			selection = firstVisibleItem + iMidPos;
		}
		RelativeListAdapter adapter = masterAdapter;
		if (adapter != null && adapter.getCount() > 0) {
			RelativeListItem item = adapter.getListItem(selection);
			// A row with a non-zero type is a tagged item, and its tag info is what the tag
			// adapter indexes; type 0 items are looked up directly.
			if (item.getType() != 0) {
				RelativeListTaggedItem taggedItem = (RelativeListTaggedItem) item;
				item = taggedItem.getTagInfo();
			}
			if (item != null) {
				// Centres the selected tag row. For example, a list 600 px high with rows 100 px
				// high gives an offset of (600 - 100) / 2 = 250.
				int tagListOffset = (int) ((tagList.getHeight() - tagList.getChildAt(0).getHeight()) / 2);
				int pos = tagAdapter.getPositionOf(item);
				// The tag list is only updated when the selection actually changes, so
				// onTextUpdate and the redraw do not fire on every scroll frame.
				if (pos != tagAdapter.getSelectedPosition()) {
					tagAdapter.setSelectedPosition(pos);
					tagAdapter.notifyDataSetChanged();
					tagList.setSelectionFromTop(pos, tagListOffset);
					onTextUpdate(tagAdapter.getTagAt(pos).getName());
				}
				// Returns the tag position, not the master position; the only caller just logs it.
				return pos;
			}
		}
		return 0;
	}

	/**
	 * tag listener
	 */
	private AdapterView.OnItemClickListener tagClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (!(view.getTag() instanceof RelativeTag)) {
				return;
			}
			RelativeTag tag = (RelativeTag) view.getTag();
			// Clearing the flag stops the setSelection below from resyncing the tag list until the
			// user touches the master list again.
			userTouched = false;
			// The tag stores the master-list index where its rows begin.
			masterList.setSelection(tag.getPosition());
			tagAdapter.setSelectedPosition(position);
			tagAdapter.notifyDataSetChanged();
			onTextUpdate(tag.getName());
		}
	};

	/**
	 * master listener
	 */
	private AdapterView.OnItemClickListener masterClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			onMasterItemClick(parent, view, position, id);
		}
	};

	/**
	 * 刷新按钮点击
	 */
	private View.OnClickListener refreshClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			refresh(true);
		}
	};

	private View.OnClickListener tagViewClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			// The view's tag must hold an Integer user id. A null tag or id 0 is ignored.
			if (obj == null || (Integer) obj == 0) {
				return;
			}
			int userId = (int) obj;
			followUser(userId);

		}
	};

	/**
	 * Checks the network first, then the online state. Either failure returns false. With
	 * showHint, it shows a toast for no network or the offline dialog when not online.
	 */
	private boolean checkNetworkAndLogin(boolean showHint) {
		if (!DisplayUtils.isNetworkAvailable(getContext())) {
			if (showHint) {
				showToast(R.string.no_network);
			}
			return false;
		} else if (!LoginManager.isOnline()) {
			if (showHint) {
				DisplayUtils.showOfflineDialog(getContext());
			}
			return false;
		}
		return true;
	}

	protected void showContent() {
		setViewState(true, false, false);
	}

	protected void showRefreshBar() {
		setViewState(false, false, true);
	}

	protected void showLoading() {
		setViewState(false, true, false);
	}

	/**
	 * Each helper above turns exactly one of the three views visible and hides the other two.
	 */
	private void setViewState(boolean isContentShown, boolean isLoadingShown, boolean isRefreshBarShown) {
		contentLayout.setVisibility(isContentShown ? View.VISIBLE : View.GONE);
		loadingBar.setVisibility(isLoadingShown ? View.VISIBLE : View.GONE);
		refreshBar.setVisibility(isRefreshBarShown ? View.VISIBLE : View.GONE);
	}

	/**
	 * Flow: report, connectivity check, a login page when there is no login user, the onPreFollow
	 * hook, the progress dialog, then the request runs on an IO thread and its result is handled
	 * on the main thread.
	 */
	protected void followUser(final long userId) {
		ErrorReporter.report();
		if (!checkNetworkAndLogin(true)) {
			return;
		}
		if (!UserVipHelper.hasLoginUser()) {
			KGSystemUtil.startLoginFragment(getContext(), getSourcePath(), false);
			return;
		}
		if (DebugLog.isDebug()) {
			DebugLog.e("AbsRelativeListFragment", "addFollow user id:" + userId);
		}
		onPreFollow();
		showProgressDialog();
		// Drops any earlier follow still in flight, so only the latest request delivers a result
		// and dismisses the dialog.
		SubscriptionUtils.unsubscribe(subscription);
		subscription = Observable
				.just(userId)
				.subscribeOn(Schedulers.io())
				.map(new Func1<Long, FollowResult2>() {
					@Override
					public FollowResult2 call(Long aLong) {
						UserRelationApi api = new UserRelationApi();
						FollowResult2 result = api.requestFollowState(0, aLong);
						return result;
					}
				})
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<FollowResult2>() {
					@Override
					public void call(FollowResult2 followResult2) {
						// Error code 31702 counts as a success too. Only in that case is the user
						// added to the adapter's local follow list here; either way, success shows
						// a toast and calls onFollowed.
						if (followResult2 != null && (followResult2.isSuccess() || followResult2.getErrorCode() == 31702)) {
							if (followResult2.getErrorCode() == 31702) {
								//返回31702时同样在本地标记为已关注
								FollowUser user = new FollowUser();
								user.setUserId(userId);
								masterAdapter.addFollowUser(user);
								masterAdapter.notifyDataSetChanged();
							}
							showSuccessedToast("关注成功");
							onFollowed(userId);
						} else {
							showFailToast("关注失败");
						}
						// The dialog is dismissed on success, failure and error alike.
						dismissProgressDialog();
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						dismissProgressDialog();
						showFailToast("关注失败");
					}
				});
	}

	/**
	 * With no network or not online, the refresh bar stays up; otherwise the loading view shows
	 * while the presenter resets and reloads.
	 */
	protected void refresh(boolean showHintIfNoConnection) {
		if (!checkNetworkAndLogin(showHintIfNoConnection)) {
			showRefreshBar();
		} else {
			showLoading();
			reloadData();
		}
	}

	private void onLogout() {
		if (DebugLog.isDebug()) {
			DebugLog.e("AbsRelativeListFragment", "AbsRelativeListFragmentonLogout");
		}
		// On logout the current user id becomes 0 and all follow states are cleared, even when
		// the list is still empty.
		if (masterAdapter != null) {
			masterAdapter.setCurrentUserId(0l);
			masterAdapter.setFollowStates(new LongSparseArray<FollowUser>());
			masterAdapter.notifyDataSetChanged();
		}
	}

//login receiver
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only these two actions are registered, so any other action is ignored.
			if ("com.zaltatro.viper.user_logout".equals(action)) {
				onLogout();
			} else if ("com.zaltatro.viper.user_login_success".equals(action)) {
				onLogin();
			}
		}
	};

	private void registerLoginReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zaltatro.viper.user_login_success");
		intentFilter.addAction("com.zaltatro.viper.user_logout");
		// Registered locally in onViewCreated and paired with the unregister in onDestroyView.
		BroadcastUtils.registerLocal(loginReceiver, intentFilter);
	}

	private void unregisterLoginReceiver() {
		BroadcastUtils.unregisterReceiver(loginReceiver);
	}

}
