/*
 * Shows a paged grid of hi-res albums for one category, with a header banner, a new/hot sort bar
 * and a tag picker, and plays or opens an album on tap. A load request goes to a work handler on
 * its own HandlerThread, which fetches up to 20 albums and passes the list to a second work
 * handler, which then tells a UI handler which views and footer to show. Playing an album goes the
 * same way: the main work handler fetches the songs, the UI handler runs a fly animation and
 * starts playback, and the work handler then records the album in the playlist table. The three
 * handlers hold the fragment only weakly and ignore messages once it is no longer alive.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.AlbumItem;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.utils.FlyAnimationUtil;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.common.widget.scroll.effect.ScrollHeaderEffect;
import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.database.PlaylistDao;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.setting.preferences.SettingPreferences;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.hw.app.fragment.listenslide.dlna.log.DlnaLog;
import com.zaltatro.hw.app.fragment.repo.adapter.HifiAlbumAdapter2;
import com.zaltatro.hw.app.ui.view.ViperGridView;
import com.zaltatro.hw.app.util.AccountGuard;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.hw.biz.repo.HifiListSource;
import com.zaltatro.hw.biz.repo.entity.HifiAlbum;
import com.zaltatro.hw.biz.repo.impl.HifiAlbumRepository;
import com.zaltatro.hw.biz.repo.impl.HifiBillRepository;
import com.zaltatro.hw.biz.repo.impl.HifiProtocol;
import com.zaltatro.viper.R;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Paging state (currentPage, isLoadingMore, reachedEnd) is read by the loader thread but changed
 * only on the UI thread, so the page number moves forward only after a batch has been shown.
 */
public class ViperHiResAlbumListFragment extends DelegateFragment implements View.OnClickListener {
    static {
        TAG = "";
    }
    private static final String TAG ;

    private Activity hostActivity;
    private Context appContext;
    /**
     * Created in onActivityCreated on the main thread; its no-argument Handler constructor ties it
     * to that thread's looper, so all view changes happen there.
     */
    private UiHandler uiHandler;
    /**
     * Runs on the looper from getWorkLooper; it handles the album result (2), the song fetch for
     * play (5) and the playlist record (6).
     */
    private WorkHandler mainWorkHandler;
    /**
     * Runs on loaderThread and only handles the album page request (1), so a slow network call
     * never blocks the play flow on mainWorkHandler.
     */
    private WorkHandler albumWorkHandler;
    private HandlerThread loaderThread;

    /**
     * Used only as a non-null check before a play request is handled; the songs themselves come
     * from HifiProtocol.
     */
    private HifiBillRepository albumListRequester;
    /**
     * Source of albums when isGetRecData is set; otherwise albums are fetched by tag through
     * HifiProtocol.
     */
    private HifiListSource recDataSource;
    private HifiAlbumAdapter2 albumAdapter;

    private ViperGridView albumGrid;

    private TextView titleBarTag;
    private TextView titleTag;
    private TextView newTagsButton;
    private ImageView randomPlayButton;

    /**
     * At most one popup exists: it is dismissed and cleared before a new one is built and after a
     * tag is chosen.
     */
    private TagPopupWindow tagPopup;
    private LayoutInflater inflater;

    /**
     * Chosen from the fragment arguments; when true, albums come from recDataSource and the sort
     * bar is not added to the grid.
     */
    private boolean isGetRecData;
    private boolean showPickStyle;
    private String channelTitle;
    /**
     * Category id sent to the server and used to pick the header image; it is set from the title
     * in setChannelTitle or from the chosen tag.
     */
    private int categoryId;
    private String subCategory;
    private String currentTitle;

    /**
     * Album that the play flow works on; it is set before message 5 is sent, and cases 5 and 6
     * read it rather than the message arguments.
     */
    private HifiAlbum selectedAlbum;

    private View loadingBar;
    private View emptyView;
    private View refreshLayout;
    private View refreshButton;

    /**
     * Next page to request, starting at 1; it is reset to 1 on a first-page load and raised by one
     * each time a non-empty batch is added to the adapter.
     */
    private int currentPage;
    /**
     * Set when a scroll-driven load is queued and cleared by every show*View call, so repeated
     * scroll events do not queue several requests for the same page.
     */
    private boolean isLoadingMore;
    /**
     * Set when the end footer is shown; while true, loadAlbums queues nothing until a first-page
     * load clears it.
     */
    private boolean reachedEnd;

    /**
     * Songs of the album being played, replaced by each play request and read by the animation
     * callback and the playlist record.
     */
    private List<KGSong> songs;

    /**
     * Trace events chosen by title in setChannelTitle; when a title matches none of the branches
     * they stay null and reportEasyTrace sends nothing.
     */
    private EasyTraceEvent primaryEvent;
    private EasyTraceEvent secondaryEvent;

    private KGScrollRelateLayout scrollLayout;
    private KGScrollHeadListener scrollListener;

    private AtomicLong requestDelay;

