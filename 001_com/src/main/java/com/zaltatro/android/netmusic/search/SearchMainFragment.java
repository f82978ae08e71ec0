/*
 * Runs the search page: a box with a hint word, history and hot panels, a suggestion list with an
 * online/local switch, and a three-page result pager held in searchResults. Entry points set
 * searchInputType and the event-type codes, then either call searchByRecommend, whose setText
 * makes the TextWatcher run doSearch, or call doSearchByUser; both reach query, which inflates the
 * result layout once, prepares every page and loads the current one. Handlers on the work looper
 * fetch suggestions, filter the local library and look up cloud and accompaniment data, posting
 * numbered messages to resultHandler. listState picks the visible panel, and a SearchValidity
 * record collects per-search counts and is reported before the next search.
 */
package com.zaltatro.android.netmusic.search;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.android.mymusic.localmusic.LocalMusicUtils;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.zaltatro.android.helper.UmengUtils;
import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.app.dialog.base.CloudDialogCallback;
import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.audioidentify.ViperAudioIdentifyFragment;
import com.zaltatro.android.common.adapter.BaseSongAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.EditModeDelegate;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.entity.ExtraInfo;
import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.QuickMenuHelper;
import com.zaltatro.android.common.widget.KGAutoCompleteTextView;
import com.zaltatro.android.mymusic.LocalMusicManager;
import com.zaltatro.android.mymusic.localmusic.LocalMusicAdapter;
import com.zaltatro.android.netmusic.accompaniment.DatabaseUrlStore;
import com.zaltatro.android.netmusic.accompaniment.MusicUrlCache;
import com.zaltatro.android.netmusic.search.ad.SearchAdView;
import com.zaltatro.android.netmusic.search.adapter.SearchHistoryAdapter;
import com.zaltatro.android.netmusic.search.adapter.SearchResultAdapter;
import com.zaltatro.android.netmusic.search.event.PlaySongBySearchEvent;
import com.zaltatro.android.netmusic.search.history.SearchHistoryPresenterImpl;
import com.zaltatro.android.netmusic.search.history.SearchHistoryView;
import com.zaltatro.android.netmusic.search.hotsearch.SearchHotView;
import com.zaltatro.android.netmusic.search.presenter.SearchWebViewPresenter;
import com.zaltatro.android.netmusic.search.stat.SearchStatReporter;
import com.zaltatro.android.netmusic.search.util.KeyboardSpaceAdjuster;
import com.zaltatro.android.netmusic.search.util.SearchTabManager;
import com.zaltatro.android.netmusic.search.widget.FlowLayout2;
import com.zaltatro.android.netmusic.search.widget.SwitchTabView;
import com.zaltatro.android.share.countersign.CounterSignSharer;
import com.zaltatro.android.share.countersign.text.TextHelper;
import com.zaltatro.android.share.countersign.event.FragmentRoute;
import com.zaltatro.android.share.countersign.event.NameHolder;
import com.zaltatro.android.skin.widget.SkinColorTextView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.app.debug.TagTimer;
import com.zaltatro.common.base.FragmentLauncher;
import com.zaltatro.common.base.ViewPager;
import com.zaltatro.common.base.uiframe.AnimationAccelerate;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.constant.SDcardManager;
import com.zaltatro.common.datacollect.view.web.DataCollectWebView;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.entity.viperconfig.ViperHotSearchConfigEntity;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.network.RequestExecutor2;
import com.zaltatro.common.network.ipcheck.NetworkChangeEvent;
import com.zaltatro.common.network.protocol.ResponseCallback;
import com.zaltatro.common.settings.AudioSettingsPreferences;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.entity.StatDetail;
import com.zaltatro.common.statistics.easytrace.task.DetailedStatTask;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.swipeTab.SwipeViewPage;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.DrawableUtil;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.utils.InterviewLauncher;
import com.zaltatro.framework.database.SongDao;
import com.zaltatro.framework.mymusic.cloudtool.CloudPlaylistHelper;
import com.zaltatro.framework.mymusic.cloudtool.CloudToolHelper;
import com.zaltatro.framework.netmusic.SearchHistory;
import com.zaltatro.framework.netmusic.channel.ChannelItem;
import com.zaltatro.framework.netmusic.channel.PlayerState;
import com.zaltatro.framework.netmusic.search.entity.SearchHintResult;
import com.zaltatro.framework.netmusic.channel.TabInfo;
import com.zaltatro.framework.netmusic.search.SearchBarHintLoader;
import com.zaltatro.framework.netmusic.search.SearchBytesCallback;
import com.zaltatro.framework.netmusic.search.SearchCountRequest;
import com.zaltatro.framework.netmusic.search.SearchHintFetcher;
import com.zaltatro.framework.statistics.kpi.entity.SearchValidity;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;
import com.zaltatro.framework.service.metadata.SongInfoLoader;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.service.util.PlaybackServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchHintTask;
import com.zaltatro.framework.statistics.easytrace.task.SearchTraceState;
import com.zaltatro.framework.statistics.kpi.GameSearchStat;
import com.zaltatro.framework.statistics.kpi.entity.GameEntity;
import com.zaltatro.framework.statistics.path.MediaPathConstants;
import com.zaltatro.hw.app.util.ViperUtils;
import com.zaltatro.viper.R;
import com.tencent.smtt.sdk.WebView;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 搜索主页面
 */
