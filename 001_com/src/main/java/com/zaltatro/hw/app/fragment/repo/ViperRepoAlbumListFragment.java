/*
 * Shows a paged two-column grid of albums for a stored tag, with three rows of filter tags, and
 * switches between loading, no-network, timeout, empty and content views. A load starts in
 * loadAlbums, which posts a page message to a handler on a private HandlerThread. That handler
 * fetches up to 20 albums through HifiProtocol under a fresh request key and forwards the list to
 * a second work handler. The second handler drops results whose key is no longer current and posts
 * view changes to a main-thread handler, which appends albums and advances pageNumber. Footer
 * messages toggle loadingMore, which blocks further loads once the end of the data is reached. Tag
 * choices are kept in SettingPreferences, both as a '#'-separated tag string and as a
 * comma-separated index triple, and are reread at startup and after each tag change.
 */
package com.zaltatro.hw.app.fragment.repo;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.android.app.login.LoginManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.datacollect.DataCollector;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.apm.ApmDataTracker;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.hw.app.fragment.repo.adapter.HifiAlbumAdapter;
import com.zaltatro.hw.app.fragment.repo.adapter.TagListAdapter;
import com.zaltatro.hw.app.ui.view.ScrollDirectionListener;
import com.zaltatro.hw.app.ui.view.HorizontalListView;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.request.CancellableRequest;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.entity.TagItem;
import com.zaltatro.hw.biz.repo.entity.ViperDiscoveryContent;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Acts as its own click listener, the tag picker's selection listener and the listener that
 * receives each issued CancellableRequest, so all three callbacks work on the same request key and
 * tag state.
 */
