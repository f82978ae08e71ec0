/*
 * Shows a two-column grid of albums for one tag and loads them 20 per page through a three-stage
 * message pipeline. requestAlbums posts a load message to loadHandler on a private HandlerThread,
 * which fetches the current page and passes the list to dispatchHandler on the work looper. That
 * stage picks the footer and screen state and posts everything to uiHandler on the main thread,
 * which appends the albums and advances page. The fields page, noMoreData, requesting, tagId and
 * tagName are read and written from these threads without locking, and the tag choice is persisted
 * as "id#name" and restored when the activity is created.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.repo.adapter.HifiAlbumAdapter;
import com.zaltatro.hw.app.ui.view.ScrollDirectionListener;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiRepository;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.hw.biz.repo.impl.ViperRecommRepo;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

public class HifiRCAlbumListFragment extends DelegateFragment implements View.OnClickListener {
    /**
     * Set by the UI handler when a page ends the list; while true, every requestAlbums call
     * without reset returns at once. A reset or a loading footer clears it again.
     */
    private boolean noMoreData = false;
    /**
     * Keeps scroll-triggered loads from stacking: set just before a non-forced load is posted and
     * cleared by each of the four show*State methods on the UI thread.
     */
    private boolean requesting = false;
    /**
     * Next page to fetch, starting at 1; the UI handler increments it only after a non-empty page
     * is appended, so an empty or failed fetch asks for the same page again.
     */
    private int page = 1;
    /**
     * Tag used for fetches; 81 is the fallback when no saved "id#name" value exists, and 0 also
     * forces sort type 3 in the loader.
     */
    private int tagId = 81;
    private String tagName = "";
    private String title;
    private LayoutInflater inflater = null;
    /**
     * Private thread whose looper runs loadHandler, keeping network fetches off the main thread
     * and the work looper.
     */
    private HandlerThread workThread;
    private WorkHandler loadHandler;
    /**
     * Runs on getWorkLooper() and turns a fetched list into footer, state and data messages for
     * uiHandler.
     */
    private WorkHandler dispatchHandler;
    private UiHandler uiHandler;
    private HifiAlbumAdapter albumAdapter;
    private View headerView;
    private ViperGridView albumGrid;
    private View emptyView;
    private View refreshLayout;
    private View refreshButton;
    private View loadingBar;
    private View loadingFooter;
    private View noMoreFooter;
    TextView newTagsView;
    private TextView tagText1;
    private TextView tagText2;
    private TextView tagText3;
    private TextView tagText4;
    private AtomicLong requestDelay;
    private HifiRepository repository;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selected_tag_container:
                break;
            case R.id.btn_refresh:
                // Refresh keeps the current page and list but forces a load, which also shows the
                // loading bar; without a ready account reserveHook runs instead and nothing is
                // loaded.
                if (AccountGuard.isAccountReady(getContext())) {
                    requestAlbums(false, true);
                } else {
                    AccountGuard.reserveHook(getContext());
                }
                break;
            case R.id.tag_text1:
                // Each quick tag sets a fixed id with an empty name, persists it as "id#" (for
                // example "87#"), shows it, then resets to page 1 and reloads.
                tagId = 87;
                tagName = "";
                SettingPreferences.getInstance().setHifiRcTag(tagId + "#" + tagName);
                updateTagColors("");
                applyTagSelection();
                requestAlbums(true, true);
                break;
            case R.id.tag_text2:
                tagId = 91;
                tagName = "";
                SettingPreferences.getInstance().setHifiRcTag(tagId + "#" + tagName);
                updateTagColors("");
                applyTagSelection();
                requestAlbums(true, true);
                break;
            case R.id.tag_text3:
                tagId = 95;
                tagName = "";
                SettingPreferences.getInstance().setHifiRcTag(tagId + "#" + tagName);
                updateTagColors("");
                applyTagSelection();
                requestAlbums(true, true);
                break;
            case R.id.tag_text4:
                tagId = 0;
                tagName = "";
                SettingPreferences.getInstance().setHifiRcTag(tagId + "#" + tagName);
                updateTagColors("");
                applyTagSelection();
                requestAlbums(true, true);
                break;
            case R.id.new_tags:
                // An open popup is dismissed first so only one tag popup exists at a time;
                // tagSelectListener dismisses and clears it after a choice.
                if (this.tagPopup != null) {
                    this.tagPopup.dismiss();
                    this.tagPopup = null;
                }
                this.tagPopup = new AlbumTagPopup(getContext(), this.tagSelectListener);
                AlbumTagPopup.fixScrollListenerLeak(this.tagPopup);
                tagPopup.showAsDropDown(headerView);
                break;
            default:
                break;
        }
    }

    private AlbumTagPopup tagPopup;

    /**
     * Colors all four quick tags alike: an empty name gives each one the selected color, any other
     * name gives each one the default color. tagName must not be null, since equals is called on
     * it.
     */
    private void updateTagColors(String tagName) {
        tagText1.setTextColor(tagName.equals("") ? getResources().getColor(
                R.color.list_item_selected_txt_color)
                : getResources()
                        .getColor(R.color.hw_album_tags_title_default));
        tagText2.setTextColor(tagName.equals("") ? getResources().getColor(
                R.color.list_item_selected_txt_color)
                : getResources()
                        .getColor(R.color.hw_album_tags_title_default));
        tagText3.setTextColor(tagName.equals("") ? getResources().getColor(
                R.color.list_item_selected_txt_color)
                : getResources()
                        .getColor(R.color.hw_album_tags_title_default));
        tagText4.setTextColor(tagName.equals("") ? getResources().getColor(
                R.color.list_item_selected_txt_color)
                : getResources()
                        .getColor(R.color.hw_album_tags_title_default));
    }

    /**
     * Each of the four show*State methods makes exactly one of empty view, refresh layout, loading
     * bar and grid visible, and each clears requesting so the next scroll load can run.
     */
    private void showEmptyState() {
        requesting = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }

    private void showGridState() {
        requesting = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.VISIBLE);
    }

    private void showLoadingState() {
        requesting = false;
        albumGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showRefreshState() {
        requesting = false;
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout parameters are not resolved against
        // the container.
        return inflater.inflate(R.layout.viper_hifi_repo_daily_rc_fragment,
                null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Publishes tagId to the shared setting, shows the name with a " >" suffix on the popup
     * trigger and records a tag event; callers persist the "id#name" value themselves.
     */
    private void applyTagSelection() {
        CommonSettingPrefs.getInstance().setHiresAreaSelectedTag(tagId);
        newTagsView.setText(tagName+" >");

        BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                EasyTraceEvent.EVENT_20030).setFo("" + tagName).setSvar1(
                        tagName));
    }

    @Override
    public void onActivityCreated (Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title delegate must be enabled and initialised here before the title stored by
        // setTitle in onCreate can be applied to it.
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitle(title);
        getTitleDelegate().setSearchVisible(false);

        // Handlers are created before initViews, which ends in requestRefresh on dispatchHandler,
        // and before requestAlbums below, which needs loadHandler; uiHandler binds to the looper
        // of this main thread.
        uiHandler = new UiHandler(this);
        dispatchHandler = new WorkHandler(getWorkLooper(), this);

        workThread = new HandlerThread("hifi_daily_rc_thread",
                getWorkLooperThreadPriority());
        workThread.start();
        loadHandler = new WorkHandler(workThread.getLooper(), this);
        // The tag is restored before initViews because initHeader shows tagName and stores tagId.
        String savedTag = SettingPreferences.getInstance().getHifiRcTag();

        if (!TextUtils.isEmpty(savedTag) && savedTag.contains("#")) {
            // Example: "91#Jazz" gives tagId 91 and tagName "Jazz". A part before '#' that is not
            // an integer, or an empty one as in "#Jazz", makes parseInt throw.
            tagId = Integer.parseInt(savedTag.split("#")[0]);
            // keep the trailing empty tag name of a saved "id#" value
            tagName = savedTag.split("#", -1)[1];
        } else {
            tagId = 81;
            tagName = "";
        }
        initViews();
        // The first load resets to page 1 and forces the loading bar.
        updateTagColors(tagName);
        requestAlbums(true, true);
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(),
                EasyTraceEvent.EVENT_20029).setFo("" + tagName).setSvar1(
                        tagName));
    }

    /**
     * Can run before the title delegate exists, as it does from onCreate; the stored title is
     * applied in onActivityCreated.
     */
    public void setTitle(String title) {
        if (getTitleDelegate() != null) {
            getTitleDelegate().setTitle(title);
        }
        this.title = title;
    }

    /**
     * Blanks the four quick-tag labels and makes the fourth and its divider visible; tagName and
     * tagId must already be restored, since they are shown and stored here.
     */
    private void initHeader() {
        headerView = findViewById(R.id.header_view);
        headerView.findViewById(R.id.new_tag_layout).setOnClickListener(this);
        tagText1 = (TextView) headerView.findViewById(R.id.tag_text1);
        tagText1.setText("");
        tagText2 = (TextView) headerView.findViewById(R.id.tag_text2);
        tagText2.setText("");
        tagText3 = (TextView) headerView.findViewById(R.id.tag_text3);
        tagText3.setText("");

        tagText4 = (TextView) headerView.findViewById(R.id.tag_text4);
        tagText4.setText("");
        headerView.findViewById(R.id.tag_text4_line).setVisibility(View.VISIBLE);
        tagText4.setVisibility(View.VISIBLE);

        newTagsView = (TextView) headerView.findViewById(R.id.new_tags);
        newTagsView.setOnClickListener(this);
        newTagsView.setText(tagName+" >");
        CommonSettingPrefs.getInstance().setHiresAreaSelectedTag(tagId);
        tagText1.setOnClickListener(this);
        tagText2.setOnClickListener(this);
        tagText3.setOnClickListener(this);
        tagText4.setOnClickListener(this);
    }

    /**
     * Must run after onViewCreated, because createLoadingFooter inflates with the inflater field
     * set there.
     */
    private void initViews() {
        initHeader();
        albumGrid = (ViperGridView) findViewById(R.id.album_list);
        loadingBar = findViewById(R.id.loading_bar);
        emptyView = findViewById(R.id.common_empty);
        TextView emptyResultText = (TextView) emptyView.findViewById(R.id.empty_result_text);
        emptyResultText.setText(R.string.hifi_album_empty_tips);

        refreshLayout = findViewById(R.id.refresh_layout);
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);

        loadingFooter = createLoadingFooter();

        noMoreFooter = ViperUtils.createNoMoreView(getContext());

        albumAdapter = new HifiAlbumAdapter(getActivity());
        albumAdapter.setShowDigitalIcon(true);
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setAdapterWithMode(albumAdapter,
                ViperGridView.LayoutMode.GRID);

        albumGrid.setNumColumns(2);
        albumGrid.setMarginRes(R.dimen.hw_40px_height);

        albumGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Resets touchConsumed on each touch event and returns the grid's own result, so
                // the listener consumes exactly what the grid would.
                touchConsumed = false;
                return albumGrid.onTouchEvent(event);
            }
        });

        albumGrid.setOnGridItemClickListener(
                new ViperGridView.OnGridItemClickListener() {
                    @Override
                    public void onItemClick(int pos) {
                        HifiAlbum albumInfo = (HifiAlbum) albumAdapter.getItem(pos);
                        // A null item ends the click without hiding the keyboard or navigating.
                        if (albumInfo == null) {
                            return;
                        }
                        ViewUtils.hideSoftInput(albumGrid);
                        Bundle args = new Bundle();
                        args.putInt("albumid", albumInfo.getAlbum_id());
                        args.putString("time", albumInfo.getPublish_date());
                        args.putString("singer", albumInfo.getSingername());
                        args.putString("mTitle", albumInfo.getAlbum_name());
                        args.putString("mTitleClass", albumInfo.getAlbum_name());
                        args.putInt("singerid", albumInfo.getSingerid());
                        args.putInt("album_count", albumInfo.getHeat());

                        // Play path: with no tag name it is "/<album>", otherwise
                        // "<tag>/<album>##<tag>"; tag "Jazz" and album "Blue" give
                        // "Jazz/Blue##Jazz".
                        if (TextUtils.isEmpty(tagName) ||
                                "".equals(tagName)) {
                            ViperUtils.setPlayPath(""+tagName + "/" +
                                    albumInfo.getAlbum_name());
                        } else {
                            ViperUtils.setPlayPath(""+tagName + "/" +
                                    albumInfo.getAlbum_name() +
                                    "##" + tagName);
                        }
                        startFragment(AlbumDetailFragment.class, args);
                        // Records the click under a fixed page path followed by the tag name and
                        // album name.
                        BackgroundServiceUtil
                                .trackTask(new ItemTask(getContext(),
                                        EasyTraceEvent.EVENT_20015).setFo(
                                        "首页/Hi-Res专区/更多/Hi-Res专区/" +
                                                tagName +
                                                "/" +
                                                        albumInfo.getAlbum_name()));
                    }
                }
        );

        albumGrid.setOnScrollListener(
                new ScrollDirectionListener() {
                    @Override
                    public void onScrollDirectionChanged(int direction) {
                    }

                    @Override
                    public void onScroll(AbsListView view,
                            int firstVisibleItem, int visibleItemCount,
                            int totalItemCount) {
                        super.onScroll(view, firstVisibleItem,
                                visibleItemCount, totalItemCount);
                    }

                    @Override
                    public void onScrollToBottom() {
                        super.onScrollToBottom();
                        // Reaching the bottom asks for the next page without reset or force, so
                        // the requesting and noMoreData guards drop repeated calls.
                        requestAlbums(false, false);
                    }
                }
        );

        requestRefresh();
    }

    public void requestRefresh() {
        // Any pending REQUEST_REFRESH is removed first, so repeated calls leave a single message
        // queued on dispatchHandler.
        dispatchHandler.removeMessages(WorkHandler.REQUEST_REFRESH);
        dispatchHandler.sendEmptyMessage(WorkHandler.REQUEST_REFRESH);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getContext());
    }

    private AlbumTagPopup.TagSelectListener tagSelectListener =
            new AlbumTagPopup.TagSelectListener() {
                @Override
                public void onTagSelected(int _tagId, String _tagName) {
                    // tagPopup must still refer to the open popup, since it is dismissed here; the
                    // choice replaces both id and name, is persisted as "id#name" and reloads from
                    // page 1.
                    tagPopup.dismiss();
                    tagPopup = null;
                    tagId = _tagId;
                    tagName = _tagName;
                    SettingPreferences.getInstance().setHifiRcTag(tagId + "#" + tagName);
                    applyTagSelection();
                    updateTagColors(tagName);
                    requestAlbums(true, true);
                }
            };

    private boolean touchConsumed = false;

    /**
     * reset starts over at page 1 with an empty adapter and clears noMoreData; forceReload skips
     * the requesting guard and sets arg1 to 1 so the loader shows the loading bar first.
     */
    private void requestAlbums(boolean reset, boolean forceReload) {
        if (reset) {
            page = 1;
            albumAdapter.clearAlbums();
            noMoreData = false;
        }

        if (noMoreData) {
            return;
        }
        // Removing pending load requests keeps at most one waiting in the queue; a load already
        // running is not affected.
        loadHandler.removeMessages(WorkHandler.DISPATCH_LOAD_REQUEST);

        if (forceReload) {
            Message reqMsg = Message
                    .obtain(loadHandler,
                            WorkHandler.DISPATCH_LOAD_REQUEST, 1, 0);
            reqMsg.sendToTarget();
        } else {
            // A second scroll load while one is in flight returns here until a show*State method
            // clears requesting.
            if (requesting) {
                return;
            }

            requesting = true;

            Message reqMsg = Message
                    .obtain(loadHandler,
                            WorkHandler.DISPATCH_LOAD_REQUEST);
            reqMsg.sendToTarget();
        }
    }

    /**
     * Footer shown while more pages may follow, labelled with R.string.more; it uses the inflater
     * field, so onViewCreated must have run.
     */
    private View createLoadingFooter() {
        View loading;
        loading = inflater.inflate(R.layout.loading_layout2, null);
        TextView progressInfo = (TextView) loading
                .findViewById(R.id.progress_info);
        progressInfo.setText(R.string.more);
        return loading;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops queued messages on the dispatch and UI handlers; a message already being handled
        // still checks isAlive before touching the fragment.
        if (dispatchHandler != null) {
            dispatchHandler.removeCallbacksAndMessages(null);
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // The final adapter notification is wrapped so a failure during teardown is only logged.
        try {
            if(albumAdapter != null){
                albumAdapter.notifyChanged();
            }
        } catch (Exception e) {
            DebugLog.print(e.getMessage());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments Bundle; a missing "title" entry leaves
        // the title null.
        setTitle(getArguments().getString("title"));
        repository = new ViperRecommRepo();
    }

    @Override
    public void onFragmentPause() {
        // Page tracking uses "hires_" plus the class's simple name, matching onFragmentResume.
        UmengUtils.onPageEnd("hires_" + getClass().getSimpleName());
    }

    @Override
    public void onFragmentResume() {
        UmengUtils.onPageStart("hires_" + getClass().getSimpleName());
    }

    /**
     * Applies results to views on the looper of the thread that builds it, the main thread in
     * onActivityCreated. It holds the fragment weakly and ignores messages once the fragment is
     * gone or not alive. Its switch uses literal values equal to its constants: 1 data, 2 loading,
     * 4 refresh, 5 empty, 7 end of list, 8 more to load, 10 show grid.
     */
    static class UiHandler extends Handler {

        static final int DISPATCH_DATA = 1;
        static final int REQUEST_REFRESH = 2;
        static final int DISPATCH_TOAST_REFRESH = 4;
        static final int DISPATCH_NO_DATA = 5;
        static final int DISPATCH_TOMORE = 7;
        static final int DISPATCH_TOLOAD = 8;
        static final int DISPATCH_SHOW_DATA = 10;

        private final WeakReference<HifiRCAlbumListFragment> fragmentRef;

        public UiHandler(HifiRCAlbumListFragment fragment) {
            super();
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            HifiRCAlbumListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 1: {
                    // Page advances only here, after a non-empty page arrives: page 1 with 20
                    // albums moves page to 2, so the next scroll fetches page 2.
                    fragment.page ++;
                    fragment.showGridState();
                    List<HifiAlbum> list = (List<HifiAlbum>) msg.obj;
                    fragment.albumAdapter.addAlbums(list);
                    break;
                }
                case 7: {
                    // Both footers are removed before the end marker is added, so the grid ends
                    // with a single non-selectable footer.
                    int count = fragment.albumGrid.getFooterViewsCount();
                    fragment.noMoreData = true;
                    if (count > 0) {
                        fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                        fragment.albumGrid.removeFooterView(fragment.noMoreFooter);

                        fragment.albumGrid.addFooterView(fragment.noMoreFooter, null, false);
                    } else {
                        fragment.albumGrid.addFooterView(fragment.noMoreFooter, null, false);
                    }
                    break;
                }
                case 8: {
                    int count = fragment.albumGrid.getFooterViewsCount();
                    // Clearing noMoreData lets scroll loads run again; the loading footer replaces
                    // any end marker.
                    fragment.noMoreData = false;
                    if (count > 0) {
                        fragment.albumGrid.removeFooterView(fragment.noMoreFooter);
                        fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                        fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                    } else {
                        fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                    }
                    break;
                }
                case 10:
                    fragment.showGridState();
                    break;
                case 2:
                    fragment.showLoadingState();
                    break;
                case 4:
                    fragment.showRefreshState();
                    break;
                case 5:
                    fragment.showEmptyState();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Used for both loadHandler and dispatchHandler; the looper decides which stage a message runs
     * on. Its codes differ from UiHandler's: 1 load, 2 dispatch, 4 refresh. Being an inner class
     * it reads outer fields such as uiHandler and tagId directly, and other fields through the
     * weak reference, which points to the same fragment.
     */
    class WorkHandler extends Handler {

        public WorkHandler(Looper looper, HifiRCAlbumListFragment fragment) {
            super(looper);
            this.fragmentRef = new WeakReference<>(fragment);
        }

        private final static int REQUEST_REFRESH = 4;
        private static final int DISPATCH_DATA = 2;
        private static final int DISPATCH_LOAD_REQUEST = 1;

        private final WeakReference<HifiRCAlbumListFragment> fragmentRef;

        @Override
        public void handleMessage(Message msg) {
            final HifiRCAlbumListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case DISPATCH_LOAD_REQUEST: {
                    waitForFragmentFirstStart();
                    // arg1 of 1 comes from a forced requestAlbums and switches the UI to the
                    // loading bar before the fetch starts.
                    if (msg.arg1 == 1) {
                        uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.REQUEST_REFRESH);
                        uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.UiHandler.REQUEST_REFRESH);
                    }

                    // Without network, or with the service flag off, the UI shows the refresh
                    // button and no request is made; page and list stay as they were.
                    if (!DisplayUtils.isNetworkAvailable(getActivity())) {
                        showToast(R.string.no_network);
                        uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOAST_REFRESH);
                        uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOAST_REFRESH);
                        return;
                    }

                    if (!UserVipHelper.isServiceFlag()) {
                        try {
                            uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOAST_REFRESH);
                            uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOAST_REFRESH);
                            DisplayUtils.showOfflineDialog(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (requestDelay == null) {
                        requestDelay = new AtomicLong(1000);
                    }

                    DebugLog.error("czw_testrequest", "page: " + fragment.page);
                    List<HifiAlbum> dispatchData = null;
                    int type = SettingPreferences.getInstance().getHifiAlbumSortType();
                    // On the first page of a new day the sort type flips: a stored 3 becomes 2 and
                    // any other value becomes 3, so a stored 2 with yesterday's time becomes 3. A
                    // zero stored time keeps the type. Time and type are saved on every first-page
                    // fetch.
                    if (fragment.page == 1) {
                        long time = SettingPreferences.getInstance().getHifiAlbumSortTime();
                        if (time != 0) {
                            if (DateFormatUtils.isNotToday(time)) {
                                type = type == 3 ? 2 : 3;
                            }
                        }
                        SettingPreferences.getInstance().setHifiAlbumSortTime(System.currentTimeMillis());
                        SettingPreferences.getInstance().setHifiAlbumSortType(type);
                    }
                    try {
                        String tagParam = "";
                        if (fragment.tagId == 95) {
                            tagParam = "";
                        }
                        // Tag 0 always sorts with type 3; this happens after the daily toggle was
                        // saved, so the stored type is unchanged.
                        if (tagId == 0) {
                            type = 3;
                        }
                        // Page size is fixed at 20. A null result is retried up to three more
                        // times, at most four requests; a ConnectTimeoutException from any attempt
                        // ends the load with the refresh button shown.
                        dispatchData = HifiProtocol.getHifiAlbumsByTag(
                                String.valueOf(fragment.tagId), tagParam, type, fragment.page, 20, null, 0L);

                        int maxRetry;
                        maxRetry = 3;
                        while (maxRetry > 0 && dispatchData == null) {
                            dispatchData = HifiProtocol.getHifiAlbumsByTag(
                                    String.valueOf(fragment.tagId), tagParam, type, fragment.page, 20, null, 0L);
                            maxRetry--;
                        }
                    } catch (ConnectTimeoutException e) {
                        DebugLog.error("czw_testrequest", "" + e.getMessage());
                        uiHandler.removeMessages(HifiRCAlbumListFragment.
                                UiHandler.DISPATCH_TOAST_REFRESH);
                        uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.
                                UiHandler.DISPATCH_TOAST_REFRESH);
                        return;
                    }

                    // A result still null after retries becomes an empty list, which the dispatch
                    // stage treats as the end of the list.
                    if (dispatchData == null) {
                        dispatchData = new ArrayList<>();
                    }

                    Message reMsg = Message.obtain();
                    reMsg.what = DISPATCH_DATA;
                    reMsg.obj = dispatchData;
                    // The list moves to dispatchHandler, which makes the footer and state
                    // decisions on the work looper.
                    fragment.dispatchHandler.sendMessage(reMsg);

                    break;
                }
                case DISPATCH_DATA: {
                    DebugLog.debug("czw_testrequest", "");
                    List<HifiAlbum> data = (List<HifiAlbum>) msg.obj;

                    // An empty list marks the end; a non-empty one also marks the end when
                    // HifiProtocol.albumTotal is below defaultPageSize, and otherwise shows the
                    // loading footer. These go to uiHandler before the data message, so the footer
                    // changes before albums are appended.
                    if ((data != null && data.size() == 0)
                            || data == null && fragment.page > 0) {
                        uiHandler.removeMessages(HifiRCAlbumListFragment.
                                UiHandler.DISPATCH_TOMORE);
                        uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.
                                UiHandler.DISPATCH_TOMORE);
                    } else {
                        if (HifiProtocol.albumTotal < HifiProtocol.defaultPageSize) {
                            uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOMORE);
                            uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOMORE);
                        } else {
                            uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOLOAD);
                            uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.UiHandler.DISPATCH_TOLOAD);
                        }
                    }

                    if (data != null && data.size() > 0) {
                        DebugLog.error("", "" + data.size());

                        uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.DISPATCH_DATA);
                        Message msgUi = new Message();
                        msgUi.what = HifiRCAlbumListFragment.UiHandler.DISPATCH_DATA;
                        msgUi.obj = data;
                        uiHandler.sendMessage(msgUi);
                    } else {
                        // With nothing new, an empty adapter shows the empty view and a filled one
                        // keeps the grid; both clear requesting.
                        if (fragment.albumAdapter == null
                                || fragment.albumAdapter.getCount() == 0) {
                            uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.DISPATCH_NO_DATA);
                            uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.UiHandler.DISPATCH_NO_DATA);
                        } else {
                            uiHandler.removeMessages(HifiRCAlbumListFragment.UiHandler.DISPATCH_SHOW_DATA);
                            uiHandler.sendEmptyMessage(HifiRCAlbumListFragment.UiHandler.DISPATCH_SHOW_DATA);
                        }
                    }

                    break;
                }

                default:
                    break;
            }
        }
    }
}