    /**
     * Starts on category 81 with the "new" sort (2); the sort is replaced by the saved choice when
     * the views are built.
     */
    public ViperHiResAlbumListFragment() {
        showPickStyle = false;
        inflater = null;
        currentPage = 1;
        isLoadingMore = false;
        reachedEnd = false;
        categoryId = 81;
        subCategory = "";
        selectedAlbum = null;
        playPath = "";
        songs = new ArrayList();
        headLayoutViewHeight = 0;
        sortNewType = 2;
        sortHotType = 3;
        sortType = sortNewType;
        titelAlphaHelper = new TitleAlphaHelper();
        titelbarAlphaHelper = new TitleAlphaHelper();
        // On a tag pick, the play path is rebuilt from the current title plus the new tag name,
        // the tag is saved as "id#name" (for example id 82 gives "82#" followed by the name), the
        // title is refreshed, and the grid reloads from page 1 with the loading bar.
        tagSelectListener = new TagPopupWindow.OnTagSelectedListener() {
            @Override
            public void onTagSelected(int tagId, String tagName) {
                playPath = "" + currentTitle + "";
                tagPopup.dismiss();
                tagPopup = null;
                categoryId = tagId;
                subCategory = tagName;
                SettingPreferences.getInstance().setHifiRcTag(categoryId + "#" + subCategory);
                playPath = playPath + subCategory;
                refreshTitleAndReport();
                loadAlbums(true, true);
            }
        };
    }

    /**
     * Reads the title and the two flags from the arguments, so the fragment must be started with a
     * Bundle; the play path from ViperUtils becomes the prefix for every trace and song play path.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getArguments().getString("title");
        showPickStyle = getArguments().getBoolean("isShowPickStyle");
        isGetRecData = getArguments().getBoolean("isGetRecData");
        playPath = ViperUtils.getPlayPath();
        setChannelTitle(title);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_hires_album_list_fragment, null);
    }

    /**
     * Handlers and the loader thread must exist before initViews, because initTitleBar posts to
     * uiHandler and requestLoadingView to mainWorkHandler; initViews must run before loadAlbums,
     * which clears the adapter it creates.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        hostActivity = this.getActivity();
        appContext = this.getContext();
        uiHandler = new ViperHiResAlbumListFragment.UiHandler(this);
        mainWorkHandler = new ViperHiResAlbumListFragment.WorkHandler(getWorkLooper(), this);
        // A dedicated thread so album requests run one after another, apart from the play work on
        // mainWorkHandler.
        loaderThread = new HandlerThread("hifi_daily_rc_thread", getWorkLooperThreadPriority());
        loaderThread.start();
        albumWorkHandler = new ViperHiResAlbumListFragment.WorkHandler(loaderThread.getLooper(), this);
        albumListRequester = new HifiBillRepository(this.appContext);
        recDataSource = new HifiAlbumRepository();
        initViews();
        loadAlbums(true, true);
    }

    /**
     * The inflater set here is used by createFooterView and initViews; onViewCreated comes before
     * onActivityCreated in the fragment lifecycle, so it is ready in time.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inflater = LayoutInflater.from(getContext());
    }

    public void onResume() {
        super.onResume();
    }

    public void onFragmentResume() {
        UmengUtils.onPageStart("hires_" + getClass().getSimpleName());
    }

    public void onFragmentPause() {
        UmengUtils.onPageEnd("hires_" + getClass().getSimpleName());
    }

    /**
     * Pending handler messages are removed and the loader thread is quit so no queued work runs
     * after teardown; adapter recycling is wrapped so a failure there is only logged.
     */
    public void onDestroy() {
        super.onDestroy();
        if (mainWorkHandler != null) {
            mainWorkHandler.removeCallbacksAndMessages((Object) null);
        }

        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages((Object) null);
        }

        if (loaderThread != null) {
            loaderThread.quit();
        }