public class ViperRepoAlbumListFragment extends DiscoverySubFragmentBase
        implements View.OnClickListener, ViperRepoAlbumTagsFragment.TagSelectListener, CancellableRequest.RequestListener {

    private LayoutInflater inflater = null;
    /**
     * Next page to fetch, starting at 1; reset to 1 on a new tag or reload, and incremented by the
     * UI handler each time a non-empty page is appended.
     */
    private int pageNumber = 1;
    private final int sortModeOne = 1;
    private final int sortModeTwo = 2;
    private final int sortModeThree = 3;
    /**
     * Sort mode sent with each request; it is overwritten from SettingPreferences on every page
     * load, and only modes 2 and 3 are toggled between.
     */
    private int sortMode = sortModeThree;
    /**
     * Multiplied by 20 to give the page size passed to HifiProtocol, so 1 means 20 albums per
     * request.
     */
    private final int pageStep = 1;
    private boolean hasPendingRefresh = false;
    /**
     * Runs on the looper from getWorkLooper and receives the MSG_KEY_PROCESS results posted by the
     * fetch handler.
     */
    private WorkMessageHandler workHandler;
    /**
     * Runs on queryThread and receives the page-fetch messages posted by loadAlbums, so the
     * blocking network call stays off the main thread.
     */
    private WorkMessageHandler backgroundHandler;
    /**
     * Bound to the main thread; every view change requested by the work handlers goes through it.
     */
    private FragmentMessageHandler uiHandler;
    /**
     * Dedicated thread whose looper backs backgroundHandler; started in onActivityCreated.
     */
    private HandlerThread queryThread;

    /**
     * Set true by MSG_FOOTER_SHOW when the end of the data is reached, and false by
     * MSG_FOOTER_HIDE, onTagSelected and reloadData; while true, loadAlbums returns without
     * fetching, even for refreshes.
     */
    private boolean loadingMore = false;

    /**
     * The view from ViperUtils.createNoMoreView, attached as the grid footer once no further pages
     * are expected.
     */
    private View loadingView2;
    /**
     * The footer inflated by createFooterView with the "more" text, attached when another page may
     * follow.
     */
    private View moreFooterView;
    private View loadingView;
    private View emptyView;
    private TextView emptyResultText;
    private View noNetworkView;
    private View timeoutView;
    private RelativeLayout tagsLayout;
    private LinearLayout tagsContainer;
    private ImageView toggleButton;
    private ViperGridView albumGridView;
    private Button networkConnectButton;
    private Button retryConnectButton;
    private HifiAlbumAdapter albumAdapter;

    //标签栏父Fragment容器
    private DelegateFragment parentDelegate;
    //标签栏
    private View headerView;
    /**
     * Tag rows inside the category header; index i holds row i here and in secondTabListViews, and
     * each such pair shares one adapter.
     */
    private ArrayList<HorizontalListView> firstTabListViews;
    private ArrayList<HorizontalListView> secondTabListViews;
    /**
     * Created with no looper argument, so it runs on the thread that constructs the fragment; any
     * message rereads the stored tag through updateSelectedTag.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            updateSelectedTag();
        }
    };

    /**
     * Floating layout holding the second copy of the tag rows; hidden whenever the grid is touched
     * or an error page shows.
     */
    private View floatView;
    private View categoryHeaderView;
    private LinearLayout secondTabLayout;
    private LinearLayout firstTabLayout;

    /**
     * Display name of the current tag, taken from the text after the last '#' in the stored tag
     * string.
     */
    private String selectedTagName;
    /**
     * Key sent to HifiProtocol; a change detected in updateSelectedTag clears the grid and
     * reloads.
     */
    private String selectedTagKey = ViperRepoAlbumTagsFragment.defaultTagId;
    /**
     * Tag strings that the three header shortcut texts store as the current tag and that
     * updateTagColors compares with the stored tag.
     */
    private String tagKeyFirst = "";
    private String tagKeySecond = "";
    private String tagKeyThird = "";

    private int highlightColor;
    private int tagMarginPx;

    private TextView tagTextView1;
    private TextView tagTextView2;
    private TextView tagTextView3;

    /**
     * Selected index for each of the three tag rows, persisted as "a,b,c" by saveSelectedTags; it
     * must hold three entries because updateSelectedIndexes and saveSelectedTags read indexes 0 to
     * 2.
     */
    private List<Integer> selectedTagIndexes;
    /**
     * Tag items per row, built from tagsFirstGroup, tagsSecondGroup and tagsThirdGroup in that
     * order.
     */
    private List<List<TagItem>> tagItemLists;
    /**
     * Row names "0", "1" and "2"; the click listener applies a selection only when the row's name
     * is non-empty.
     */
    private List<String> tagNameList;
    /**
     * One adapter per row, shared by the header row and the floating row so a selection shows in
     * both.
     */
    private List<TagListAdapter> tagAdapters;
    /**
     * Set by updateSelectedIndexes: the raw row-0 index, followed by the values that the row 1 and
     * row 2 indexes map to in ViperDiscoveryContent.
     */
    private int selectedCategoryId;
    private int selectedFirstFilter;
    private String selectedSecondFilter;
    /**
     * True after the collapsed tag bar is tapped; cleared by any touch on the grid.
     */
    private boolean tagClicked = false;
    private boolean headerTagVisible = false;
    /**
     * Set in onFragmentResume and read in onFragmentPause to report how long the page was visible.
     */
    private long resumeTimeMillis;
    /**
     * Monitor for onRequest, so the key comparison and the currentRequest update happen as one
     * step.
     */
    private final byte[] lock = new byte[0];
    /**
     * Key of the newest page request, -1 until the first fetch; results and request callbacks
     * carrying any other key are treated as stale.
     */
    private long currentRequestKey = -1L;
    /**
     * Created lazily on the fetch thread, starting at 1000; getAndIncrement gives each fetch a new
     * key.
     */
    private AtomicLong requestKeyCounter;
    /**
     * Last request handed to onRequest; cancelled when a newer fetch starts.
     */
    private CancellableRequest currentRequest;
    /**
     * Stops a second load-more fetch from being posted before the first one is handled; set by
     * loadAlbums(false), cleared by every view-state method, by a new tag and by a stale result.
     */
    private boolean footerVisible = false;
    /**
     * Performance tracker started in onCreate; each fetch path closes or aborts the open report.
     */
    protected ApmDataTracker apmStatistics;

    /**
     * Six labels for tag row 0; each array index becomes the TagItem id and the selected position
     * saved for that row. tagsSecondGroup has six entries and tagsThirdGroup four.
     */
    public static final String[] tagsFirstGroup = new String[]{
            "", "", "",
            "", "", ""
    };
    public static final String[] tagsSecondGroup = new String[]{
            "", "", "",
            "", "", ""
    };
    public static final String[] tagsThirdGroup = new String[]{
            "", "", "",
            ""
    };

    /**
     * Called for each issued request before it completes; a request whose id is not
     * currentRequestKey is cancelled at once, but every request, cancelled or not, is stored as
     * currentRequest so the next fetch can cancel it too.
     */
    @Override
    public void onRequest(CancellableRequest request) {
        DebugLog.log("lxm_testrequest", "onRequestPrepared 请求id：" + request.getRequestId());
        synchronized (lock) {
            if (currentRequestKey != request.getRequestId()) {
                //取消过期的请求
                request.cancel();
            }
            currentRequest = request;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept for createFooterView, which runs later from onActivityCreated; onViewCreated comes
        // first in the fragment lifecycle, so inflater is set in time.
        inflater = LayoutInflater.from(getContext());
    }

    /**
     * Used when a fetch returns no albums and the adapter is empty: the grid stays visible with
     * the empty hint and no footers, and the collapsed tag bar is hidden.
     */
    private void showGridContent() {
        // Both footers are removed only when at least one is attached.
        if (albumGridView.getFooterViewsCount() > 0) {
            albumGridView.removeFooterView(loadingView2);
            albumGridView.removeFooterView(moreFooterView);
        }
        footerVisible = false;
        timeoutView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        albumGridView.setVisibility(View.VISIBLE);
        tagsLayout.setVisibility(View.GONE);
    }

    /**
     * Used after a page is appended, or after an empty page when albums are already listed; it
     * makes both footer views visible, while the footer messages decide which one is attached.
     */
    private void showGridWithFooter() {
        footerVisible = false;
        moreFooterView.setVisibility(View.VISIBLE);
        loadingView2.setVisibility(View.VISIBLE);
        timeoutView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        albumGridView.setVisibility(View.VISIBLE);
    }

    /**
     * Full-page loading state for a refresh; hides the grid and both footers.
     */
    private void showLoadingState() {
        //外部调用需要切换到ui线程
        footerVisible = false;
        moreFooterView.setVisibility(View.GONE);
        loadingView2.setVisibility(View.GONE);
        albumGridView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        timeoutView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * No-network page, which also hides the floating tag rows; footerVisible is cleared so a later
     * scroll to the bottom can start a new fetch.
     */
    private void showNoNetworkState() {
        footerVisible = false;
        timeoutView.setVisibility(View.GONE);
        noNetworkView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        albumGridView.setVisibility(View.GONE);
        floatView.setVisibility(View.GONE);
    }

    /**
     * Shown when the fetch throws ConnectTimeoutException; the retry button calls loadAlbums(true)
     * again.
     */
    private void showTimeoutState() {
        footerVisible = false;
        timeoutView.setVisibility(View.VISIBLE);
        noNetworkView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        albumGridView.setVisibility(View.GONE);
        floatView.setVisibility(View.GONE);
    }

    /**
     * Always reports tab index 2 to DiscoverySubFragmentBase.
     */
    @Override
    public int getTabIndex() {
        DebugLog.e("lxm_hifirepo_album", "getTabIndex");
        return 2;
    }

    /**
     * Starts the performance report as soon as the fragment is created, so the first fetch is
     * measured from here.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apmStatistics = new ApmDataTracker(ApmDataEnum.APM_HIFI_REPO_ALBUM);
        apmStatistics.startReport();
        apmStatistics.setState1(1);
    }

    /**
     * Completes the open performance report with the given outcome and then clears the tracker's
     * reported flag; does nothing if no report is open.
     */
    private void finishApmTracking(boolean success) {
        if (apmStatistics != null && apmStatistics.isReported()) {
            apmStatistics.setFlag(success);
            apmStatistics.finishReport();
            apmStatistics.setReported(false);
        }
    }

    /**
     * Marks the open report as failed without finishing it; loadAlbums follows this with
     * abortReport.
     */
    private void stopApmTracking() {
        if (apmStatistics != null && apmStatistics.isReported()) {
            apmStatistics.failReport();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_repo_album_fragment, container, false);
    }

    /**
     * Order matters: the handlers must exist before setupListeners, whose loadAlbums call posts to
     * backgroundHandler, and initTagHeader inside setupListeners must run before updateSelectedTag
     * colors the tag text views.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        uiHandler = new FragmentMessageHandler(this);
        // Result processing runs on the shared work looper, separate from the fetch thread created
        // next.
        workHandler = new WorkMessageHandler(getWorkLooper(), this);
        // getLooper blocks until the started thread has prepared its looper, so backgroundHandler
        // can be created right after start.
        queryThread = new HandlerThread("hifi_query_album_thread", getWorkLooperThreadPriority());
        queryThread.start();
        backgroundHandler = new WorkMessageHandler(queryThread.getLooper(), this);
        bindViews();
        setupListeners();
        updateSelectedTag();
    }

    /**
     * Reads the stored tag string in the form prefix#key#name: the key is the text between the
     * first and last '#', and the name is the text after the last one. For "a#12#Jazz", indexOf
     * gives 1 and lastIndexOf gives 4, so the key is "12" and the name "Jazz". A string with a
     * single '#' sets only the name.
     */
    private void updateSelectedTag() {
        DebugLog.log("wangfang", "updateSelectTag");
        String tags = SettingPreferences.getInstance().getHifiAlbumTag();
        // An empty stored value falls back to the all-tags value of the picker fragment.
        if ("".equals(tags)) tags = ViperRepoAlbumTagsFragment.allTagValue;
        updateTagColors(tags);
        if (tags != null && !"".equals(tags) && tags.lastIndexOf("#") > -1) {
            int go_start = tags.indexOf("#");
            int end = tags.lastIndexOf("#");
            selectedTagName = tags.substring(end + 1);//当前选择的标签名字
            DebugLog.log("wangfang", tags + "," + selectedTagName);
            if (go_start + 1 <= end) {
                String key = tags.substring(go_start + 1, end);
                // Only a changed key reloads, so repeated refresh messages for the same tag do not
                // refetch.
                if (!selectedTagKey.equals(key)) {
                    selectedTagKey = tags.substring(go_start + 1, end);
                    reloadData();
                }

                DebugLog.log("wangfang", selectedTagKey + "");
            }
        }

        // 标签修改后更新显示
        if (headerView != null) {
            TextView tagview = (TextView) headerView.findViewById(R.id.new_tags);//标签文字
            if (selectedTagName != null && !selectedTagName.equals("")) {
                if (!tagview.getText().toString().equals(selectedTagName)) {
                    if (selectedTagName.contains("")) {
                        if ("".equals(selectedTagName)) {
                            tagview.setText(selectedTagName + " >");
                        } else {
                            tagview.setText(selectedTagName.substring(2) + " >");
                        }
                    } else {
                        tagview.setText(selectedTagName + " >");
                    }
                }
            }
        }
        // Sends a trace event for the current tag on every call, including both calls made at
        // startup.
        BackgroundServiceUtil.trackTask(new ItemTask(this.getContext(), EasyTraceIds.HIFI_ALBUM_TAG).setFo(selectedTagName + "").setSvar1(selectedTagName));

    }

    /**
     * Looks up views from the fragment layout; the parent fragment is cast to DelegateFragment and
     * later supplies the activity, resources and context.
     */
    private void bindViews() {
        toggleButton = (ImageView) findViewById(R.id.toggle_btn);
        tagsLayout = (RelativeLayout) findViewById(R.id.tags);
        tagsContainer = (LinearLayout) findViewById(R.id.tags_container);
        albumGridView = (ViperGridView) findViewById(R.id.album_list);

        parentDelegate = (DelegateFragment) getParentFragment();

        //标签栏
        floatView = findViewById(R.id.float_view);
        // The floating layout's row container receives the second copy of the tag rows in
        // buildTagRows.
        secondTabLayout = floatView.findViewById(R.id.ll_hlv_tab);

        loadingView = findViewById(R.id.loading_bar);
        emptyView = findViewById(R.id.common_empty);
        noNetworkView = findViewById(R.id.no_network_layout);
        timeoutView = findViewById(R.id.song_connect_time_out_view);
        networkConnectButton = (Button) findViewById(R.id.btn_network_connect);
        retryConnectButton = (Button) findViewById(R.id.btn_retry_connect);
        // The empty view carries a fixed hint text for albums.
        emptyResultText = (TextView) emptyView.findViewById(R.id.empty_result_text);
        emptyResultText.setVisibility(View.VISIBLE);
        emptyResultText.setText(R.string.hifi_album_empty_tips);
    }

    /**
     * Wires listeners, the grid adapter, both sets of tag rows and the header, then starts the
     * first fetch and a tag refresh; every view it uses must already be bound by bindViews.
     */
    private void setupListeners() {
        if (DisplayUtils.isPad()) {
            View bgView = findViewById(R.id.hw_fragment_main_bg);
            if (bgView != null)
                bgView.setBackgroundColor(0);
        }

        // A pending reset overwrites the saved indexes with "0,0,1" before initTagData reads them,
        // and clears the flag so the reset happens once.
        if (SettingPreferences.getInstance().isTagIndexesResetPending()) {
            SettingPreferences.getInstance().setAlbumTagIndexes("0,0,1");
            SettingPreferences.getInstance().setTagIndexesResetPending(false);

        }

        networkConnectButton.setOnClickListener(this);
        retryConnectButton.setOnClickListener(this);

        highlightColor = Color.rgb(25, 181, 240);
        // 15 dp converted to pixels with the parent's display metrics.
        tagMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, parentDelegate.getResources().getDisplayMetrics());
        albumGridView.setMarginRes(R.dimen.hw_36px_height);
        // 去除标签后直接触发列表Grid touch
        albumGridView.setOnTouchListener(new View.OnTouchListener() {

            // Reports the touch to the collector, ignoring any error from it, then hides the
            // floating tag rows and passes the event to the grid; when the grid consumes it,
            // returning true stops the framework from calling onTouchEvent a second time.
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                try {
                    DataCollector.getForeCollector().onTouch(view, event);
                } catch (Throwable e) {
                }
                tagClicked = false;
                floatView.setVisibility(View.GONE);
                return albumGridView.onTouchEvent(event);
            }
        });
        albumGridView.setOnGridItemClickListener(new ViperGridView.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Opening an album needs the network and a logged-in user; otherwise a toast or
                // the offline dialog is shown instead.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    showToast(R.string.no_network);
                    return;
                }
                if (LoginManager.isLoggedIn()) {
                    // Album fields are copied into the Bundle that AlbumDetailFragment receives;
                    // the cover URL first goes through DisplayUtils.getSizedImageUrl.
                    HifiAlbum album = (HifiAlbum) albumAdapter.getItem(position);
                    if (album != null) {
                        Bundle data = new Bundle();
                        data.putString("apm_from_page_source", "search");
                        data.putInt("albumid", album.getAlbum_id());
                        data.putString("time", album.getPublish_date());
                        data.putString("singer", album.getAuthor_name());
                        data.putString("description", album.getIntro());
                        data.putString("imageurl", DisplayUtils.getSizedImageUrl(getContext(), album.getCoverUrl(), 1, true));
                        data.putString("mTitle", album.getAlbum_name());
                        data.putString("mTitleClass", album.getAlbum_name());
                        data.putInt("singerid", album.getAuthor_id());
                        data.putBoolean("statis_from_search_ke", false);
                        data.putInt("album_count", album.getHeat());
                        // The play path is tag/album, with "##" and the tag appended when a tag
                        // name is set.
                        if (!TextUtils.isEmpty(selectedTagName)) {
                            ViperUtils.setPlayPath("" + selectedTagName + "/" + album.getAlbum_name() + "##" + selectedTagName);
                        } else {
                            ViperUtils.setPlayPath("" + selectedTagName + "/" + album.getAlbum_name());
                        }
                        startFragment(AlbumDetailFragment.class, data);
                    }
                } else {
                    DisplayUtils.showOfflineDialog(getContext());
                }

            }
        });

        tagsLayout.setOnClickListener(this);
        // 标签栏初始化
        categoryHeaderView = LayoutInflater.from(parentDelegate.getActivity()).inflate(R.layout.d1_hifi_repo_header_category, null);
        albumAdapter = new HifiAlbumAdapter(parentDelegate.getActivity());
        // The footer is added before setAdapterWithMode and removed right after it, so the grid
        // starts with no footer and the footer messages attach one later.
        moreFooterView = createFooterView();
        albumGridView.addFooterView(moreFooterView);
        albumGridView.setAdapterWithMode(albumAdapter, ViperGridView.LayoutMode.GRID);
        albumGridView.removeFooterView(moreFooterView);
        // Two albums per row.
        albumGridView.setNumColumns(2);

        // The scroll callbacks mostly log; the one that acts is onScrollToBottom, which asks for
        // the next page.
        albumGridView.setOnScrollListener(new ScrollDirectionListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                super.onScroll(view, firstVisibleItem,
                        visibleItemCount, totalItemCount);
                // 36 dp in pixels, the threshold compared with the second child's top while the
                // first item is visible.
                int startPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, parentDelegate.getResources().getDisplayMetrics());

                // At the top of the list, headerTagVisible is cleared when the second child's top
                // is at least 36 dp or the tag bar was tapped.
                if (firstVisibleItem == 0) {
                    if (view.getChildAt(1) != null) {
                        if (view.getChildAt(1).getTop() < startPx && !tagClicked) {
                            DebugLog.e("lxm_hifirepo_album", "列表头部显示已选择的标签1");
                        } else {
                            DebugLog.e("lxm_hifirepo_album", "列表头部隐藏已选择的标签");
                            headerTagVisible = false;
                        }
                    }
                } else if (tagsLayout.getVisibility() != View.VISIBLE && !tagClicked) {
                    DebugLog.e("lxm_hifirepo_album", "列表头部显示已选择的标签2");
                }
                int total = albumGridView.getHeaderViewsCount()
                        + albumGridView.getFooterViewsCount();
            }

            @Override
            public void onScrollDirectionChanged(int scrollstatic) {
                if (scrollstatic == 2) {
                    DebugLog.e("lxm_hifirepo_album", "列表滑动速度正常");
                } else if (scrollstatic == 1) {
                    DebugLog.e("lxm_hifirepo_album", "列表滑动速度太快");
                }
            }

            @Override
            public void onScrollToBottom() {
                super.onScrollToBottom();
                // Sends at most one load-more fetch until footerVisible is cleared, and none while
                // loadingMore is set.
                loadAlbums(false);
            }
        });

        // The header's row container receives the first copy of the tag rows.
        firstTabLayout = categoryHeaderView.findViewById(R.id.ll_hlv_tab);
        // initTagData creates the adapters that buildTagRows attaches, so it must run first.
        initTagData();
        buildTagRows();

        // Created before loadAlbums, which sets its visibility, and before any footer message can
        // attach it.
        loadingView2 = ViperUtils.createNoMoreView(this.getContext());
        initTagHeader();

        // First fetch; a reloadData from the updateSelectedTag calls that follow replaces it while
        // it is still queued, because loadAlbums removes pending fetch messages before posting.
        loadAlbums(true);
        requestRefresh();
    }

    /**
     * Coalesces refreshes: any queued message is dropped before one is posted, so several tag
     * changes in a row lead to a single updateSelectedTag.
     */
    private void requestRefresh() {
        refreshHandler.removeMessages(1);
        refreshHandler.sendEmptyMessage(1);
    }

    /**
     * Binds the header shortcuts and the current-tag label, all routed to onClick; runs before
     * updateSelectedTag, which colors these text views.
     */
    private void initTagHeader() {
        headerView = findViewById(R.id.header_view);
        headerView.findViewById(R.id.new_tag_layout).setOnClickListener(this);
        tagTextView1 = (TextView) headerView.findViewById(R.id.tag_text1);
        tagTextView2 = (TextView) headerView.findViewById(R.id.tag_text2);
        tagTextView3 = (TextView) headerView.findViewById(R.id.tag_text3);
        TextView currentTags = (TextView) headerView.findViewById(R.id.new_tags);
        currentTags.setOnClickListener(this);
        if (selectedTagName != null && !selectedTagName.equals("")) {

            if (selectedTagName.contains("")) {
                if ("".equals(selectedTagName)) {
                    currentTags.setText(selectedTagName + " >");
                } else {
                    currentTags.setText(selectedTagName.substring(2) + " >");
                }
            } else {
                currentTags.setText(selectedTagName + " >");
            }
        }

        tagTextView1.setOnClickListener(this);
        tagTextView2.setOnClickListener(this);
        tagTextView3.setOnClickListener(this);
    }

    /**
     * Uses the inflater saved in onViewCreated; the footer's text is set to the "more" string.
     */
    private View createFooterView() {
        View footerView = inflater.inflate(R.layout.loading_layout2, null);
        TextView loadingText = (TextView) footerView.findViewById(R.id.progress_info);
        loadingText.setText(R.string.more);
        return footerView;
    }

    /**
     * isRefresh true queues a fetch with arg1 1, which first shows the full loading page; false
     * queues a load-more fetch and shows the footers, but only when footerVisible says none is
     * already pending.
     */
    private void loadAlbums(boolean isRefresh) {
        // Nothing loads while loadingMore is set, that is after the end of the data has been
        // reached.
        if (loadingMore) {
            return;
        }
        // An unfinished performance report is failed and aborted so it does not span two fetches.
        if (apmStatistics != null && apmStatistics.isReported()) {
            stopApmTracking();
            apmStatistics.abortReport();
        }
        // At most one fetch message waits in the queue; a newer call replaces a queued one but not
        // one that is already running.
        backgroundHandler.removeMessages(1);
        if (isRefresh) {
            moreFooterView.setVisibility(View.GONE);
            loadingView2.setVisibility(View.GONE);
            Message.obtain(backgroundHandler, 1, 1, 0).sendToTarget();
        } else {
            if (!footerVisible) {
                footerVisible = true;
                moreFooterView.setVisibility(View.VISIBLE);
                loadingView2.setVisibility(View.VISIBLE);
                Message.obtain(backgroundHandler, 1).sendToTarget();
            }

        }
    }

    /**
     * Builds the three tag rows and restores each row's selected index from SettingPreferences; a
     * saved value that is not a comma list of integers makes Integer.parseInt throw.
     */
    private void initTagData() {
        tagItemLists = new ArrayList<List<TagItem>>();
        firstTabListViews = new ArrayList<HorizontalListView>();
        secondTabListViews = new ArrayList<HorizontalListView>();
        tagAdapters = new ArrayList<TagListAdapter>();
        selectedTagIndexes = new ArrayList<Integer>();
        tagNameList = new ArrayList<String>();
        String indexesJsonSettings = SettingPreferences.getInstance().getAlbumTagIndexes();
        if (!TextUtils.isEmpty(indexesJsonSettings)) {
            String[] selectedIndexes = indexesJsonSettings.split(",");
            for (int i = 0; i < selectedIndexes.length; i++) {
                selectedTagIndexes.add(Integer.parseInt(selectedIndexes[i]));
            }
        } else {
            // With no saved value, every row starts at index 0 and "0,0,0" is saved.
            for (int i = 0; i < 3; i++) {
                selectedTagIndexes.add(0);
            }
            saveSelectedTags();
        }
        for (int i = 0; i < 3; i++) {
            List<TagItem> list = new ArrayList<TagItem>();
            tagItemLists.add(list);
            tagNameList.add(String.valueOf(i));
        }
        // Resolves the filter values from the restored indexes; "0,0,1" gives category 0,
        // intKinds[0] and stringKinds[1].
        updateSelectedIndexes();
        // Each label's array index becomes its TagItem id.
        for (int i = 0; i < tagsFirstGroup.length; i++) {
            TagItem tag = new TagItem(i, tagsFirstGroup[i]);
            tagItemLists.get(0).add(tag);
        }
        for (int i = 0; i < tagsSecondGroup.length; i++) {
            TagItem tag = new TagItem(i, tagsSecondGroup[i]);
            tagItemLists.get(1).add(tag);
        }
        for (int i = 0; i < tagsThirdGroup.length; i++) {
            TagItem tag = new TagItem(i, tagsThirdGroup[i]);
            tagItemLists.get(2).add(tag);
        }
        createTagAdapters();
    }

    /**
     * One adapter per row in row order, so tagAdapters.get(i) matches tagItemLists.get(i).
     */
    private void createTagAdapters() {
        for (int i = 0; i < tagItemLists.size(); i++) {
            tagAdapters.add(new TagListAdapter(getParentFragment().getActivity(), tagItemLists.get(i)));
        }
    }

    /**
     * Adds each row twice, once to the header container and once to the floating container, each
     * copy followed by a 1 px divider; both copies use the same adapter, and rows are 40 dp high.
     */
    private void buildTagRows() {
        int marginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
        int heightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getContext().getResources().getDisplayMetrics());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx);
        LinearLayout.LayoutParams lpLine = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        for (int i = 0; tagItemLists != null && i < tagItemLists.size(); i++) {
            addTagRow(firstTabLayout, lp, i, firstTabListViews);
            addTagRow(secondTabLayout, lp, i, secondTabListViews);
            addDivider(firstTabLayout, lpLine);
            addDivider(secondTabLayout, lpLine);
        }
        // Applies the restored indexes as each adapter's selected position, then binds the same
        // click listener to all six row views.
        refreshTagAdapters();
        bindTagItemClicks();
    }

    /**
     * Shared by all six tag row views. The row is found from the container that holds the clicked
     * list and the list's index within that container; if neither container matches, row 0 is
     * used.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            try {
                DataCollector.getForeCollector().onClick(view);
            } catch (Throwable e) {
            }
            DebugLog.e("lxm_hifirepo_album", "onItemClick position: " + position + "" + id);
            int row = 0;
            List<HorizontalListView> listViews = null;
            if (parent.getParent().equals(firstTabLayout)) {
                listViews = firstTabListViews;
            } else if (parent.getParent().equals(secondTabLayout)) {
                listViews = secondTabListViews;
            }
            for (int i = 0; listViews != null && i < tagItemLists.size(); i++) {
                if (parent.equals(listViews.get(i))) {
                    row = i;
                    break;
                }
            }
            // The selection is stored, the filters recomputed and the load started before the
            // indexes are saved.
            String tagName = tagNameList.get(row);
            List<TagItem> tagList = tagItemLists.get(row);
            int oldTagIndex = selectedTagIndexes.get(row);
            TagListAdapter tagAdapter = tagAdapters.get(row);
            if (!TextUtils.isEmpty(tagName) && tagList != null) {
                selectedTagIndexes.set(row, position);
                updateSelectedIndexes();
                onTagSelected(tagList, tagName, oldTagIndex, position, tagAdapter);
                saveSelectedTags();
            }
        }
    };

    /**
     * Relies on buildTagRows having filled both row lists with one view per tag row.
     */
    private void bindTagItemClicks() {
        for (int i = 0; i < tagItemLists.size(); i++) {
            firstTabListViews.get(i).setOnItemClickListener(itemClickListener);
            secondTabListViews.get(i).setOnItemClickListener(itemClickListener);
        }
    }

    /**
     * Saves the three indexes as "a,b,c", the format initTagData parses.
     */
    private void saveSelectedTags() {
        String str = selectedTagIndexes.get(0) + "," + selectedTagIndexes.get(1) + "," + selectedTagIndexes.get(2);
        SettingPreferences.getInstance().setAlbumTagIndexes(str);
    }

    /**
     * The row 1 and row 2 indexes are positions in ViperDiscoveryContent.intKinds and stringKinds;
     * a position past the end of either array throws.
     */
    private void updateSelectedIndexes() {
        selectedCategoryId = selectedTagIndexes.get(0);
        selectedFirstFilter = ViperDiscoveryContent.intKinds[selectedTagIndexes.get(1)];
        selectedSecondFilter = ViperDiscoveryContent.stringKinds[selectedTagIndexes.get(2)];
    }

    /**
     * Acts only when the chosen position differs from the old one: paging is reset, the UI thread
     * is told to drop the footers and clear the grid, and a refresh fetch is queued. The UI
     * messages are queued before the fetch result can arrive, so the old albums are gone before
     * new ones are appended.
     */
    private void onTagSelected(List<TagItem> list, String tagName, int oldTagIndex, int position, TagListAdapter tagAdapter) {
        if (oldTagIndex != position) {
            footerVisible = false;
            loadingMore = false;
            pageNumber = 1;
            uiHandler.removeMessages(FragmentMessageHandler.MSG_REMOVE_FOOTER);
            uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_REMOVE_FOOTER);
            uiHandler.removeMessages(FragmentMessageHandler.MSG_CLEAR_ADAPTER_DATA);
            uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_CLEAR_ADAPTER_DATA);
            tagAdapter.setSelectedPosition(position);
            tagAdapter.notifyDataSetChanged();
            loadAlbums(true);
        }
    }

    /**
     * Pushes selectedTagIndexes into the adapters; expects one index per adapter.
     */
    public void refreshTagAdapters() {
        for (int i = 0; tagAdapters != null && i < tagAdapters.size(); i++) {
            tagAdapters.get(i).setSelectedPosition(selectedTagIndexes.get(i));
            tagAdapters.get(i).notifyDataSetChanged();
        }
    }

    /**
     * The row number is stored as the view's string tag, and the view lands in the given list at
     * the same index as its row.
     */
    private void addTagRow(LinearLayout parent, LinearLayout.LayoutParams lpRow, int row, List<HorizontalListView> viewList) {
        HorizontalListView listView = new HorizontalListView(parentDelegate.getContext());
        parent.addView(listView);
        listView.setLayoutParams(lpRow);
        listView.setTag(row + "");
        listView.setAdapter(tagAdapters.get(row));
        viewList.add(listView);
    }

    /**
     * 1 px line in white at alpha 25 of 255.
     */
    private void addDivider(LinearLayout parent, LinearLayout.LayoutParams lp) {
        View divider = new View(this.getContext());
        divider.setLayoutParams(lp);
        divider.setBackgroundColor(Color.argb(25, 255, 255, 255));
        parent.addView(divider);
    }

    public void handleClick(View v) {
        int vid = v.getId();
        if (vid == R.id.tags) {
            DebugLog.e("lxm_hifirepo_album", "接收到标签头部点击事件");
            // Tapping the collapsed tag bar hides it and sets tagClicked.
            tagClicked = true;
            tagsLayout.setVisibility(View.GONE);
            headerTagVisible = false;
        } else if (vid == R.id.btn_network_connect) {
            // With a connection this reloads; without one it opens the system network settings.
            if (DisplayUtils.isNetworkConnected(getContext())) {
                loadAlbums(true);
            } else
                DisplayUtils.openNetworkSettings(getContext());

        } else if (vid == R.id.btn_retry_connect) {
            loadAlbums(true);
        }  else if (vid == R.id.new_tags) {//跳转到标签选择界面
            Bundle data = new Bundle();
            // Opens the tag picker with the stored tag string, or with the all-tags value when no
            // name or stored tag exists; the listener is registered first so onAlbumTagSelected
            // reaches this fragment.
            if (selectedTagName != null && !selectedTagName.equals("") && !TextUtils.isEmpty(SettingPreferences.getInstance().getHifiAlbumTag())) {
                data.putString("d1_albumtags", SettingPreferences.getInstance().getHifiAlbumTag());
            } else {
                data.putString("d1_albumtags", ViperRepoAlbumTagsFragment.allTagValue);
            }
            data.putInt("SELECT_TAG_TYPE", 0);
            ViperRepoAlbumTagsFragment.setTagChangeListener(this);
            startFragment(ViperRepoAlbumTagsFragment.class, data);
        } else if (vid == R.id.tag_text1 || vid == R.id.tag_text2 || vid == R.id.tag_text3) {
            onTagTextClick(v.getId());
        }
    }

    /**
     * Highlights the shortcut text whose key equals the whole stored tag string; the other texts
     * get the default color.
     */
    private void updateTagColors(String tags) {
        tagTextView1.setTextColor(tags.equals(tagKeyFirst) ? getResources().getColor(R.color.list_item_selected_txt_color) : getResources().getColor(R.color.hw_album_tags_title_default));
        tagTextView2.setTextColor(tags.equals(tagKeySecond) ? getResources().getColor(R.color.list_item_selected_txt_color) : getResources().getColor(R.color.hw_album_tags_title_default));
        tagTextView3.setTextColor(tags.equals(tagKeyThird) ? getResources().getColor(R.color.list_item_selected_txt_color) : getResources().getColor(R.color.hw_album_tags_title_default));
    }

    /**
     * Each shortcut logs an analytics event, stores its key as the current tag and queues a
     * refresh; any id other than tag_text1 and tag_text2 takes the third branch.
     */
    private void onTagTextClick(int viewId) {
        if (viewId == R.id.tag_text1) {
            UmengUtils.onEvent(getContext(), "symphony");
            SettingPreferences.getInstance().setHifiAlbumTag(tagKeyFirst);
            requestRefresh();
        } else if (viewId == R.id.tag_text2) {
            UmengUtils.onEvent(getContext(), "chinese_fever");
            SettingPreferences.getInstance().setHifiAlbumTag(tagKeySecond);
            requestRefresh();
        } else {
            UmengUtils.onEvent(getContext(), "album_light_music");
            SettingPreferences.getInstance().setHifiAlbumTag(tagKeyThird);
            requestRefresh();
        }
    }

    /**
     * Created on the main thread without a looper, so it runs there; it holds the fragment weakly
     * so queued messages don't keep it alive, and it ignores messages once the fragment is gone or
     * not alive.
     */
    static class FragmentMessageHandler extends Handler {
        private static final int MSG_REFRESH_ADAPTER = 1;
        private static final int MSG_SHOW_LOADING_PAGE = 2;
        private static final int MSG_SHOW_TIMEOUT_PAGE = 3;
        private static final int MSG_SHOW_NO_NETWORK_PAGE = 4;
        private static final int MSG_SHOW_GRID_PAGE = 5;
        private static final int MSG_CLEAR_ADAPTER_DATA = 6;
        private static final int MSG_FOOTER_SHOW = 7;
        private static final int MSG_FOOTER_HIDE = 8;
        private static final int MSG_REMOVE_FOOTER = 9;
        private static final int MSG_SHOW_GRID_WITH_FOOTER = 10;
        private final WeakReference<ViperRepoAlbumListFragment> fragmentRef;

        public FragmentMessageHandler(ViperRepoAlbumListFragment fragment) {
            this.fragmentRef = new WeakReference<ViperRepoAlbumListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ViperRepoAlbumListFragment fragment = fragmentRef.get();
            if (fragment != null && fragment.isAlive()) {
                switch (msg.what) {
                    // pageNumber is advanced before the albums are appended, so after the first
                    // page it is 2 and the grid scrolls back to the top; later pages keep the
                    // scroll position.
                    case MSG_REFRESH_ADAPTER:
                        fragment.pageNumber++;
                        fragment.showGridWithFooter();
                        List<HifiAlbum> albums = (List<HifiAlbum>) msg.obj;
                        fragment.albumAdapter.addAlbums(albums);
                        if (fragment.pageNumber == 2 && fragment.albumGridView != null) {
                            fragment.albumGridView.setSelectionFromTop(0, 0);
                        }
                        break;
                    case MSG_SHOW_LOADING_PAGE:
                        fragment.showLoadingState();
                        break;
                    case MSG_SHOW_TIMEOUT_PAGE:
                        fragment.showTimeoutState();
                        break;
                    case MSG_SHOW_NO_NETWORK_PAGE:
                        fragment.showNoNetworkState();
                        break;
                    case MSG_CLEAR_ADAPTER_DATA:
                        if (fragment.albumAdapter != null) {
                            fragment.albumAdapter.clearAlbums();
                        }
                        break;
                    // End of data: loadingMore blocks further fetches and the no-more view
                    // replaces any footer; removing both views first keeps only one footer
                    // attached.
                    case MSG_FOOTER_SHOW:
                        int footerCount = fragment.albumGridView.getFooterViewsCount();
                        fragment.loadingMore = true;
                        if (footerCount > 0) {
                            fragment.albumGridView.removeFooterView(fragment.moreFooterView);
                            fragment.albumGridView.removeFooterView(fragment.loadingView2);
                            fragment.albumGridView.addFooterView(fragment.loadingView2);
                        } else {
                            fragment.albumGridView.addFooterView(fragment.loadingView2);
                        }
                        break;
                    // More data may follow: loadingMore is cleared and the "more" footer replaces
                    // any footer.
                    case MSG_FOOTER_HIDE:
                        int footerCount2 = fragment.albumGridView.getFooterViewsCount();
                        fragment.loadingMore = false;
                        if (footerCount2 > 0) {
                            fragment.albumGridView.removeFooterView(fragment.loadingView2);
                            fragment.albumGridView.removeFooterView(fragment.moreFooterView);
                            fragment.albumGridView.addFooterView(fragment.moreFooterView);
                        } else {
                            fragment.albumGridView.addFooterView(fragment.moreFooterView);
                        }

                        break;
                    case MSG_REMOVE_FOOTER:
                        fragment.albumGridView.removeFooterView(fragment.loadingView2);
                        fragment.albumGridView.removeFooterView(fragment.moreFooterView);
                        break;
                    case MSG_SHOW_GRID_PAGE:
                        fragment.showGridContent();
                        break;
                    case MSG_SHOW_GRID_WITH_FOOTER:
                        fragment.showGridWithFooter();
                        break;
                }
            }

        }
    }

    /**
     * Inner class, so besides the weak fragment reference it reads the outer fragment's fields
     * directly, such as uiHandler, selectedTagKey, sortMode and requestKeyCounter. The instance on
     * the fetch thread handles MSG_KEY_PAGE, and the one on the work looper handles
     * MSG_KEY_PROCESS.
     */
    class WorkMessageHandler extends Handler {

        private static final int MSG_KEY_PAGE = 1;
        private static final int MSG_KEY_PROCESS = 2;
        private final WeakReference<ViperRepoAlbumListFragment> fragmentRef;

        public WorkMessageHandler(Looper looper, ViperRepoAlbumListFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<ViperRepoAlbumListFragment>(fragment);
        }

        @Override
        public void handleMessage(Message message) {
            ViperRepoAlbumListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (message.what) {
                // Fetches the page in pageNumber for the current tag key.
                case MSG_KEY_PAGE:
                    waitForFragmentFirstStart();
                    // arg1 1 marks a refresh, which shows the full loading page first.
                    if (message.arg1 == 1) {
                        uiHandler.removeMessages(FragmentMessageHandler.MSG_SHOW_LOADING_PAGE);
                        uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_SHOW_LOADING_PAGE);
                    }

                    // With no network, or when the app is not in online mode, the no-network page
                    // is shown and no request is sent.
                    if (!DisplayUtils.isNetworkAvailable(fragment.getActivity())) {
                        showToast(R.string.no_network);
                        uiHandler.removeMessages(FragmentMessageHandler.MSG_SHOW_NO_NETWORK_PAGE);
                        uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_SHOW_NO_NETWORK_PAGE);
                        return;
                    } else if (!LoginManager.isOnlineMode()) {
                        try {
                            uiHandler.removeMessages(FragmentMessageHandler.MSG_SHOW_NO_NETWORK_PAGE);
                            uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_SHOW_NO_NETWORK_PAGE);
                            DisplayUtils.showOfflineDialog(fragment.getActivity());
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }

                    } else {
                        if (requestKeyCounter == null) {
                            requestKeyCounter = new AtomicLong(1000);
                        }
                        // A new key makes every earlier request stale: onRequest cancels their
                        // callbacks, MSG_KEY_PROCESS drops their results, and the last stored
                        // request is cancelled here.
                        fragment.currentRequestKey = requestKeyCounter.getAndIncrement();
                        if (fragment.currentRequest != null) {
                            //清除未回调的请求
                            fragment.currentRequest.cancel();
                        }
                        DebugLog.log("lxm_testrequest", fragment.currentRequestKey + "");
                        DebugLog.e("lxm_testrequest", fragment.currentRequestKey + " | page: " + fragment.pageNumber);
                        // Later pages use the saved sort mode as is; on page 1 the mode may flip
                        // between 3 and 2, and both the mode and the current time are saved.
                        sortMode = SettingPreferences.getInstance().getHifiAlbumSortType();
                        if (fragment.pageNumber == 1) {
                            long lastTime = SettingPreferences.getInstance().getHifiAlbumSortTime();
                            // 间隔到期后在排序方式2和3之间切换 (the interval is a day: the first load on a new day switches)
                            if (lastTime != 0 && !DateFormatUtils.isSameDay(lastTime)) {
                                // For example, saved mode 3 with a saved time from another day
                                // gives mode 2; a saved time of 0 leaves the mode unchanged.
                                if (sortMode == sortModeThree) {
                                    sortMode = sortModeTwo;
                                } else {
                                    sortMode = sortModeThree;
                                }
                            }
                            SettingPreferences.getInstance().setHifiAlbumSortTime(System.currentTimeMillis());
                            SettingPreferences.getInstance().setHifiAlbumSortType(sortMode);
                        }
                        List<HifiAlbum> albums = null;
                        try {
                            // Blocking call on the fetch thread: requests 20 albums for the tag
                            // and page, passing this fragment as the request listener and the
                            // current key as the request id.
                            albums = HifiProtocol.getHifiAlbumsByTag(selectedTagKey, "", sortMode, fragment.pageNumber, pageStep * 20, fragment, currentRequestKey);
                            if (fragment.apmStatistics != null && fragment.apmStatistics.isReported()) {
                                // Reports success or failure to the performance tracker depending
                                // on ViperRecommRepo.dataAvailable, then closes the report.
                                if (ViperRecommRepo.dataAvailable) {
                                    fragment.apmStatistics.reportFeeState(true, albums != null && albums.size() > 0);
                                    fragment.apmStatistics.endRequest();
                                    fragment.finishApmTracking(true);
                                } else {
                                    fragment.apmStatistics.reportNetShare();
                                    fragment.apmStatistics.reportFeeState(false, false);
                                    fragment.apmStatistics.endRequest();
                                    fragment.finishApmTracking(false);
                                }
                            }
                        } catch (ConnectTimeoutException e) {
                            DebugLog.e("lxm_testrequest", e.getMessage() + "");
                            if (fragment.apmStatistics != null && fragment.apmStatistics.isReported()) {
                                fragment.apmStatistics.reportNetShare();
                                fragment.apmStatistics.reportFeeState(false, false);
                                fragment.apmStatistics.endRequest();
                                fragment.finishApmTracking(false);
                            }
                            uiHandler.removeMessages(FragmentMessageHandler.MSG_SHOW_TIMEOUT_PAGE);
                            uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_SHOW_TIMEOUT_PAGE);
                            return;
                        }

                        // The list goes to the work looper with the key in arg1; the key is
                        // narrowed to int (1000 stays 1000), and it still matches when it is
                        // compared back as a long.
                        Message result = Message.obtain();
                        result.what = MSG_KEY_PROCESS;
                        result.obj = albums;
                        result.arg1 = (int) fragment.currentRequestKey;
                        fragment.workHandler.sendMessage(result);
                        break;
                    }

                    break;
                // Runs on the work looper and turns a fetch result into UI messages.
                case MSG_KEY_PROCESS:
                    DebugLog.log("lxm_testrequest", "" + message.arg1 + " | current key: " + fragment.currentRequestKey);
                    // Skips the result of a superseded request, such as key 1000 arriving after a
                    // tag change moved the key to 1001; footerVisible is cleared so scrolling can
                    // request again.
                    if (message.arg1 != fragment.currentRequestKey) {//回调的请求key与当前的请求key不一样，不更新列表
                        DebugLog.log("lxm_testrequest", "响应key不符合当前请求key，不更新列表");
                        footerVisible = false;
                        break;
                    }
                    List<HifiAlbum> list = (List<HifiAlbum>) message.obj;
                    // An empty list, or a null one with a positive pageNumber, is treated as the
                    // end of the data.
                    if ((list != null && list.size() == 0) || (list == null && fragment.pageNumber > 0)) {
                        fragment.uiHandler.removeMessages(FragmentMessageHandler.MSG_FOOTER_SHOW);
                        fragment.uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_FOOTER_SHOW);
                    } else {
                        // When HifiProtocol.albumTotal is below HifiProtocol.defaultPageSize the
                        // page counts as the last one; otherwise the "more" footer is shown and
                        // loading stays enabled.
                        if (HifiProtocol.albumTotal < HifiProtocol.defaultPageSize) {
                            fragment.uiHandler.removeMessages(FragmentMessageHandler.MSG_FOOTER_SHOW);
                            fragment.uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_FOOTER_SHOW);
                        } else {
                            fragment.uiHandler.removeMessages(FragmentMessageHandler.MSG_FOOTER_HIDE);
                            fragment.uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_FOOTER_HIDE);
                        }
                    }
                    // A non-empty list is appended on the UI thread; an empty one shows the grid
                    // with footers if albums are already listed, or the empty page if none are.
                    if (list != null && list.size() > 0) {
                        DebugLog.e("lxm_hifirepo_album", "" + list.size());
                        fragment.uiHandler.removeMessages(FragmentMessageHandler.MSG_REFRESH_ADAPTER);
                        Message uiMsg = new Message();
                        uiMsg.what = FragmentMessageHandler.MSG_REFRESH_ADAPTER;
                        uiMsg.obj = list;
                        fragment.uiHandler.sendMessage(uiMsg);
                    } else {//判空
                        if (fragment.albumAdapter != null && fragment.albumAdapter.getCount() != 0) {
                            fragment.uiHandler.removeMessages(FragmentMessageHandler.MSG_SHOW_GRID_WITH_FOOTER);
                            fragment.uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_SHOW_GRID_WITH_FOOTER);
                        } else {
                            fragment.uiHandler.removeMessages(FragmentMessageHandler.MSG_SHOW_GRID_PAGE);
                            fragment.uiHandler.sendEmptyMessage(FragmentMessageHandler.MSG_SHOW_GRID_PAGE);
                        }
                    }
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Resets to page 1, clears loadingMore and empties the adapter directly, then queues a refresh
     * fetch; loadingMore is cleared first so that loadAlbums does not return early.
     */
    private void reloadData() {
        DebugLog.log("wangfang", "reLoadData");
        pageNumber = 1;
        loadingMore = false;
        if (albumAdapter != null) {
            albumAdapter.clearAlbums();
        }
        loadAlbums(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending result messages so none is processed for the destroyed fragment; both
        // handlers also skip fragments that are no longer alive.
        if (workHandler != null) workHandler.removeCallbacksAndMessages(null);
        try {
            if (albumAdapter != null) {
                albumAdapter.release();
            }
        } catch (Exception e) {
            DebugLog.logMessage(e.getMessage());
        }
    }


    /**
     * Called by the tag picker after a new album tag is chosen; the refresh rereads the tag from
     * preferences.
     */
    @Override
    public void onAlbumTagSelected() {
        //重新选择了标签，刷新当前数据
        requestRefresh();
    }

    @Override
    public void onCollectionTagSelected() {

    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Seconds visible, truncated: 125400 ms gives 125.
        int time = (int) ((System.currentTimeMillis() - resumeTimeMillis) / 1000);
        UmengUtils.onEventWithDuration(getContext(), this.getClass().getSimpleName().toString(), time);
    }

    @Override
    public void onResume() {
        super.onResume();
        UmengUtils.onPageStart(this.getClass().getSimpleName());
    }


    @Override
    public void onPause() {
        super.onPause();
        UmengUtils.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onReload() {
        // Queues a refresh fetch for the current pageNumber.
        loadAlbums(true);
    }

    @Override
    public void onClick(View v) {
        // Every click is first reported to the collector, with any error from it ignored, and then
        // dispatched by handleClick.
        try {
            DataCollector.getForeCollector().onClick(v);
        } catch (Throwable e) {
        }
        handleClick(v);
    }

}
