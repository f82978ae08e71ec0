/*
 * Searches for lyrics matching a song and shows each candidate as a page in a ViewPager, playing
 * along with the current playback position. Searches and saves run as messages on a worker looper
 * (WorkHandler), and their outcomes reach the views through UiHandler on the main thread. Pages
 * register their LyricManager by position in the shared LyricDataCache, which refreshHandler
 * re-syncs to the player every 60 ms while the song is playing. Applying a page sends a save
 * message that moves the downloaded file into the lyric directory, records it in the database,
 * broadcasts a reload command and then closes the screen after a short delay.
 */
package com.zaltatro.android.lyric;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.app.player.event.TrackIdentity;
import com.zaltatro.android.app.player.lyric.LyricFetchResult;
import com.zaltatro.android.app.player.lyric.LyricFetcher;
import com.zaltatro.android.app.player.notify.LyricSetEvent;
import com.zaltatro.android.app.player.view.LyricSelectView;
import com.zaltatro.android.common.delegate.DelegateActivity;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.lyric.adapter.AbstractPagerAdapter;
import com.zaltatro.android.lyric.utils.LyricLoader;
import com.zaltatro.android.lyric.utils.LanguageUtils;
import com.zaltatro.android.lyric.utils.LyricUiUtils;
import com.zaltatro.android.lyric.widget.KGNewLyricView;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.environment.VariableStore;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinButtonCornerEnableView;
import com.zaltatro.common.skinpro.widget.SkinCornerImageButton;
import com.zaltatro.common.statistics.PlayTimeStatistics;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.common.widget.CommonLoadingView;
import com.zaltatro.common.widget.KGTransTextView;
import com.zaltatro.common.widget.loading.LoadingManager;
import com.zaltatro.framework.database.LyricListDao;
import com.zaltatro.framework.database.LyricOffsetDao;
import com.zaltatro.framework.lyric.LyricApmReporter;
import com.zaltatro.framework.lyric.LyricData;
import com.zaltatro.framework.lyric.LyricDownloaderApm.LyricApm;
import com.zaltatro.framework.lyric.LyricLoadResult;
import com.zaltatro.framework.lyric.LyricManager;
import com.zaltatro.framework.lyric.entiy.LyricListBean;
import com.zaltatro.framework.lyric.entiy.LyricTag;
import com.zaltatro.framework.lyric.parser.LyricVersion;
import com.zaltatro.framework.lyric.protocol.LyricAuthorBean;
import com.zaltatro.framework.lyric.protocol.LyricDetail;
import com.zaltatro.framework.lyric.protocol.LyricRequest;
import com.zaltatro.framework.lyric2.NewLyricView;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricSaveTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricSearchTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.LyricUseTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.VolumeTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 歌词搜索
 */
