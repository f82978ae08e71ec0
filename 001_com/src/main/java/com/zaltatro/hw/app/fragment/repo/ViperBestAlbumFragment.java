/*
 * Shows a paged, two-column grid of albums that can be filtered by a tag picked from a button
 * panel, and fetches the data off the main thread. A load request goes to requestHandler on its
 * own HandlerThread, which fetches a page from the repository and drops albums already shown. It
 * passes the batch to resultHandler, which picks the footer state, and then to uiHandler, which
 * appends the batch and switches between the list, empty, loading and refresh-error views. The
 * page counter, the noMore and loading flags, the selected tag and the fetched tag list are fields
 * shared by these handlers and the click listeners. The selected tag is stored per title in
 * CommonSettingPrefs, and changing it restarts loading from page 1.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.adapter.HifiAlbumAdapter;
import com.zaltatro.hw.app.ui.view.ScrollDirectionListener;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiRepository;
import com.zaltatro.hw.biz.repo.entity.AlbumTag;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

public class ViperBestAlbumFragment extends DelegateFragment implements OnClickListener {

	/**
	 * Set by the UI handler when a fetch comes back empty or short; while true, loadAlbums does
	 * nothing unless it is asked to clear.
	 */
	private boolean noMore = false;
	/**
	 * Guards scroll-triggered loads only; it is set in loadAlbums and reset to false by every
	 * show* method once a result or error reaches the UI.
	 */
	private boolean loading = false;

	private String title;
	/**
	 * Page to request next; it starts at 1 and is incremented only when a non-empty batch is
	 * appended, so an empty or failed fetch asks for the same page again.
	 */
	private int page = 1;
	private ViperGridView gridView;
	private View emptyView, loadingBar, refreshLayout;
	private LinearLayout floatView;
	private TextView headerSelectedText, floatSelectedText;
	private View filterHeader, selectedTagContainer;

	private View loadingFooter, endFooter;

	/**
	 * Id of the selected tag, reloaded from preferences by refreshSelectedTag and passed to the
	 * repository on every fetch.
	 */
	private int tagId = 0;
	private String tagName = "";
	// messages handled by WorkHandler
	private static final int MSG_LOAD_ALBUM = 0x01;
	/**
	 * MSG_UDPATE shares 0x02 with MSG_LOADING, and MSG_GET_TAG shares 0x04 with MSG_REFRESH_ERROR;
	 * a value only has to be unique within the handler that receives it. MSG_LOAD_ALBUM is also
	 * sent to UiHandler, where it carries the fetched list.
	 */
	private static final int MSG_UDPATE = 0x02;
	private static final int MSG_GET_TAG = 0x04;
	// messages handled by UiHandler
	private static final int MSG_LOADING = 0x02;
	private static final int MSG_NO_MORE = 0x07;
	private static final int MSG_HAS_MORE = 0x08;
	private static final int MSG_SHOW_LIST = 0x0a;
	private static final int MSG_UPDATE_RECOMMEND_TAG = 0x0b;
	private static final int MSG_EMPTY = 0x05;
	private static final int MSG_REFRESH_ERROR = 0x04;
	/**
	 * Tags fetched on a worker thread by MSG_GET_TAG; until they arrive this is null, so
	 * getTagName returns null and the float view stays hidden.
	 */
	private List<AlbumTag> albumTags;

	private HifiAlbumAdapter adapter;
	private HifiRepository albumRepository;
	/**
	 * Runs requestHandler, so each album fetch blocks this thread and not the main thread; it is
	 * quit in onDestroy.
	 */
	private HandlerThread workThread;
	private WorkHandler requestHandler;
	private WorkHandler resultHandler;
	/**
	 * Created in onActivityCreated with no looper argument, so it is bound to the main thread's
	 * looper and may touch views.
	 */
	private UiHandler uiHandler;
	private AtomicLong retryTimeout;
	private View unusedView;
	private LayoutInflater inflater = null;

	private View tagContainerView;


	private boolean userScrolling = false;

	private View refreshButton;

	private final String[] tagNames = new String[]{"全部", "古典", "轻音乐", "爵士", "流行",
			"民族", "影视", "ACG"};


	/**
	 * Each of the four show* methods shows exactly one of grid, empty view, loading bar or refresh
	 * layout, and clears loading so that the next scroll to the bottom can ask for more.
	 */
	private void showEmpty() {
		loading = false;
		refreshLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		loadingBar.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		if (albumTags != null && albumTags.size() > 0) {
			floatView.setVisibility(View.VISIBLE);
		} else {
			floatView.setVisibility(View.GONE);
		}
	}

	private void showList() {
		loading = false;
		refreshLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		gridView.setVisibility(View.VISIBLE);
		if (albumTags != null && albumTags.size() > 0) {
			floatView.setVisibility(View.VISIBLE);
		} else {
			floatView.setVisibility(View.GONE);
		}
	}

	/**
	 * The float view is shown here even when no tags have loaded yet, unlike in showEmpty and
	 * showList.
	 */
	private void showLoading() {
		loading = false;
		gridView.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.GONE);
		loadingBar.setVisibility(View.VISIBLE);
		floatView.setVisibility(View.VISIBLE);

	}

	private void showRefreshError() {
		loading = false;
		refreshLayout.setVisibility(View.VISIBLE);
		emptyView.setVisibility(View.GONE);
		loadingBar.setVisibility(View.GONE);
		gridView.setVisibility(View.GONE);
		floatView.setVisibility(View.GONE);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.viper_best_album_fragment, null);
	}

	/**
	 * Builds a vertical stack of rows with four fixed-width tag buttons each; it returns null when
	 * no tags are loaded, and callers check for that.
	 */
	public View createTagView(Context context) {
		if (albumTags == null || albumTags.size() == 0) {
			return null;
		}

		Point point = new Point();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		display.getSize(point);
		// compute tag width
		int margin = context.getResources().getDimensionPixelOffset(R.dimen.tags_margin);
		// Four buttons per row share the screen width minus ten margins and 12 pixels; for a
		// 1080-pixel screen and a 10-pixel margin, (1080 - 100 - 12) / 4 = 242 pixels per button.
		int width = (point.x - 10 * margin - 12) / 4;

		int height = context.getResources().getDimensionPixelOffset(R.dimen.album_tag_button_height);

		// For 10 tags, row = ceil(2.5) = 3 and lastRow = 2, so rows 1 and 2 hold four buttons and
		// row 3 holds two; for 8 tags, lastRow = 0 and both rows are full.
		int row = (int) Math.ceil(albumTags.size() / 4.0);
		int lastRow = albumTags.size() % 4;

		float textSize = context.getResources().getDimension(R.dimen.d1_textsize_30px);

		LinearLayout parent = new LinearLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		parent.setOrientation(LinearLayout.VERTICAL);
		parent.setLayoutParams(params);
		for (int i = 1; i <= row; ++i) {
			LinearLayout ll = new LinearLayout(context);
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setLayoutParams(layoutParams);

			parent.addView(ll);

			int count = 4;
			// Only the last row is shortened, and only when the tag count is not a multiple of
			// four.
			if (!(lastRow == 0) && i == row) {
				count = lastRow;
			}
			for (int j = 0; j < count; ++j) {

				Button button = new Button(context);

				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, height);
				button.setBackgroundResource(R.drawable.hw_tags_list_item);

				button.setTextColor(context.getResources().getColor(R.color.hw_tag_item_normal));

				button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
				lp.setMargins(margin, margin, margin, margin);
				button.setLayoutParams(lp);
				button.setOnClickListener(tagClickListener);
				// Rows are filled in order, so tag index (i - 1) * 4 + j runs 0, 1, 2, 3 on the
				// first row, 4 to 7 on the second, and so on.
				AlbumTag current = albumTags.get((i - 1) * 4 + j);
				button.setText(current.tagName);
				// The tag id is boxed as an Integer here, and the click listener casts it back
				// from getTag.
				button.setTag(current.tagId);
				updateTagStyle(button);
				ll.addView(button);
			}
		}
		return parent;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private OnClickListener tagClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			TextView button = ((TextView) v);

			// The id is written to preferences and then read back by refreshSelectedTag, so the
			// stored preference decides the selection that is actually used.
			tagId = (Integer) button.getTag();

			// Daily recommendations and the other list keep separate selected tags, chosen by
			// whether the title equals the daily_recommend string.
			if (getString(R.string.daily_recommend).equals(title)) {
				CommonSettingPrefs.getInstance().setDailyRcSelectedTag(tagId);
			} else {
				CommonSettingPrefs.getInstance().setHiresAreaSelectedTag(tagId);
			}

			refreshSelectedTag();
			refreshTagStyles();
			// Clears the adapter and restarts at page 1 with the loading view, because results for
			// the old tag must not mix with the new one.
			loadAlbums(true, true);

			// tagName already holds the new tag's name here, because refreshSelectedTag ran above.
			BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20071)
					.setFo("首页/精选专辑/更多/往期精选/" + tagName));
		}
	};

	/**
	 * Expects tagContainerView to be the two-level layout built by createTagView: rows of
	 * LinearLayouts holding TextView buttons.
	 */
	private void refreshTagStyles() {
		LinearLayout parent = (LinearLayout) tagContainerView;
		for (int i = 0; i < parent.getChildCount(); ++i) {
			LinearLayout layout = (LinearLayout) parent.getChildAt(i);
			for (int j = 0; j < layout.getChildCount(); ++j) {
				TextView text = (TextView) layout.getChildAt(j);
				updateTagStyle(text);
			}
		}
	}
	/**
	 * Buttons are matched by text rather than by id: a button is highlighted when its label equals
	 * the name of the tag with the current tagId. If no tag has that id, every button is drawn in
	 * the normal style.
	 */
	private void updateTagStyle(TextView button) {
		String text = button.getText().toString();
		String selected = getTagName(tagId);
		if (selected!=null&&text!=null&&text.equals(selected)) {
			button.setBackgroundResource(R.drawable.hw_tags_item_selected_bg);
			button.setTextColor(getResources().getColor(R.color.list_item_selected_txt_color));
		} else {
			button.setBackgroundResource(R.drawable.hw_tags_list_item);
			button.setTextColor(getResources().getColor(R.color.hw_tag_item_normal));
		}
	}

	private void initFilterHeader() {
		unusedView = findViewById(R.id.unused_view);
		filterHeader = LayoutInflater.from(getActivity()).inflate(R.layout.hw_daily_rc_filter_tag_header, null);
		filterHeader.findViewById(R.id.new_tag_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the tag panel only when the float view is hidden; while no tags are loaded
				// the float view stays hidden.
				if (floatView.getVisibility() == View.GONE) {
					if (albumTags != null && albumTags.size() > 0) {
						floatView.setVisibility(View.VISIBLE);
					} else {
						floatView.setVisibility(View.GONE);
					}
					if (tagContainerView != null) {
						tagContainerView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		unusedView.setVisibility(View.GONE);
		headerSelectedText = (TextView) filterHeader.findViewById(R.id.selected_tag);

		String selected = getTagName(tagId);
		headerSelectedText.setText(selected);
	}

	/**
	 * Must run after findViews and initFilterHeader, because it writes to both selected-tag
	 * labels. Before tags load, tagName becomes null and both labels show empty text.
	 */
	private void refreshSelectedTag() {

		if (getString(R.string.daily_recommend).equals(title)) {
			tagId = CommonSettingPrefs.getInstance().getDailyRcSelectedTag();
		} else {
			tagId = CommonSettingPrefs.getInstance().getHiresAreaSelectedTag();
		}
		// tagName is also used to build play paths and tracking strings, so it is refreshed
		// together with tagId.
		tagName = getTagName(tagId);
		headerSelectedText.setText(tagName);
		floatSelectedText.setText(tagName);
		if (albumTags != null && albumTags.size() > 0) {
			floatView.setVisibility(View.VISIBLE);
		} else {
			floatView.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear search over the loaded tags; it returns the first match, or null when the tags are
	 * not loaded or the id is unknown.
	 */
	public String getTagName(int tagId) {
		if (albumTags == null) {
			return null;
		}
		for (int i = 0; i < albumTags.size(); i++) {
			if (tagId == albumTags.get(i).tagId) {
				return albumTags.get(i).tagName;
			}
		}
		return null;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handlers and the work thread are created before setupList, because setupList posts
		// messages to them at once.
		super.onActivityCreated(savedInstanceState);
		enableTitleDelegate();
		initDelegates();
		getTitleDelegate().setTitle(title);
		getTitleDelegate().setMenuEnabled(false);
		uiHandler = new UiHandler(this);
		resultHandler = new WorkHandler(getWorkLooper(), this);
		// The thread is started before getLooper is called, since HandlerThread.getLooper returns
		// null for a thread that is not running.
		workThread = new HandlerThread("hifi_daily_rc_thread", getWorkLooperThreadPriority());
		workThread.start();
		requestHandler = new WorkHandler(workThread.getLooper(), this);
		findViews();
		setupList();
	}

	/**
	 * onCreate calls this before any title delegate exists; the null check covers that case, and
	 * onActivityCreated applies the stored title again.
	 */
	public void applyTitle(String newTitle) {
		if (getTitleDelegate() != null) {
			getTitleDelegate().setTitle(newTitle);
		}
		this.title = newTitle;
	}

	private void findViews() {
		gridView = (ViperGridView) findViewById(R.id.album_list);
		loadingBar = findViewById(R.id.loading_bar);
		emptyView = findViewById(R.id.common_empty);
		TextView emptyText = (TextView) emptyView.findViewById(R.id.empty_result_text);
		emptyText.setText(R.string.hifi_album_empty_tips);
		refreshLayout = findViewById(R.id.refresh_layout);
		floatView = (LinearLayout) findViewById(R.id.float_view);
		selectedTagContainer = floatView.findViewById(R.id.selected_tag_container);
		floatSelectedText = (TextView) floatView.findViewById(R.id.selected_tag);

		refreshButton = findViewById(R.id.btn_refresh);
		refreshButton.setOnClickListener(this);
	}

	/**
	 * The order matters: the header must exist before refreshSelectedTag writes to its label, and
	 * the adapter must be attached before loadAlbums clears it.
	 */
	private void setupList() {
		this.loadingFooter = createLoadingFooter();
		this.endFooter = ViperUtils.createNoMoreView(getContext());
		selectedTagContainer.setOnClickListener(this);
		adapter = new HifiAlbumAdapter(getActivity());

		initFilterHeader();
		gridView.setAdapter(adapter);

		gridView.setAdapterWithMode(adapter, ViperGridView.LayoutMode.GRID);
		gridView.setNumColumns(2);
		gridView.setMarginRes(R.dimen.hw_40px_height);
		// Resets userScrolling and hands the event to the grid's own onTouchEvent, returning its
		// result so that normal scrolling still works.
		gridView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				userScrolling = false;
				return gridView.onTouchEvent(event);
			}
		});
		gridView.setOnGridItemClickListener(new ViperGridView.OnGridItemClickListener() {
			@Override
			public void onItemClick(int position) {
				// A null item, for example for a position outside the loaded data, is ignored.
				HifiAlbum album = (HifiAlbum) adapter.getItem(position);
				if (album == null) {
					return;
				}
				ViewUtils.hideSoftInput(gridView);
				Bundle bundle = new Bundle();
				bundle.putInt("albumid", album.getAlbum_id());
				bundle.putString("time", album.getPublish_date());
				bundle.putString("singer", album.getSingername());
				bundle.putString("mTitle", album.getAlbum_name());
				bundle.putString("mTitleClass", album.getAlbum_name());
				bundle.putInt("singerid", album.getSingerid());
				// album_count carries the album's heat value.
				bundle.putInt("album_count", album.getHeat());
				// When a tag name is known, the play path ends with the album name and then the
				// tag wrapped in ## markers.
				if (!TextUtils.isEmpty(tagName)) {
					ViperUtils.setPlayPath("首页/推荐/精选专辑/更多/往期精选/" + tagName + "/" + album.getAlbum_name() + "##" + tagName + "##");
				} else {
					ViperUtils.setPlayPath("首页/精选专辑/专辑/" + album.getAlbum_name() + "");
					ViperUtils.setPlayPath("首页/推荐/精选专辑/更多/往期精选/" + tagName + "/" + album.getAlbum_name());
				}

				startFragment(AlbumDetailFragment.class, bundle);

				BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20019)
				.setFo("/往期精选/" + tagName + "/" + album.getAlbum_name()));
			}
		});


		gridView.setOnScrollListener(new ScrollDirectionListener() {
			@Override
			public void onScrollDirectionChanged(int direction) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollToBottom() {
				// Reaching the bottom asks for the next page without clearing; loadAlbums drops
				// the request while a load is in flight or once noMore is set.
				super.onScrollToBottom();
				loadAlbums(false, false);
			}
		});

		// Reads the stored tag, queues the tag fetch on resultHandler, and starts loading page 1
		// with the loading view.
		refreshSelectedTag();
		postRefreshError();
		loadAlbums(true, true);
	}

	/**
	 * Drops any queued tag fetch and queues a single new one, so repeated calls cause one fetch.
	 */
	public void postRefreshError() {
		resultHandler.removeMessages(MSG_GET_TAG);
		resultHandler.sendEmptyMessage(MSG_GET_TAG);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// createLoadingFooter in setupList needs this inflater, so onViewCreated must run before
		// onActivityCreated, which the fragment lifecycle provides.
		inflater = LayoutInflater.from(getContext());
	}

	/**
	 * clear resets the page, the adapter and noMore; needLoading sends arg1 = 1 so that the worker
	 * shows the loading view first. A loading request bypasses the loading flag, but a plain
	 * request is dropped while another one is in flight.
	 */
	private void loadAlbums(boolean clear, boolean needLoading) {
		if (clear) {
			page = 1;
			adapter.clearAlbums();
			noMore = false;
		}

		if (noMore) {
			return;
		}

		// Only the newest pending load request is kept in the queue; a fetch that is already
		// running is not affected.
		requestHandler.removeMessages(MSG_LOAD_ALBUM);

		if (needLoading) {
			// arg1 == 1 asks the worker to show the loading state first
			Message.obtain(requestHandler, MSG_LOAD_ALBUM, 1, 0).sendToTarget();
		} else {
			if (loading) {
				return;
			}
			loading = true;

			Message.obtain(requestHandler, MSG_LOAD_ALBUM).sendToTarget();
		}

	}

	private View createLoadingFooter() {
		View loading = inflater.inflate(R.layout.loading_layout2, null);
		TextView text = (TextView) loading.findViewById(R.id.progress_info);
		text.setText(R.string.more);
		return loading;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (resultHandler != null) {
			resultHandler.removeCallbacksAndMessages(null);
		}
		if (uiHandler != null) {
			uiHandler.removeCallbacksAndMessages(null);
		}
		if (requestHandler != null) {
			requestHandler.removeCallbacksAndMessages(null);
		}
		if (workThread != null) {
			workThread.quit();
		}

		try {
			if (adapter != null) {
				adapter.notifyChanged();
			}
		} catch (Exception e) {
			DebugLog.logError(e.getMessage());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Expects arguments containing "title"; with no arguments, getArguments returns null and
		// this line throws.
		Bundle bundle = getArguments();
		applyTitle(bundle.getString("title"));
		albumRepository = new ViperRecommRepo();
	}

	@Override
	public void onFragmentPause() {
		UmengUtils.onPageEnd("wellChosen_" + getClass().getSimpleName());
	}

	@Override
	public void onFragmentResume() {
		UmengUtils.onPageStart("wellChosen_" + getClass().getSimpleName());
	}

	/**
	 * Holds the fragment only weakly, so queued messages do not keep a destroyed fragment alive.
	 * Every case first checks that the fragment still exists and is alive.
	 */
	private static class UiHandler extends Handler {

		private final WeakReference<ViperBestAlbumFragment> fragmentRef;

		public UiHandler(ViperBestAlbumFragment albumFragment) {
			fragmentRef = new WeakReference<ViperBestAlbumFragment>(albumFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ViperBestAlbumFragment fragment;
			fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) return;
			switch (msg.what) {
				case MSG_UPDATE_RECOMMEND_TAG: {
					// Tags arrive asynchronously, so the button panel is built and added only now,
					// and the selection is refreshed to show the stored tag's name.
					fragment.tagContainerView = fragment.createTagView(fragment.getContext());
					if (fragment.tagContainerView != null) {
						fragment.floatView.addView(fragment.tagContainerView);
					}
					fragment.refreshSelectedTag();
					return;
				}

				case MSG_EMPTY: {
					fragment.showEmpty();
					return;
				}

				case MSG_REFRESH_ERROR:
					fragment.showRefreshError();
					return;

				case MSG_LOADING: {
					fragment.showLoading();
					return;
				}

				case MSG_LOAD_ALBUM: {
					// The page is advanced only when a batch is really appended, so the next
					// request asks for the following page.
					fragment.page++;
					fragment.showList();
					List<HifiAlbum> albums = (List<HifiAlbum>) msg.obj;
					fragment.adapter.addAlbums(albums);
					return;
				}

				case MSG_HAS_MORE: {
					// Removing both footers before adding one means the grid ends with exactly the
					// loading footer, whatever was there before.
					int footerCount = fragment.gridView.getFooterViewsCount();
					fragment.noMore = false;
					if (footerCount > 0) {
						fragment.gridView.removeFooterView(fragment.endFooter);
						fragment.gridView.removeFooterView(fragment.loadingFooter);
						fragment.gridView.addFooterView(fragment.loadingFooter, null, false);
					} else {
						fragment.gridView.addFooterView(fragment.loadingFooter, null, false);
					}
					return;
				}

				case MSG_NO_MORE: {
					int footerCount = fragment.gridView.getFooterViewsCount();
					// Setting noMore here stops further scroll-triggered loads until a clearing
					// load resets it.
					fragment.noMore = true;
					if (footerCount > 0) {
						fragment.gridView.removeFooterView(fragment.loadingFooter);
						fragment.gridView.removeFooterView(fragment.endFooter);
						fragment.gridView.addFooterView(fragment.endFooter, null, false);
					} else {
						fragment.gridView.addFooterView(fragment.endFooter, null, false);
					}
					return;
				}

				case MSG_SHOW_LIST: {
					fragment.showList();
					return;
				}
				default:
					return;
			}
		}
	}

	/**
	 * The same class serves two loopers: requestHandler performs fetches on the work thread, and
	 * resultHandler receives MSG_UDPATE and MSG_GET_TAG on the looper from getWorkLooper.
	 */
	private static class WorkHandler extends Handler {

		private final WeakReference<ViperBestAlbumFragment> fragmentRef;

		public WorkHandler(Looper looper, ViperBestAlbumFragment albumFragment) {
			super(looper);
			fragmentRef = new WeakReference<ViperBestAlbumFragment>(albumFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			ViperBestAlbumFragment fragment;
			fragment = fragmentRef.get();
			if (fragment == null || !fragment.isAlive()) return;
			List<HifiAlbum> result;

			int retryCount = 1;

			switch (msg.what) {
				case MSG_LOAD_ALBUM:
					// Blocks until the fragment has first started before doing anything else, so
					// view states are not posted earlier.
					fragment.waitForFragmentFirstStart();
					if (msg.arg1 == 1) {
						fragment.uiHandler.removeMessages(MSG_LOADING);
						fragment.uiHandler.sendEmptyMessage(MSG_LOADING);
					}

					// With no network, the request ends with a toast and the refresh-error view,
					// and page and adapter are left unchanged.
					if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
						fragment.showToast(R.string.no_network);
						fragment.uiHandler.removeMessages(MSG_REFRESH_ERROR);
						fragment.uiHandler.sendEmptyMessage(MSG_REFRESH_ERROR);
						return;
					}

					if (!UserVipHelper.isServiceFlag()) {
						try {
							fragment.uiHandler.removeMessages(MSG_REFRESH_ERROR);
							fragment.uiHandler.sendEmptyMessage(MSG_REFRESH_ERROR);
							DisplayUtils.showServiceUnavailable(fragment.getActivity());
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
					if (fragment.retryTimeout == null) {
						fragment.retryTimeout = new AtomicLong(1000);
					}
					DebugLog.e("dev_testrequest", "page: "+ fragment.page);
					try {
						// One request and then up to three retries while the result is null, so
						// there are at most four calls; a SocketTimeoutException at any attempt
						// ends the load with the refresh-error view.
						result = fragment.albumRepository.getHifiAlbums(fragment.page,
								20, fragment.tagId);
						// retry up to three more times while nothing comes back
						while (retryCount <= 3 && result == null) {
							result = fragment.albumRepository.getHifiAlbums(fragment.page,
									20, fragment.tagId);
							retryCount++;
						}
					} catch (SocketTimeoutException e) {
						DebugLog.e("dev_testrequest", "请求超时： "+ e.getMessage());
						fragment.uiHandler.removeMessages(MSG_REFRESH_ERROR);
						fragment.uiHandler.sendEmptyMessage(MSG_REFRESH_ERROR);
						return;
					}

					// A null result after the retries is treated as an empty page. Otherwise,
					// albums that the adapter already holds (by contains) are removed, so
					// overlapping pages do not show duplicates.
					if (result == null) {
						result = new ArrayList<HifiAlbum>();
					} else if (fragment.adapter!=null && fragment.adapter.getAlbums() != null && fragment.adapter.getAlbums().size() > 0) {
						Iterator<HifiAlbum> subIterator = result.iterator();
						while (subIterator.hasNext()) {
							HifiAlbum sub = subIterator.next();
							if (fragment.adapter.getAlbums().contains(sub)) {
								DebugLog.log("重复数据===" + sub.getAlbum_name());
								subIterator.remove();
							}
						}
					}

					Message updateResultMessage = Message.obtain();
					updateResultMessage.what = MSG_UDPATE;
					updateResultMessage.obj = result;
					// The result is passed to resultHandler instead of being handled here, which
					// frees the fetch thread for the next request.
					fragment.resultHandler.sendMessage(updateResultMessage);
					return;

				case MSG_UDPATE:
					DebugLog.log("dev_testrequest", "更新列表");
					result = (List<HifiAlbum>) msg.obj;
					// A result from MSG_LOAD_ALBUM is never null, so in practice an empty list
					// means no more. Otherwise the static HifiProtocol counters read after the
					// request decide: a total below the default page size means no more, and any
					// other total shows the loading footer.
					if (result != null && (result.size() == 0) || (result == null && fragment.page > 0)) {//没有更多
						fragment.uiHandler.removeMessages(MSG_NO_MORE);
						fragment.uiHandler.sendEmptyMessage(MSG_NO_MORE);
					} else {
						if (HifiProtocol.albumTotal < HifiProtocol.defaultPageSize) {
							fragment.uiHandler.removeMessages(MSG_NO_MORE);
							fragment.uiHandler.sendEmptyMessage(MSG_NO_MORE);
						} else {
							fragment.uiHandler.removeMessages(MSG_HAS_MORE);
							fragment.uiHandler.sendEmptyMessage(MSG_HAS_MORE);
						}
					}

					// A non-empty batch goes to UiHandler as MSG_LOAD_ALBUM to be appended; an
					// empty one shows the empty view only when nothing is loaded yet, and
					// otherwise just the list.
					if (result != null && result.size() > 0) {
						DebugLog.e("dev", "加载列表返回 count"+ result.size());
						fragment.uiHandler.removeMessages(MSG_LOAD_ALBUM);
						Message msg2Ui = new Message();
						msg2Ui.what = MSG_LOAD_ALBUM;
						msg2Ui.obj = result;
						fragment.uiHandler.sendMessage(msg2Ui);
					} else {
						if (fragment.adapter==null||fragment.adapter.getCount() == 0) {
							// 空列表
							fragment.uiHandler.removeMessages(MSG_EMPTY);
							fragment.uiHandler.sendEmptyMessage(MSG_EMPTY);
						} else {
							// 没有更多数据了
							fragment.uiHandler.removeMessages(MSG_SHOW_LIST);
							fragment.uiHandler.sendEmptyMessage(MSG_SHOW_LIST);
						}
					}
					return;

				case MSG_GET_TAG:
					try {
						// Calls getAlbumTags with false first; if that times out, it tries once
						// with true, and a second timeout leaves albumTags as it was.
						fragment.albumTags = fragment.albumRepository.getAlbumTags(false);
					} catch (SocketTimeoutException e) {
						try {
							fragment.albumTags = fragment.albumRepository.getAlbumTags(true);
						} catch (SocketTimeoutException e1) {

						}
					}
					// The panel is built only when at least one tag came back, so with no tags the
					// float view stays hidden.
					if (fragment.albumTags != null && fragment.albumTags.size() > 0) {
						fragment.uiHandler.removeMessages(MSG_UPDATE_RECOMMEND_TAG);
						fragment.uiHandler.sendEmptyMessage(MSG_UPDATE_RECOMMEND_TAG);
					}
					return;

				default:
					return;
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.selected_tag_container:
				// The tag panel does not exist until tags have loaded, so the toggle does nothing
				// before then.
				if (tagContainerView == null) {
					break;
				}
				if (View.GONE == tagContainerView.getVisibility()) {
					tagContainerView.setVisibility(View.VISIBLE);
				} else {
					tagContainerView.setVisibility(View.GONE);
				}
				break;
			case R.id.btn_refresh:
				if (AccountGuard.isAccountReady(getContext())) {
					// The refresh button reloads the current page with the loading view and keeps
					// the items already loaded.
					loadAlbums(false, true);
				} else {
					// When the account is not ready, no load is started.
					AccountGuard.reserveHook(getContext());
				}
				break;
		}
	}

}
