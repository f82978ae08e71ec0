package com.zaltatro.android.mymusic.playlist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.zaltatro.android.app.draglistview.DragSortListView;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.activity.AbsBaseActivity;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.PlayModeSortDelegate;
import com.zaltatro.android.common.delegate.SearchDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.KGMusicForUI;
import com.zaltatro.android.common.entity.Playlist;
import com.zaltatro.android.common.widget.CommonPopupMenu;
import com.zaltatro.android.common.widget.MarqueeTextView;
import com.zaltatro.android.common.widget.alpha.TitleAlphaHelper;
import com.zaltatro.android.mymusic.playlist.location.view.LocationView;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.entity.CounterSignPlaylist;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.skinpro.widget.SkinBasicIconText;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.PlayingBarUtils;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.database.KGPlayListDao;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyCloudMusicListFragment extends DelegateFragment implements
		View.OnClickListener, TitleBarDelegate.ShareListener, ListDelegate.OnListCallback,
		LocationView.Host, PlaylistPageView, FragmentHost {

	private int playlistId;
	private String playlistName;
	private Context appContext;
	private View mHeaderView;
	private View editModeBar;
	private ImageView coverImage;
	private View headerView;
	private CommonPopupMenu popupMenu;
	private int createListId;
	private long cloudUserId;

	/**
	 * 创建者名称
	 */
	private String userName;
	private Playlist playlist;
	public TextView titleView;
	private View editAllView;
	private View barSortBtn;
	private View mEmptyView;
	private View headerListBar;
	private LinearLayout mListContainer;
	private View commentView;
	protected int mSortMode;
	private View bottomBar;

	/**
	 * 创建歌单
	 */
	private View createNewView;
	public View header;

	/**
	 * 播放模式的ImageView
	 */
	private ImageView mAvatarView;

	/**
	 * 播放模式的文本
	 */
	private TextView emptyText;

	/**
	 * 网络异常默认页面
	 */
	private View emptyView;

	/**
	 * 刷新列表
	 */
	private Button mRetryButton;
	private TextView localUpdateTipView;
	private TextView countLabel;
	private View localMusicImage;
	private TextView editTitleView;
	private View cancelView;
	private View barRandomPlayView;
	private View barEditModeView;
	private View checkboxLayout;
	private CheckBox selectAllCheckBox;

	/**
	 * 更新歌单
	 */
	private View barUpdateView;
	private ImageView barRandomIcon;
	private TextView barRandomText;
	private View footTipContainer;
	private LinearLayout footTipLayout;
	private TextView footTipText;
	public TextView countView;
	private SkinMainFramLyout headerLayout;
	private int mVisibleStart;

	/**
	 * 底部TabBar高度
	 */
	private int bottomBarHeight;
	protected MarqueeTextView titleMarquee;
	ApmDataTracker statistics;
	private PlaylistSongAdapter adapter;
	private View loadingBar;
	private LinearLayout listContainer;
	private View contentView;
	private View commonEmptyView;
	private Button retryButton2;
	private int mPageX;
	private final List<KGMusicForUI> musicList;
	private boolean headerHidden;
	private int mCurrentMode;
	private long listUserId;
	private int songCount;
	private int listType;
	private int listSource;
	private boolean canShare;
	/**
	 * Holds the sort code chosen in applySortMode, not a delete count.
	 */
	private int mDeleteCount;
	private TitleAlphaHelper headerAlphaController;

	// 标志是否歌曲全部载入
	private boolean allLoaded;
	private int checkedCount;
	String identifier;
	String mLabel;
	private SearchDelegate.SearchListener mDeleteCallback;
	private SearchDelegate.SearchCallback mShareCallback;
	private int mPendingPos;

	/**
	 * Long press and drag start are forwarded through a weak reference, so the list view does not
	 * keep the fragment alive. Events are dropped once the fragment is collected or no longer
	 * alive.
	 */
	private static class DragStateListener implements
			DragSortListView.OnDragListener {

		public DragStateListener(MyCloudMusicListFragment common) {
			this.common = new WeakReference<MyCloudMusicListFragment>(common);
		}

		@Override
		public void onLongPress(int position) {
			if (common == null || common.get() == null
					|| !common.get().isAlive())
				return;
			common.get().longClickItem(position);
		}

		@Override
		public void onDragStart() {
			if (common == null || common.get() == null
					|| !common.get().isAlive())
				return;
			common.get().disableSlide();
		}

		private WeakReference<MyCloudMusicListFragment> common;
	}

	/**
	 * Drops are forwarded to moveSong only while the fragment is reachable and alive.
	 */
	private static class DragMoveListener implements
			DragSortListView.DropListener {

		public DragMoveListener(MyCloudMusicListFragment common) {
			this.common = new WeakReference<MyCloudMusicListFragment>(common);
		}

		@Override
		public void drop(int from, int to) {
			if ((common == null) || (common.get() == null)
					|| (!common.get().isAlive()))
				return;
			common.get().moveSong(from, to);
		}

		private WeakReference<MyCloudMusicListFragment> common;
	}

	/**
	 * UI messages are handled only while the fragment is alive, so late messages never touch a
	 * torn-down view.
	 */
	private static class WeakMessageHandler extends Handler {
		private WeakReference<MyCloudMusicListFragment> my;

		public WeakMessageHandler(MyCloudMusicListFragment common,
				Looper looper) {
			super(looper);
			my = new WeakReference<MyCloudMusicListFragment>(common);
		}

		@Override
		public void handleMessage(Message msg) {

			if (my == null || my.get() == null || !my.get().isAlive()) {
				return;
			}

			my.get().handleUiMessage(msg);
		}
	}

	/**
	 * Unlike WeakMessageHandler, this forwards load messages even when the fragment is no longer
	 * alive. It only stops once the fragment has been collected.
	 */
	private static class ListHandler extends Handler {

		private WeakReference<MyCloudMusicListFragment> common;

		public ListHandler(MyCloudMusicListFragment common, Looper looper) {
			super(looper);
			this.common = new WeakReference<MyCloudMusicListFragment>(common);
		}

		@Override
		public void handleMessage(Message msg) {
			if (common == null || common.get() == null) {
				return;
			}
			common.get().handleLoadMessage(msg);
		}
	}

	private void initViews() {

		View v = findViewById(R.id.common_editmode_line_view);
		v.setVisibility(View.VISIBLE);
		// The header starts fully transparent.
		headerAlphaController.setAlpha(0.0F);
		setCoverDrawable(getResources().getDrawable(
				R.drawable.special_fav_avatar_default));
		emptyView = findViewById(R.id.refresh_layout);
		mRetryButton = (Button) findViewById(R.id.btn_refresh);

		headerLayout = (SkinMainFramLyout) findViewById(R.id.common_bar_header_list_edit);
		SkinBasicIconText text = (SkinBasicIconText) headerLayout.findViewById(R.id.local_list_search_img);
		Drawable drawable = getResources().getDrawable(R.drawable.local_search_icon);
		// setCompoundDrawables uses the drawable's own bounds. Without setBounds the icon would
		// have zero size.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		text.setCompoundDrawables(drawable,null,null,null);
		text.applySkin();
		// The cast assumes the icon's parent is a LinearLayout. The changed margin takes effect at
		// the next layout pass.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) text.getLayoutParams();
		params.rightMargin=getResources().getDimensionPixelSize(R.dimen.search_icon_margin_right);
		bottomBar = findViewById(R.id.empty_my_love);
		createNewView = bottomBar
				.findViewById(R.id.common_create_new);
		mAvatarView = (ImageView) findViewById(R.id.ic_list_common_bar_header_randomplay);
		emptyText = (TextView) findViewById(R.id.tv_list_common_bar_header_randomplay);
		mVisibleStart = getContext()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.common_title_bar_height);
		// This must run before the drag top is set below, because that value is built from
		// mVisibleStart.
		updateTitleBarHeight();
		mPendingPos = getContext()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.playlist_update_layout_height);
		bottomBarHeight = getContext()
				.getResources()
				.getDimensionPixelSize(
						R.dimen.bills_detail_slideheader_bottombar_content_height);
		int commonHeaderBarHeight = getContext().getResources()
				.getDimensionPixelSize(R.dimen.list_common_bar_header_height);
		// Dragging is limited to below the title bar and the list header bar combined.
		getKGPullListDelegate().getListView().setDragTop(
				mVisibleStart + commonHeaderBarHeight);
		listContainer = (LinearLayout) findViewById(R.id.content);
		// The bottom padding equals the playing bar height, so the last rows are not hidden under
		// that bar.
		listContainer.setPadding(0, 0, 0, PlayingBarUtils.getBarHeight());
		contentView = findViewById(R.id.empty);
		commonEmptyView = findViewById(R.id.common_empty);
		loadingBar = findViewById(R.id.loading_bar);
		retryButton2 = (Button) findViewById(R.id.import_local_audio);
		mHeaderView = headerView
				.findViewById(R.id.list_common_bar_header_randomplay);
		coverImage = (ImageView) headerView
				.findViewById(R.id.ic_list_common_bar_header_addsong);
		commentView = headerView.findViewById(R.id.list_common_bar_header_update_list);
		// 编辑按钮
		editModeBar = headerView
				.findViewById(R.id.list_common_bar_header_editmode);
		editModeBar.setVisibility(View.VISIBLE);

		localUpdateTipView = (TextView) findViewById(R.id.toast_tv);
		countLabel = (TextView) findViewById(R.id.toast_tv2);
		localMusicImage = findViewById(R.id.local_music_img);

		titleMarquee = (MarqueeTextView) findViewById(R.id.kg_marquee_title);
		headerLayout.setOnClickListener(this);
		retryButton2.setOnClickListener(this);
		mHeaderView.setOnClickListener(this);
		editModeBar.setOnClickListener(this);
		commentView.setOnClickListener(this);
		mRetryButton.setOnClickListener(this);

		editAllView = headerView
				.findViewById(R.id.local_music_edit_sort_btn);
		barSortBtn = headerLayout.findViewById(R.id.local_music_edit_sort_btn);
		updateEditButtons(true);

		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().bindRightGroup(mHeaderView, getSourcePath());
			// 点击播放模式按钮时上报
			getPlayModeDelegate().setOnModeClickCallback(new PlayModeSortDelegate.ClickCallback() {
				@Override
				public void onClick() {
					PlaylistTraceReporter.getInstance().reportPlaylistTrace(listType, playlistName, 2);
				}
			});
		}

		initHeaderBar();
		updateHeaderState();

		footTipContainer = View.inflate(getContext(),
				R.layout.special_detail_list_footview, null);
		footTipLayout = (LinearLayout) footTipContainer
				.findViewById(R.id.footview_tip);
		footTipText = (TextView) footTipContainer
				.findViewById(R.id.footview_tip_text);
		footTipContainer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Tapping the footer loads every song. The adapter is split again with allLoaded
				// set and attached anew, then the count header and footer are updated to match.
				allLoaded = true;
				checkedCount = adapter.partitionSongs(musicList, allLoaded);
				getListDelegate().setAdapter(adapter);
				refreshSongCountHeader();
				refreshFooterState();
			}
		});
	}

	/**
	 * Menu ids map to sort codes 1 (asc), 2 (desc) and 3 (custom). Any other id keeps the previous
	 * code, which is then saved again.
	 */
	private void applySortMode(int id) {
		if (id == R.id.pop_menu_sorted_by_asc) {
			mDeleteCount = 1;
		} else if (id == R.id.pop_menu_sorted_by_desc) {
			mDeleteCount = 2;
		} else if (id == R.id.pop_menu_sorted_by_custom) {
			mDeleteCount = 3;
		}
		clearTitleState();
		// With no songs there is nothing to redraw or edit, so the sort order is only written to
		// the database.
		if (adapter == null || adapter.getTotalSize() == 0) {
			KGPlayListDao.updateListSort((long) playlist.getPlaylistId(), mDeleteCount);
		} else {
			saveSortAndRefresh();
		}
	}

	/**
	 * Custom order (3) is not saved here. It switches to edit mode so the user can drag songs. The
	 * other orders are saved at once, and message 15 asks the UI to refresh.
	 */
	private void saveSortAndRefresh() {
		// 自定义排序进入编辑模式
		if (mDeleteCount == 3) {
			turnToEditMode();
			reportMenuAction(mDeleteCount);
		} else {
			KGPlayListDao.updateListSort((long) playlist.getPlaylistId(), mDeleteCount);
			postUiMessage(15);
		}
	}

	/**
	 * From SDK 19 the visible start also includes the status bar. For example, a 48 px title bar
	 * plus a 24 px status bar gives 72.
	 */
	private void updateTitleBarHeight() {
		if (DisplayUtils.getSdkInt() >= 19) {
			mVisibleStart = getContext()
					.getResources()
					.getDimensionPixelSize(R.dimen.common_title_bar_height)
					+ DisplayUtils.getStatusBarHeight(appContext);
		}
	}

	public void initHeaderBar() {
		// 编辑前的随机播放按钮
		barRandomPlayView = headerLayout.findViewById(R.id.list_common_bar_header_randomplay);
		// 编辑按钮
		barEditModeView = headerLayout
				.findViewById(R.id.list_common_bar_header_editmode);
		barEditModeView.setVisibility(View.VISIBLE);
		// 全选cb
		selectAllCheckBox = (CheckBox) headerLayout.findViewById(R.id.bar_checkbox);
		editTitleView = (TextView) headerLayout
				.findViewById(R.id.common_title_count_text);
		// 完成按钮
		cancelView = headerLayout.findViewById(R.id.list_common_bar_header_cancel);
		checkboxLayout = headerLayout
				.findViewById(R.id.common_editmode_bar_checkbox_layout);
		barUpdateView = headerLayout.findViewById(R.id.list_common_bar_header_update_list);
		barRandomIcon = (ImageView) headerLayout.findViewById(R.id.ic_list_common_bar_header_randomplay);
		barRandomText = (TextView) headerLayout.findViewById(R.id.tv_list_common_bar_header_randomplay);
		checkboxLayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		barRandomPlayView.setOnClickListener(this);
		barEditModeView.setOnClickListener(this);
		barUpdateView.setOnClickListener(this);//更新歌单按钮

		headerListBar = headerLayout.findViewById(R.id.common_list_header_bar);
		mListContainer = (LinearLayout) headerListBar.findViewById(R.id.local_music_edit_search_btn);
		mListContainer.setVisibility(View.VISIBLE);
		mListContainer.setOnClickListener(new View.OnClickListener() {
			@Override

			public void onClick(View v) {
				enterSearchMode(true);
			}
		});

		mEmptyView = headerLayout.findViewById(R.id.common_search_id);

		enableSearchDelegateWrap(mShareCallback, 33);
		getSearchDelegateWrap().bindSearchView(mEmptyView);
		getSearchDelegateWrap().setSearchListener(mDeleteCallback);
		getSearchDelegateWrap().setSearchType(2);
		getSearchDelegateWrap().setupSearchBar();
		// In mode 0 both cancel labels, in the page and in the header bar, read "finish".
		if (mCurrentMode == 0) {
			((TextView) findViewById(R.id.tv_list_common_bar_header_cancel))
					.setText(R.string.commond_finish);
			((TextView) headerLayout.findViewById(R.id.tv_list_common_bar_header_cancel))
					.setText(R.string.commond_finish);
		}
		if (getPlayModeDelegate() != null) {
			getPlayModeDelegate().bindModeGroupWithArrow(barRandomPlayView, getSourcePath());
		}
		updateSearchVisibility();

	}

	/**
	 * Outside modes 0 and 1, the playing bar is shown only when there are songs and a user id
	 * above 0. The update-list button is always hidden here.
	 */
	private void updateSearchVisibility() {
		if (mCurrentMode != 0 && mCurrentMode != 1) {
			if (songCount > 0 && UserVipHelper.getLoginUserId() > 0) {
				setPlayingBarVisible(true);
			} else {
				setPlayingBarVisible(false);
			}
		}
		barUpdateView.setVisibility(View.GONE);
	}

	/**
	 * Mode 0 marks the header as hidden. Mode 1 always shows the playing bar. The comment view is
	 * hidden in every branch, and only showHeaderBar brings it back.
	 */
	public void updateHeaderState() {
		if (mCurrentMode == 0) {
			headerHidden = true;
			commentView.setVisibility(View.GONE);
		} else if (mCurrentMode == 1 || (songCount > 0 && UserVipHelper.getLoginUserId() > 0)) {
			setPlayingBarVisible(true);
			commentView.setVisibility(View.GONE);
		} else {
			setPlayingBarVisible(false);
			commentView.setVisibility(View.GONE);
		}

	}

	/**
	 * This is the only place that shows the comment view and update button and clears
	 * headerHidden.
	 */
	public void showHeaderBar(){
		commentView.setVisibility(View.VISIBLE);
		barUpdateView.setVisibility(View.VISIBLE);
		headerHidden = false;
	}

	/**
	 * 根据歌曲数与登录状态更新显示
	 *
	 * @param count 歌曲数
	 */
	public void updateShareState(int count) {
		boolean visible = false;
		if (count > 0 && UserVipHelper.getLoginUserId() > 0) {
			visible = true;
		}
		setPlayingBarVisible(visible);
	}

	/**
	 * A null view is ignored. Otherwise the view is re-enabled after timeout milliseconds by a
	 * runnable posted to it.
	 */
	private void disableViewBriefly(final View view, int timeout) {
		if (view != null) {
			view.setEnabled(false);
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setEnabled(true);
				}
			}, timeout);
		}
	}

	@Override
	public void onShareClick(View v) {
		// The button stays disabled for 500 ms so quick repeated taps cannot open several share
		// flows.
		disableViewBriefly(v, 500);
		// The checks run in order: login, then network, then online state. Only the last two tell
		// the user why nothing happened.
		if (!UserVipHelper.hasLoginUser()) {
			return;
		}

		if (!DisplayUtils.isNetworkAvailable(getApplicationContext())) {
			showToastRes(R.string.no_network);
			return;
		}
		if (!LoginManager.isOnline()) {
			DisplayUtils.showOfflineDialog(getContext());
			return;
		}
		resetSearchInput();
		// Both fields are reset to empty strings so a null playlist still gives non-null values to
		// the share calls.
		identifier = "";

		mLabel = "";

		if (playlist != null) {
			identifier = playlist.getIconUrl(0);
			mLabel = StringUtils.formatImageSize(
					playlist.getIconUrl(0), 0);
		}

		// In mode 3, a positive mSortMode selects the special share path ahead of every other
		// branch.
		if (mCurrentMode == 3 && mSortMode > 0) {
			ShareHelper.sharePlaylistSpecial(getContext(), mSortMode,
					playlistName, identifier, mLabel, listUserId,
					createListId, getSourcePath(), userName, null
			);
		} else {
			// Counter-sign sharing is used only for mode 0 lists that allow sharing and have list
			// type 0 or 1. The database lookup of the list id runs on the io scheduler, and the
			// share sheet is built back on the main thread.
			if (mCurrentMode == 0 && canShare && (this.listType == 0 || this.listType == 1)) {
				Observable.just(Integer.valueOf(playlistId))
						.map(new Func1<Integer, Integer>() {
							@Override
							public Integer call(Integer id) {
								return KGPlayListDao.getListId((long) id.intValue());
							}
						}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Integer>() {
							@Override
							public void call(Integer listId) {
								AbsBaseActivity context = getContext();
								CounterSignPlaylist playlistInfo = new CounterSignPlaylist(
										listId == null ? 0L
												: listId.intValue(), listType,
										userName, cloudUserId);
								// 来源：5 为“我喜欢”，其余歌单为 4
								CounterSignSharer.shareSongs(
										context,
										playlistInfo,
										ShareHelper
												.buildMyPlaylistShareList(
														getContext(),
														playlistName,
														TextHelper
																.stripSizeTag(identifier),
														null, cloudUserId,
														listId.intValue(),
														getSourcePath(), listType,
														userName)
												.setShareSource("2").setCollectType(
														"我喜欢".equals(playlistName) ? "5"
																: "4"),
										null, playlist.getFlag(),playlist.getListType(),
										false);

							}
						});
                // The trace is reported as soon as the share is requested, before the asynchronous
                // lookup above has finished.
                PlaylistTraceReporter.getInstance().reportPlaylistTrace(
						this.listType, playlistName, 8);
			} else if (!((mCurrentMode == 0 || mCurrentMode == 1) && listType == 0)
					&& listUserId != 0 && createListId != 0 && listSource != 2) {
				ShareHelper.sharePlaylist(getContext(), playlistName,
						identifier, mLabel, listUserId, createListId,
						getSourcePath());
			} else {
				// In this fallback the sharer is cloudUserId, not listUserId, and the list id
				// comes from the database.
				Observable.just(Integer.valueOf(playlistId))
						.map(new Func1<Integer, Integer>() {
							@Override
							public Integer call(Integer id) {
								return KGPlayListDao.getListId((long) id.intValue());
							}
						}).subscribeOn(Schedulers.io())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Action1<Integer>() {
							@Override
							public void call(Integer listId) {
								ShareHelper.sharePlaylist(getContext(),
										playlistName, identifier, mLabel,
										cloudUserId, listId.intValue(),
										getSourcePath());

							}
						});
			}

		}
	}

}