public class LyricSearchResultActivity extends DelegateActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Runs the slow work off the main thread on the looper passed in. The what codes are: 1 runs
     * doSearch, 2 saves the selected page's file, 3 saves page 0's file as the default, and 4
     * submits a lyric request.
     */
    private static class WorkHandler extends Handler {
        private final WeakReference<LyricSearchResultActivity> a;

        public WorkHandler(Looper looper, LyricSearchResultActivity activity) {
            super(looper);
            a = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity is held only weakly, so a message that arrives after the activity is
            // collected or has started finishing is dropped instead of touching dead views.
            LyricSearchResultActivity ctx = a.get();
            if (ctx == null || ctx.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    ctx.doSearch();
                    break;
                case 2:
                    ctx.saveLyricFile((String) msg.obj, false);
                    break;
                case 3:
                    ctx.saveLyricFile((String) msg.obj, true);
                    break;
                case 4:
                    // The fetch blocks this worker thread until the request completes; the main
                    // thread stays free and only shows the progress dialog.
                    LyricFetchResult result = new LyricFetcher(ctx.getActivity()).fetch(ctx.hash, ctx.displayName);
                    // Any result not yet delivered is removed first, so the UI only sees the
                    // newest fetch outcome.
                    ctx.uiHandler.removeMessages(4);
                    ctx.uiHandler.obtainMessage(4, result).sendToTarget();
                    break;
                default:
            }
        }
    }

    /**
     * Main-thread receiver for WorkHandler outcomes: 1 shows the result pager, 2 shows the refresh
     * bar after a failed search, 3 shows the empty state, and 4 reports a lyric request result.
     */
    private static class UiHandler extends Handler {
        private final WeakReference<LyricSearchResultActivity> a;

        public UiHandler(LyricSearchResultActivity activity) {
            a = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LyricSearchResultActivity ctx = a.get();
            if (ctx == null || ctx.isFinishing()) {
                return;
            }

            switch (msg.what) {
                case 1:
                    ctx.showResults();
                    break;
                case 2:
                    ctx.showRefreshBar();
                    break;
                case 3:
                    ctx.showEmptyState();
                    break;
                case 4:
                    // A missing or wrong-typed payload becomes null, which onLyricRequestResult
                    // treats as "close the dialog, show nothing".
                    ctx.onLyricRequestResult(msg.obj instanceof LyricFetchResult ? (LyricFetchResult) msg.obj : null);
                    break;
                default:
            }
        }
    }

    /**
     * Always dismisses the progress dialog opened by requestLyricFromServer, then shows a success
     * toast or the network error string depending on isFailed().
     */
    private void onLyricRequestResult(LyricFetchResult result) {
        dismissProgressDialog();

        if (result != null) {
            if (!result.isFailed()) {
                ToastUtils.showShort(getActivity(), "提交成功，我们将马上处理");
            } else {
                ToastUtils.showShort(getActivity(), getActivity().getResources().getString(R.string.network_error));
            }
        }
    }

    /**
     * 歌词请求结果
     */
    private ArrayList<LyricDetail> results = new ArrayList<LyricDetail>(0);


    /**
     * Both handlers are created at the end of onCreate; startSearch and the click paths post to
     * workHandler, so they must not run before that.
     */
    private WorkHandler workHandler;
    private UiHandler uiHandler;

    // ui
    private View loadingBar, refreshBar;
    private EditText trackNameEdit, artistNameEdit;
    private SkinCornerImageButton searchButton;
    private View pagerLayout;
    private TextView curPosText;
    private ViewPager viewPager;
    private SearchResultPagerAdapter pagerAdapter;
    /**
     * Shared by every page's lyric container, so it must be built (initBackground) before the
     * first page is instantiated.
     */
    private GradientDrawable tabBackground;

    /**
     * Rebuilt as "artist - track" before every search and reused by reportSearch, so the trace
     * logs the same text that was searched.
     */
    private StringBuffer searchKeyword;
    /**
     * Starts as the first result's id after a search and follows the selected page;
     * applySelectedLyric and useSelectedLyric build the save path from it.
     */
    private long selectedLyricId;
    private KGTransTextView emptyRequestView;

    /**
     * 歌手
     */
    private String artistName;
    /**
     * 歌曲名字
     */
    private String trackName;
    /**
     * 歌曲时长
     */
    private long trackTime;
    /**
     * 搜索hash
     */
    private String hash;
    /**
     * mixId
     */
    private long mixId;
    /**
     * 显示的文件名
     */
    private String displayName;

    /**
     * 已存的歌词路径
     */
    private String lyricPath;
    /**
     * 是否第一次布局
     */
    private boolean firstLayout = true;

    /**
     * 上次使用的歌词页
     */
    private int lastLoadedPage = -1;
    /**
     * Zero-based index of the visible page; also the key into LyricDataCache and the row used by
     * saveLyricRecord.
     */
    private int currentPage;
    private final int stateIdle = 0;
    /**
     * What codes for refreshHandler: 0 is a periodic refresh tick, 1 shows the apply result and
     * closes the screen.
     */
    private final int msgRefreshLyric = 0;
    private final int msgLyricApplied = 1;
    /**
     * Keeps up to three pages on each side of the current one alive, and because loading starts in
     * createPageView, neighbouring results begin downloading before they are shown.
     */
    private static int offscreenPageLimit = 3;
    /**
     * Intent extra keys read in onCreate.
     */
    private static final String KEY_ARTIST_NAME = "artist_name";
    private static final String KEY_TRACK_NAME = "track_name";
    private static final String KEY_TRACK_TIME = "track_time";
    private static final String KEY_HASH = "hash";
    private static final String KEY_MIXID = "mixId";
    private static final String KEY_DISPLAY_NAME = "displayName";
    private static final String KEY_KG_SONG = "kgSong";
    private static final String KEY_LYRIC_PATH = "lyricPath";
    /**
     * Which of the four panels is showing; useSelectedLyric and applySelectedLyric act only while
     * it is STATE_RESULTS.
     */
    private static final int STATE_LOADING = 1;
    private static final int STATE_RESULTS = 2;
    private static final int STATE_REFRESH = 3;
    private static final int STATE_EMPTY = 4;
    /**
     * 当前显示的歌词状态
     */
    private int viewState = STATE_LOADING;

    /**
     * Kept so that a new doSearch can cancel the previous request before starting another.
     */
    private LyricRequest lyricRequest;
    private KGSong currentSong = null;
    /**
     * Playback hash captured once at creation and written into every per-lyric APM record.
     */
    private String currentHash;
    /**
     * Set by markSearchStart; reportApm measures every APM event from this time.
     */
    private long searchStartTime;
    private long requestStartTime;
    private long requestEndTime;
    private LyricLoader lyricLoader;
    private LyricVersion currentLanguage = LyricVersion.Translation;
    private boolean refreshSuspended = false;
    /**
     * Ids whose load outcome has already been reported for the current search; a non-empty set
     * blocks further per-lyric reports.
     */
    private Set<Long> loadedIds = new HashSet<>();
    /**
     * Start records per lyric id, created when a page is built and completed in recordApmResult.
     */
    private Map<Long, LyricApm> lyricApmMap = new HashMap<>();
    private TextView requestLyricText;
    private View emptyView;
    /**
     * Database id of the lyric already stored for lyricPath, or -1 when none; the page with this
     * id shows a disabled "in use" button.
     */
    private int usingLyricId = -1;

    /**
     * Bound to the main thread's looper because the activity's fields initialise there. Tick 0
     * re-syncs the visible page with playback; message 1 shows the apply result and finishes the
     * activity.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefreshLyric:
                    // A tick only runs, and only schedules the next one, while the searched song
                    // is the one now playing; otherwise the chain stops until selectPage restarts
                    // it.
                    if (!TextUtils.isEmpty(hash)
                            && !TextUtils.isEmpty(PlaybackServiceUtil.getCurrentHash())
                            && hash.equals(PlaybackServiceUtil.getCurrentHash())) {
                        refreshLyr();
                        restartRefreshTimer();
                    }
                    break;
                case msgLyricApplied:
                    // The payload is the isDefault flag from saveLyricFile: true shows the "lyrics
                    // display closed for this song" toast, false shows the success toast and posts
                    // LyricSetEvent.
                    if (Boolean.parseBoolean(msg.obj.toString())) {
                        showFailToast("本歌曲已关闭歌词显示");
                    } else {
                        showSuccessedToast("歌词设置成功");
                        EventBus.getDefault().post(new LyricSetEvent(true));
                    }
                    // The screen closes in both branches, so a successful save always ends the
                    // search page.
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by each page's "use" button; it applies the currently selected page, not page 0.
     */
    private View.OnClickListener useLyricClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            applySelectedLyric(false);
        }
    };

    /**
     * Shared by each page's edit button; hands the selected lyric's save path to the editor
     * through useSelectedLyric.
     */
    private View.OnClickListener editLyricClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            useSelectedLyric();
        }
    };

    /**
     * Reads the intent, builds the views and starts the first search with the artist and track
     * names passed in.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lyricLoader = new LyricLoader();

        Intent intent = getIntent();
        // Created before any search so buildSearchKeyword can reset and refill the same buffer.
        searchKeyword = new StringBuffer();
        artistName = intent.getStringExtra(KEY_ARTIST_NAME);
        trackName = intent.getStringExtra(KEY_TRACK_NAME);
        currentSong = (KGSong) intent.getParcelableExtra(KEY_KG_SONG);
        // Playback hash at the moment the screen opens, used later for APM records.
        currentHash = PlaybackServiceUtil.getCurrentHash();


        if (currentSong == null) {
            closeIfNoSong();
        }

        // Must run before pages are created because createPageView sets tabBackground on each
        // page.
        initBackground();

        // trackTime defaults to -1 and mixId to 0 when the extras are absent; both are passed
        // unchanged into LyricRequest.
        trackTime = intent.getLongExtra(KEY_TRACK_TIME, -1);
        hash = intent.getStringExtra(KEY_HASH);
        mixId = intent.getLongExtra(KEY_MIXID, 0);
        displayName = intent.getStringExtra(KEY_DISPLAY_NAME);
        lyricPath = intent.getStringExtra(KEY_LYRIC_PATH);

        setContentView(R.layout.dialog_lyric_search_list_activity);
        enableTitleDelegate();

        initDelegates();
        getTitleDelegate().setTitle(R.string.title_lyric_search);
        getTitleDelegate().setBackVisibility(android.view.View.GONE);

        initViews();

        // The handlers come after initViews and before startSearch, which is the first call that
        // posts to workHandler.
        uiHandler = new UiHandler(this);
        workHandler = new WorkHandler(getWorkLooper(), this);
        startSearch();
    }

    /**
     * 歌词关键字格式：歌手 - 歌名
     */
    private void buildSearchKeyword() {
        // Clears the buffer first, so repeated searches never accumulate text; artist "A" and
        // track "B" give "A - B".
        searchKeyword.setLength(0);
        searchKeyword.append(artistName).append(" - ").append(trackName);
    }

    /**
     * 初始化view
     */
    private void initViews() {
        // views
        loadingBar = findViewById(R.id.loading_bar);
        refreshBar = findViewById(R.id.refresh_bar);
        // Both bars sit over the page background, so their own fill is cleared.
        loadingBar.setBackgroundColor(Color.TRANSPARENT);
        refreshBar.setBackgroundColor(Color.TRANSPARENT);
        emptyView = findViewById(R.id.common_empty);
        emptyRequestView = (KGTransTextView) findViewById(R.id.search_result_empty_request_view);
        trackNameEdit = (EditText) findViewById(R.id.search_track_name);
        artistNameEdit = (EditText) findViewById(R.id.search_artist_name);
        searchButton = (SkinCornerImageButton) findViewById(R.id.btn_search_lyric);
        ((CommonLoadingView) loadingBar.findViewById(R.id.progress_info)).getLoadingPresenter()
                .setLoadingType(LoadingManager.TYPE_LYRIC);

        // values
        trackNameEdit.setText(trackName);
        // Puts the cursor after the existing track name, or at 0 when there is none.
        trackNameEdit.setSelection(TextUtils.isEmpty(trackName) ? 0 : trackName.length());
        artistNameEdit.setText(artistName);

        // listeners
        emptyRequestView.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Retries the same search with the current artistName and trackName after a failed
        // request.
        refreshBar.findViewById(R.id.btn_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // view pager
        curPosText = (TextView) findViewById(R.id.cur_lyric_pos);
        viewPager = (ViewPager) findViewById(R.id.lyric_view_pager);
        // If decoding the no-result image runs out of memory the image stays empty and setup
        // continues.
        try {
            ImageView noResultImageView = ((ImageView) findViewById(R.id.search_noresult_image));
            noResultImageView.setImageResource(R.drawable.search_noresult_img);
        } catch (OutOfMemoryError ex) {
        }
        // view pager
        pagerAdapter = new SearchResultPagerAdapter();
        // The margins that show neighbouring pages are applied later, in onWindowFocusChanged.
        viewPager.setOffscreenPageLimit(offscreenPageLimit);
        viewPager.setOnPageChangeListener(this);
        ViewCompat.setOverScrollMode(viewPager, View.OVER_SCROLL_NEVER);
        pagerLayout = findViewById(R.id.lyric_pager_layout);
        // Touches on the surrounding layout, including the strips beside the narrowed pager, are
        // forwarded to the ViewPager so swipes there still change pages.
        pagerLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });

        // request lyric
        requestLyricText = (TextView) findViewById(R.id.text_view_request_lyric);
        // Underlines the whole "request lyrics" prompt so it reads as a link.
        SpannableString spannableString = new SpannableString("没有满意的，我要求歌词");
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
        requestLyricText.setText(spannableString);
        requestLyricText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLyricFromServer();
            }
        });

        // Starts on the loading panel until the first search outcome arrives.
        showLoadingState();
    }

    /**
     * Applies the pager side margins once, at the first focus gain, when the window has been laid
     * out; firstLayout stops later focus changes repeating it.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (firstLayout && hasFocus) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) viewPager.getLayoutParams();
            if (params != null) {
                params.leftMargin = LyricUiUtils.getPagerMargin(this);
                params.rightMargin = LyricUiUtils.getPagerMargin(this);
                viewPager.setLayoutParams(params);
            }
            firstLayout = false;
        }
    }

    /**
     * finish() only marks the activity as finishing, so onCreate still continues and performs a
     * search.
     */
    private void closeIfNoSong() {
        finish();
    }

    /**
     * Stops refresh ticks, clears the page-keyed LyricDataCache so the next screen starts empty,
     * and releases the loader; lyricLoader is null after this.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLyricRefresh();
        LyricDataCache.getInstance().clear();
        lyricLoader.release();
        lyricLoader = null;
    }

    /**
     * Sets play-time statistics state 2 on every resume and restarts the statistic only while
     * playback is running.
     */
    @Override
    protected void onResume() {
        super.onResume();
        PlayTimeStatistics.setCurrentState(2);
        if (PlaybackServiceUtil.isPlaying()) {
            PlayTimeStatistics.startStatistic();
        }

    }

    /**
     * 设置歌词组件样式
     */
    private void styleLyricView(KGNewLyricView lyricView) {
        // Sizes and colours come from resources and the current skin, so each page matches the
        // theme when it is created.
        lyricView.setCellMargin(getResources().getDimensionPixelSize(R.dimen.textExMediumSize));
        lyricView.setFrontColor(SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT));
        lyricView.setNotPlayColor(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        lyricView.setDefaultMessageStyle(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT));
        lyricView.setLongClickable(false);
        lyricView.setTextSize(getResources().getDimensionPixelSize(R.dimen.textExMediumSize));
    }

    /**
     * 设置界面的显示
     */
    private void setContentVisibility(int visibility) {
        // Shows or hides the block holding the pager, position text and request link as one unit.
        findViewById(R.id.lyric_content_layout).setVisibility(visibility);
    }

    /**
     * 显示搜索结果页
     */
    private void showResults() {
        // Passing results to the adapter and setting it again rebuilds every page, so earlier
        // pages are discarded.
        viewState = STATE_RESULTS;

        setContentVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        // view pager
        pagerAdapter.setItems(results);
        // Page 0 is selected explicitly because a new adapter does not trigger onPageSelected for
        // the first page.
        viewPager.setAdapter(pagerAdapter);

        // 选择第一页歌词
        selectPage(0);
    }

    /**
     * 显示刷新bar
     */
    private void showRefreshBar() {
        // Hides the empty-state request view as well, so the refresh button is the only action
        // offered after a network failure.
        viewState = STATE_REFRESH;

        setContentVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        emptyRequestView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
    }

    /**
     * Shown when the server reported no match; the request view offers to ask for these lyrics.
     */
    private void showEmptyState() {
        viewState = STATE_EMPTY;
        setContentVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
        emptyRequestView.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
    }

    /**
     * Leaves emptyRequestView untouched; it keeps whatever visibility the previous state gave it.
     */
    private void showLoadingState() {
        viewState = STATE_LOADING;

        setContentVisibility(View.GONE);
        loadingBar.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
    }

    /**
     * 显示指定歌词
     *
     * @param position 歌词position，从0开始
     */
    private void selectPage(int position) {
        // Records the page, points LyricDataCache at the same index, updates the "n / total" text
        // and restarts refresh ticks for this page.
        currentPage = position;
        // The cache is keyed by page position, so setCurrentId(position) decides which
        // LyricManager seekTo and startCurrent move.
        LyricDataCache.getInstance().setCurrentId(position);
        curPosText.setText(buildPositionText());
        // Starts the first tick after 60 ms; later ticks continue through restartRefreshTimer.
        startLyricRefresh();
    }

    /**
     * Builds the "n / total" label with only the current number tinted in the primary text colour.
     */
    private SpannableString buildPositionText() {
        final String posStr = String.valueOf(currentPage + 1);
        // For currentPage 2 with 7 pages this gives "3 / 7", and the span covers just "3".
        SpannableString spannableString = new SpannableString(posStr + " / " + pagerAdapter.getCount());
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(
                SkinColorType.PRIMARY_TEXT));
        spannableString.setSpan(colorSpan, 0, posStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * The label's span colour is fixed when it is built, so a skin change rebuilds it.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        curPosText.setText(buildPositionText());
    }

    /**
     * 开始搜索歌词
     */
    private void startSearch() {
        // Checks run in order: some key text, non-blank text, network, login; the first failure
        // shows its message and no search is queued.
        if (TextUtils.isEmpty(trackName) && TextUtils.isEmpty(artistName)) {
            showToast(R.string.no_search_key);
            return;
        }

        // Catches names made only of spaces, which pass the isEmpty check above.
        if (isBlank(trackName) && isBlank(artistName)) {
            showToast(R.string.no_search_key);
            return;
        }

        if (!DisplayUtils.isNetworkAvailable(this)) {
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(this);
            return;
        }

        // Resets the APM start time and the reported-id set before anything else, so this search's
        // load outcome can be reported again.
        markSearchStart();

        buildSearchKeyword();
        showLoadingState();

        // Drops a search already queued but not yet started so repeated taps run one search with
        // the newest keyword.
        if (workHandler.hasMessages(1)) {
            workHandler.removeMessages(1);
        }

        workHandler.sendEmptyMessage(1);
    }


    /**
     * Same network and login checks as startSearch, then a fetch on the worker; the dialog stays
     * until UiHandler message 4 arrives.
     */
    private void requestLyricFromServer() {
        if (!DisplayUtils.isNetworkAvailable(this)) {
            showToast(R.string.no_network);
            return;
        }

        if (!LoginManager.isLoggedIn()) {
            DisplayUtils.showLoginDialog(this);
            return;
        }

        showProgressDialog();

        // Removes a queued but not started fetch so two quick taps do not send two requests.
        if (workHandler.hasMessages(4)) {
            workHandler.removeMessages(4);
        }

        workHandler.sendEmptyMessage(4);
    }

    /**
     * True for null, empty or whitespace-only text.
     */
    private boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    /**
     * 网络请求和筛选
     */
    private void doSearch() {
        // Runs on the worker looper; the previous request is cancelled so at most one LyricRequest
        // is live.
        if (lyricRequest != null) {
            lyricRequest.cancel();
            lyricRequest = null;
        }

        requestStartTime = SystemClock.elapsedRealtime();
        // Refreshes currentSong from the player so page loading and reports use the song playing
        // now.
        currentSong = PlaybackServiceUtil.getCurrentSong();
        lyricRequest = new LyricRequest(searchKeyword.toString(), trackTime, hash, mixId);

        requestEndTime = SystemClock.elapsedRealtime();

        // Both lists are requested one after the other on this thread and the method waits for
        // both before choosing an outcome.
        ArrayList<LyricDetail> ulList = lyricRequest.requestUlList(false);
        ArrayList<LyricDetail> polyList = lyricRequest.requestPolyList();

        // Three outcomes: results go to the pager, a server no-match goes to the empty state,
        // anything else goes to the refresh bar with an APM failure.
        if (ulList.size() > 0 || polyList.size() > 0) {
            collectResults(ulList, polyList);

            // 默认选择第一个
            selectedLyricId = results.get(0).getLyricId();
            artistName = results.get(0).getTitle();
            trackName = results.get(0).getAuthor();
            // When a lyric file is already stored for this song, its database id marks the
            // matching page as in use.
            if (!TextUtils.isEmpty(lyricPath)) {
                usingLyricId = LyricListDao.getLyricId(lyricPath);
            }

            // The results list is filled on the worker and the UI reads it when message 1 is
            // handled.
            uiHandler.sendEmptyMessage(1);
            BackgroundServiceUtil.trackTask(new VolumeTask(getBaseContext(), -1, false));

            reportSearch(ulList.size(), polyList.size(), 1);

        } else if (lyricRequest.hasNoMatch()) {
            // The server answered but had no match; this counts as status 1 in the search report.
            uiHandler.sendEmptyMessage(3);
            BackgroundServiceUtil.trackTask(new VolumeTask(getBaseContext(), 18, false));

            reportSearch(0, 0, 1);
            LyricTag lyricTag = new LyricTag();
            lyricTag.setValue("E5");
            lyricTag.setKey("24");
            lyricTag.setLevel(15);
            recordApmFailure(lyricTag);
        } else {
            // The request failed; the APM tag comes from the request's own error info when it has
            // one, otherwise a fixed tag with level 10.
            uiHandler.sendEmptyMessage(2);
            BackgroundServiceUtil.trackTask(new VolumeTask(getBaseContext(), 0, false));

            reportSearch(0, 0, 0);

            LyricTag lyricTag = new LyricTag();
            if (lyricRequest.hasErrorInfo()) {
                lyricTag.setValue(lyricRequest.getErrorInfo().getValue());
                lyricTag.setKey(lyricRequest.getErrorInfo().getKey());
                lyricTag.setLevel(1);
                recordApmFailure(lyricTag);
            } else {
                lyricTag.setValue("E2");
                lyricTag.setKey("15");
                lyricTag.setLevel(10);
                recordApmFailure(lyricTag);
            }
        }
    }


    /**
     * 歌词搜索结果上报
     */
    private void reportSearch(int ulCount, int polyCount, int status) {
        // Sends one trace per search with the ul count as the result count, the poly count in a
        // spare field and status 1 for answered or 0 for failed.
        LyricSearchTraceTask t = new LyricSearchTraceTask(EasyTraceIds.LYRIC_SEARCH);
        t.setFt("搜索结束");
        t.setSh(hash);

        if (currentSong != null) {
            t.setSn(currentSong.getSongName());
        }

        // Adding 0.5 before the cast rounds milliseconds to the nearest second: 185400 ms gives
        // 185.9, cast to 185; 185600 ms gives 186.1, cast to 186.
        float duration = PlaybackServiceUtil.getDuration() / 1000.0F + 0.5F;
        t.setDuration(DateFormatUtils.formatDuration(context, (long) duration));
        t.setKeyword(searchKeyword.toString());
        t.setResultCount(String.valueOf(ulCount));
        t.setFs(String.valueOf(status));
        t.setSvar1(String.valueOf(polyCount));
        t.setKid(VariableStore.getInstance().getString(67, String.valueOf(0)));
        BackgroundServiceUtil.trackTask(t);
    }

    /**
     * 合并歌词请求结果
     */
    private void collectResults(ArrayList<LyricDetail> ulList, ArrayList<LyricDetail> polyList) {
        // Keeps at most five entries from each list, ul entries first; 7 ul and 2 poly give 5 + 2
        // = 7 pages.
        results.clear();

        int limit = ulList.size() <= 5 ? ulList.size() : 5;
        for (int i = 0; i < limit; i++) {
            results.add(ulList.get(i));
        }

        limit = polyList.size() <= 5 ? polyList.size() : 5;
        for (int i = 0; i < limit; i++) {
            results.add(polyList.get(i));
        }
    }

    /**
     * Redraws the surrounding layout while a swipe is in progress so the partly visible
     * neighbouring pages keep updating.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int
            positionOffsetPixels) {
        if (pagerLayout != null) {
            pagerLayout.invalidate();
        }
    }

    /**
     * Selects the page first, then copies the page's title, author and id into the fields the save
     * and search paths read.
     */
    @Override
    public void onPageSelected(int position) {
        selectPage(position);
        artistName = pagerAdapter.getItem(position).getTitle();
        trackName = pagerAdapter.getItem(position).getAuthor();
        selectedLyricId = pagerAdapter.getItem(position).getLyricId();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 页面展示的View
     */
    class SearchResultPagerAdapter extends AbstractPagerAdapter<LyricDetail> {
        /**
         * Each page is built when the pager asks for it; with the offscreen limit this happens for
         * neighbours before they are shown.
         */
        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final View view = createPageView(container, position);
            return view;
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        /**
         * 创建歌词页
         */
        public View createPageView(final ViewGroup container, final int position) {
            // Inflated without a parent and added to the pager at the end of this method, after
            // all listeners and loading are set up.
            final View pageView = getLayoutInflater().inflate(R.layout.dialog_lyric_search_item, null);
            final LinearLayout lyricContainer = (LinearLayout) pageView.findViewById(R.id.lyric_container);
            lyricContainer.setBackgroundDrawable(tabBackground);
            final KGNewLyricView lyricView = (KGNewLyricView) pageView.findViewById(R.id.lyric_view);

            final RatingBar scoreView = (RatingBar) pageView.findViewById(R.id.lyric_score);
            final LyricSelectView typeButton = (LyricSelectView) pageView.findViewById(R.id.lyric_type_btn);
            final SkinButtonCornerEnableView useLyricButton = (SkinButtonCornerEnableView) pageView.findViewById(R.id.btn_use_lyric);
            LinearLayout linearLayoutLyricMaker = (LinearLayout) pageView.findViewById(R.id.linear_layout_lyric_maker);
            TextView textViewLyricMaker = (TextView) pageView.findViewById(R.id.text_view_lyric_maker);
            // The "use" and edit buttons share the activity's listeners, so they act on the
            // selected page rather than the page they sit on.
            useLyricButton.setOnClickListener(useLyricClickListener);

            typeButton.setColorByConfig(false);
            // Switching language on one page changes the shared currentLanguage and updates that
            // page's lyric view and selector.
            typeButton.setOnTypeChangeListener(new LyricSelectView.OnTypeChangeListener() {
                @Override
                public void onTypeChanged(LyricVersion lyricVersion) {
                    currentLanguage = lyricVersion;
                    lyricView.setLanguage(currentLanguage);
                    typeButton.setLanguage(currentLanguage);
                }

                @Override
                public void onTypeListChanged(List<LyricVersion> versionList) {

                }
            });

            final TextView applyLyricButton = (TextView) pageView.findViewById(R.id.text_view_edit_lyric);
            applyLyricButton.setOnClickListener(editLyricClickListener);

            // When lyric data arrives, picks the default language, fills the selector and reveals
            // the edit button, which stays hidden until a lyric has loaded.
            lyricView.setOnLyricDataLoadListener(new NewLyricView.OnLyricDataLoadListener() {
                @Override
                public void onLyricDataLoaded(LyricData lyricData) {
                    if (lyricData != null) {
                        List<LyricVersion> versionList = lyricData.getLanguageVersions();
                        // Preference order is Translation, then Transliteration, then Origin; a
                        // lyric with both extras opens on Translation.
                        if (LanguageUtils.contains(versionList, LyricVersion.Translation)) {
                            currentLanguage = LyricVersion.Translation;
                        } else if (LanguageUtils.contains(versionList, LyricVersion.Transliteration)) {
                            currentLanguage = LyricVersion.Transliteration;
                        } else {
                            currentLanguage = LyricVersion.Origin;
                        }

                        lyricView.setLanguage(currentLanguage);
                        typeButton.setLanguageList(versionList);
                        typeButton.setLanguage(currentLanguage);
                        // The selector is shown only when there is more than one version to choose
                        // from; INVISIBLE keeps its space in the layout.
                        if (versionList.size() > 1) {
                            typeButton.setVisibility(View.VISIBLE);
                        } else {
                            typeButton.setVisibility(View.INVISIBLE);
                        }
                        applyLyricButton.setVisibility(View.VISIBLE);
                    }

                }
            });

            final LyricDetail details = getItem(position);
            styleLyricView(lyricView);
            enableLayer(lyricView);
            // Shows the earliest author as "制作者:" plus nickname, or hides the row while keeping
            // its space when there is none.
            LyricAuthorBean maker = details.getEarliestAuthor();
            if (maker != null) {
                linearLayoutLyricMaker.setVisibility(View.VISIBLE);
                textViewLyricMaker.setText(new StringBuilder().append("制作者:").append(maker.getNickName()).toString());
            } else {
                linearLayoutLyricMaker.setVisibility(View.INVISIBLE);
            }

            // Without a current song no download or APM record starts; the page shows its buttons
            // and score only.
            if (currentSong != null) {
                final long lyricId = details.getLyricId();
                // The start record must exist before any outcome, since recordApmResult ignores
                // ids with no record.
                recordApmStart(lyricId);

                // The page whose id matches the stored lyric cannot be applied again.
                if (usingLyricId != -1 && usingLyricId == lyricId) {
                    useLyricButton.setText("使用中");
                    useLyricButton.setEnabled(false);
                } else {
                    useLyricButton.setEnabled(true);
                    useLyricButton.setText("使用");
                }

                // An id of Integer.MIN_VALUE is reported as a failure and nothing is downloaded.
                if (Integer.MIN_VALUE == lyricId) {
                    LyricTag tag = new LyricTag();
                    tag.setValue("E2");
                    tag.setKey("15");
                    tag.setLevel(10);
                    recordApmResult(lyricId, false, tag);
                } else {

                    // A result with no source cannot be downloaded and is reported as a failure
                    // instead.
                    if (TextUtils.isEmpty(details.getSource())) {
                        LyricTag tag = new LyricTag();
                        tag.setValue("E2");
                        tag.setKey("17");
                        tag.setLevel(11);
                        recordApmResult(lyricId, false, tag);
                    } else {
                        // The download is asynchronous; the callback may run after the user has
                        // swiped on, and it writes into the cache under this page's position.
                        lyricLoader.loadLyric(details.getTitle(),
                                details.getAuthor(),
                                lyricId + "",
                                details.getSource(),
                                details.getSize(),
                                currentSong,
                                false,
                                new LyricLoader.LoadCallback() {
                                    @Override
                                    public void onLoaded(LyricLoadResult data) {
                                        // Registers a new LyricManager and the result for this
                                        // position, binds it to this page's view, and starts it at
                                        // the player's current position so the page plays in step
                                        // with the song.
                                        if (data != null) {
                                            LyricManager lyricManager = LyricManager.newInstance();
                                            LyricDataCache.getInstance().putLyric(position, lyricManager);
                                            LyricDataCache.getInstance().putProtocol(position, details);
                                            lyricManager.addView(lyricView);
                                            lyricManager.setLyricData(data.lyricData);
                                            long pos = PlaybackServiceUtil.getPosition();
                                            if (DebugLog.isDebug) {
                                                DebugLog.error("loadLyric", "position:--" + position);
                                            }
                                            lyricManager.syncTime(pos);
                                            lyricManager.start();
                                            // 记录正确的状态
                                            recordApmResult(lyricId, true, new LyricTag());
                                        } else {
                                            // 数据为空
                                            LyricTag tag = new LyricTag();
                                            tag.setValue("E4");
                                            tag.setKey("21");
                                            tag.setLevel(12);
                                            recordApmResult(lyricId, false, tag);
                                        }
                                    }

                                    @Override
                                    public void onCacheLoaded(LyricLoadResult data) {
                                    }

                                    @Override
                                    public void onFailed(LyricTag tag) {
                                        // Failures and errors reuse the tag supplied by the
                                        // loader, so the report carries the loader's own code.
                                        recordApmResult(lyricId, false, tag);
                                    }

                                    @Override
                                    public void onError(Exception error, LyricTag tag) {
                                        if (DebugLog.isDebug) {
                                            DebugLog.error("loadLyric", "--error");
                                        }
                                        recordApmResult(lyricId, false, tag);
                                    }
                                });
                    }
                }
            }

            ((ViewPager) container).addView(pageView);
            // Maps the score onto stars by dividing by 20: a score of 80 gives 4.0 stars.
            scoreView.setRating((float) details.getScore() / 20);
            return pageView;
        }

        /**
         * Only removes the view; the LyricManager stored for this position stays in LyricDataCache
         * until onDestroy clears it.
         */
        @Override
        public void destroyItem(final ViewGroup container, final int position, final Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        /**
         * Gives the lyric view a software layer on Honeycomb and later; earlier versions return
         * without changes.
         */
        private void enableLayer(View view) {
            if (!DisplayUtils.isHoneycombOrLater()) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ViewCompat.setLayerType(view, ViewCompat.LAYER_TYPE_SOFTWARE, null);
            }
        }

        /**
         * Pages are returned as their own view by instantiateItem, so identity comparison is
         * enough.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Starts a refresh tick after 60 ms, replacing one already pending.
     */
    public void startLyricRefresh() {
        startLyricRefreshDelay(60);
    }

    /**
     * Removing first keeps at most one tick queued however often a page is selected.
     */
    public void startLyricRefreshDelay(long delay) {
        refreshHandler.removeMessages(0);
        refreshHandler.sendEmptyMessageDelayed(0, delay);
    }

    public void stopLyricRefresh() {
        refreshHandler.removeMessages(0);
    }

    /**
     * Moves the current page's lyric to the player position and starts it; it does nothing when
     * the playback service is not connected, and any exception is dropped so a tick never crashes
     * the screen.
     */
    public void refreshLyr() {
        try {
            if (PlaybackServiceUtil.isServiceConnected() && !refreshSuspended) {
                long pos = PlaybackServiceUtil.getPosition();
                LyricDataCache.getInstance().seekTo(pos);
                LyricDataCache.getInstance().startCurrent();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Schedules the next tick only while playing, so ticks stop during a pause until the next page
     * selection restarts them.
     */
    private void restartRefreshTimer() {
        if (PlaybackServiceUtil.isPlaying()) {
            refreshHandler.removeMessages(0);
            refreshHandler.sendEmptyMessageDelayed(0, 60);
        }
    }

    /**
     * The search button reads the edited names and searches; the empty-state view logs a trace and
     * sends a lyric request.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_search_lyric) {
            // Hides the keyboard before searching so the loading panel and results are not
            // covered.
            DeviceUtils.hideSoftInput(this, getCurrentFocus());
            // 开始搜索
            trackName = trackNameEdit.getText().toString();
            artistName = artistNameEdit.getText().toString();
            startSearch();
        } else if (v.getId() == R.id.search_result_empty_request_view) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getActivity(), EasyTraceIds.LYRIC_REQUEST));
            // 歌词请求
            requestLyricFromServer();
        }
    }

    /**
     * Ignored unless results are showing; closes the screen and posts the selected lyric's save
     * path and id as a TrackIdentity event.
     */
    private void useSelectedLyric() {
        if (viewState == STATE_RESULTS) {
            String savePath = lyricLoader.getSavePath(String.valueOf(selectedLyricId));
            // The event is posted after finish(), so its receiver gets it while this screen is
            // already finishing.
            finish();
            EventBus.getDefault().post(new TrackIdentity(savePath, String.valueOf(selectedLyricId)));
            if (DebugLog.isDebug) {
                DebugLog.info("lyric maker event " + String.valueOf(selectedLyricId));
            }
        }
    }

    /**
     * 使用选中的歌词
     *
     * @param isDefault 是否使用第一条歌词
     */
    private void applySelectedLyric(boolean isDefault) {
        // Applying the same page twice in a row does nothing. lastLoadedPage stays set after a
        // successful save, so repeated taps on one page send no second save.
        if (lastLoadedPage != currentPage) {
            // Set before the save runs; saveLyricFile resets it to -1 when the file is missing so
            // the same page can be tried again.
            lastLoadedPage = currentPage;

            if (viewState == STATE_RESULTS) {
                // With isDefault the first result is used; the "use" button passes false, so the
                // selected page is kept.
                selectedLyricId = isDefault ? pagerAdapter.getItem(0).getLyricId() : selectedLyricId;
                String savePath = lyricLoader.getSavePath(String.valueOf(selectedLyricId));
                // What 3 saves as default and 2 saves the selected page; both carry the save path
                // as the payload.
                int what = isDefault ? 3 : 2;
                Message msg = workHandler.obtainMessage(what);
                msg.obj = savePath;
                workHandler.sendMessage(msg);

                // The use trace is sent as soon as the save is queued, before its outcome is
                // known.
                LyricUseTraceTask applyTask = new LyricUseTraceTask(context, EasyTraceIds.LYRIC_USE);
                applyTask.setMixId(String.valueOf(mixId));
                BackgroundServiceUtil.trackTask(applyTask);
            }
        }
    }

    /**
     * 保存歌词文件
     *
     * @param savePath 下载到本地的歌词路径名
     */
    private void saveLyricFile(String savePath, boolean isDefault) {
        // Runs on the worker looper. When the downloaded file exists, it is renamed and moved into
        // the lyric directory, recorded, announced to the player, and the screen closes after 100
        // ms; otherwise a toast asks the user to wait.
        int fs = 0;
        String dstPath = null;
        if (savePath != null && FileUtils.isFileExist(savePath)) {
            // The file name is taken from the last dot, so "song-12345.krc" gives ".krc".
            int extCt = savePath.lastIndexOf(".");
            String fileName = savePath.substring(extCt, savePath.length());
            // Replaces the trailing "-digits.krc" or "-digits.lrc" with "-hash" plus the same
            // suffix: with hash "abc", "song-12345.krc" becomes "song-abc.krc".
            dstPath = savePath.replaceAll("-\\d+\\.((krc)|(lrc))", "-" + this.hash + fileName);
            // Then swaps the download directory for the lyric directory, so the file moves out of
            // the download area.
            dstPath = dstPath.replace(CommonConstants.DOWNLOAD_LYRIC_DIR, CommonConstants.LYRIC_DIR);
            if (!TextUtils.isEmpty(dstPath) && !TextUtils.isEmpty(savePath)) {
                // An existing file at the target is deleted first so the move does not collide
                // with an older lyric for the same hash.
                if (!dstPath.equals(savePath)) {
                    if (FileUtils.isFileExist(dstPath)) {
                        FileUtils.deleteFile(dstPath);
                    }
                    FileUtils.moveFile(savePath, dstPath);
                }
            }
            if (dstPath.equals(savePath)) {

            }
            // A newly applied lyric starts with zero offset.
            LyricOffsetDao.saveOffset(dstPath, 0L);
            // 保存记录
            saveLyricRecord(dstPath, isDefault);

            // 通知播放器重新加载歌词
            Intent intent = new Intent("com.zaltatro.android.music.musicservicecommand.change_lyr");
            intent.putExtra("source_apm_lyric_load", 7);
            // Tells the player to reload lyrics from disk; the extra carries source code 7.
            BroadcastUtils.send(intent);

            // 延时提示结果并关闭页面
            refreshHandler.sendMessageDelayed(refreshHandler.obtainMessage(1, isDefault), 100);
            fs = 1;
        } else {
            // The file is not on disk yet, typically because the page's download has not finished;
            // fs stays 0.
            showToast("歌词文件仍未加载完成，不可使用");
            fs = 0;
        }

        // Reads the lyric data and result stored under lastLoadedPage, which is the page being
        // saved; either may be null if that page never finished loading.
        LyricData lyricData = LyricDataCache.getInstance().getLyric(lastLoadedPage) != null
                ? LyricDataCache.getInstance().getLyric(lastLoadedPage).getLyricData() : null;
        LyricDetail detail = LyricDataCache.getInstance().getProtocol(lastLoadedPage);
        boolean hasToneLyrics = false;
        if (detail != null) {
            hasToneLyrics = detail.isToneLyric();
        }

        BackgroundServiceUtil.trackTask(new LyricSaveTraceTask(
                KGApplication.getContext(),
                EasyTraceIds.LYRIC_SAVE,
                savePath,
                lyricData,
                selectedLyricId + "",
                fs,
                hasToneLyrics));
        // A failed save clears lastLoadedPage so the next tap on the same page sends the save
        // again.
        if (fs == 0) {
            lastLoadedPage = -1;
        }
    }

    /**
     * 保存歌词记录
     *
     * @param path 保存歌词路径
     */
    private void saveLyricRecord(String path, boolean apply) {
        // Uses result 0 for a default save and the current page otherwise; currentPage indexes
        // results because the adapter was filled from that list.
        int index = apply ? 0 : currentPage;
        LyricDetail details = results.get(index);
        // Deleting any row with this file name first leaves one record per stored file.
        LyricListDao.deleteByFileName(path);

        LyricListBean lyricListBean = new LyricListBean();
        // The lyric id is narrowed to int for the bean.
        lyricListBean.setLyricId((int) details.getLyricId());
        lyricListBean.setFileName(path);
        lyricListBean.setLocal(true);
        lyricListBean.setUserSet(apply);
        lyricListBean.setLastDownTime(System.currentTimeMillis() + "");
        lyricListBean.setRecommendHeat(details.getScore() + "");
        lyricListBean.setFileSize((long) details.getSize());
        lyricListBean.setAuthors(details.getAuthors());
        lyricListBean.setHash(hash);
        // Audit status 4 and upload status 1, the values LyricAuditStatus and LyricUploadColumns
        // give a stored lyric with an id; the bean keeps them as priority and download count.
        lyricListBean.setPriority(4);
        lyricListBean.setDownloadCount(1);

        // The stored id is what doSearch later reads through LyricListDao.getLyricId to mark the
        // page in use.
        LyricListDao.insert(lyricListBean);
    }

    /**
     * Fills each page container with the skin's tab colour inside a 1 dp line-coloured border.
     */
    private void initBackground() {
        tabBackground = new GradientDrawable();
        tabBackground.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.TAB));
        tabBackground.setStroke(DisplayUtils.dip2px(context, 1), SkinEngine.getInstance().getColorByType(SkinColorType.LINE));
    }

    /**
     * Clearing loadedIds re-arms the per-lyric APM report for the new search.
     */
    private void markSearchStart() {
        searchStartTime = SystemClock.elapsedRealtime();
        loadedIds.clear();
    }

    /**
     * Stores a start record per lyric id; building the same id again replaces the earlier record.
     */
    private void recordApmStart(long id) {
        LyricApm lyricApm = new LyricApm();
        lyricApm.lyricKey = String.valueOf(id);
        lyricApm.startTime = SystemClock.elapsedRealtime();

        lyricApmMap.put(Long.valueOf(id), lyricApm);
    }

    /**
     * Completes the start record for this id and reports it. Because loadedIds must be empty, at
     * most one per-lyric outcome is reported per search, whichever page finishes first.
     */
    private void recordApmResult(long id, boolean success, LyricTag tag) {
        if (!loadedIds.isEmpty()) {
            return;
        }
        // A null tag or an id with no start record is skipped without reporting.
        if (tag == null) {
            return;
        }
        LyricApm lyricApm = lyricApmMap.get(id);
        if (lyricApm == null) {
            return;
        }

        lyricApm.lyricKey = String.valueOf(id);
        lyricApm.success = success;
        lyricApm.level = tag.getLevel();
        lyricApm.key = tag.getKey();
        lyricApm.value = tag.getValue();
        lyricApm.sourceType = 7;
        lyricApm.hash = currentHash;
        lyricApm.lyricId = String.valueOf(id);//歌词id
        if (currentSong != null) {
            lyricApm.songName = currentSong.getSongName();
        }

        // Adding the id here is what blocks any later per-lyric report until markSearchStart
        // clears the set.
        loadedIds.add(id);
        reportApm(searchStartTime, lyricApm);

    }

    /**
     * Reports search-level failures; it needs no start record and is not limited by loadedIds.
     */
    private void recordApmFailure(LyricTag tag) {
        LyricApm lyricApm = new LyricApm();
        lyricApm.success = false;
        lyricApm.level = tag.getLevel();
        lyricApm.key = tag.getKey();
        lyricApm.value = tag.getValue();
        if (currentSong != null) {
            lyricApm.songName = currentSong.getSongName();
        }
        reportApm(searchStartTime, lyricApm);
    }

    /**
     * The start time is set on the reporter before each report so durations are measured from
     * searchStartTime.
     */
    private void reportApm(long startTime, LyricApm lyricApm) {
        LyricApmReporter.setStartTime(startTime);
        LyricApmReporter.report(lyricApm);
    }
}