        try {
            if (albumAdapter != null) {
                albumAdapter.recycle();
            }
        } catch (Exception e) {
            DebugLog.error(e.getMessage());
        }

    }

    /**
     * Sends the secondary event with the album name joined to the play path by "/" for item taps,
     * and the primary event for the random play button; nothing is sent while the chosen event is
     * null.
     */
    private void reportEasyTrace(boolean isSubView, String subTitle) {
        if (isSubView) {
            if (secondaryEvent != null) {
                secondaryEvent.setExtra(playPath + "/" + subTitle);
                BackgroundServiceUtil.trackTask(new ItemTask(getContext(), secondaryEvent));
            }
        } else if (primaryEvent != null) {
            primaryEvent.setExtra(playPath + "" + subTitle);
            BackgroundServiceUtil.trackTask(new ItemTask(getContext(), primaryEvent));
        }

    }

    public void onClick(View v) {
        int vid = v.getId();
        // Retry continues from the current page with the loading bar, and only when the account is
        // ready; otherwise the account hook is reserved instead.
        if (vid == R.id.btn_refresh) {
            if (AccountGuard.isAccountReady(getContext())) {
                loadAlbums(false, true);
            } else {
                AccountGuard.reserveHook(getContext());
            }
        } else if (vid == R.id.btn_back) {
            DebugLog.e(TAG, "点击 页面返回！");
            finish();
        } else if (vid == R.id.rand_paly) {
            DebugLog.e(TAG, "");
            if (albumAdapter != null && albumAdapter.getAlbums() != null && albumAdapter.getAlbums().size() > 0) {
                int len = albumAdapter.getAlbums().size();
                // Math.random() is in [0, 1), so the index stays in 0..len-1; with 5 albums and
                // 0.73 the product 3.65 is cut to 3.
                int off = (int) (Math.random() * (double) len);
                DebugLog.e(TAG, "" + off + "");
                selectedAlbum = (HifiAlbum) albumAdapter.getAlbums().get(off);
                Message msg = new Message();
                msg.what = 5;
                msg.obj = v;
                msg.arg1 = selectedAlbum.getAlbum_id();
                // Any play request still queued is dropped so only the latest tap is handled; the
                // view goes along as msg.obj and is the start point of the fly animation.
                mainWorkHandler.removeMessages(5);
                mainWorkHandler.sendMessage(msg);
                reportEasyTrace(false, selectedAlbum.getAlbum_name());
            }
        } else if (vid == R.id.new_tags) {
            DebugLog.e(TAG, "");
            if (tagPopup != null) {
                tagPopup.dismiss();
                tagPopup = null;
            }

            // Any open popup is dismissed first so only one is on screen; the new one drops down
            // under the tags button.
            tagPopup = new TagPopupWindow(getContext(), this.tagSelectListener);
            TagPopupWindow.patchAnchorScrollListener(tagPopup);
            tagPopup.showAsDropDown(newTagsButton);
            BackgroundServiceUtil.trackTask(new ItemTask(this.getContext(), EasyTraceEvent.EVENT_20088).setFo(playPath + ""));
        }

    }

    /**
     * Queues one page request on the loader thread. With showLoadingBar, any queued request is
     * replaced and arg1 = 1 asks the worker to show the loading bar; without it, the request is
     * dropped while isLoadingMore is set. Once reachedEnd is true, only a first-page call queues
     * anything.
     */
    private void loadAlbums(boolean firstPage, boolean showLoadingBar) {
        DlnaLog.log(TAG, "");
        // A first-page load empties the adapter and clears the end flag, so the next batch
        // replaces the list rather than adding to it.
        if (firstPage) {
            currentPage = 1;
            albumAdapter.clearAlbums();
            reachedEnd = false;
        }

        if (!reachedEnd) {
            albumWorkHandler.removeMessages(1);
            if (showLoadingBar) {
                Message msg = Message.obtain(albumWorkHandler, 1, 1, 0);
                msg.sendToTarget();
            } else if (!isLoadingMore) {
                isLoadingMore = true;
                Message msg = Message.obtain(albumWorkHandler, 1);
                msg.sendToTarget();
            }
        }

    }

    /**
     * Any queued message 4 on mainWorkHandler is replaced by a single new one.
     */
    public void requestLoadingView() {
        mainWorkHandler.removeMessages(4);
        mainWorkHandler.sendEmptyMessage(4);
    }

    /**
     * Each show*View call makes exactly one of the four views visible and clears isLoadingMore, so
     * the next scroll to the bottom may load again.
     */
    private void showEmptyView() {
        isLoadingMore = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }

    private void showListView() {
        isLoadingMore = false;
        refreshLayout.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.VISIBLE);
    }

    /**
     * Despite its name, this shows the loading bar; UiHandler case 2 uses it when a request starts
     * with arg1 = 1.
     */
    private void showErrorView() {
        isLoadingMore = false;
        albumGrid.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
    }

    private void showRefreshView() {
        isLoadingMore = false;
        refreshLayout.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        albumGrid.setVisibility(View.GONE);
    }

    /**
     * Uses the chosen tag name as the channel title; message 11 then redraws the title texts and
     * header image for the new category.
     */
    private void refreshTitleAndReport() {
        CommonSettingPrefs.getInstance().setHiresAreaSelectedTag(categoryId);
        this.channelTitle = subCategory;
        uiHandler.removeMessages(11);
        uiHandler.sendEmptyMessage(11);
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceEvent.EVENT_20089).setFo(playPath + "" + subCategory));
    }

    /**
     * Maps a known title to a category id and two trace events; both recommend-area titles are
     * renamed to the recommend title. For category-0 titles the saved sub tag is emptied, while
     * other titles keep the previous subCategory in the saved "id#sub" value. The category is
     * saved even when the title is null or empty, in which case it keeps its current value.
     */
    public void setChannelTitle(String title) {
        // Taken before subCategory is overwritten below, so the value written to preferences is
        // the previous one unless a category-0 branch empties it.
        String oldSubCategory = subCategory;
        if (title != null && !title.isEmpty()) {
            if (title.equals(getString(R.string.reco_hires_area))) {
                title = getString(R.string.hires_recommend);
                categoryId = 0;
                oldSubCategory = "";
            } else if (title.equals(getString(R.string.hires_everyday_reco_area))) {
                title = getString(R.string.hires_recommend);
                categoryId = 0;
                oldSubCategory = "";
            } else if (title.equals(getString(R.string.hires_recommend))) {
                categoryId = 0;
                oldSubCategory = "";
                primaryEvent = EasyTraceEvent.EVENT_20093;
                secondaryEvent = EasyTraceEvent.EVENT_20092;
            } else if (title.equals(getString(R.string.hires_best_type))) {
                categoryId = 87;
                primaryEvent = EasyTraceEvent.EVENT_20074;
                secondaryEvent = EasyTraceEvent.EVENT_20075;
            } else if (title.equals(getString(R.string.hires_figure_type))) {
                categoryId = 95;
                primaryEvent = EasyTraceEvent.EVENT_20077;
                secondaryEvent = EasyTraceEvent.EVENT_20078;
            } else if (title.equals(getString(R.string.hires_dsd_type))) {
                categoryId = 91;
                primaryEvent = EasyTraceEvent.EVENT_20080;
                secondaryEvent = EasyTraceEvent.EVENT_20081;
            } else if (title.equals(getString(R.string.hires_more_type))) {
                categoryId = 0;
                oldSubCategory = "";
                primaryEvent = EasyTraceEvent.EVENT_20083;
                secondaryEvent = EasyTraceEvent.EVENT_20084;
            } else if (title.equals(getString(R.string.hires_popular_style))) {
                categoryId = 81;
                primaryEvent = EasyTraceEvent.EVENT_20087;
                secondaryEvent = EasyTraceEvent.EVENT_20090;
            } else if (title.equals(getString(R.string.hires_classical_style))) {
                categoryId = 79;
                primaryEvent = EasyTraceEvent.EVENT_20087;
                secondaryEvent = EasyTraceEvent.EVENT_20090;
            } else if (title.equals(getString(R.string.hires_acg_style))) {
                categoryId = 85;
                primaryEvent = EasyTraceEvent.EVENT_20087;
                secondaryEvent = EasyTraceEvent.EVENT_20090;
            } else if (title.equals(getString(R.string.hires_light_style))) {
                categoryId = 80;
                primaryEvent = EasyTraceEvent.EVENT_20087;
                secondaryEvent = EasyTraceEvent.EVENT_20090;
            } else if (title.equals(getString(R.string.hires_Jazz_style))) {
                categoryId = 82;
                primaryEvent = EasyTraceEvent.EVENT_20087;
                secondaryEvent = EasyTraceEvent.EVENT_20090;
            } else if (title.equals(getString(R.string.hires_national_style))) {
                categoryId = 83;
                primaryEvent = EasyTraceEvent.EVENT_20087;
                secondaryEvent = EasyTraceEvent.EVENT_20090;
            }

            // The title, subCategory and currentTitle all end up as the title, which is the value
            // shown in the title bar and passed to the adapter.
            this.channelTitle = title;
            subCategory = channelTitle;
            currentTitle = subCategory;
        }

        CommonSettingPrefs.getInstance().setHiresAreaSelectedTag(categoryId);
        SettingPreferences.getInstance().setHifiRcTag(categoryId + "#" + oldSubCategory);
        if (DebugLog.isDebug) {
            DebugLog.e(TAG, "" + channelTitle);
        }

    }

    /**
     * The "more" footer stays in the grid while more pages may follow; UiHandler case 8 adds it.
     */
    private View createFooterView() {
        View view = inflater.inflate(R.layout.loading_layout2, null);
        TextView textView = (TextView) view.findViewById(R.id.progress_info);
        textView.setText(R.string.more);
        return view;
    }
    /**
     * loadingFooter and endFooter take turns as the grid's only footer: message 8 shows the first
     * and message 7 the second.
     */
    private View loadingFooter;
    private View endFooter;
    /**
     * Builds the status views, the title bar, the grid with its adapter, the header and sort views
     * and the scroll listener. Order matters: the footers need the inflater, and the header scroll
     * setup needs headerLayout and titleBarTag from initTitleBar.
     */
    private void initViews() {
        loadingBar = findViewById(R.id.loading_bar);
        emptyView = findViewById(R.id.common_empty);
        TextView textView = (TextView) emptyView.findViewById(R.id.empty_result_text);
        textView.setText(R.string.hifi_album_empty_tips);
        refreshLayout = findViewById(R.id.refresh_layout);
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(this);
        loadingFooter = this.createFooterView();
        endFooter = ViperUtils.createNoMoreView(appContext);
        DebugLog.e(TAG, "initViews()  -1");
        this.initTitleBar();
        DebugLog.e(TAG, "initViews()  -2");

        albumGrid = (ViperGridView) findViewById(R.id.album_list);
        albumAdapter = new HifiAlbumAdapter2(appContext);
        albumAdapter.setSource5(channelTitle);
        // The play button on an album card starts the same play flow as random play, but reports
        // the secondary event.
        albumAdapter.setOnPlayClickListener(new HifiAlbumAdapter2.OnPlayClickListener() {
            @Override
            public void onPlayClick(HifiAlbum album, View view, int position, String subCategory) {
                albumSourceType = AlbumItem.TYPE_ALBUM;
                selectedAlbum = album;
                Message msg = new Message();
                msg.what = 5;
                msg.obj = view;
                msg.arg1 = album.getAlbum_id();
                mainWorkHandler.removeMessages(5);
                mainWorkHandler.sendMessage(msg);
                reportEasyTrace(true, selectedAlbum.getAlbum_name());
            }
        });
        albumGrid.setAdapter(albumAdapter);
        albumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 and 1 are header rows and do not open an album; for other positions
                // the adapter item is read at position minus one.
                if (position == 0 || position == 1) {
                    return;
                }
                HifiAlbum curAlbum = (HifiAlbum) albumAdapter.getItem(position - 1);
                DebugLog.log(ViperHiResAlbumListFragment.TAG, "ViperGridView>>onItemClick() 点击子项 position:" + position + "     Album_name:" + curAlbum.getAlbum_name());
                if (curAlbum == null) {
                    return;
                }
                ViewUtils.hideSoftInput(albumGrid);
                Bundle bundle = new Bundle();
                bundle.putInt("albumid", curAlbum.getAlbum_id());
                bundle.putString("time", curAlbum.getPublish_date());
                bundle.putString("singer", curAlbum.getSingername());
                bundle.putString("mTitle", curAlbum.getAlbum_name());
                bundle.putString("mTitleClass", curAlbum.getAlbum_name());
                bundle.putInt("singerid", curAlbum.getSingerid());
                bundle.putInt("album_count", curAlbum.getHeat());
                startFragment(AlbumDetailFragment.class, bundle);
                // The play path saved for the detail page joins the album name with "/" and adds
                // the tag after "##".
                ViperUtils.setPlayPath(playPath + "/" + curAlbum.getAlbum_name() + "##" + subCategory);
                reportEasyTrace(true, curAlbum.getAlbum_name());
            }
        });
        headerView = inflater.inflate(R.layout.viper_hires_album_list_header_layout, null);
        // Categories 79, 80, 81, 82, 83 and 85 all start with the popular banner here; message 11
        // later sets the image for each category.
        if (categoryId == 79
                || categoryId == 80
                || categoryId == 81
                || categoryId == 82
                || categoryId == 83
                || categoryId == 85) {
            headerView.findViewById(R.id.header_view).setBackgroundResource(R.drawable.hires_popular);
        }
        sortView = inflater.inflate(R.layout.viper_list_sort_layout, null);
        // The saved sort overrides the constructor default, so the underline and the first request
        // both use the user's last choice.
        sortType = CommonSettingPrefs.getInstance().getHiresSortType();
        newSortLayout = sortView.findViewById(R.id.new_sort_layout);
        hotSortLayout = sortView.findViewById(R.id.hot_sort_layout);
        newSortLine = sortView.findViewById(R.id.new_sort_line);
        hotSortLine = sortView.findViewById(R.id.hot_sort_line);
        updateSortLines();
        // Tapping the active sort does nothing; otherwise the sort is saved and page 1 is reloaded
        // without the loading bar, so it goes through the same isLoadingMore check as a scroll
        // load.
        newSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortType == sortNewType)
                    return;
                sortType = sortNewType;
                CommonSettingPrefs.getInstance().setHiresSortType(sortType);
                updateSortLines();
                loadAlbums(true, false);
            }
        });
        hotSortLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(sortType == sortHotType)
                    return;
                sortType = sortHotType;
                CommonSettingPrefs.getInstance().setHiresSortType(sortType);
                updateSortLines();
                loadAlbums(true, false);
            }
        });
        // A view with alpha 0 still takes its space in the grid, so the grid content starts below
        // the header area.
        headerView.setAlpha(0);
        sortView.setAlpha(1);
        albumGrid.addHeaderView(headerView);
        // The sort bar is added only for tag lists, since the recommend source is queried without
        // a sort type.
        if (!isGetRecData) {
            albumGrid.addHeaderView(sortView);
        }
        scrollLayout = (KGScrollRelateLayout) findViewById(R.id.scroll_layout);
        scrollListener = new ScrollListener(scrollLayout);
        albumGrid.setOnScrollListener(scrollListener);
        initHeaderScroll();
        // Sends the initial message 4 before the first load is queued in onActivityCreated.
        requestLoadingView();
    }

    /**
     * Sort codes sent to the server: 2 for newest and 3 for hottest.
     */
    private final int sortNewType;
    private final int sortHotType;
    private View newSortLayout;
    private View newSortLine;
    private View hotSortLayout;
    private View hotSortLine;
    /**
     * Any sortType other than hot underlines "new"; for example a saved 2 shows only the new line.
     */
    protected void updateSortLines() {
        newSortLine.setVisibility(sortType == sortHotType ? View.GONE : View.VISIBLE);
        hotSortLine.setVisibility(sortType == sortHotType ? View.VISIBLE : View.GONE);
    }

    private TitleAlphaHelper titelAlphaHelper;
    private TitleAlphaHelper titelbarAlphaHelper;
    /**
     * The header fade works over the height of the hw_375px_height dimension, and the title bar
     * fade over one title bar height; the title bar starts fully clear.
     */
    private void initHeaderScroll() {
        mTitleBarHeight = DisplayUtils.getTitleBarHeight();
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "initHeaderScroll()：titleH  " + mTitleBarHeight);
        }
        int headH = (int) getResources().getDimension(R.dimen.hw_375px_height);
        if (DebugLog.isDebug) {
            DebugLog.d(TAG, "initHeaderScroll()：headH  " + headH);
        }

        titelAlphaHelper.setScrollRange(headH);
        titelAlphaHelper.setTargetView(headerLayout);
        titelAlphaHelper.setBackgroundView(this.headerLayout);
        titelAlphaHelper.setEffect(new ScrollHeaderEffect());

        titelbarAlphaHelper.setScrollRange(mTitleBarHeight);
        titelbarAlphaHelper.setBackgroundView(getTitleDelegate().getTitleBar());
        titelbarAlphaHelper.setTargetView(titleBarTag);
        titelbarAlphaHelper.setAlpha(0.0f);
    }

    /**
     * The default back button and menu are hidden; the layout's own buttons take their place. The
     * title is drawn through message 11 only when a title is set.
     */
    private void initTitleBar() {
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setTitleBarStyle(0);
        getTitleDelegate().setBackVisibility(android.view.View.GONE);
        getTitleDelegate().setMenuVisible(false);

        titleBarTag = (TextView) findViewById(R.id.title_bar_tag);
        headerLayout = (LinearLayout) findViewById(R.id.header_view);
        titleTag = (TextView) findViewById(R.id.title_tag);
        randomPlayButton = (ImageView) findViewById(R.id.rand_paly);
        newTagsButton = (TextView) findViewById(R.id.new_tags);

        randomPlayButton.setOnClickListener(this);
        newTagsButton.setOnClickListener(this);
        if (channelTitle != null && !channelTitle.isEmpty()) {
            uiHandler.removeMessages(11);
            uiHandler.sendEmptyMessage(11);
        }

        if (showPickStyle) {
            newTagsButton.setVisibility(View.VISIBLE);
        } else {
            newTagsButton.setVisibility(View.GONE);
        }

    }

    /**
     * Zero means the header has not been measured yet; the scroll listener keeps trying until it
     * reads a non-zero height.
     */
    private int headLayoutViewHeight;
    private View headerView;
    /**
     * Trace and play path prefix; the tag listener rebuilds it from currentTitle and the tag, and
     * it is used in every trace extra and in each song's play path.
     */
    private String playPath;

    private LinearLayout headerLayout;
    private int sortType;
    private View sortView;

    /**
     * Fades the header and title bar as the scroll layout moves, and asks for the next page when
     * scrolling stops or flings at the end of the grid.
     */
    private class ScrollListener extends KGScrollHeadListener{
        public ScrollListener(KGScrollRelateLayout scrollHead) {
            super(scrollHead);
        }
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            // Measured on the first scroll after layout, since the height is 0 before that. The
            // title bar starts to fade two title bar heights before the header's end: a 600 px
            // header with 100 px title bars gives mScrollHeight 400.
            if(headLayoutViewHeight == 0){
                headLayoutViewHeight = headerLayout.getHeight();
                mScrollHeight = headLayoutViewHeight - mTitleBarHeight * 2;
                if(DebugLog.isDebug){
                    DebugLog.e(ViperHiResAlbumListFragment.TAG, "ScrollHeadListener()>onScroll()获得headLayoutViewHeight：" + headLayoutViewHeight);
                }
                if(DebugLog.isDebug) {
                    DebugLog.e(ViperHiResAlbumListFragment.TAG, "ScrollHeadListener()>onScroll()获得 mScrollHeight：" + mScrollHeight);
                }
            }

            int scrollY = scrollLayout.getScrollY();
            titelAlphaHelper.onScrollChanged(scrollLayout.getScrollY());
            // Past the limit, the title bar helper gets only the overflow: with mScrollHeight 400
            // and scrollY 450 it is passed 50 of its 100 px range. At or below the limit the title
            // bar stays clear.
            if (scrollY > mScrollHeight) {
                titelbarAlphaHelper.onScrollChanged(scrollY - mScrollHeight);
                if (DebugLog.isDebug) {
                    DebugLog.e(ViperHiResAlbumListFragment.TAG, "ScrollHeadListener()>onScroll()>>mScrollHead 超过界限，开始标题bar渐变   scrollY - mScrollHeight:" + (scrollY - mScrollHeight));
                }
            } else {
                titelbarAlphaHelper.setAlpha(0.0f);
            }
        }
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            if (DebugLog.isDebug) {
                DebugLog.e(ViperHiResAlbumListFragment.TAG, "ScrollHeadListener()>onScrollStateChanged()>> scrollState:" + scrollState);
            }

            // Loads more only when the last visible position reaches the last row, counting
            // headers and footers, and the list is idle or flinging.
            if ((scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE) && view.getLastVisiblePosition() >= view.getCount() - 1) {
                onScrolledToBottom();
            }

        }

        public void onScrolledToBottom() {
            DebugLog.log(ViperHiResAlbumListFragment.TAG, "ViperGridView>>scrollToBottom()滑动到底部");
            loadAlbums(false, false);
        }
    }
    /**
     * Shares one handleMessage between the loader looper (case 1) and the main work looper (cases
     * 2, 5 and 6); both instances check the fragment through the weak reference first.
     */
    private class WorkHandler extends Handler {

        private final WeakReference<ViperHiResAlbumListFragment> fragmentRef;

        public WorkHandler(Looper looper, ViperHiResAlbumListFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<>(fragment);
        }

        /**
         * Messages that arrive after the fragment is collected or no longer alive are dropped
         * without any work.
         */
        public void handleMessage(Message msg) {
            final ViperHiResAlbumListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }

            switch(msg.what) {
            // Page request: it shows the loading bar if asked, stops with the retry view when
            // there is no network or no service, and otherwise fetches 20 albums for currentPage
            // and passes them on as message 2.
            case 1:
                ViperHiResAlbumListFragment.this.waitForFragmentFirstStart();
                if (msg.arg1 == 1) {
                    uiHandler.removeMessages(2);
                    uiHandler.sendEmptyMessage(2);
                }

                if (!DisplayUtils.isNetworkAvailable(ViperHiResAlbumListFragment.this.getActivity())) {
                    ViperHiResAlbumListFragment.this.showToast(R.string.no_network);
                    uiHandler.removeMessages(4);
                    uiHandler.sendEmptyMessage(4);
                } else if (!UserVipHelper.isServiceFlag()) {
                    try {
                        uiHandler.removeMessages(4);
                        uiHandler.sendEmptyMessage(4);
                        DisplayUtils.showOfflineDialog(ViperHiResAlbumListFragment.this.getActivity());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    if (requestDelay == null) {
                        requestDelay = new AtomicLong(1000L);
                    }

                    List result;
                    if (DebugLog.isDebug) {
                        DebugLog.e(TAG, "更新加载专辑列表数据,当前页面数mCurrentPage：" + fragment.currentPage);
                    }
                    if (isGetRecData) {
                        try {
                            result = recDataSource.queryHifiAlbums(fragment.currentPage, 20, 0);
                            // Up to three more tries while the result is null or empty, four calls
                            // at most; a socket timeout on any try shows the retry view and ends
                            // the request.
                            for (int retryCount = 1; retryCount <= 3 && (result == null || result.size() == 0); ++retryCount) {
                                result = recDataSource.queryHifiAlbums(fragment.currentPage, 20, 0);
                            }
                        } catch (SocketTimeoutException e) {
                            DebugLog.e(TAG, "" + e.getMessage());
                            uiHandler.removeMessages(4);
                            uiHandler.sendEmptyMessage(4);
                            return;
                        }
                    } else {
                        try {
                            String sub_tag = "";
                            if(fragment.categoryId == 95){
                                sub_tag = "";
                            }
                            // The tag query uses the category id as text, the current sort code
                            // and page size 20; only a null result is retried, up to three more
                            // times, and a connect timeout shows the retry view.
                            result = HifiProtocol.getHifiAlbumsByTag(String.valueOf(fragment.categoryId), sub_tag , sortType, fragment.currentPage, 20, null, 0L);
                            for (int retryCount = 1; retryCount <= 3 && result == null; ++retryCount) {
                                result = HifiProtocol.getHifiAlbumsByTag(String.valueOf(fragment.categoryId), sub_tag, sortType, fragment.currentPage, 20, null, 0L);
                            }

                            if (result != null && DebugLog.isDebug) {
                                DebugLog.e(ViperHiResAlbumListFragment.TAG, "" + result.toArray().toString());
                            }


                        } catch (ConnectTimeoutException e) {
                            DebugLog.e(ViperHiResAlbumListFragment.TAG, "" + e.getMessage());
                            uiHandler.removeMessages(4);
                            uiHandler.sendEmptyMessage(4);
                            return;
                        }


                    }
                    // A null result becomes an empty list so case 2 always sees a list and treats
                    // it as "no more albums".
                    if(result == null)
                        result = new ArrayList<>();
                    Message message = Message.obtain();
                    message.what = 2;
                    message.obj = result;
                    fragment.mainWorkHandler.sendMessage(message);

                }
                break;
            // The footer is decided first: an empty batch, or a total below the default page size,
            // shows the end footer (7); otherwise the loading footer (8). Then a non-empty batch
            // is added (1), an empty batch over existing rows keeps the grid (10), and an empty
            // first page shows the empty view (5).
            case 2:
                DebugLog.log(TAG, "");
                List<HifiAlbum> albums = (List) msg.obj;
                // && binds tighter than ||, so this reads (non-null and empty) or (null with a
                // page above 0).
                if (albums != null && albums.size() == 0 || albums == null && fragment.currentPage > 0) {
                    uiHandler.removeMessages(7);
                    uiHandler.sendEmptyMessage(7);
                } else if (HifiProtocol.albumTotal < HifiProtocol.defaultPageSize) {
                    uiHandler.removeMessages(7);
                    uiHandler.sendEmptyMessage(7);
                } else {
                    uiHandler.removeMessages(8);
                    uiHandler.sendEmptyMessage(8);
                }

                if (albums != null && albums.size() > 0) {
                    if (DebugLog.isDebug) {
                        DebugLog.e(TAG, "" + albums.size());
                    }

                    uiHandler.removeMessages(1);
                    Message message = new Message();
                    message.what = 1;
                    message.obj = albums;
                    uiHandler.sendMessage(message);
                } else if (fragment.albumAdapter != null && fragment.albumAdapter.getCount() != 0) {
                    uiHandler.removeMessages(10);
                    uiHandler.sendEmptyMessage(10);
                } else {
                    uiHandler.removeMessages(5);
                    uiHandler.sendEmptyMessage(5);
                }
                break;
            // Play request: fetches the songs of selectedAlbum, tags each with the play path plus
            // album name, and then sends message 14 with the tapped view; any exception sends
            // message 13, which shows the load error toast.
            case 5:
                ViperHiResAlbumListFragment.this.showToast(R.string.more);
                int src_view_id = msg.arg1;
                if(fragment.albumListRequester != null && fragment.selectedAlbum != null) {

                    try {
                        fragment.songs = HifiProtocol.getAlbumDetailSongs(fragment.selectedAlbum.getAlbum_id(), fragment.selectedAlbum.getAlbum_name(), 1, getSourcePath(), "").getSongs();
                        Iterator iterator = fragment.songs.iterator();
                        while (iterator.hasNext()) {
                            KGSong song = (KGSong) iterator.next();
                            song.setPlayPath(playPath + "/" + fragment.selectedAlbum.getAlbum_name());
                        }

                        Message message = new Message();
                        message.what = 14;
                        message.obj = msg.obj;
                        uiHandler.removeMessages(14);
                        uiHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        uiHandler.removeMessages(13);
                        uiHandler.sendEmptyMessage(13);
                    }

                }
                break;
                // Runs after playback has started: the played album is saved to the playlist table
                // with the current song count, the login user id and the play time; any non-zero
                // privilege is stored as 1.
                case 6:
                    if(fragment.albumSourceType == AlbumItem.TYPE_ALBUM && fragment.selectedAlbum != null){
                        AlbumItem item = new AlbumItem();
                        item.setListId(fragment.selectedAlbum.getAlbum_id());
                        item.setListName(fragment.selectedAlbum.getAlbum_name());
                        item.setListImg(fragment.selectedAlbum.getCover());
                        item.setSingerName(fragment.selectedAlbum.getSingername());
                        item.setUserId(UserVipHelper.getLoginUserId());
                        item.setListCount(fragment.songs.size());
                        item.setLastPlayTime(System.currentTimeMillis());
                        item.setIsAlbum(AlbumItem.TYPE_ALBUM);
                        if (fragment.selectedAlbum.getPrivilege() != 0) {
                            item.setPrivilege(1);
                        }

                        PlaylistDao.insertOrUpdatePlaylist(item, true);
                    }
                    break;
            }

        }
    }
    /**
     * Static so it holds the fragment only through the weak reference; all view and adapter
     * changes run here on the main thread.
     */
    static class UiHandler extends Handler {
        private final WeakReference<ViperHiResAlbumListFragment> fragmentRef;

        public UiHandler(ViperHiResAlbumListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        public void handleMessage(Message msg) {
            final ViperHiResAlbumListFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            List data;
            switch(msg.what) {
            // The page number goes up only here, after a non-empty batch: page 1 with 20 albums
            // moves currentPage to 2, so the next scroll asks for page 2.
            case 1:
                fragment.currentPage++;
                fragment.showListView();
                data = (List) msg.obj;
                fragment.albumAdapter.addAlbums(data);
                fragment.albumAdapter.setSource5(fragment.channelTitle);
                break;
            case 2:
                fragment.showErrorView();
                break;
            case 4:
                fragment.showRefreshView();
                break;
            case 5:
                fragment.showEmptyView();
                break;
            // Both footers are removed before the end footer is added, so exactly one footer
            // remains; reachedEnd stops further loads until a first-page reload.
            case 7:
                int footerCount = fragment.albumGrid.getFooterViewsCount();
                fragment.reachedEnd = true;
                if (footerCount > 0) {
                    fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                    fragment.albumGrid.removeFooterView(fragment.endFooter);
                    fragment.albumGrid.addFooterView(fragment.endFooter, null, false);
                } else {
                    fragment.albumGrid.addFooterView(fragment.endFooter, null, false);
                }
                break;
            // Like case 7 but shows the loading footer and clears reachedEnd, so a scroll to the
            // bottom can ask for the next page.
            case 8:
                int footCount = fragment.albumGrid.getFooterViewsCount();
                fragment.reachedEnd = false;
                if (footCount > 0) {
                    fragment.albumGrid.removeFooterView(fragment.endFooter);
                    fragment.albumGrid.removeFooterView(fragment.loadingFooter);
                    fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                } else {
                    fragment.albumGrid.addFooterView(fragment.loadingFooter, null, false);
                }
                break;
            case 10:
                fragment.showListView();
                break;
            // Redraws both title texts and picks the header image by category id; category 0 shows
            // the "more" image only when the subCategory is the more-type title, and otherwise the
            // recommend image.
            case 11:
                fragment.titleBarTag.setText(fragment.channelTitle);
                fragment.titleTag.setText(fragment.channelTitle);
                if (fragment.categoryId == 81) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_popular);
                } else if (fragment.categoryId == 79) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_classical);
                } else if (fragment.categoryId == 85) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_acg);
                } else if (fragment.categoryId == 80) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_light);
                } else if (fragment.categoryId == 82) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_jazz);
                } else if (fragment.categoryId == 83) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_national);
                } else if (fragment.categoryId == 87) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_type_best);
                } else if (fragment.categoryId == 95) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_type_figure);
                } else if (fragment.categoryId == 91) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_type_dsd);
                } else if (fragment.categoryId == 0 && fragment.subCategory.equals(fragment.getString(R.string.hires_more_type))) {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_type_more);
                } else {
                    fragment.headerLayout.setBackgroundResource(R.drawable.hires_type_recomend);
                }
                break;
            case 13:
                fragment.showToast(R.string.viper_load_data_error);
                break;
            // Playback starts only when songs were found and the fragment still has a context and
            // activity; the songs are copied into an array for the animation callback.
            case 14:
                if (fragment.songs != null && fragment.songs.size() > 0 && fragment.getContext() != null && fragment.getActivity() != null) {
                    final KGSong[] data1 = new KGSong[fragment.songs.size()];
                    fragment.songs.toArray(data1);
                    FlyAnimationUtil.flyFromViewPosition(fragment.getContext(), (View) msg.obj, new FlyAnimationUtil.AnimationCallback() {
                        public void onAnimationFinished() {
                            // Plays all songs from index 0 once the animation ends, then asks the
                            // work handler to record the album (message 6).
                            PlaybackServiceUtil.playAll(fragment.getContext(), data1, 0, -3L, fragment.getContext().getPagePath(), fragment.getContext().getMusicFeesDelegate(), true);
                            fragment.mainWorkHandler.removeMessages(6);
                            fragment.mainWorkHandler.sendEmptyMessage(6);
                        }
                    });
                }
                break;
            default:
                break;
            }
        }
    }
    /**
     * Set to album type on each card play tap; message 6 records the album only when it is album
     * type.
     */
    private int albumSourceType =  AlbumItem.TYPE_ALBUM;

    /**
     * Scroll offset past which the title bar starts to fade: the measured header height minus two
     * title bar heights.
     */
    private int mScrollHeight;
    private int mTitleBarHeight;
    private TagPopupWindow.OnTagSelectedListener tagSelectListener;
}