@AnimationAccelerate(titleText = "")
public class SearchMainFragment extends DelegateFragment implements
        SearchHistoryAdapter.SearchHistoryListener,
        SearchPageHost, SearchAdView, SearchFragment,
        SearchHistoryView.OnHistoryItemOperateListener,
        SearchHotView.OnHotItemOperateListener,
        ViewPager.PageChangeListener,
        SwipeViewPage.EdgeListener {

    // 搜索历史推荐
    private static final int SHOW_RECOMMAND_HISTORY = 11;
    // 输入法搜索推荐
    private static final int SHOW_RECOMMAND_KEYWORD = 12;
    // 搜索提示
    private static final int SHOW_HINT = 13;

    /**
     * Static, so shared by every instance of the page: initResultViews sets it false when the
     * result pages are first built, and query sets it true each time a search actually runs.
     */
    public static boolean queryStarted;
    public static boolean pendingSearch;
    /** Set when the user closes the song page's feedback banner; the banner then stays closed. */
    public static boolean feedbackClosed;
    /**
     * Built only in initResultViews, on the first query, so it stays null while the page still
     * shows history and suggestions; switchTab moves it to currentTab.
     */
    protected SwipeViewPage viewPager;
    /**
     * True while the song tab's category panel is open: checkTitle sets it after showCategories,
     * uncheckTitle clears it after hideCategories, and the tab listener toggles between the two on
     * a repeat tap.
     */
    public boolean isTitleChecked;
    protected SkinMainFramLyout headerSkinBg;
    public boolean isDetailShown; // 转到歌手详情
    View singerClassificationView; //歌手分类页面
    /**
     * Records which path started the search: 1 for the search button or a counter-sign event, 2
     * for a pick from the box's drop-down, 3 for text written by searchByRecommend.
     */
    protected int searchMode;
    public String statSource;
    /** Opened from an MV page; the song tab reports that page's first search as another search (6) and clears it. */
    boolean fromMv;
    /**
     * Argument flag read once by doSearchByUser, which then reports the typed search as input type
     * 7 with event codes 9 and clears it, so only the first typed search carries it.
     */
    private boolean fromLocalOpenSong;
    /**
     * When true, query leaves the pager on its current page instead of forcing the song tab; it is
     * set from fromMv and cleared whenever the user picks a tab.
     */
    private boolean skipTabSwitch;
    private View switchTabLayout;
    private RadioGroup switchTabGroup;
    private SwitchTabView leftSwitchTab;
    private SwitchTabView rightSwitchTab;
    private ListView localResultListView;
    private View localNoResultView;
    private ImageButton clearButton;//删除按钮
    //搜索界面的歌曲/专辑/歌单三个分页
    private SwipeTabView tabIndicator;
    /**
     * hideIcon marks the open category panel and showIcon the closed one; either is drawn on the
     * song tab title only while titleShown is true.
     */
    private Drawable hideIcon;
    private Drawable showIcon;
    private WebView webView;
    private FrameLayout webViewContainer;
    private View closeView;
    private SearchHistoryAdapter recAdapter;
    //联想搜索adapter
    private SearchHistoryAdapter historyAdapter;
    private LocalMusicAdapter localMusicAdapter;
    /**
     * initHandler, startupHandler, keywordHandler and searchHandler are all bound to the work
     * looper, so their handleMessage bodies may block on network or disk; they hand results on to
     * resultHandler rather than touching views.
     */
    private InitHandler initHandler;
    private StartupHandler startupHandler;
    private KeywordHintHandler keywordHandler;
    /**
     * The live per-search stat record. Once needsReload is set, the search button, a tap on the
     * box and the clear button report it through finishSearchValidity and replace it with a fresh
     * one; showSearchResultView writes the keyword and input type into it.
     */
    private SearchValidity searchStat;//根据搜索结果把点播统计的数据对象
    /**
     * Created in onViewCreated and told about every hideSoftInput; its pendingShow flag makes
     * onFragmentResume bring the keyboard back, and its enabled flag is cleared before the back
     * button closes the page.
     */
    private KeyboardSpaceAdjuster inputHelper;
    private DelegateFragment selfFragment;
    private Handler searchHandler;
    /**
     * True when the fragment was rebuilt from saved state; then cached suggestions are not shown
     * (resultHandler message 3 and requestHint), and emptying the box also rebuilds the
     * hot-keyword tags.
     */
    private boolean isRestored;
    /**
     * Which panel the box area shows: SHOW_RECOMMAND_HISTORY, SHOW_RECOMMAND_KEYWORD, SHOW_HINT,
     * or 10 once hideRecommendLists has hidden them all for a result view. While it is 10,
     * refreshRecListView drops suggestion updates, and only in that state does
     * showSearchResultView show the results.
     */
    private int listState;
    /**
     * Input-type code copied into searchStat: 1 typed, 2 a suggestion or drop-down pick, 4 a
     * history pick, 5 the box's hint word, 6 a hot item or flow tag, 7 opened from a local song, 8
     * opened from a rank page. It starts from the search_inputtype argument, 0 when absent.
     */
    private int searchInputType;
    /**
     * Box text just before the latest change; when it was empty, a drop-down pick counts as a
     * history pick (type 4) rather than a suggestion (type 2).
     */
    private String textBeforeChange;
    /**
     * Key of the latest search, written into searchStat by showSearchResultView; the history and
     * suggestion taps also store it in the arguments as key_custom_identifier.
     */
    private String lastSearchKey;
    /**
     * Trimmed box text, refreshed on every text change that is not skipped. It keys hintCache, is
     * compared with each suggestion reply's keyword, and is lower-cased as the local filter key.
     */
    private String keepKeyWord;
    private View flowLayoutMain;
    private SearchHistoryView historyView;
    private SearchHotView hotView;
    private ListView recListView; //搜索历史，联想搜索
    private ListView historyHintListView;
    private FlowLayout2 flowLayout;
    private SearchWebViewPresenter webViewPresenter;
    private View recommendFlowView;
    private View flowTipsView;
    private View dividerView;
    private View searchResultView;
    private ViewGroup searchParentView;
    private ViewGroup searchListLayout;
    private View historyTextLayout;
    //广告界面需要使用的
    private ImageView adsImageView;
    private View.OnClickListener adsCloseListener;
    private View.OnClickListener adsImageListener;
    /**
     * Song handed in by setPendingSong; onDestroy posts it as a PlaySongBySearchEvent so it is
     * played once this page has gone.
     */
    private KGSong pendingSong;
    /**
     * Detail stat record sent by sendStatDetail from onDestroyView and then set to null; while it
     * is null, getStatDetail hands out a fresh empty record instead.
     */
    private StatDetail statistics;
    public boolean isFromLocal; // 是否来自本地
    /**
     * Set by showSearchResultView once results have been shown; from then on a new start from the
     * search button, a tap on the box or the clear button first reports and replaces searchStat.
     */
    protected boolean needsReload;
    /**
     * Set when a tap on a tag intercept asks for the original word; the song tab's next request
     * passes it on and clears it.
     */
    public boolean keepOriginal;
    /**
     * Sub-page id that getSubPage returns while isKeyedPage is true and isSpecialPage is false.
     */
    public int subPageOverride;
    /**
     * searchEventType, keyEventType and tipEventType are usually set together by each entry point
     * (1 typed, 2 suggestion, 3 hint word, 4 history, 5 hot item or tag); doSearchByUser, the rank
     * case and the local-open case change only some of them.
     */
    public int searchEventType;
    public int keyEventType;
    public int tipEventType;
    /**
     * Keyword of the previous search; the search button compares it with the raw box text to spot
     * a repeat, and sendStatDetail reports it as the keyword.
     */
    public String prevKeyword;
    /**
     * The song tab's correction tag of the current search ("强纠-", "提示纠-", "标签拦截-" plus the
     * keyword, or "无纠错") and its server total; the song tab sets them and the play and menu
     * traces read them.
     */
    public String mExtraTag;
    public int mExtraCount;
    /** The word a hint correction suggests ("提示纠-"); the song tab's traces report it after the tag. */
    public String mExtraText;
    /** The song tab's correction of the current search: 0 none, 1 forced, 2 hint, 3 tag intercept. */
    public int correctionKind;
    /** Set when the song tab's live bubble opened a live room from this page. */
    public boolean enteredLiveRoom;
    /**
     * 当前搜索的关键字
     */
    public String currentQuery;
    /**
     * currentQuery holds the last searched key (query sets it, onActivityCreated seeds it from the
     * argument); getIdentifier and the song page's keyword are built from it.
     */
    public String currentKeyword;
    protected View headerView;
    protected KGAutoCompleteTextView searchEditText; //  搜索输入框
    protected RelativeLayout searchScrollBar;
    /**
     * Identity string of this instance, passed to the add-to-playlist dialog opened after a VIP
     * state change.
     */
    private final String hashTag = String.valueOf(hashCode());
    public boolean isSpecialPage = false;
    public boolean isKeyedPage = false;
    /**
     * True when the page opened with a search_key argument; then first start skips the history
     * panel and the keyboard, and that first search skips the hint-word trace.
     */
    private boolean hasInitialKey = false;
    /**
     * Cleared at the end of every doSearchByUser, so only the page's first search can skip the
     * hint-word trace.
     */
    private boolean isFirstUserSearch = true;
    /**
     * Set by each user-started search path just before it runs.
     */
    protected boolean isQueryTriggered = false;  //是否触发搜索动作
    /**
     * 页面是否已经inflate出来了
     */
    private boolean needsViewInflate = true;
    /**
     * Set by resetResults; the next query then gives every page the new base word and marks it
     * pendingRefresh, once, and clears this flag.
     */
    private boolean needsResultReset = true;
    /**
     * 即将进入搜索结果页
     */
    public boolean isPendingEnter = false;
    private boolean localSearchActive = false;
    //用于保存 本地搜索歌曲结果 的 文字的 高亮
    //key: 歌曲id;value:List<SpannableString>
    private HashMap<Long, List<SpannableString>> highlightCache = new HashMap<Long, List<SpannableString>>();
    /**
     * True from the moment a search runs until the text next changes; while it is set, a
     * suggestion reply arriving late (message 3) is not shown over the results.
     */
    protected boolean searchDone = false;
    protected boolean isSearchCleared = false;
    /**
     * One-shot flag: searchByRecommend sets it just before setText, so the TextWatcher treats that
     * change as a search rather than typing, then clears it.
     */
    private boolean isSearchByRecommend = false;
    /**
     * Set through setFromRank; doSearchByUser then reports the next typed search as input and
     * event type 8 and clears it.
     */
    protected boolean isFromRank = false;
    public boolean isSearchActive = false;
    /**
     * Index of the visible result page (0 song, 1 album, 2 recommendation); previousTab keeps the
     * one before the last switchTab. getSubPage, the title code and edit mode all key on
     * currentTab.
     */
    protected int currentTab = 0;
    protected int previousTab = 0;
    /**
     * Hint word shown in the empty box; it is reloaded from preferences on resume, and updateHint
     * replaces it only while the box is unfocused.
     */
    private String searchHint = "";
    /**
     * Suggestions last looked up for keepKeyWord; requestHint empties it before each lookup and
     * resultHandler message 3 refills it from hintCache.
     */
    private String[] hintList = new String[0];
    protected TextView progressInfoView = null;
    /**
     * Text of the song tab title; checkTitle and uncheckTitle keep it when given an empty title,
     * and resetTabTitle sets it back to "歌曲".
     */
    private String currentTabTitle = "歌曲";
    //关键字对应的搜索提示
    private HashMap<String, String[]> hintCache = new HashMap<String, String[]>();
    /**
     * Title resource ids for the three result tabs, in the same order as searchResults; built in
     * onCreate because initResultHeader hands them to the tab view.
     */
    private ArrayList<Integer> tabTitleIds = null;
    /**
     * True until showHotKeywords first runs; while it is true, emptying the box also rebuilds the
     * hot-keyword tags.
     */
    boolean isFirstHistoryLoad = true;
    /**
     * Whether the song tab title shows an expand icon; showTitleIcon and hideTitleIcon set it, and
     * every title redraw reads it.
     */
    private boolean titleShown = false;

    //Listening of TAB Selection.
    private final SwipeTabView.TabSelectedListener tabSelectListener = new SwipeTabView.TabSelectedListener() {

        @Override
        public void onTabSelected(int index) {
            if (currentTab == 0 && index == 0 && titleShown) {
                if (isTitleChecked) {
                    uncheckTitle(currentTabTitle);
                } else {
                    checkTitle(currentTabTitle);
                }
            } else {
                skipTabSwitch = false;
                switchTab(index);
                if (titleShown) {
                    uncheckTitle(currentTabTitle);
                }
            }
        }
    };

    public int currentSongIndex = 0;

    /**
     * 歌手分类点击
     */
    private View.OnClickListener singerClassClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Hides the keyboard, traces the tap and opens the singer classification page.
            hideSoftInput();
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                    EasyTraceIds.SINGER_CLASSIFICATION));
            FragmentLauncher.startFragment(SingerClassificationFragment.class, null);
        }
    };

    private View adsView = null;

    /**
     * 推荐流标签点击
     */
    private View.OnClickListener flowTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tags built by showHotKeywords carry an ItemTag. Offline, only the offline dialog
            // shows; a tag with a URL opens that page in the web fragment, and one with just a
            // title searches it as a hot item (input type 6, event codes 5).
            if (!LoginManager.canUseNetwork()) {
                DisplayUtils.showOfflineDialog(getActivity());
                return;
            }
            ItemTag tag = (ItemTag) v.getTag();
            if (!TextUtils.isEmpty(tag.url)) {
                Bundle bd = new Bundle();
                bd.putString("web_url", tag.url);
                bd.putString("web_title", tag.title);
                startFragment(KGFelxoWebFragment.class, bd);
            } else if (!TextUtils.isEmpty(tag.title)) {
                searchInputType = 6;
                lastSearchKey = tag.title;
                searchEventType = 5;
                keyEventType = 5;
                tipEventType = 5;
                searchByRecommend(tag.title);
            }
        }
    };

    /**
     * Registered for local broadcasts only. turn_search_result searches the "key" extra, which is
     * how handleXfSearch starts its search; getrequestFocus empties and focuses the box;
     * listchanged redraws the local result list only while it is visible, so its play highlights
     * follow the player.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.zaltatro.android.turn_search_result".equals(intent.getAction())) {
                searchByRecommend(intent.getStringExtra("key"));
            } else if ("getrequestFocus".equals(intent.getAction())) {
                searchEditText.setText(null);
                searchEditText.requestFocus();
                searchEditText.setFocusable(true);
                searchEditText.findFocus();
            } else if ("com.zaltatro.android.music.listchanged".equals(intent.getAction())) {//列表发生变化，更新高亮
                if (localMusicAdapter != null && localResultListView != null
                        && localResultListView.getVisibility() == View.VISIBLE) {
                    localMusicAdapter.notifyDataSetChanged();
                    if (DebugLog.enabled) {
                        DebugLog.log("pxfd", "更新列表高亮");
                    }
                }
            } else if ("com.zaltatro.viper.action.vip_state_change".equals(intent.getAction())) {//vip状态变化
                // The playlist dialog opens only when the cached snapshot was saved under this
                // class's name, and clearing the cache straight after makes it open once per
                // snapshot.
                SearchResultCache.SearchSnapshot snapshot = SearchResultCache.getInstance().getCachedResult();
                if (snapshot != null && snapshot.getQuery().equals(SearchMainFragment.this.getClass().getName())) {
                    CloudPlaylistHelper.getInstance().showAddToPlaylistDialog(SearchMainFragment.this.getContext(),
                            snapshot.getSongs(), -1L,
                            new CloudDialogCallback() {
                                @Override
                                public void onComplete() {
                                }
                            }, hashTag);
                    SearchResultCache.getInstance().clearCachedResult();
                }
            }
        }
    };

    /**
     * False while results are showing; together with listState it tells onEditClick whether a tap
     * on the box should reopen the suggestions.
     */
    private boolean hintListShown = true;
    /**
     * 输入框是否被按下
     */
    private boolean isTouchDown = false;

    /**
     * Built with plain new Handler(), so it runs on the looper of the thread that creates the
     * fragment. Message 1 comes from StartupHandler after first start and repeats the hot-keyword,
     * history and keyboard setup, skipped when the page opened with a key; onFragmentFirstStart
     * also uses it to delay the keyboard.
     */
    private Handler historyHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && !hasInitialKey) {
                showHotKeywords(SearchHistory.getChannels());
                SearchHistory.loadHistory(CommonConstants.SEARCH_HISTORY_PATH);
                refreshRecListView(SearchHistory.historyArray, SHOW_RECOMMAND_HISTORY);
                showKeyboard();
            }
        }
    };

    /**
     * Tab index last passed to onTabChanged; a value of 1 makes restoreAfterTabBack only
     * reactivate the album page, after which it is set back to -1.
     */
    protected int pendingAction = -1;
    /**
     * One-shot flag that makes onTextChanged ignore the next change and clear itself; onTabChanged
     * sets it for the album tab, so writing currentQuery back into the box starts neither
     * suggestions nor a search.
     */
    protected boolean skipTextChange = false;

    /**
     * Result pages report here: action 0 runs a fresh search, 1 and 2 turn the page's auto-load
     * off and restore, 20 turns it on and restores. Example: onTabChanged(20, 0) sets
     * pendingAction 0, writes currentQuery into the box, sets autoLoad on page 0, and
     * restoreAfterTabBack calls doSearchByUser(true, false), which keeps the adapters' data.
     */
    private BaseSearchResult.TabChangeListener searchResultListener = new BaseSearchResult.TabChangeListener() {
        @Override
        public void onTabChanged(int action, int tabIndex) {
            pendingAction = tabIndex;
            skipTextChange = tabIndex == 1;
            searchEditText.setText(currentQuery);
            switch (action) {
                case 0:
                    isPendingEnter = true;
                    resetResults();
                    doSearch();
                    break;
                case 1:
                    isPendingEnter = false;
                    searchResults[tabIndex].autoLoad = false;
                    restoreAfterTabBack();
                    break;
                case 2:
                    searchResults[tabIndex].autoLoad = false;
                    restoreAfterTabBack();
                    break;
                case 20:
                    searchResults[tabIndex].autoLoad = true;
                    restoreAfterTabBack();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The three result pages in fixed order: code throughout casts index 0 to SongSearchResult and
     * index 2 to SongRecommendSearchResult, ResultPagerAdapter adds their views in this order, and
     * initTabTitles lists the titles to match, so the order cannot change. Each page is built with
     * this fragment and searchResultListener.
     */
    protected final BaseSearchResult[] searchResults = new BaseSearchResult[]{
            new SongSearchResult(this, searchResultListener),
            new AlbumSearchResult(this, searchResultListener),
            new SongRecommendSearchResult(this, searchResultListener)
    };

    /**
     * 搜索结果列表的侦听器
     */
    public ListDelegate.ListDelegateCallback listDelegateListener = new ListDelegate.ListDelegateCallback() {
        // Only item clicks and selectability act; clicks go to the song page.
        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
            searchResults[0].onItemClicked(listView, view, position, id);
        }

        @Override
        public boolean isItemSelectable(int position) {
            // List positions count header rows, so the header count comes off first: with one
            // header, position 4 is adapter index 3. The divider row is always selectable, and any
            // other row is blocked only when its current song is privilege-limited.
            int ind = position - getListDelegate().getListView().getHeaderViewsCount();
            if (ind == getSongResultAdapter().getDividerPosition()) {
                return true;
            }
            PlayerState p = getSongResultAdapter().getItem(ind);
            return p == null || p.getCurrentSong() == null || !p.getCurrentSong().isPrivilegeLimited();
        }

        @Override
        public void onScrollStateChanged(int scrollState) {
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
        }
    };

    /**
     * 开始搜索点击事件监听
     */
    private View.OnClickListener searchTextClick = new View.OnClickListener() {

        // Handles the search button; the keyboard's search key also ends here through
        // performClick.
        @Override
        public void onClick(View view) {
            String inputQuery = searchEditText.getText().toString();
            // Text that resolves to a counter-sign is opened as one and saved to history, and no
            // search runs.
            String counterSign = TextHelper.resolveName(inputQuery);
            if (!TextUtils.isEmpty(counterSign)) {
                //输入框跳转口令
                CounterSignSharer.startCounterSign(getContext(), counterSign);
                SearchHistory.addKeyword(CommonConstants.SEARCH_HISTORY_PATH, inputQuery);
                return;
            }
            if (DebugLog.enabled) {
                DebugLog.log("zwk_log", "mkeepKeyWord:" + keepKeyWord);
            }
            boolean sameKeyword;
            // A repeat of the previous keyword while a stat record exists keeps the earlier input
            // and event codes instead of overwriting them.
            if (searchStat != null && !TextUtils.isEmpty(prevKeyword) && prevKeyword.equals(inputQuery)) {
                sameKeyword = true;
            } else {
                sameKeyword = false;
            }
            //检索前最后生成一次检索监测任务
            if (needsReload) {
                finishSearchValidity();
                searchStat = new SearchValidity();
            }
            // Any song-page animation is stopped before a new search begins.
            stopSongAnimation();
            String key;
            // The trimmed typed text, or an empty key when the box has none.
            if (!TextUtils.isEmpty(searchEditText.getText()) && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                key = searchEditText.getText().toString().trim();
            } else {
                key = "";
            }
            String hint = searchEditText.getHint().toString().trim();
            // An empty box with a real hint word (anything but the default navigation hint)
            // searches that word through searchByRecommend, coded as input type 5 with event codes
            // 3 unless the keyword repeats.
            if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(hint) && !hint.equals(getResources().getString(
                    R.string.navigation_search_hint))) {
                if (!sameKeyword) {
                    searchInputType = 5;
                    searchEventType = 3;
                    keyEventType = 3;
                    tipEventType = 3;
                }
                searchByRecommend(hint);
            } else {
                if (!sameKeyword) {
                    // A typed search is mode 1 and turns on auto-load for the song and album pages
                    // before the pages are reset and doSearchByUser runs with the repeat flag.
                    searchMode = 1;
                    isQueryTriggered = true;
                    searchResults[0].autoLoad = true;
                    searchResults[1].autoLoad = true;
                    if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(hint) && !hint.equals(getResources().getString(
                            R.string.navigation_search_hint))) {
                        searchInputType = 5;
                        searchEventType = 3;
                        keyEventType = 3;
                        tipEventType = 3;
                    } else {
                        searchInputType = 1;
                        searchEventType = 1;
                        keyEventType = 1;
                        tipEventType = 1;
                    }
                }
                resetResults();
                doSearchByUser(false, sameKeyword);
            }
        }
    };

    /**
     * Numbered results for the view side: 3 suggestions ready, 4 no suggestions, 5 a new hint
     * word, 8 show the result view, 14 cloud lookup done, 16 local filter done, 18 accompaniment
     * lookup done.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    // The cached suggestions for the current text are shown only while no search
                    // has run since, the page was not restored, and the box is not empty.
                    hintList = hintCache.get(keepKeyWord);
                    if (hintList != null && hintList.length > 0 && !searchDone && !isRestored
                            && !TextUtils.isEmpty(keepKeyWord)) {
                        listState = SHOW_HINT;
                        refreshRecListView(hintList, SHOW_HINT);
                        if (DebugLog.enabled) {
                            DebugLog.log("hch-search", "MSG_GET_SEARCH_HINT_RESULT refreshRecListView SHOW_HINT");
                        }
                    }
                    break;
                case 4:
                    if (DebugLog.enabled) {
                        DebugLog.log("lwz", "no sesult");
                    }
                    break;
                case 5:
                    if (msg.obj != null) {
                        String hintStr = (String) msg.obj;
                        updateHint(hintStr);
                    }
                    break;
                case 8:
                    showSearchResultView();
                    break;
                case 14:
                    //设置为云盘的结果
                    dismissProgressDialog();
                    // SearchFilterHandler sends arg1 0 only when the matched song's cloud state is
                    // 1; then it is downloaded into the default download folder, otherwise a toast
                    // says the source cannot be downloaded.
                    if (msg.arg1 == 0) {
                        String path = SDcardManager.resolveFile("/viper/down_c/default/");
                        downloadMusicWithSelector((LocalMusic) msg.obj, path);
                    } else {
                        showToast("第三方歌源，无法下载");
                    }
                    break;
                case 16:
                    // The highlight lock is held while the adapter takes the list and the
                    // highlight map, so a filter run on the work looper cannot rewrite the map in
                    // the middle. A null list leaves the adapter empty and shows the no-result
                    // view.
                    synchronized (highlightCache) {
                        ArrayList<LocalMusic> temp = (ArrayList<LocalMusic>) msg.obj;
                        localMusicAdapter.clearData();
                        localMusicAdapter.setMenuListener((QuickMenuHelper.MenuListener) null);
                        if (temp != null) {
                            localMusicAdapter.setHighlights(highlightCache);
                            localMusicAdapter.setData(temp);
                        }
                        showLocalResults();
                    }
                    break;
                case 18:
                    dismissProgressDialog();
                    LocalMusic music = (LocalMusic) msg.obj;
                    // A recording starts only when updateLocalMusic stored a non-empty
                    // accompaniment hash for the song.
                    if (music != null && !TextUtils.isEmpty(music.getAccompanimentHash())) {
                        InterviewLauncher.startKtvRecord(music.getSongName(), music.getDisplayName(), music.getArtistName(),
                                getActivity(), "ktv_ting_localmusic_gorecord", "");
                    } else {
                        showToast("该歌曲暂不支持K歌");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Start and end times of the last query, used only for the debug duration log.
     */
    Long queryStartTime = 0L;
    Long queryEndTime = 0L;
    public boolean isFragmentResumed = true;
    public boolean isPageVisible = true;
    /**
     * Result count that sendStatDetail puts in the detail stat.
     */
    public int statSize = 0;

    @Override
    public DelegateFragment getFragment() {
        return getSelf();
    }

    /**
     * isRestored is taken from the saved state, the tab titles are built before any view needs
     * them, the page joins the event bus, and a URL store is registered under the class name until
     * onDestroy removes it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRestored = savedInstanceState != null;
        selfFragment = this;
        initTabTitles();
        registerEventBus();
        MusicUrlCache.register(getClass().getName(), new DatabaseUrlStore());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Each pair of TagTimer marks with the same tag brackets one step, here the inflate.
        TagTimer.mark("onCreateView");
        View view = inflater.inflate(R.layout.search_main_activity, container, false);
        TagTimer.mark("onCreateView");
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The search bar is wired before the history and suggestion views, and the keyboard helper
        // is built last, on the finished view.
        super.onViewCreated(view, savedInstanceState);
        TagTimer.mark("onViewCreated");
        initSearchBar();
        initRecommendViews();
        inputHelper = new KeyboardSpaceAdjuster(this, view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TagTimer.mark("onActivityCreated");
        statistics = new StatDetail();
        // SearchFilterHandler and InitHandler hold the fragment weakly and check isAlive, while
        // StartupHandler and KeywordHintHandler are inner classes.
        searchHandler = new SearchFilterHandler(getWorkLooper(), this);
        initHandler = new InitHandler(getWorkLooper(), this);
        startupHandler = new StartupHandler(getWorkLooper());
        webViewPresenter = new SearchWebViewPresenter(this);
        // Registered before handleXfSearch, whose broadcast this receiver turns into a search.
        registerReceivers();
        String searchKey = getArguments().getString("search_key");
        searchInputType = getArguments().getInt("search_inputtype", 0);
        fromLocalOpenSong = getArguments().getBoolean("from_local_open_song_item", false);
        fromMv = getArguments().getBoolean("isFromMV", false);
        isFromLocal = getArguments().getBoolean("is_from_local", false);
        // A search_key argument starts a search at once (searchByRecommend sets the text and the
        // TextWatcher runs doSearch) and sets hasInitialKey, which keeps the history panel and
        // keyboard from appearing on first start.
        if (!TextUtils.isEmpty(searchKey)) {
            searchByRecommend(searchKey);
            hasInitialKey = true;
        }
        // An MV-page entry keeps the first query on the current tab.
        if (fromMv) {
            skipTabSwitch = true;
        }
        handleXfSearch();
        // A game-search stat with no search type is dispatched each time the page is created.
        GameEntity statInfo = new GameEntity();
        statInfo.setSearchType(GameSearchStat.SEARCH_TYPE_NONE);
        StatisticsDispatcher.dispatch(new GameSearchStat(getContext(), statInfo));
        // Assigned after the search above, so currentQuery and lastSearchKey hold the untrimmed
        // argument, or null without one; initSearchValidity also sets up the web presenter and
        // creates searchStat only if none exists yet.
        currentQuery = searchKey;
        initSearchValidity();
        lastSearchKey = searchKey;
        TagTimer.mark("onActivityCreated");
    }

    /**
     * 给作词/作曲设置高亮
     *
     * @param isLyricist true 作词作曲，false 编曲
     */
    private boolean applyMagicEyeSpans(LocalMusic localMusic, String keyword,
                                       String songName, String singer, boolean isLyricist) {
        // Credit matches: LocalMusicUtils.highlightKeyword builds the song-line and singer-line
        // spans from the matched credit strings. If both come back null the song is left out
        // (false); otherwise the pair is stored under the song id like applyTextHighlight does.
        // The caller runs on the work looper while resultHandler reads the map, hence the lock on
        // the write.
        List<SpannableString> spanStringList = new ArrayList<SpannableString>();
        SpannableString songNameSpan = LocalMusicUtils.highlightKeyword(localMusic.getKGFile().getSongName(),
                keyword, songName, isLyricist);
        SpannableString singNameSpan = LocalMusicUtils.highlightKeyword(localMusic.getKGFile().getSingerName(),
                keyword, singer, isLyricist);
        if (songNameSpan == null && singNameSpan == null) {
            return false;
        }
        spanStringList.add(songNameSpan);
        spanStringList.add(singNameSpan);
        synchronized (highlightCache) {
            highlightCache.put((long) localMusic.getId(), spanStringList);
            return true;
        }
    }

    public void setFromRank(boolean fromRank) {
        isFromRank = fromRank;
    }

    /**
     * 设置单曲高亮
     */
    private boolean applyTextHighlight(LocalMusic localMusic, String songNameStr, String singerNameStr, String k) {
        // Receives name and singer strings that SearchFilterHandler has already lower-cased, plus
        // the lower-cased key k, and marks only the first occurrence. Example: "love song" with k
        // "song" gives indexOf 5, so the span covers 5 to 9. An empty field keeps a null slot so
        // the list always holds song then singer, and it returns true, so every name or singer
        // match is listed.
        List<SpannableString> spanStringList = new ArrayList<SpannableString>();
        if (!TextUtils.isEmpty(songNameStr)) {
            SpannableString songSpan = new SpannableString(songNameStr);
            if (songNameStr.contains(k)) {
                int start = songNameStr.indexOf(k);
                songSpan.setSpan(new ForegroundColorSpan(
                                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)),
                        start, k.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spanStringList.add(songSpan);
        } else {
            spanStringList.add(null);
        }
        if (!TextUtils.isEmpty(singerNameStr)) {
            SpannableString singerSpan = new SpannableString(singerNameStr);
            if (singerNameStr.contains(k)) {
                int start = singerNameStr.indexOf(k);
                singerSpan.setSpan(new ForegroundColorSpan(
                                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)),
                        start, k.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            spanStringList.add(singerSpan);
        } else {
            spanStringList.add(null);
        }
        synchronized (highlightCache) {
            highlightCache.put((long) localMusic.getId(), spanStringList);
            return true;
        }
    }

    public void onEventMainThread(NetworkChangeEvent event) {
        // Redraws the song result rows on a network change, once the song page has an adapter.
        if (searchResults[0].getAdapter() != null) {
            searchResults[0].getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void hideSoftInput() {
        // inputHelper learns of the hide before the base class hides the keyboard.
        if (inputHelper != null) {
            inputHelper.onHideSoftInput();
        }
        super.hideSoftInput();
    }

    @Override
    public void onDestroyView() {
        UserVipHelper.setInt10082(2006);
        // Teardown runs in this order: stop broadcasts, leave edit mode, hide the keyboard, drop
        // pending resultHandler messages so none reaches the views after they go, release every
        // page, then report the stat record and destroy the web view before the base class runs.
        BroadcastUtils.unregisterReceiver(receiver);
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }
        hideSoftInput();
        resultHandler.removeCallbacksAndMessages(null);
        for (int i = 0; i < searchResults.length; i++) {
            searchResults[i].release();
        }
        if (inputHelper != null) {
            inputHelper.unregister();
        }
        ((SongSearchResult) searchResults[0]).hideFloatBar();
        ((SongRecommendSearchResult) searchResults[2]).destroy();
        finishSearchValidity();
        if (webViewPresenter != null) {
            webViewPresenter.destroyWebView();
        }
        super.onDestroyView();
        setForegroundVisible(false);
        // The detail stat is sent after the base teardown and then dropped; later getStatDetail
        // calls get a fresh record.
        sendStatDetail();
        statistics = null;
    }

    /**
     * 根据检索监测任务 生成检索验证结果日志
     */
    public void finishSearchValidity() {
        // Reports the live record and puts the song filter back to its first tab.
        finishSearchValidity(false);
    }

    public void finishSearchValidity(boolean thorough) {
        // Reports when the record has a state, which recordSearchAction sets, or with none when
        // the user is still on the song tab and not in a detail page; reportSearchValidity then
        // applies its own checks. With thorough true the song filter stays as it is, with false it
        // returns to the whole list.
        if (searchStat.getState() != 0) {
            reportSearchValidity();
        } else if (currentTab == 0 && !isDetailShown) {
            reportSearchValidity();
        }
        resetSongFilter(thorough);
        isSearchActive = false;
    }

    /**
     * A correction tapped on a result page starts a new search, so the live stat record is reported
     * and a new one begins, as before any other new search. From the album tab (onAlbumTab) the
     * song page's filter stays as it is.
     */
    public void refreshSearch(boolean onAlbumTab) {
        finishSearchValidity(onAlbumTab);
        searchStat = new SearchValidity();
    }

    /**
     * Puts the song page back on its first filter tab, labelled with the all-results string, and
     * resets the filter helper when there is one.
     */
    private void resetSongFilter(boolean thorough) {
        if (thorough) {
            return;
        }
        SongSearchResult res = (SongSearchResult) searchResults[0];
        SearchTabManager filter = res.getRelativeHelper();
        res.tabPage = 0;
        res.tabKeyword = getResources().getString(R.string.search_tab_all_char);
        if (filter != null) {
            filter.reset();
        }
    }

    private void registerReceivers() {
        // Local broadcast registration, undone in onDestroyView.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaltatro.android.turn_search_result");
        intentFilter.addAction("getrequestFocus");
        intentFilter.addAction("com.zaltatro.android.music.listchanged");
        intentFilter.addAction("com.zaltatro.viper.action.vip_state_change");
        BroadcastUtils.registerLocal(receiver, intentFilter);
    }

    private void initResultHeader() {
        // Runs once, from query, when the result layout is first inflated.
        tabIndicator = (SwipeTabView) findViewById(R.id.tab_Indicator);
        headerView = findViewById(R.id.common_bar_header);
        headerSkinBg = (SkinMainFramLyout) findViewById(R.id.common_bar_header_skin_bg);
        tabIndicator.setTabArrays(tabTitleIds);
        hideIcon = getResources().getDrawable(R.drawable.song_search_hide_icon);
        showIcon = getResources().getDrawable(R.drawable.song_search_show_icon);
        // The icons get bounds of their own size so the tab can draw them, and the headline tint;
        // uncheckTitle later re-tints showIcon by tab.
        hideIcon.setBounds(0, 0, hideIcon.getIntrinsicWidth(),
                hideIcon.getIntrinsicHeight());
        showIcon.setBounds(0, 0, showIcon.getIntrinsicWidth(),
                showIcon.getIntrinsicHeight());
        hideIcon.setColorFilter(SkinEngine.createTintFilter(
                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)));
        showIcon.setColorFilter(SkinEngine.createTintFilter(
                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)));
        resetTabTitle();
        tabIndicator.setOnTabSelectedListener(tabSelectListener);
        // A multi-tap on the title bar scrolls the visible result page to the top.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {

            @Override
            public void onTitleMultiTap(View view) {
                if (currentTab == 0) {
                    searchResults[0].scrollToTop();
                } else if (currentTab == 1) {
                    searchResults[1].scrollToTop();
                } else if (currentTab == 2) {
                    searchResults[2].scrollToTop();
                }
            }
        });
    }

    public void hideTitleIcon() {
        // Draws the song tab title with no icon and records that, so later check and uncheck calls
        // also draw none.
        tabIndicator.setTabTitle(0, 0, null, ellipsizeTabTitle(currentTabTitle));
        titleShown = false;
    }

    public void showTitleIcon() {
        // Draws showIcon with a 5 dp gap and records that icons are shown.
        tabIndicator.setTabTitle(0, DisplayUtils.dip2px(getContext(), 5.0f), showIcon,
                ellipsizeTabTitle(currentTabTitle));
        titleShown = true;
    }

    public void checkTitle(String title) {
        // Opens the song page's category panel and, if icons are shown, switches the title to
        // hideIcon; an empty title keeps currentTabTitle.
        if (!TextUtils.isEmpty(title)) {
            currentTabTitle = title;
        }
        hideIcon.setColorFilter(SkinEngine.createTintFilter(
                SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)));
        ((SongSearchResult) searchResults[0]).showCategories();
        if (titleShown) {
            tabIndicator.setTabTitle(0, DisplayUtils.dip2px(getContext(), 5.0f), hideIcon,
                    ellipsizeTabTitle(currentTabTitle));
        } else {
            tabIndicator.setTabTitle(0, 0, null, ellipsizeTabTitle(currentTabTitle));
        }
        isTitleChecked = true;
    }

    /**
     * 标题过宽时只保留前两个字
     */
    private String ellipsizeTabTitle(String str) {
        // Titles longer than two characters are measured with the tab title view's paint against a
        // fifth of the screen width less 10 dp. Example: on a 1080 px screen at 3 px per dp the
        // limit is 216 - 30 = 186 px, so a title measuring 200 px becomes its first two
        // characters. Without a title view the text is returned whole.
        if (!TextUtils.isEmpty(str) && str.length() > 2) {
            int maxWidth = DeviceUtils.getScreenWidth(KGCommonApplication.getContext()) / 5
                    - DisplayUtils.dip2px(getContext(), 10.0f);
            TextView title = (TextView) tabIndicator.findViewById(R.id.tab_title);
            if (title != null && title.getPaint().measureText(str) > maxWidth) {
                return str.substring(0, 2);
            }
            return str;
        }
        return str;
    }

    public void uncheckTitle(String title) {
        // Closes the category panel; showIcon takes the headline colour on the song tab and the
        // primary text colour on the others.
        if (!TextUtils.isEmpty(title)) {
            currentTabTitle = title;
        }
        if (currentTab == 0) {
            showIcon.setColorFilter(SkinEngine.createTintFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT)));
        } else {
            showIcon.setColorFilter(SkinEngine.createTintFilter(
                    SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT)));
        }
        ((SongSearchResult) searchResults[0]).hideCategories();
        if (titleShown) {
            tabIndicator.setTabTitle(0, DisplayUtils.dip2px(getContext(), 5.0f), showIcon,
                    ellipsizeTabTitle(currentTabTitle));
        } else {
            tabIndicator.setTabTitle(0, 0, null, ellipsizeTabTitle(currentTabTitle));
        }
        isTitleChecked = false;
    }

    public void resetTabTitle() {
        // Runs at every query: the title returns to "歌曲" with its icon, uncheckTitle redraws it
        // according to titleShown and closes the panel, and the song page's categories are reset.
        currentTabTitle = "歌曲";
        tabIndicator.setTabTitle(0, DisplayUtils.dip2px(getContext(), 5.0f), showIcon,
                ellipsizeTabTitle(currentTabTitle));
        isTitleChecked = false;
        uncheckTitle(currentTabTitle);
        ((SongSearchResult) searchResults[0]).resetCategories();
    }

    private void clearResultAdapters() {
        // Empties every page's adapter; query skips this for history restores so their data
        // survives.
        for (int i = 0; i < searchResults.length; i++) {
            searchResults[i].getAdapter().clearData();
        }
    }

    private void scrollResultsToTop() {
        for (int i = 0; i < searchResults.length; i++) {
            searchResults[i].scrollToTop();
        }
    }

    private void initTabTitles() {
        // Same order as searchResults: song, album, then the third page.
        tabTitleIds = new ArrayList<Integer>();
        tabTitleIds.add(R.string.kg_search_tab_song);
        tabTitleIds.add(R.string.kg_search_tab_album);
        tabTitleIds.add(R.string.kg_search_tab_playlist);
    }

    public void switchTab(int tabIndex) {
        // Records the old tab, traces the switch, marks the new page checked and started, then
        // stores currentTab before moving the pager. Indexes other than 0 to 2 skip the page calls
        // but are still stored.
        previousTab = currentTab;
        EasyTraceTask.traceTabSwitch(tabIndex, getSourcePath());
        if (DebugLog.enabled) {
            DebugLog.log("hch-viewpager", "switchToTab = " + tabIndex);
        }
        if (tabIndex == 0) {
            searchResults[0].setChecked(true);
            searchResults[0].onPageStart();
        } else if (tabIndex == 1) {
            searchResults[1].setChecked(true);
            searchResults[1].onPageStart();
        } else if (tabIndex == 2) {
            searchResults[2].setChecked(true);
            searchResults[2].onPageStart();
        }
        currentTab = tabIndex;
        viewPager.setCurrentItem(currentTab);
    }

    @Override
    public void onSlideCallback(boolean leftToRight) {
        super.onSlideCallback(leftToRight);
    }

    //webview实现接口
    @Override
    public WebView getWebView() {
        return webView;
    }

    @Override
    public View getLoadingView() {
        return closeView;
    }

    @Override
    public View getEmptyView() {
        return webViewContainer;
    }

    public void ensureWebView() {
        // The WebView is made on first demand and added filling the container (-1 by -1, the
        // platform's match-parent size); webViewContainer is only found in query, so a first query
        // must have run.
        if (webView == null) {
            webView = new DataCollectWebView(getContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, -1);
            webViewContainer.addView(webView, params);
            webViewPresenter.initWebView();
        }
    }

    @Override
    public void setSearchKeyword(String url) {
        // Despite the name, opens the given URL in the web fragment.
        Bundle bd = new Bundle();
        bd.putString("web_url", url);
        startFragment(KGFelxoWebFragment.class, bd);
    }

    public SearchWebViewPresenter getWebViewPresenter() {
        return webViewPresenter;
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // The ad overlay is inflated once into searchParentView. Its root swallows clicks so taps
        // do not reach views beneath; the image uses the listener from setOnCancelClickListener
        // and the close button the one from setOnConfirmClickListener. Both are bound at
        // inflation, so they must be set before the first call.
        if (adsView == null) {
            adsView = LayoutInflater.from(getContext()).inflate(R.layout.kg_search_ads_dialog, searchParentView, false);
            adsImageView = (ImageView) adsView.findViewById(R.id.ivContent);
            searchParentView.addView(adsView);
            adsView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            adsView.findViewById(R.id.ivContent).setOnClickListener(adsImageListener);
            adsView.findViewById(R.id.btnClose).setOnClickListener(adsCloseListener);
        }
        // The old bitmap is cleared first, so a null bitmap leaves the overlay blank rather than
        // showing the previous ad.
        adsImageView.setImageBitmap(null);
        if (bitmap != null) {
            adsImageView.setImageBitmap(bitmap);
        }
        adsView.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        if (adsView != null) {
            adsView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isShowing() {
        // onKeyDown uses this so back on the song tab closes the ad first.
        return adsView != null && adsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void setOnConfirmClickListener(View.OnClickListener listener) {
        adsCloseListener = listener;
    }

    @Override
    public void setOnCancelClickListener(View.OnClickListener listener) {
        adsImageListener = listener;
    }

    private void showHotKeywords(List<ChannelItem> items) {
        // Rebuilds the tag flow from the channel list: one pill per item with 9 by 7 dp padding
        // and 14 dp text, tapped through flowTagClickListener via an ItemTag. Items with a URL get
        // headline-coloured text and a different stroke. isFirstHistoryLoad is cleared even for a
        // null or empty list, which hides the tips, the tags and the divider instead.
        isFirstHistoryLoad = false;
        if (items != null && items.size() != 0) {
            long starttime = System.currentTimeMillis();
            if (this.flowLayout != null) {
                this.flowLayout.removeAllViews();
            }
            int paddH = DisplayUtils.dip2px(getContext(), 9.0f);
            int paddV = DisplayUtils.dip2px(getContext(), 7.0f);
            int textsize = DisplayUtils.dip2px(getContext(), 14.0f);
            int linkTextColor = SkinEngine.getInstance().getColorByType(SkinColorType.HEADLINE_TEXT);
            Paint testPaint = new Paint();
            // The 14 dp size is already in pixels here and is set with COMPLEX_UNIT_PX so it is
            // not scaled a second time.
            float textSizePx = textsize;
            testPaint.setTextSize(textSizePx);
            int size = items.size();
            for (int index = 0; index < size; index++) {
                ChannelItem item = items.get(index);
                SkinColorTextView textView = new SkinColorTextView(getContext());
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                param.leftMargin = DisplayUtils.dip2px(getContext(), 10.0f);
                param.bottomMargin = DisplayUtils.dip2px(getContext(), 10.0f);
                textView.setText(item.getKeyword());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                textView.setLayoutParams(param);
                textView.setClickable(true);
                boolean hasLink = !TextUtils.isEmpty(item.getUrl());
                if (hasLink) { //只有链接的内容需要
                    textView.setDftTextColor(linkTextColor);
                }
                textView.setIncludeFontPadding(false);
                textView.setTag(new ItemTag(item.getKeyword(), item.getUrl()));
                textView.setOnClickListener(flowTagClickListener);
                textView.setPadding(paddH, paddV, paddH, paddV);
                // Padding is set before the background, so setBackgroundKeepPadding must carry it
                // over.
                setBackgroundKeepPadding(textView, createTagBackground(!hasLink));
                this.flowLayout.addView(textView);
            }
            recommendFlowView.setVisibility(View.VISIBLE);
            long endtime = System.currentTimeMillis();
            if (DebugLog.enabled) {
                DebugLog.log("hch-flowlayout: " + (endtime - starttime));
            }
            return;
        }
        flowTipsView.setVisibility(View.GONE);
        recommendFlowView.setVisibility(View.VISIBLE);
        this.flowLayout.setVisibility(View.GONE);
        dividerView.setVisibility(View.GONE);
    }

    private void setBackgroundKeepPadding(View view, Drawable newDrawable) {
        // Setting a background drawable can replace a view's padding with the drawable's own, so
        // the four values are saved and put back.
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundDrawable(newDrawable);
        view.setPadding(left, top, right, bottom);
    }

    private Drawable createTagBackground(boolean readOnly) {
        // A pill selector with 15 dp corners: transparent with a 0.5 dp stroke, filled with the
        // widget colour when pressed. readOnly (an item without a URL) strokes in the secondary
        // text colour, a linked item in the widget colour.
        int strokeColor = readOnly ? SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)
                : SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET);
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 15.0f));
        normalDrawable.setColor(0);
        normalDrawable.setStroke(DisplayUtils.dip2px(getContext(), 0.5f), strokeColor);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setCornerRadius(DisplayUtils.dip2px(getContext(), 15.0f));
        pressedDrawable.setColor(SkinEngine.getInstance().getColorByType(SkinColorType.COMMON_WIDGET));
        return DrawableUtil.createSelector(normalDrawable, pressedDrawable);
    }

    private void refreshRecListView(String[] items, int from) {
        // While results show (listState 10) suggestion updates are dropped, so a late reply cannot
        // cover them; highlighting is switched off first so that only the suggestion mode
        // highlights keepKeyWord.
        if (listState == 10 && from == SHOW_HINT) {
            return;
        }
        historyAdapter.setHighlightEnabled(false);
        if (from == SHOW_HINT) {
            // Suggestion mode: no delete buttons, keyword highlighted, and the online/local switch
            // row shown.
            historyAdapter.setShowItemClose(false);
            historyAdapter.setHighlightEnabled(true);
            historyAdapter.setKeyword(keepKeyWord);
            historyAdapter.setData(Arrays.asList(items));
            historyAdapter.notifyDataSetChanged();
            listState = SHOW_HINT;
            switchTabLayout.setVisibility(View.VISIBLE);
            showHintList();
        } else if (from == SHOW_RECOMMAND_KEYWORD) {
            // Keyword mode shows delete buttons and puts the switch row back to online and hidden.
            historyAdapter.setShowItemClose(true);
            historyAdapter.setData(Arrays.asList(items));
            historyAdapter.notifyDataSetChanged();
            listState = SHOW_RECOMMAND_KEYWORD;
            resetSwitchTab();
            showHintList();
        } else if (from == SHOW_RECOMMAND_HISTORY) {
            // History mode fills recAdapter and the history view; the heading shows only when
            // there are entries.
            if (items.length > 0) {
                historyTextLayout.setVisibility(View.VISIBLE);
            } else {
                historyTextLayout.setVisibility(View.GONE);
            }
            recAdapter.setShowItemClose(true);
            recAdapter.setData(Arrays.asList(items));
            recAdapter.notifyDataSetChanged();
            listState = SHOW_RECOMMAND_HISTORY;
            showHistory(items);
            resetSwitchTab();
            showHistoryList();
        }
    }

    private void showHistory(String[] items) {
        // An empty history hides the history view; otherwise the panel around it shows too.
        if (items != null && items.length != 0) {
            setFlowLayoutMainVisibility(View.VISIBLE);
            historyView.showHistory(items);
            return;
        }
        historyView.setVisibility(View.GONE);
    }

    @Override
    public void onItemClose(String item) {
        if (DebugLog.enabled) {
            DebugLog.log("hch-search", "onDeleteHistoryItem");
        }
        // Removes the entry, reloads the file, and redraws the list only in a history mode; in
        // suggestion mode nothing is redrawn.
        SearchHistory.removeKeyword(item);
        SearchHistory.loadHistory(CommonConstants.SEARCH_HISTORY_PATH);
        if (listState == SHOW_RECOMMAND_HISTORY) {
            refreshRecListView(SearchHistory.historyArray, SHOW_RECOMMAND_HISTORY);
            if (DebugLog.enabled) {
                DebugLog.log("hch-search", "onDeleteHistoryItem refreshRecListView SHOW_RECOMMAND_HISTORY");
            }
        } else if (listState == SHOW_RECOMMAND_KEYWORD) {
            refreshRecListView(SearchHistory.historyArray, SHOW_RECOMMAND_KEYWORD);
        }
    }

    @Override
    public void onClearHistory() {
        // Asks first; on confirm the history file, the in-memory list and the array are cleared,
        // the history list redrawn and the clear traced.
        MessageDialog messageDialog = new MessageDialog(getContext());
        messageDialog.setMessage("确定清空搜索历史？");
        messageDialog.setTitleVisible(false);
        messageDialog.setButtonMode(2);
        messageDialog.setClickListener(new DialogClickListener() {
            @Override
            public void onPositiveClick() {
                FileUtils.deleteFile(CommonConstants.SEARCH_HISTORY_PATH);
                SearchHistory.history.clear();
                SearchHistory.historyArray = new String[0];
                if (listState == SHOW_RECOMMAND_HISTORY) {
                    refreshRecListView(SearchHistory.historyArray, SHOW_RECOMMAND_HISTORY);
                } else if (listState == SHOW_RECOMMAND_KEYWORD) {
                    refreshRecListView(SearchHistory.historyArray, SHOW_RECOMMAND_KEYWORD);
                }
                if (DebugLog.enabled) {
                    DebugLog.log("hch-search", "onClearHistory refreshRecListView SHOW_RECOMMAND_HISTORY");
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.CLEAR_SEARCH_HISTORY));
            }

            @Override
            public void onNegativeClick() {
            }

            @Override
            public void onOptionClick(DialogOption dialogOption) {
            }
        });
        messageDialog.show();
    }

    private void setFlowLayoutMainVisibility(int visibility) {
        if (flowLayoutMain != null) {
            flowLayoutMain.setVisibility(visibility);
        }
    }

    private void initRecommendViews() {
        // Wires the panels shown before a search: the history view with its presenter, the hot
        // items, two list views and their adapters. recAdapter serves history in recommend style
        // and historyAdapter suggestions; both report deletes back to this fragment.
        flowLayoutMain = $(R.id.viper_search_flowlayout_main);
        historyView = (SearchHistoryView) $(R.id.search_main_history_view);
        historyView.setPresenter(new SearchHistoryPresenterImpl());
        historyView.reloadHistory(false);
        historyView.setOnHistoryItemOperateListener(this);
        historyView.setExpanded(false);

        hotView = (SearchHotView) $(R.id.search_main_hot_view);
        hotView.setOnHotItemOperateListener(this);
        hotView.loadHotSearchItems();

        recListView = (ListView) findViewById(R.id.rec_listvivew);
        historyHintListView = (ListView) findViewById(R.id.history_hint_listvivew);

        // Inflated without a parent and invisible until showHotKeywords has filled it.
        recommendFlowView = getActivity().getLayoutInflater().inflate(R.layout.kg_search_recommend_flowlayout, null);
        recommendFlowView.setVisibility(View.INVISIBLE);
        flowTipsView = recommendFlowView.findViewById(R.id.kg_search_flowlayout_tips);
        dividerView = recommendFlowView.findViewById(R.id.divider);
        flowLayout = (FlowLayout2) recommendFlowView.findViewById(R.id.kg_search_flowlayout);
        historyTextLayout = recommendFlowView.findViewById(R.id.search_history_text_layout);
        initSingerClassification();
        //搜索历史列表
        recAdapter = new SearchHistoryAdapter(getActivity());
        recAdapter.setRecommend(true);
        //联想搜索adapter
        historyAdapter = new SearchHistoryAdapter(getActivity());
        recAdapter.setItemListener(this);
        historyAdapter.setItemListener(this);
        recListView.setAdapter(recAdapter);
        historyHintListView.setAdapter(historyAdapter);
        applyListSelector();

        /**
         * 搜索历史的点击
         */
        recListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Offline, only the dialog shows. Header rows come off the position; a
                // counter-sign entry is opened and copied into the box with the cursor at the end,
                // and any other entry searches as a history pick (type 4) and is saved as
                // key_custom_identifier.
                if (!LoginManager.canUseNetwork()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (isRecListMissing()) {
                    return;
                }
                String item = (String) recAdapter
                        .getItem(position - recListView.getHeaderViewsCount());
                String counterSign = TextHelper.resolveName(item);
                if (!TextUtils.isEmpty(counterSign)) {
                    CounterSignSharer.startCounterSign(getContext(), counterSign);
                    if (searchEditText != null) {
                        searchEditText.setText(counterSign);
                        searchEditText.setSelection(searchEditText.length());
                    }
                    return;
                }
                if (!TextUtils.isEmpty(item)) {
                    searchResults[0].autoLoad = true;
                    searchResults[1].autoLoad = true;
                    searchInputType = 4;
                    searchEventType = 4;
                    keyEventType = 4;
                    tipEventType = 4;
                    searchByRecommend(item);
                    lastSearchKey = item;
                    getArguments().putString("key_custom_identifier", lastSearchKey);
                }
            }
        });

        /**
         * 搜索提示的点击
         */
        historyHintListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same flow for suggestions, as type 2, plus a trace of the picked word, the typed
                // text and the one-based position.
                if (!LoginManager.canUseNetwork()) {
                    DisplayUtils.showOfflineDialog(getActivity());
                    return;
                }
                if (isRecListMissing()) {
                    return;
                }
                String item = (String) historyAdapter
                        .getItem(position - historyHintListView.getHeaderViewsCount());
                String counterSign = TextHelper.resolveName(item);
                if (!TextUtils.isEmpty(counterSign)) {
                    CounterSignSharer.startCounterSign(getContext(), counterSign);
                    return;
                }
                if (!TextUtils.isEmpty(item)) {
                    BackgroundServiceUtil.trackTask(new SearchHintTask(selfFragment.getContext(),
                            EasyTraceIds.SEARCH_TIP_CLICK, item, keepKeyWord, position + 1));
                    searchResults[0].autoLoad = true;
                    searchResults[1].autoLoad = true;
                    searchInputType = 2;
                    searchEventType = 2;
                    keyEventType = 2;
                    tipEventType = 2;
                    searchByRecommend(item);
                    lastSearchKey = item;
                    getArguments().putString("key_custom_identifier", lastSearchKey);
                }
            }
        });
        // These touch listeners hide the keyboard when something has focus and return false, so
        // the lists still scroll and take clicks.
        historyHintListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
                    hideSoftInput();
                }
                return false;
            }
        });
        recListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
                    hideSoftInput();
                }
                return false;
            }
        });

        searchParentView = (ViewGroup) $(R.id.search_parent_view);
        searchParentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
                    hideSoftInput();
                }
                return false;
            }
        });
        searchListLayout = (ViewGroup) $(R.id.search_list_layout);
    }

    /**
     * 歌手分类
     */
    private void initSingerClassification() {
        // Lives inside the tag flow layout and opens the singer classification page when tapped.
        singerClassificationView = recommendFlowView.findViewById(R.id.kg_search_singer_classification);
        singerClassificationView.setVisibility(View.VISIBLE);
        singerClassificationView.setOnClickListener(singerClassClickListener);
    }

    private void showSingerClassification() {
        // Null before initSingerClassification runs, hence the check.
        if (singerClassificationView != null) {
            singerClassificationView.setVisibility(View.VISIBLE);
        }
    }

    private void initTitle() {
        // The title, play-mode and song-source delegates are enabled before initDelegates sets
        // them up.
        enableTitleDelegate();
        enablePlayModeDelegate();
        getTitleDelegate().setSearchVisible(false);
        enableSongSourceDelegate();
        initDelegates();
        getTitleDelegate().setTitleRes(R.string.search);
        getTitleDelegate().setBackListener(new TitleBarDelegate.BackListener() {

            @Override
            public void onBackClick(View v) {
                // inputHelper is switched off before the keyboard hides, then the page closes.
                inputHelper.enabled = false;
                hideSoftInput();
                finish();
            }
        });
    }

    //外部传入歌手/歌名时转为搜索
    private void handleXfSearch() {
        // With isFromXF set and searchType 1 (the default), singer "A" and song "B" become "A -
        // B", and a missing singer leaves the song name alone; any other searchType uses the
        // singer only. A non-empty result is broadcast to this page's receiver, which searches it.
        Bundle bd = getArguments();
        if (bd != null && bd.getBoolean("isFromXF")) {
            String singer = bd.getString("singer");
            String songName = bd.getString("songName");
            if (bd.getInt("searchType", 1) == 1) {
                if (!TextUtils.isEmpty(singer) && !TextUtils.isEmpty(songName)) {
                    singer = singer + " - " + songName;
                } else if (TextUtils.isEmpty(singer)) {
                    singer = songName;
                }
            }
            if (!TextUtils.isEmpty(singer)) {
                BroadcastUtils.send(new Intent("com.zaltatro.android.turn_search_result").putExtra("key", singer));
            }
        }
    }

    protected void onQueryStart() {
        // Called by query just before the results appear; it hides the recommendation lists and so
        // sets listState to 10.
        hideRecommendLists();
    }

    protected void showHistoryList() {
        // Hides the list view, since the history view stands in for it, shows the singer entry and
        // hides any results.
        hintListShown = true;
        if (!isRecListMissing()) {
            recListView.setVisibility(View.GONE);
        }
        showSingerClassification();
        hideSearchResultView();
    }

    protected void showHintList() {
        // Hides the history panel and singer entry, shows the suggestion list and hides any
        // results.
        hintListShown = true;
        setFlowLayoutMainVisibility(View.GONE);
        if (!isRecListMissing() && historyHintListView != null) {
            recListView.setVisibility(View.GONE);
            historyHintListView.setVisibility(View.VISIBLE);
        }
        if (singerClassificationView != null) {
            singerClassificationView.setVisibility(View.GONE);
        }
        hideSearchResultView();
    }

    protected void hideRecommendLists() {
        // Hides every panel and sets listState to 10, the state showSearchResultView waits for.
        hintListShown = false;
        listState = 10;
        setFlowLayoutMainVisibility(View.GONE);
        if (!isRecListMissing() && historyHintListView != null && switchTabLayout != null) {
            recListView.setVisibility(View.GONE);
            historyHintListView.setVisibility(View.GONE);
            resetSwitchTab();
        }
        if (singerClassificationView != null) {
            singerClassificationView.setVisibility(View.GONE);
        }
    }

    private boolean isRecListMissing() {
        return recListView == null;
    }

    /**
     * 显示搜索结果，隐藏搜索记录
     */
    protected void showSearchResultView() {
        // Runs from resultHandler message 8 after query. Focus always leaves the box, but the
        // results show only if listState is still 10; a text change in between sets another state
        // and they stay hidden. Showing them sets needsReload and copies the key and input type
        // into searchStat.
        if (searchEditText != null) {
            searchEditText.clearFocus();
            if (DebugLog.enabled) {
                DebugLog.log("hch-22:showSearchResultView clearFocus");
            }
        }
        if (listState != 10) {
            return;
        }
        searchResultView.setVisibility(View.VISIBLE);
        hideRecommendLists();
        needsReload = true;
        searchStat.setKeyword(lastSearchKey);
        searchStat.setInputType(searchInputType);
    }

    /**
     * 隐藏搜索结果
     */
    protected void hideSearchResultView() {
        if (searchResultView != null) {
            searchResultView.setVisibility(View.GONE);
        }
    }

    protected boolean handleEditTouch(View v, MotionEvent event) {
        // Turns touches on the box into taps: a down followed by an up with x between 0 and the
        // view's right and y not past its bottom calls onEditClick. A move outside those bounds,
        // or any other action, drops the pressed look. It returns false so the text field still
        // gets every event.
        int eventX = (int) event.getX();
        int eventY = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouchDown = true;
                v.setPressed(true);
                break;
            case MotionEvent.ACTION_UP:
                if (isTouchDown && eventX >= 0 && eventY <= v.getBottom() && eventX <= v.getRight()) {
                    onEditClick(v);
                    isTouchDown = false;
                    v.setPressed(false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (eventX >= 0 && eventY <= v.getBottom() && eventX <= v.getRight()) {
                    break;
                }
                // 手指移出当前控件，取消按下状态
                v.setPressed(false);
                break;
            default:
                v.setPressed(false);
                break;
        }
        return false;
    }

    // 点击输入框的处理
    private void onEditClick(View v) {
        // A tap on the box first reports the old stat record. When results are showing (lists
        // hidden and not in history), it leaves edit mode, clears searchDone, shows an empty
        // suggestion list and refills it from the network or the local library by the switch.
        // Example: after a search listState is 10 and hintListShown false, so the tap reopens
        // suggestions for the current text.
        if (needsReload) {
            finishSearchValidity();
            searchStat = new SearchValidity();
        }
        if (keepKeyWord == null || "".equals(keepKeyWord)) {
            searchEditText.requestFocus();
        }
        if (!hintListShown && listState != SHOW_RECOMMAND_HISTORY) {
            searchEditText.requestFocus();
            if (getEditModeDelegate() != null) {
                getEditModeDelegate().exitEditMode();
            }
            searchDone = false;
            listState = SHOW_HINT;
            refreshRecListView(new String[0], SHOW_HINT);
            if (switchTabGroup.getCheckedRadioButtonId() == R.id.kg_search_switch_tab_left) {
                requestHint();
            } else {
                searchLocal(false);
            }
        }
    }

    @Override
    protected void onSkinColorChanged() {
        super.onSkinColorChanged();
    }

    private void showKeyboard() {
        // Asks for focus now, again on the next frame and again after 200 ms, each time showing
        // the keyboard 50 ms later; every step checks the box and context are still there.
        if (searchEditText != null && getContext() != null) {
            searchEditText.setFocusable(true);
            searchEditText.setFocusableInTouchMode(true);
            searchEditText.requestFocus();
            searchEditText.post(new Runnable() {
                @Override
                public void run() {
                    if (searchEditText != null && getContext() != null) {
                        searchEditText.requestFocus();
                        DeviceUtils.showSoftInputDelayed(getContext(), searchEditText, 50L);
                    }
                }
            });
            searchEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (searchEditText != null && getContext() != null) {
                        if (!searchEditText.hasFocus()) {
                            searchEditText.requestFocus();
                        }
                        DeviceUtils.showSoftInputDelayed(getContext(), searchEditText, 50L);
                    }
                }
            }, 200L);
        }
    }

    private void restoreAfterTabBack() {
        // The album page is only reactivated; any other tab reruns the search as a history
        // restore, keeping its data.
        if (pendingAction == 1) {
            reloadAlbumTab();
            pendingAction = -1;
        } else {
            doSearchByUser(true, false);
        }
    }

    private void reloadAlbumTab() {
        searchResults[1].setActive(true);
        searchResults[1].setChecked(true);
    }

    @Override
    public void playLocalSong(int actionType) {
        // The smallest selected id picks the adapter row, with -1 turned into 1; the result count
        // is stored and the action recorded with a one-based rank. Example: ids {5, 2, 9} give row
        // 2, recorded as position 3 with state 1.
        int listId = minOf(LoginManager.getSelectedIds());
        if (listId == -1) {
            listId = 1;
        }
        if (getSongResultAdapter() != null) {
            Object music = getSongResultAdapter().getItem(listId);
            if (music instanceof PlayerState) {
                PlayerState st = (PlayerState) music;
                if (listId >= 0) {
                    getSearchValidity().setResultCount(getResultCount());
                    recordSearchAction(actionType, st.getCurrentSong().getHash(), listId + 1, 1);
                }
            }
        }
    }

    public int minOf(long[] values) {
        // Needs at least one value, since values[0] is read first; each value is cut to int.
        int min = (int) values[0];
        for (int i = 0; i < values.length; i++) {
            if (values[i] < min) {
                min = (int) values[i];
            }
        }
        return min;
    }

    private void initSearchBar() {
        // Title first, then the buttons, switch row, local list and the box's listeners.
        initTitle();
        final TextView searchButton = (TextView) findViewById(R.id.search_main_text);
        searchButton.setOnClickListener(searchTextClick);
        searchButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard hides on touch only when the box holds text.
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null
                        && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                    hideSoftInput();
                }
                return false;
            }
        });
        clearButton = (ImageButton) findViewById(R.id.search_text_clear_button);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the text makes onTextChanged show history; focus and keyboard come
                // back, and the old stat record is reported if results were shown.
                if (getEditModeDelegate() != null) {
                    getEditModeDelegate().exitEditMode();
                }
                searchEditText.setText(null);
                isSearchCleared = true;
                searchEditText.requestFocus();
                searchEditText.setFocusable(true);
                searchEditText.findFocus();
                showSoftInput();
                if (needsReload) {
                    finishSearchValidity();
                    searchStat = new SearchValidity();
                }
            }
        });
        ((ImageButton) findViewById(R.id.music_hunter_button)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startFragment(ViperAudioIdentifyFragment.class, null, true);
            }
        });
        // Suggestion fetches run on the work looper through this handler.
        keywordHandler = new KeywordHintHandler(getWorkLooper());
        switchTabLayout = findViewById(R.id.kg_search_switch_tab_ly);
        switchTabGroup = (RadioGroup) findViewById(R.id.kg_search_switch_tab);
        leftSwitchTab = (SwitchTabView) findViewById(R.id.kg_search_switch_tab_left);
        // Online is checked by default and the switch row stays hidden until suggestions show.
        leftSwitchTab.setChecked(true);
        rightSwitchTab = (SwitchTabView) findViewById(R.id.kg_search_switch_tab_right);
        localNoResultView = findViewById(R.id.kg_search_local_no_result_ly);
        localResultListView = (ListView) findViewById(R.id.kg_search_local_search_result_list);
        localMusicAdapter = new LocalMusicAdapter(this, localResultListView, null, 13);
        localMusicAdapter.init();
        localResultListView.setAdapter(localMusicAdapter);
        localResultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
                    hideSoftInput();
                }
                return false;
            }
        });
        localResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on a local result: an unplayable song opens the choice dialog; the current
                // song toggles between pause and play; otherwise, with no FM playing, the visible
                // playable songs play from the tapped position, and with FM active only the tapped
                // song plays.
                LocalMusic localMusic = localMusicAdapter.getMusic(position);
                if (!localMusic.isPlayable()) {
                    LocalMusicAdapter.showChooseDialog(localMusic, selfFragment);
                    return;
                }
                if (PlaybackServiceUtil.isCurrentSong(localMusic.getKGFile())) {
                    if (PlaybackServiceUtil.isPlaying()) {
                        PlaybackServiceUtil.pause();
                    } else {
                        PlaybackServiceUtil.play();
                    }
                } else if (!KGFmPlaybackServiceUtil.isKGFmPlaying() && !KGFmPlaybackServiceUtil.isFmMode()) {
                    KGFile[] files = collectPlayableFiles(localMusicAdapter.getVisibleMusic());
                    if (files.length == 0) {
                        return;//播放列表发生变化
                    }
                    PlaybackServiceUtil.playAll(getContext(), files, position, -1L,
                            getPagePath(), getContext().getMusicFeesDelegate());
                } else {
                    KGFile[] files = new KGFile[1];
                    for (int i = 0; i < 1; i++) {
                        files[i] = localMusic.getKGFile();
                    }
                    PlaybackServiceUtil.playAll(getContext(), files, 0, -1L,
                            getPagePath(), getContext().getMusicFeesDelegate());
                }
            }

            private KGFile[] collectPlayableFiles(List<LocalMusic> musicList) {
                // Removes unplayable entries from the list it is given, then turns the rest into
                // files tagged with the search source path; a null or emptied list gives an empty
                // array and nothing plays.
                int k = 0;
                if (musicList != null && !musicList.isEmpty()) {
                    Iterator<LocalMusic> iterator = musicList.iterator();
                    while (iterator.hasNext()) {
                        if (!iterator.next().isPlayable()) {
                            iterator.remove();
                        }
                    }
                    if (musicList.size() == 0) {
                        return new KGFile[0];
                    }
                    KGFile[] musicFiles = new KGFile[musicList.size()];
                    int size = musicList.size();
                    for (; k < size; k++) {
                        musicFiles[k] = musicList.get(k).getKGFile();
                        if (musicFiles[k] != null) {
                            musicFiles[k].setSource(MediaPathConstants.SEARCH + "/单曲");
                        }
                    }
                    return musicFiles;
                }
                return new KGFile[0];
            }
        });

        switchTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The right side hides the panels and runs the local filter with results shown;
                // the left fetches suggestions, shows their list and hides the local results.
                if (checkedId != R.id.kg_search_switch_tab_left) {
                    if (checkedId == R.id.kg_search_switch_tab_right) {
                        if (DebugLog.enabled) {
                            DebugLog.log("pxfd", "本地音乐");
                        }
                        setFlowLayoutMainVisibility(View.GONE);
                        if (!isRecListMissing() && historyHintListView != null) {
                            recListView.setVisibility(View.GONE);
                            historyHintListView.setVisibility(View.GONE);
                        }
                        searchLocal(true);
                    }
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.log("pxfd", "在线乐库");
                    }
                    requestHint();
                    if (historyHintListView != null) {
                        historyHintListView.setVisibility(View.VISIBLE);
                    }
                    hideLocalResults();
                }
            }
        });
        switchTabLayout.setVisibility(View.GONE);
        searchEditText = (KGAutoCompleteTextView) findViewById(R.id.search_edit);
        // The saved hint word is applied as soon as the box is found.
        searchHint = AudioSettingsPreferences.getInstance().getSearchBarKeyWord();
        applyHint(searchHint);

        searchEditText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
                // The clear-history entry, matched by its tag text, wipes history; any other pick
                // searches in mode 2, as a history pick when the box was empty before the change
                // and as a suggestion otherwise.
                if (v == null) {
                    return;
                }
                String value = (String) v.getTag();
                if (value != null && value.equals(getContext().getResources()
                        .getString(R.string.search_result_clear_history))) {
                    clearHistory();
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                            EasyTraceIds.CLEAR_SEARCH_HISTORY));
                    return;
                }
                searchMode = 2;
                isQueryTriggered = true;
                resetResults();
                if (TextUtils.isEmpty(textBeforeChange)) {
                    searchInputType = 4;
                    searchEventType = 4;
                    keyEventType = 4;
                    tipEventType = 4;
                } else {
                    searchInputType = 2;
                    searchEventType = 2;
                    keyEventType = 2;
                    tipEventType = 2;
                }
                doSearch();
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search key hides the keyboard when there is text, then clicks the
                // search button so both follow one path.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null
                            && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                        hideSoftInput();
                    }
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });

        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no kept keyword, a click shows the clear button by the box text and focuses
                // the box.
                if (keepKeyWord == null || "".equals(keepKeyWord)) {
                    String searchString = searchEditText.getText().toString();
                    clearButton.setVisibility(TextUtils.isEmpty(searchString) ? View.GONE
                            : View.VISIBLE);
                    searchEditText.requestFocus();
                }
            }
        });

        searchEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleEditTouch(v, event);
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // One-shot skip set by onTabChanged for the album tab.
                if (skipTextChange) {
                    skipTextChange = false;
                    return;
                }
                if (DebugLog.enabled) {
                    DebugLog.log("hch-search", "onTextChanged CharSequence s" + s.toString());
                }
                clearButton.setVisibility(TextUtils.isEmpty(s) ? View.GONE
                        : View.VISIBLE);
                keepKeyWord = searchEditText.getText().toString().trim();
                searchDone = false;
                // Text written by searchByRecommend starts a search in mode 3 instead of
                // suggestions. Example: a history tap on "abc" sets the flag and the text, this
                // branch calls doSearch, and doSearchByUser reads "abc" back from the box.
                if (isSearchByRecommend) {
                    if (DebugLog.enabled) {
                        DebugLog.log("hch-search", "isFromSearchMain doSearchByUser");
                    }
                    searchMode = 3;
                    isQueryTriggered = true;
                    resetResults();
                    doSearch();
                    isSearchByRecommend = false;
                    return;
                }
                // Non-empty text fetches suggestions or filters the local library, by the switch.
                if (keepKeyWord != null && !"".equals(keepKeyWord)) {
                    if (switchTabGroup.getCheckedRadioButtonId() == R.id.kg_search_switch_tab_left) {
                        requestHint();
                    } else {
                        searchLocal(false);
                    }
                    return;
                }
                // Empty text: the hot tags are rebuilt on a restored page or before their first
                // build, cached suggestions are dropped, and the history is reloaded and shown.
                isSearchCleared = true;
                if (isRestored || isFirstHistoryLoad) {
                    showHotKeywords(SearchHistory.getChannels());
                }
                hintCache.clear();
                SearchHistory.loadHistory(CommonConstants.SEARCH_HISTORY_PATH);
                refreshRecListView(SearchHistory.historyArray, SHOW_RECOMMAND_HISTORY);
                if (DebugLog.enabled) {
                    DebugLog.log("hch-search", "onTextChanged refreshRecListView SHOW_RECOMMAND_HISTORY mkeepKeyWord is empty："
                            + isFirstHistoryLoad);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                textBeforeChange = s.toString();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining or losing focus reapplies the hint word; on gain the clear button shows
                // only when a keyword is kept.
                if (hasFocus) {
                    if (DebugLog.enabled) {
                        DebugLog.log("hch-search2", "onFocusChange hasFocus");
                    }
                    applyHint(searchHint);
                    clearButton.setVisibility(TextUtils.isEmpty(keepKeyWord) ? View.GONE : View.VISIBLE);
                    if (keepKeyWord == null || "".equals(keepKeyWord)) {
                        return;
                    }
                } else {
                    if (DebugLog.enabled) {
                        DebugLog.log("hch-search2", "onFocusChange don't hasFocus");
                    }
                    applyHint(searchHint);
                }
            }
        });
    }

    /**
     * 口令事件触发的搜索
     */
    private void searchFromEvent() {
        // Searches the box text in mode 1 after closing the drop-down.
        searchMode = 1;
        searchEditText.dismissDropDown();
        isQueryTriggered = true;
        resetResults();
        doSearch();
    }

    private void resetSwitchTab() {
        // Back to online, with the switch row, suggestion list and local results hidden.
        leftSwitchTab.setChecked(true);
        switchTabLayout.setVisibility(View.GONE);
        if (historyHintListView != null) {
            historyHintListView.setVisibility(View.GONE);
        }
        hideLocalResults();
    }

    private void hideLocalResults() {
        // The adapter is detached as well as hidden, and showLocalResults attaches it again.
        localResultListView.setAdapter(null);
        localNoResultView.setVisibility(View.GONE);
        localResultListView.setVisibility(View.GONE);
    }

    private void showLocalResults() {
        // Shows either the list or the no-result view by adapter count, then reattaches the
        // adapter and refreshes it.
        if (localMusicAdapter.getCount() <= 0) {
            if (DebugLog.enabled) {
                DebugLog.log("pxfd", "本地音乐搜索无结果");
            }
            localResultListView.setVisibility(View.GONE);
            localNoResultView.setVisibility(View.VISIBLE);
        } else {
            localResultListView.setVisibility(View.VISIBLE);
            localNoResultView.setVisibility(View.GONE);
            if (DebugLog.enabled) {
                DebugLog.log("pxfd", "本地音乐搜索有结果");
            }
        }
        localResultListView.setAdapter(localMusicAdapter);
        localMusicAdapter.notifyDataSetChanged();
    }

    public SearchTabManager getSongFilter() {
        return ((SongSearchResult) searchResults[0]).getRelativeHelper();
    }

    // 查询本地音乐的伴奏信息并更新
    private LocalMusic updateLocalMusic(LocalMusic update) {
        // Runs on the work looper through SearchFilterHandler message 17. A song with a positive
        // id has its info fetched and the returned lyrics URL stored as its accompaniment hash
        // (empty with no info), is stamped and written to the song table; a successful write is
        // broadcast with id and hash, and a failing one is logged. A song without an id only sends
        // the button-update broadcast. The same object goes on to message 18.
        if (update != null && update.getSongId() > 0L) {
            ExtraInfo info = new SongInfoLoader().fetchSongInfo(update.getDisplayName(),
                    update.getHashValue(), DisplayUtils.getVersionCode(), getSourcePath());
            if (info != null) {
                update.setAccompanimentHash(info.getLyricsUrl());
            } else {
                update.setAccompanimentHash("");
            }
            update.setUpdateTime(System.currentTimeMillis());
            try {
                if (SongDao.updateAccompanimentOf(update)) {
                    Intent intent = new Intent("android.intent.action.PLAYER_REQUIRE_ACCOMPANIMENT");
                    intent.putExtra("sid", update.getSongId());
                    intent.putExtra("AccompanimentHash", update.getAccompanimentHash());
                    BroadcastUtils.send(intent);
                }
            } catch (Exception e) {
                if (DebugLog.enabled) {
                    DebugLog.error("Rinfon", "updataException");
                }
                e.printStackTrace();
            }
        } else {
            BroadcastUtils.send(new Intent("android.intent.action.ACTION_PLAYER_UPDATA_ACCOMPANIMENT_BUTTOM"));
        }
        return update;
    }

    private void searchLocal(boolean show) {
        if (DebugLog.enabled) {
            DebugLog.log("pxfd", "搜索页 - 本地音乐搜索");
        }
        // The show flag is stored, the highlight cache is cleared and SearchFilterHandler is asked
        // to filter with the lower-cased keyword. Dropping any pending message 15 and waiting 5 ms
        // means fast typing filters only the last keyword; an empty keyword sends nothing and
        // leaves the list as it was.
        this.localSearchActive = show;
        if (localMusicAdapter == null) {
            return;
        }
        synchronized (highlightCache) {
            highlightCache.clear();
            if (!TextUtils.isEmpty(keepKeyWord)) {
                Message message = new Message();
                message.arg1 = 1;// 表示本地搜索
                message.obj = keepKeyWord.toLowerCase();
                message.what = 15;
                searchHandler.removeMessages(15);
                searchHandler.sendMessageDelayed(message, 5L);
            }
        }
    }

    private void requestHint() {
        // Cached suggestions show directly, unless restored, while text is present or history is
        // not showing. Otherwise a fetch is sent only with a network, after a wait by type: 10 ms
        // on wifi, 1000 ms on 2G, 500 ms on 3G or 4G, none for other types. Example: typing on 4G
        // waits 500 ms, and sendHintRequest drops the earlier wait, so only the latest text is
        // fetched.
        hintList = new String[0];
        String netType = DisplayUtils.getNetworkType(getContext());
        if (hintCache.get(keepKeyWord) == null) {
            if (!DisplayUtils.isNetworkAvailable(getContext())) {
                return;
            }
            long delay;
            if ("wifi".equals(netType)) {
                delay = 10L;
            } else if ("2G".equals(netType)) {
                delay = 1000L;
            } else {
                if (!"3G".equals(netType) && !"4G".equals(netType)) {
                    return;
                }
                delay = 500L;
            }
            sendHintRequest(keepKeyWord, delay);
        } else {
            hintList = hintCache.get(keepKeyWord);
            if (!isRestored && (!TextUtils.isEmpty(keepKeyWord) || listState != SHOW_RECOMMAND_HISTORY)) {
                refreshRecListView(hintList, SHOW_HINT);
                if (DebugLog.enabled) {
                    DebugLog.log("hch-search", "onTextChanged refreshRecListView SHOW_HINT");
                }
            }
        }
    }

    private void initResultViews() {
        // Page data comes first, then each page's bar and listeners, then the pager, whose adapter
        // asks every page for its view; an offscreen limit equal to the page count keeps all pages
        // alive. The list and edit-mode delegates are set up last.
        progressInfoView = (TextView) findViewById(R.id.progress_info);
        initResultItems();
        searchScrollBar = (RelativeLayout) findViewById(R.id.search_result_scroll_bar);
        for (int i = 0; i < searchResults.length; i++) {
            searchResults[i].initSearchBar();
            searchResults[i].initListeners();
        }
        viewPager = (SwipeViewPage) findViewById(R.id.search_viewpager);
        viewPager.setOffscreenPageLimit(searchResults.length);
        ResultPagerAdapter pagerAdapter = new ResultPagerAdapter();
        viewPager.setOnPageChangeListener(this);
        viewPager.setEdgeListener(this);
        viewPager.setAdapter(pagerAdapter);
        queryStarted = false;
        initListAndEditMode();
    }

    private void initListAndEditMode() {
        // The list delegate drives the song page's list and edit mode uses its tab view; an
        // edit-mode download only tags the charge source.
        enableListDelegate(listDelegateListener);
        enableEditModeDelegate(new EditModeDelegate.EditModeCallback() {
            @Override
            public void downloadMusicWithSelector(KGSong[] selectedSong, String downLoadFlag) {
                UserVipHelper.setChargeSourcePath("搜索");
            }

            @Override
            public void onEditModeExit() {
                // Leaving edit mode restores the tab row, the play-all bar when the song page has
                // results and its bar enabled, the song page's own state, and the 40 dp bar height
                // that turnToEditMode raised to 50.
                if (headerView != null) {
                    headerView.setVisibility(View.GONE);
                    headerSkinBg.setVisibility(View.GONE);
                }
                if (DebugLog.enabled) {
                    DebugLog.log("zwk cancelEditMode()");
                }
                tabIndicator.setVisibility(View.VISIBLE);
                if (searchResults[0].hasResult && searchResults[0].floatBarEnabled) {
                    searchResults[0].playAllBar.setVisibility(View.VISIBLE);
                }
                if (currentTab == 0) {
                    ((SongSearchResult) searchResults[currentTab]).onExitEditMode();
                }
                if (searchScrollBar != null) {
                    searchScrollBar.getLayoutParams().height = DeviceUtils.dpToPx(SearchMainFragment.this.getContext(),
                            40.0f);
                }
            }

            @Override
            public void onTitleChanged(String key) {
            }

            @Override
            public void onAllCheckedChanged(boolean selectAll) {
            }

            @Override
            public void onCheckToggled() {
            }
        }, searchResults[0].createTabView());
        getListDelegate().init();
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().initViews();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any pager scroll leaves edit mode, moves the tab indicator and closes the category
        // panel.
        if (getEditModeDelegate() != null && getEditModeDelegate().isEditing()) {
            getEditModeDelegate().exitEditMode();
        }
        tabIndicator.scrollIndicator(position, positionOffset, positionOffsetPixels);
        uncheckTitle(currentTabTitle);
    }

    public void onTabSwitched(int tabIndex, boolean moveCursor) {
        // Acts only for a non-negative index different from currentTab, clearing skipTabSwitch and
        // moving the indicator before switchTab.
        if (tabIndex != currentTab && tabIndex >= 0 && tabIndex <= searchResults.length) {
            skipTabSwitch = false;
            tabIndicator.setCurrentItem(tabIndex);
            switchTab(tabIndex);
        }
    }

    @Override
    public boolean canScrollPrevious() {
        // Swiping back is allowed from every page but the first.
        return currentTab > 0;
    }

    private void stopSongAnimation() {
        // Guards against an empty or different first page before the cast.
        if (searchResults != null && searchResults[0] != null && searchResults[0] instanceof SongSearchResult) {
            ((SongSearchResult) searchResults[0]).stopAnimation();
        }
    }

    private void searchByRecommend(String keyword) {
        if (DebugLog.enabled) {
            DebugLog.log("hch-search", "doSearchByRecommand key:" + keyword);
        }
        // The flag must be set before setText, since the TextWatcher reads it during that call to
        // start the search; the cursor then goes to the end.
        isSearchByRecommend = true;
        searchEditText.setText(keyword);
        searchEditText.setSelection(searchEditText.getText().length());
    }

    public void resetResults() {
        // Resets each page's state and marks needsResultReset so the next query hands every page
        // the new word.
        needsResultReset = true;
        for (int i = 0; i < searchResults.length; i++) {
            searchResults[i].resetState();
        }
    }

    /**
     * 点击搜索按钮调用的方法
     */
    public void doSearch() {
        // Same as a user search with no history restore and no repeat flag.
        doSearchByUser(false, false);
    }

    /**
     * 执行点播统计变量的生成 与 检索动作
     */
    public void doSearchByUser(boolean isHistory, boolean sameKeyword) {
        // Runs the search. An empty box with a real hint word searches that word (type 5, event 3,
        // keyEventType kept for restores), traced unless it is the first search of a page opened
        // with a key. An empty box with the default hint only shows a toast. A typed key searches
        // its trimmed text, applying the one-shot rank and local-open codes, and sends an
        // analytics event with the keyword.
        if (DebugLog.enabled) {
            DebugLog.log("zwk", "来自doSearchByUser");
        }
        // Marked done and the suggestion cache dropped first, so a suggestion reply arriving after
        // this is not shown.
        searchDone = true;
        hintCache.clear();
        if (getEditModeDelegate() != null) {
            getEditModeDelegate().exitEditMode();
        }
        String key = "";
        if (!TextUtils.isEmpty(searchEditText.getText())) {
            key = searchEditText.getText().toString().trim();
        }
        String hintKey = "";
        if (!TextUtils.isEmpty(searchEditText.getHint())) {
            hintKey = searchEditText.getHint().toString().trim();
        }
        if (TextUtils.isEmpty(key) && !TextUtils.isEmpty(hintKey) && !hintKey.equals(getResources().getString(
                R.string.navigation_search_hint))) {
            if (!sameKeyword) {
                searchInputType = 5;
                searchEventType = 3;
                if (!isHistory) {
                    keyEventType = 3;
                }
            }
            // 使用输入框的提示词搜索
            lastSearchKey = hintKey;
            if (!hasInitialKey || !isFirstUserSearch) {
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(),
                        EasyTraceIds.SEARCH_HINT_WORD));
            }
            query(hintKey, isHistory);
        } else if (TextUtils.isEmpty(key)) {
            showToast(R.string.search_edit_toast, 16, 0, -40);
        } else {
            if (isFromRank) {
                searchEventType = 8;
                searchInputType = 8;
                isFromRank = false;
            }
            if (fromLocalOpenSong) {
                searchInputType = 7;
                searchEventType = 9;
                tipEventType = 9;
                fromLocalOpenSong = false;
            }
            query(key, isHistory);
            lastSearchKey = key;
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("keyword", key);
            UmengUtils.onEventWithParams(getContext(), "search_music", map);
        }
        isFirstUserSearch = false;
    }

    /**
     * Central search step; isHistory true keeps the adapters' data and skips nothing else.
     */
    @TargetApi(16)
    private void query(String query, boolean isHistory) {
        queryStartTime = System.currentTimeMillis();
        // The first call inflates the result layout at the end of searchListLayout and builds the
        // header, pages, loading view and web container; later calls reuse them.
        if (needsViewInflate) {
            TagTimer.mark("query");
            searchResultView = getLayoutInflater().inflate(R.layout.search_result_layout, searchParentView, false);
            searchResultView.setVisibility(View.VISIBLE);
            searchListLayout.addView(searchResultView, searchListLayout.getChildCount());
            initResultHeader();
            initResultViews();
            closeView = $(R.id.search_close_view);
            webViewContainer = (FrameLayout) $(R.id.search_webview_fy);
            needsViewInflate = false;
            TagTimer.mark("query");
        }
        // After resetResults every page gets the new base word and pendingRefresh, once.
        if (needsResultReset) {
            needsResultReset = false;
            for (int i = 0; i < searchResults.length; i++) {
                searchResults[i].baseSearchWord = query;
                searchResults[i].pendingRefresh = true;
            }
        }
        resetTabTitle();
        if (!isHistory) {
            clearResultAdapters();
        }
        historyView.setEditMode(false);
        scrollResultsToTop();
        onQueryStart();
        // The key is saved in the arguments as search_key and added to the history file.
        getArguments().putString("search_key", query);
        queryStarted = true;
        currentQuery = query;
        SearchHistory.addKeyword(CommonConstants.SEARCH_HISTORY_PATH, currentQuery);
        searchEditText.clearFocus();
        if (DebugLog.enabled) {
            DebugLog.log("hch-22:query clearFocus");
        }
        hideSoftInput();
        // The song page's quick-menu listener is cleared on tab 0 before new results load.
        if (currentTab == 0 && ((SongSearchResult) searchResults[currentTab]).getMenuHelper() != null) {
            ((SongSearchResult) searchResults[currentTab]).getMenuHelper().setMenuListener((QuickMenuHelper.MenuListener) null);
        }
        // The shared song cache is emptied for each search.
        BaseSearchResult.cachedSongs.clear();
        // The song and recommendation pages are always activated; the album page only when
        // pendingRefresh is set, which is then cleared. Example: after a fresh search the album
        // page is activated once, while a restore without a reset leaves it as it was. Every page
        // is prepared, but only the current one loads.
        for (int i = 0; i < searchResults.length; i++) {
            if (i != 1) {
                searchResults[i].setActive(true);
            } else if (searchResults[i].pendingRefresh) {
                searchResults[i].setActive(true);
                searchResults[i].pendingRefresh = false;
            }
            searchResults[i].prepare();
        }
        searchResults[currentTab].load();
        queryEndTime = System.currentTimeMillis();
        if (DebugLog.enabled) {
            DebugLog.log("zwk", "测试query所用的时长:" + (queryEndTime.longValue() - queryStartTime.longValue()));
        }
        // Unless skipTabSwitch is set, results open on the song tab.
        if (!skipTabSwitch) {
            tabIndicator.setCurrentItem(0);
            switchTab(0);
        }
        searchResults[currentTab].onVisibilityChanged(true, true);
        // Message 8 shows the result view afterwards; a pending one is removed first so only one
        // runs.
        resultHandler.removeMessages(8);
        resultHandler.sendEmptyMessage(8);
    }

    @Override
    public void onInitSoftInputMode() {
        // Soft input mode of the window is set when the page starts.
        getActivity().getWindow().setSoftInputMode(34);
    }

    @Override
    public void onFragmentResume() {
        // Resumes the current page, refreshes the song page's keyword and list, and reloads the
        // hint word from preferences. On tab 0 a pending song animation resumes 200 ms later, and
        // a keyboard left pending by inputHelper returns after 200 ms with focus on the box.
        super.onFragmentResume();
        UserVipHelper.setInt10082(2000);
        isFragmentResumed = true;
        searchResults[currentTab].onResume();
        searchResults[0].setKeyword(currentQuery);
        searchResults[0].invalidateList();
        if (searchEditText != null) {
            searchHint = AudioSettingsPreferences.getInstance().getSearchBarKeyWord();
            applyHint(searchHint);
        }
        setForegroundVisible(true);
        if (currentTab == 0 && ((SongSearchResult) searchResults[0]).hasPendingAnimation()) {
            resultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((SongSearchResult) searchResults[0]).resumeAnimation();
                    ((SongSearchResult) searchResults[0]).setPendingAnimation(false);
                }
            }, 200L);
        }
        if (DebugLog.enabled) {
            DebugLog.log("zwk", "onFragmentResume:");
        }
        if (inputHelper.pendingShow) {
            resultHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchEditText.requestFocus();
                    searchEditText.setFocusable(true);
                    searchEditText.findFocus();
                    showSoftInput();
                    inputHelper.pendingShow = false;
                }
            }, 200L);
        }
    }

    @Override
    public void onFragmentPause() {
        // Marked paused before the base call; a pending song animation is stopped on tab 0 and the
        // song page paused.
        isFragmentResumed = false;
        super.onFragmentPause();
        setForegroundVisible(false);
        if (currentTab == 0 && ((SongSearchResult) searchResults[0]).hasPendingAnimation()) {
            ((SongSearchResult) searchResults[0]).stopAnimation();
        }
        searchResults[0].onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        setForegroundVisible(false);
        isPageVisible = false;
        UmengUtils.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        // The song page's keyword is refreshed only when this page is the current fragment.
        super.onResume();
        LoginManager.setCurrentPage(14);
        setForegroundVisible(true);
        isPageVisible = true;
        if (getCurrentFragment() instanceof SearchMainFragment) {
            searchResults[0].setKeyword(currentQuery);
        }
        UmengUtils.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        // Clears the search cache, leaves the event bus, removes the URL store, and posts any
        // pending song for playback.
        super.onDestroy();
        SearchCache.getInstance().clear();
        setForegroundVisible(false);
        unregisterEventBus();
        MusicUrlCache.unregister(getClass().getName());
        if (pendingSong != null) {
            EventBus.getDefault().post(new PlaySongBySearchEvent(pendingSong));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setForegroundVisible(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The clear key empties the box, which brings back history; back on the song tab with the
        // ad overlay showing closes the ad and consumes the key.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            if (keyCode == KeyEvent.KEYCODE_CLEAR) {
                searchEditText.setText(null);
                isSearchCleared = true;
                return false;
            }
        } else if (currentTab == 0 && isShowing()) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void sendHintRequest(String key, long delay) {
        // A new Message has what 0, so removing what 0 first drops any fetch still waiting; only
        // the newest keyword is fetched, after its delay.
        Message message = new Message();
        message.obj = key;
        keywordHandler.removeMessages(message.what);
        keywordHandler.sendMessageDelayed(message, delay);
    }

    /**
     * 清空输入历史
     */
    private void clearHistory() {
        // Deletes the file and the in-memory history, closes the drop-down and empties the box,
        // whose watcher then redraws the empty history.
        FileUtils.deleteFile(CommonConstants.SEARCH_HISTORY_PATH);
        SearchHistory.history.clear();
        SearchHistory.historyArray = new String[0];
        searchEditText.dismissDropDown();
        searchEditText.getEditableText().clear();
    }

    private void initResultItems() {
        // Each page builds its data before its bar and listeners.
        for (int i = 0; i < searchResults.length; i++) {
            searchResults[i].initData();
        }
    }

    public String getSelectedTabName() {
        // Label of the selected filter tab on the song page.
        return ((SongSearchResult) searchResults[0]).getRelativeHelper().getCurrentKeyword();
    }

    public String getTabNames() {
        // Joins the names of filter tabs with a non-zero count, adding "/" after a name only when
        // the next tab also has results and it is not the last. Example: counts 10, 4 and 3 for
        // 全部, 原唱 and 现场 give "全部/原唱/现场". One tab or none gives an empty string.
        SongSearchResult res = (SongSearchResult) searchResults[0];
        String tabS = "";
        ArrayList<TabInfo> tabList = res.getRelativeHelper().getInfos();
        if (tabList != null && tabList.size() > 1) {
            for (int i = 0; i < tabList.size(); i++) {
                TabInfo tInfo = tabList.get(i);
                if (tInfo.count != 0) {
                    tabS = tabS + tInfo.name;
                    int next = i + 1;
                    if (next > tabList.size() - 1) {
                        next = tabList.size() - 1;
                    }
                    if (tabList.get(next).count != 0 && i != tabList.size() - 1) {
                        tabS = tabS + "/";
                    }
                }
            }
        }
        return tabS;
    }

    /**
     * 进入编辑模式
     */
    @Override
    public void turnToEditMode() {
        // Needs an edit-mode delegate and at least one song result; otherwise a toast. The bar
        // grows to 50 dp, the tab row and play-all bar hide, and the song adapter is bound to the
        // list with the page's source path.
        if (getEditModeDelegate() == null) {
            return;
        }
        UserVipHelper.setChargeSourcePath("搜索");
        if (searchScrollBar != null) {
            searchScrollBar.getLayoutParams().height = DeviceUtils.dpToPx(getContext(), 50.0f);
        }
        if (searchResults[0].getAdapter() != null && searchResults[0].getAdapter().getCount() > 0) {
            headerView.setVisibility(View.VISIBLE);
            headerSkinBg.setVisibility(View.VISIBLE);
            tabIndicator.setVisibility(View.GONE);
            searchResults[0].playAllBar.setVisibility(View.GONE);
            headerSkinBg.setVisibility(View.VISIBLE);
            if (currentTab == 0) {
                ((SongSearchResult) searchResults[currentTab]).onEnterEditMode();
            }
            BaseSongAdapter adapter = (BaseSongAdapter) searchResults[0].getAdapter();
            getEditModeDelegate().setSourceType(12);
            getEditModeDelegate().setTitleBar(getTitleDelegate().getTitleBar());
            getEditModeDelegate().setSource(getSourcePath());
            getEditModeDelegate().bindAdapter(adapter, getListDelegate().getListView());
        } else {
            showToast(R.string.to_editmode_song_is_empty);
        }
    }

    private void loadSearchHint() {
        // Called from InitHandler on the work looper.
        new SearchBarHintLoader().fetchSearchHint();
    }

    private void updateHint(String hint) {
        // The hint word changes only while the box is unfocused, so it never swaps under the
        // user's typing.
        if (!searchEditText.isFocused()) {
            searchHint = hint;
            applyHint(searchHint);
        }
    }

    protected void hideKeyboardFrom(View view) {
        ((InputMethodManager) getContext().getSystemService("input_method"))
                .hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        // Any non-zero screen state takes focus off the box.
        if (screenState != 0) {
            if (searchEditText != null) {
                searchEditText.clearFocus();
            }
        }
    }

    @Override
    public void onFragmentFirstStart() {
        // Without an initial key, first start shows hot tags and history, then the keyboard after
        // 100 ms; InitHandler loads the hint word in every case.
        if (!hasInitialKey) {
            showHotKeywords(SearchHistory.getChannels());
            SearchHistory.loadHistory(CommonConstants.SEARCH_HISTORY_PATH);
            refreshRecListView(SearchHistory.historyArray, SHOW_RECOMMAND_HISTORY);
            historyHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 100L);
        }
        initHandler.sendEmptyMessage(1);
        super.onFragmentFirstStart();
    }

    public void initSearchValidity() {
        // Sets up the web presenter and creates searchStat only if none exists yet.
        webViewPresenter.init();
        if (searchStat == null) {
            searchStat = new SearchValidity();
        }
    }

    public void reportSearchValidity() {
        // Reports only with a network, a keyword, a non-zero type and a selected tab name. It adds
        // tab and correction data from SearchTraceState, sets the result count to -1 for a record
        // that is not valid, and then resets the shared correction state so it does not carry over
        // to the next search.
        if (DisplayUtils.getNetworkTypeValue(getContext()) != 0 && !TextUtils.isEmpty(searchStat.getKeyword())
                && searchStat.getType() != 0 && !TextUtils.isEmpty(getSelectedTabName())) {
            if (DebugLog.enabled) {
                DebugLog.log("SearchValidityTask", "type=" + searchStat.getType());
            }
            searchStat.setTabName(getSelectedTabName());
            searchStat.setTabs(getTabNames());
            searchStat.setCorrectionCount(SearchTraceState.correctionCount);
            if (SearchTraceState.correctionCount != 0 && SearchTraceState.corrected) {
                searchStat.setCorrected(1);
            } else {
                searchStat.setCorrected(0);
            }
            if (!searchStat.isValid()) {
                searchStat.setResultCount(-1);
            }
            BackgroundServiceUtil.reportSearchValidity(searchStat);
            if (DebugLog.enabled) {
                DebugLog.log("test", searchStat.toString());
            }
            SearchTraceState.correctionCount = 0;
            SearchTraceState.corrected = false;
        }
    }

    public void recordSearchAction(int actionType, String hash, int position, int state) {
        // The first state-1 action of a record fixes its song hash, position and type; later ones
        // only add to counters. Types 1 to 6 count play, download, add, favourite, share and MV.
        if (state == 1 && this.searchStat.getState() != 1) {
            this.searchStat.setSongHash(hash);
            this.searchStat.setPosition(position);
            this.searchStat.setType(actionType);
        }
        this.searchStat.setState(state);
        switch (actionType) {
            case 1:
                searchStat.setPlayCount(searchStat.getPlayCount() + 1);
                break;
            case 2:
                searchStat.setDownloadCount(searchStat.getDownloadCount() + 1);
                break;
            case 3:
                searchStat.setAddCount(searchStat.getAddCount() + 1);
                break;
            case 4:
                searchStat.setFavoriteCount(searchStat.getFavoriteCount() + 1);
                break;
            case 5:
                searchStat.setShareCount(searchStat.getShareCount() + 1);
                break;
            case 6:
                searchStat.setMvCount(searchStat.getMvCount() + 1);
                break;
            default:
                break;
        }
    }

    public SearchValidity getSearchValidity() {
        // Other pages read and replace the live record through these two methods.
        return searchStat;
    }

    public void setSearchValidity(SearchValidity searchStat) {
        this.searchStat = searchStat;
    }

    public SearchResultAdapter getSongResultAdapter() {
        // Returns null if the song page is missing; the cast assumes its adapter is a
        // SearchResultAdapter.
        if (searchResults[0] == null) {
            return null;
        }
        return (SearchResultAdapter) searchResults[0].getAdapter();
    }

    public int getResultCount() {
        // Server total held by the song page.
        if (searchResults[0] == null) {
            return 0;
        }
        return ((SongSearchResult) searchResults[0]).totalCount;
    }

    //主要针对主界面跳搜索的播放
    public void setPendingSong(KGSong pendingSong) {
        // Played from onDestroy through the event bus.
        this.pendingSong = pendingSong;
    }

    @Override
    public String getIdentifier() {
        // The current query is appended to the base identifier, e.g. ".../abc" after searching
        // "abc".
        if (currentQuery != null) {
            return super.getIdentifier() + "/" + currentQuery;
        }
        return super.getIdentifier();
    }

    @Override
    protected void onSkinAllChanged() {
        // Each page redraws its adapter, a missing adapter or page is reported, loaded pages
        // redraw their header, and all take the new skin; the hot tags and list selectors are
        // rebuilt in the new colours.
        super.onSkinAllChanged();
        for (int i = 0; i < searchResults.length; i++) {
            BaseSearchResult searchResult = searchResults[i];
            if (searchResult != null && searchResult.getAdapter() != null) {
                searchResult.getAdapter().notifyDataSetChanged();
            } else {
                ErrorReporter.report("i: " + i + " searchResult: " + (searchResult == null));
            }
            if (searchResult != null) {
                if (searchResult.isLoaded) {
                    searchResult.updateHeader();
                }
                searchResult.updateSkin();
            }
        }
        showHotKeywords(SearchHistory.getChannels());
        applyListSelector();
    }

    private void applyListSelector() {
        // Skin selector, falling back to the built-in drawable.
        Drawable selector = SkinEngine.getInstance().getDrawable("skin_list_selector",
                R.drawable.skin_list_selector);
        if (recListView != null) {
            recListView.setSelector(selector);
        }
        if (historyHintListView != null) {
            historyHintListView.setSelector(selector);
        }
    }

    @Override
    public int getSubPage() {
        // 100 for a special page, the override for a keyed page, otherwise the current tab index.
        if (isSpecialPage) {
            return 100;
        }
        if (isKeyedPage) {
            return subPageOverride;
        }
        return currentTab;
    }

    private void applyHint(String hint) {
        // Forces the default hint only when offline or when network use isn't allowed. Otherwise
        // a non-empty hint is shown, and an empty one leaves the current hint.
        if (!DisplayUtils.isNetworkAvailable(getContext()) || !LoginManager.canUseNetwork()) {
            searchEditText.setHint(R.string.navigation_search_hint);
        } else if (!TextUtils.isEmpty(hint)) {
            searchEditText.setHint(hint);
        }
    }

    private void registerEventBus() {
        // Registered only once; unregisterEventBus removes it from the default bus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusKeys.register(getContext().getClassLoader(), getClass().getName(), this);
        }
    }

    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(FragmentRoute fragmentRoute) {
        // Route events open the given fragment with its arguments.
        startFragment(fragmentRoute.getFragmentClass(), fragmentRoute.getArgs());
    }

    public void onEventMainThread(NameHolder nameHolder) {
        // A NameHolder event searches the box text.
        searchFromEvent();
    }

    public String buildIdentifier(String query) {
        // Example: with key_identifier "home" and query "abc", the path joins "home" and the base
        // identifier plus "/abc"; a missing argument or key gives an empty first segment.
        String source = getArguments() == null ? "" : getArguments().getString("key_identifier", "");
        String id = query != null ? super.getIdentifier() + "/" + query : super.getIdentifier();
        return MediaPathConstants.newPathBuilder().addSegment(source).addSegment(id).toString();
    }

    public StatDetail getStatDetail() {
        // Never returns null: after teardown a new empty record is returned.
        if (statistics == null) {
            return new StatDetail();
        }
        return statistics;
    }

    public void setKeepOriginal(boolean keepOriginal) {
        // Read by the song page's next request.
        this.keepOriginal = keepOriginal;
    }

    /** Posts the event on the default EventBus. */
    public void postEvent(Object event) {
        EventBus.getDefault().post(event);
    }

    public void setStatDetail(StatDetail statDetail) {
        // Replaces the record that sendStatDetail will send.
        this.statistics = statDetail;
    }

    private void sendStatDetail() {
        // Sent only from the song tab with a valid record, filled with the source, event code,
        // result count, previous keyword and the session id, "0" without a stat record.
        if (statistics != null && currentTab == 0 && statistics.isValid()) {
            statistics.setSource(statSource);
            statistics.setEventType(searchEventType);
            statistics.setResultCount(statSize);
            statistics.setKeyword(prevKeyword);
            statistics.setSessionId(getSearchValidity() == null ? "0" : getSearchValidity().getSessionId());
            BackgroundServiceUtil.trackTask(new DetailedStatTask(selfFragment.getContext(), statistics));
        }
    }

    @Override
    public void onItemClick4(String key) {
        // History panel pick: needs a network and permission to use it, then searches as a history
        // pick (type 4).
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.canUseNetwork()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        searchInputType = 4;
        searchEventType = 4;
        keyEventType = 4;
        tipEventType = 4;
        searchByRecommend(key);
        lastSearchKey = key;
    }

    @Override
    public void onHistoryTouched() {
        // The keyboard hides only when a focused view still has a window.
        if (getContext().getCurrentFocus() != null && getContext().getCurrentFocus().getWindowToken() != null) {
            hideSoftInput();
        }
    }

    /** The history panel entered its delete mode: the keyboard goes, as on a touch of the panel. */
    @Override
    public void onEditModeEntered() {
        onHistoryTouched();
    }

    @Override
    public void onItemClick3(ViperHotSearchConfigEntity.HotSearchItem hotSearchItem) {
        // Hot item pick: needs a network and permission, and ignores null items.
        if (!DisplayUtils.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_network);
            return;
        }
        if (!LoginManager.canUseNetwork()) {
            DisplayUtils.showOfflineDialog(getActivity());
            return;
        }
        if (hotSearchItem == null) {
            return;
        }
        // An item without a type searches its keyword as a hot item (type 6, event codes 5).
        if (TextUtils.isEmpty(hotSearchItem.getType())) {
            if (!TextUtils.isEmpty(hotSearchItem.getSearchKeyWord())) {
                searchInputType = 6;
                searchEventType = 5;
                keyEventType = 5;
                tipEventType = 5;
                searchByRecommend(hotSearchItem.getSearchKeyWord());
                lastSearchKey = hotSearchItem.getSearchKeyWord();
            }
            return;
        }
        String type = hotSearchItem.getType();
        switch (type) {
            // "专辑" opens the album, "歌单" the playlist and "h5" a web page that needs the keyboard;
            // any other type searches the keyword like an untyped item. The album and playlist
            // cases set the play path from the title.
            case "专辑": {
                Bundle bd = new Bundle();
                bd.putString("apm_from_page_source", "search");
                bd.putInt("albumid", hotSearchItem.getAlbumId());
                bd.putString("mTitle", hotSearchItem.getTitle());
                bd.putBoolean("statis_from_search_key", true);
                ViperUtils.setPlayPath("/搜索/热门搜索/" + hotSearchItem.getTitle());
                selfFragment.startFragment(AlbumDetailFragment.class, bd);
                break;
            }
            case "歌单": {
                Bundle bundle = new Bundle();
                bundle.putInt("activity_index_key", 19);
                bundle.putString("title_key", hotSearchItem.getTitle());
                bundle.putInt("list_id", hotSearchItem.getSpecialId());
                bundle.putString("playlist_name", hotSearchItem.getTitle());
                bundle.putInt("source_type", 3);
                bundle.putString("source_net_detail", "search");
                bundle.putInt("list_type", 2);
                bundle.putInt("specialid", hotSearchItem.getSpecialId());
                bundle.putBoolean("from_discovery", true);
                bundle.putBoolean("statis_from_search_key", true);
                selfFragment.getArguments().putString("key_custom_identifier", "歌单");
                ViperUtils.setPlayPath("/搜索/热门搜索/" + hotSearchItem.getTitle());
                selfFragment.startFragment(SpecialDetailFragment.class, bundle);
                break;
            }
            case "h5": {
                Bundle h5Bundle = new Bundle();
                h5Bundle.putString("web_title", hotSearchItem.getTitle());
                h5Bundle.putString("web_url", hotSearchItem.getH5Url());
                h5Bundle.putBoolean("extra_need_keyboard", true);
                startFragment(KGFelxoWebFragment.class, h5Bundle);
                break;
            }
            default:
                if (!TextUtils.isEmpty(hotSearchItem.getSearchKeyWord())) {
                    searchInputType = 6;
                    searchEventType = 5;
                    keyEventType = 5;
                    tipEventType = 5;
                    searchByRecommend(hotSearchItem.getSearchKeyWord());
                    lastSearchKey = hotSearchItem.getSearchKeyWord();
                }
                break;
        }
    }

    @Override
    public void onEmpty() {
        // The hot panel hides when it has nothing to show.
        if (hotView != null) {
            hotView.setVisibility(View.GONE);
        }
    }

    public void onHotLoaded() {
    }

    protected void setForegroundVisible(boolean visible) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public boolean canScrollNext() {
        return true;
    }

    @Override
    public int getThisPage() {
        return 38;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    public SearchMainFragment getSelf() {
        return this;
    }

    static class InitHandler extends Handler {
        /**
         * Holds the fragment weakly so a pending message does not keep a closed page alive, and
         * acts only while it is alive.
         */
        private final WeakReference<SearchMainFragment> fragmentRef;

        public InitHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<SearchMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                SearchMainFragment fragment = fragmentRef.get();
                if (fragment != null && fragment.isAlive()) {
                    fragment.loadSearchHint(); // 加载搜索框提示词
                }
            }
        }
    }

    /**
     * 本地音乐查询及云盘状态查询
     */
    static class SearchFilterHandler extends Handler {
        /**
         * Runs local filtering, cloud matching and accompaniment lookups on the work looper; it
         * holds the fragment weakly and does nothing once the page is gone.
         */
        private final WeakReference<SearchMainFragment> fragmentRef;

        public SearchFilterHandler(Looper looper, SearchMainFragment fragment) {
            super(looper);
            fragmentRef = new WeakReference<SearchMainFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            SearchMainFragment fragment = fragmentRef.get();
            if (fragment == null || !fragment.isAlive()) {
                return;
            }
            switch (msg.what) {
                case 9: {
                    // Cloud match: state 1 goes to message 14 with arg1 0 (download); another
                    // state or no match sends arg1 1, the latter with an empty LocalMusic.
                    LocalMusic music = CloudToolHelper.matchOnline((LocalMusic) msg.obj);
                    if (music != null) {
                        if (music.getCloudState() == 1) {
                            fragment.resultHandler.removeMessages(14);
                            fragment.resultHandler.obtainMessage(14, 0, 0, music).sendToTarget();
                        } else {
                            fragment.resultHandler.removeMessages(14);
                            fragment.resultHandler.obtainMessage(14, 1, 0, music).sendToTarget();
                        }
                    } else {
                        fragment.resultHandler.removeMessages(14);
                        fragment.resultHandler.obtainMessage(14, 1, 0, new LocalMusic()).sendToTarget();
                    }
                    break;
                }
                case 15: {
                    // Filters the local library with the lower-cased key k. Each song is checked
                    // in priority order: name or singer, then lyricist or composer, then arranger
                    // or producer, and is added at most once. Example: k "li" matches a singer "li
                    // ming" in the first test, so its credits are never checked.
                    String k = (String) msg.obj;
                    Message message = fragment.resultHandler.obtainMessage(16);
                    ArrayList<LocalMusic> songs = LocalMusicManager.localMusicList.getList();
                    ArrayList<LocalMusic> list = new ArrayList<LocalMusic>();
                    for (LocalMusic song : songs) {
                        if (song != null && song.getKGFile() != null) {
                            String songNameStr = song.getKGFile().getSongName();
                            if (!TextUtils.isEmpty(songNameStr)) {
                                songNameStr = songNameStr.toLowerCase();
                            }
                            String singerNameStr = song.getKGFile().getSingerName();
                            if (!TextUtils.isEmpty(singerNameStr)) {
                                singerNameStr = singerNameStr.toLowerCase();
                            }
                            String lyricist = song.getKGFile().getLyricist();
                            if (!TextUtils.isEmpty(lyricist)) {
                                lyricist = lyricist.toLowerCase();
                            }
                            String arranger = song.getKGFile().getArranger();
                            if (!TextUtils.isEmpty(arranger)) {
                                arranger = arranger.toLowerCase();
                            }
                            String composer = song.getKGFile().getComposer();
                            if (!TextUtils.isEmpty(composer)) {
                                composer = composer.toLowerCase();
                            }
                            String producer = song.getKGFile().getProducer();
                            if (!TextUtils.isEmpty(producer)) {
                                producer = producer.toLowerCase();
                            }

                            if ((!TextUtils.isEmpty(songNameStr) && songNameStr.contains(k))
                                    || (!TextUtils.isEmpty(singerNameStr) && singerNameStr.contains(k))) {
                                //歌名和歌手
                                if (fragment.applyTextHighlight(song, songNameStr, singerNameStr, k)) {
                                    list.add(song);
                                }
                            } else if ((!TextUtils.isEmpty(lyricist) && lyricist.contains(k))
                                    || (!TextUtils.isEmpty(composer) && composer.contains(k))) {
                                //作词作曲
                                if (fragment.applyMagicEyeSpans(song, k, lyricist, composer, true)) {
                                    list.add(song);
                                }
                            } else if ((!TextUtils.isEmpty(arranger) && arranger.contains(k))
                                    || (!TextUtils.isEmpty(producer) && producer.contains(k))) {
                                if (fragment.applyMagicEyeSpans(song, k, arranger, producer, false)) {
                                    list.add(song);
                                }
                            }
                        }
                    }
                    message.obj = list;
                    // Any older list still pending is dropped, so only the latest filter reaches
                    // the adapter.
                    fragment.resultHandler.removeMessages(16); //remove前面可能已经发过的消息
                    fragment.resultHandler.sendMessageDelayed(message, 2L);
                    break;
                }
                case 17: {
                    // The accompaniment lookup result goes on to message 18.
                    LocalMusic updated = fragment.updateLocalMusic((LocalMusic) msg.obj);
                    fragment.resultHandler.removeMessages(18);
                    fragment.resultHandler.obtainMessage(18, updated).sendToTarget();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 查询搜索提示
     */
    private class KeywordHintHandler extends Handler {

        /**
         * Inner class on the work looper, so the blocking fetch runs off the view side while still
         * reading keepKeyWord and hintCache. Open and state stats are reported around each fetch,
         * and a null result counts as no suggestions.
         */
        public KeywordHintHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            String keyword = (String) message.obj;
            if (DebugLog.enabled) {
                DebugLog.log("搜索", "keyword==" + keyword);
            }
            SearchStatReporter.reportOpen();
            SearchHintResult searchHintResult = new SearchHintFetcher().fetchHints(keyword);
            SearchStatReporter.reportState(searchHintResult);
            if (searchHintResult == null) {
                resultHandler.removeMessages(4);
                resultHandler.sendEmptyMessage(4);
            } else {
                String[] result = searchHintResult.getHints();
                if (DebugLog.enabled) {
                    DebugLog.log("搜索", "结果==" + result.length);
                }
                if (DebugLog.enabled) {
                    DebugLog.log("搜索", "mkeepKeyWord==" + keepKeyWord);
                }
                String key = searchHintResult.getKeyword();
                if (DebugLog.enabled) {
                    DebugLog.log("搜索", "key==" + key);
                }
                // A reply counts only if it was fetched for the text still in the box. Replies for
                // earlier text are treated as no result. The check and the cache write run on the
                // main thread, where message 3 reads the array back.
                if (result != null && result.length > 0) {
                    final String[] hints = result;
                    final String replyKey = key;
                    resultHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (replyKey != null && replyKey.equals(keepKeyWord)) {
                                hintCache.put(replyKey, hints);
                                resultHandler.removeMessages(3);
                                resultHandler.sendEmptyMessage(3);
                            } else {
                                resultHandler.removeMessages(4);
                                resultHandler.sendEmptyMessage(4);
                            }
                        }
                    });
                } else {
                    resultHandler.removeMessages(4);
                    resultHandler.sendEmptyMessage(4);
                }
            }
        }
    }

    /**
     * Holds the three page views in searchResults order and adds or removes them as the pager
     * asks.
     */
    class ResultPagerAdapter extends PagerAdapter {
        private List<View> views = new ArrayList<View>();

        public ResultPagerAdapter() {
            BaseSearchResult[] results = SearchMainFragment.this.searchResults;
            int length = results.length;
            for (int i = 0; i < length; i++) {
                views.add(results[i].createTabView());
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (position >= 0 && position < views.size()) {
                container.removeView(views.get(position));
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The views are rebuilt from the pages if the list is ever empty.
            if (views.size() <= 0) {
                for (BaseSearchResult result : SearchMainFragment.this.searchResults) {
                    views.add(result.createTabView());
                }
            }
            if (position >= 0 && position < views.size()) {
                // Added at index 0 and returned as the page key that isViewFromObject compares.
                container.addView(views.get(position), 0);
                return views.get(position);
            }
            if (DebugLog.enabled) {
                DebugLog.log("hch-search", "position = " + position + " mListViews.size() " + views.size());
            }
            return null;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class StartupHandler extends Handler {

        public StartupHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Blocks this looper until the fragment's first start, then has historyHandler
                    // redo the history and hot setup.
                    SearchMainFragment.this.waitForFragmentFirstStart();
                    historyHandler.sendEmptyMessage(1);
                    break;
                case 2: {
                    // Runs the count request, ignoring any failure, reads the callback's data, and
                    // then loads the hot-keyword channels whether or not the request succeeded.
                    SearchCountRequest request = new SearchCountRequest(SearchMainFragment.this.getContext());
                    ResponseCallback responseCallback = new SearchBytesCallback();
                    RequestExecutor2 executor = RequestExecutor2.create();
                    try {
                        executor.execute(request, responseCallback);
                    } catch (Exception e) {
                    }
                    responseCallback.getResponseData((Object) null);
                    SearchHistory.loadChannels();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Title and URL of a hot tag, stored as the view tag and read by flowTagClickListener.
     */
    static class ItemTag {
        public final String title;
        public final String url;

        public ItemTag(String title, String url) {
            this.title = title;
            this.url = url;
        }
    }
}
