/*
 * Shows the skin center: it loads theme data in the background, groups it into categories in a
 * 12-span grid with a tab strip kept in step with scrolling, and applies or downloads a skin when
 * a theme is chosen. loadThemeData runs a main, io, main chain. Its io step fills categoryItems,
 * fallbackItems, themeItemsById and tabNames through prepareData, and its last step binds
 * everything in applyLoadedData. A chosen theme arrives as a ThemeItemEvent and goes to
 * applyThemeItem, which loads a local skin at once or submits a SkinDownloadTask. Downloader and
 * skin-engine callbacks reach the UI only as messages 2, 4, 6 and 7 on MessageHandler. The touch
 * listener reads the four Rect maps shared with KgSkinItemDecoration, and the scroll and tab code
 * clears those maps whenever the shown group changes.
 */
package com.zaltatro.android.skin;

import com.zaltatro.framework.events.EventBusKeys;

import com.zaltatro.android.app.login.LoginManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.app.a.ParamStatReport;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.entity.SongRequest;
import com.zaltatro.android.common.imagecrop.CropImage;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.gallery.GalleryBuilder;
import com.zaltatro.android.skin.download.SkinDownloader;
import com.zaltatro.android.skin.entity.AlbumExtra;
import com.zaltatro.android.skin.entity.SkinDownloadTask;
import com.zaltatro.android.skin.entity.ThemeCategory;
import com.zaltatro.android.skin.entity.ThemeItem;
import com.zaltatro.android.skin.event.ThemeItemEvent;
import com.zaltatro.android.skin.event.ThemeSetEvent;
import com.zaltatro.android.skin.listener.ThumbClickListener;
import com.zaltatro.android.skin.request.ThemeStoreManager;
import com.zaltatro.android.skin.request.ThemeStoreResult;
import com.zaltatro.android.skin.utils.SkinThemeCache;
import com.zaltatro.android.skin.utils.SkinThemeHelper;
import com.zaltatro.android.skin.utils.SkinUpdateManager;
import com.zaltatro.android.skin.utils.ThemeJsonParser;
import com.zaltatro.android.skin.utils.ThemeSizeUtils;
import com.zaltatro.android.skin.widget.SkinPreviewController;
import com.zaltatro.android.skin.widget.SkinRecyclerView;
import com.zaltatro.android.skin.widget.ThemeState;
import com.zaltatro.common.apm.auto.net.NetTaskInfo;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.KGImageView;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.dialog8.DialogClickListener;
import com.zaltatro.common.dialog8.DialogOption;
import com.zaltatro.common.dialog8.popdialogs.MessageDialog;
import com.zaltatro.common.musicfees.mediastore.entity.FeeSong;
import com.zaltatro.common.musicfees.mediastore.entity.MusicFeesResponse;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.common.skinpro.config.SkinPaths;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.skinpro.engine.SkinManager.SkinChangeListener;
import com.zaltatro.common.skinpro.manager.SkinManager;
import com.zaltatro.common.skinpro.utils.SkinVerChecker;
import com.zaltatro.common.statistics.StatisticsDispatcher;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.swipeTab.SwipeTabView;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.common.widget.ViewUtils;
import com.zaltatro.framework.musicfees.ListUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceKeys;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.framework.statistics.easytrace.task.SkinTraceTask;
import com.zaltatro.ktv.framework.common.util.CollectionUtils;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Fragment for the skin list. As a DownloadListener2 it gets onStart, onError and notifySuccess
 * from SkinDownloader. onError and notifySuccess are turned into handler messages, so views are
 * changed only from handleMessage.
 */
public class SkinMainFragment extends DelegateFragment implements SkinDownloader.DownloadListener2 {

    private SkinRecyclerView recyclerView;
    private View loadingView;
    private KgSkinItemDecoration itemDecoration;
    /**
     * Output folder passed to the crop screen in createCropIntent as "outputFolder".
     */
    private static final String skinDir = CommonConstants.APP_ROOT_DIR + "/.skin/";
    /**
     * Set when loadThemeData starts and read with requestEndTime to report the load time in
     * milliseconds as a transaction parameter.
     */
    private long requestStartTime;
    private long requestEndTime;
    /**
     * Four maps shared by reference with KgSkinItemDecoration, each keyed by group. The touch
     * listener hit-tests against them, and the scroll and tab code clears the top, mid and bottom
     * maps whenever the visible group changes.
     */
    private HashMap<SkinCategory, Rect> topRects;
    private HashMap<SkinCategory, Rect> midRects;
    private HashMap<SkinCategory, Rect> bottomRects;
    private HashMap<SkinCategory, Rect> itemRects;
    /**
     * Recorded on ACTION_DOWN. A tap counts only when both the down point and the up point fall
     * inside the same rectangle, so a drag that ends over a header does nothing.
     */
    private int touchDownX;
    private int touchDownY;
    /**
     * Starts empty. A failed online fetch swaps in the response's own NetTaskInfo with retry count
     * 1, and applyLoadedData may add an E5 code before attaching it to the report.
     */
    private NetTaskInfo netTrace;
    private SkinOnlineGridAdapter gridAdapter;
    private SkinCallback callback;
    /**
     * Sent to SkinColorActivity as "_arg_from_id" and passed to the apply and download traces in
     * applyThemeItem.
     */
    private int fromId = -1; //皮肤中心入口来源

    /**
     * Passed to ThemeStoreManager on both the online request and the cache load.
     */
    private final CacheManager deviceInfo = CacheManager.getInstance(KGCommonApplication.getContext());//检测参数缓存
    /**
     * These three are written on the io thread in loadThemeData and read in applyLoadedData only
     * when nothing loaded, to choose the error detail code.
     */
    private boolean hasSim;   //检测参数sim卡检测
    private boolean isWifi;   //检测参数isWifi
    private boolean isOnline; //检测参数是否在线

    private View rootView;
    private RequestManager subscriptions;
    private SkinDownloader skinManager;
    //缓存类
    private SkinThemeHelper skinDataCache;
    /**
     * Theme items by id. This stays null until prepareData runs. applyThemeItem looks download
     * details up here, and findThemeById returns null while it is unset.
     */
    private SparseArray<ThemeItem> themeItemsById = null;
    private SwipeTabView tabView;
    private SwipeTabViewScrollContainer tabContainer;
    private MessageHandler handler;
    /**
     * Set to 1 after a successful online fetch or any cache load, and to 0 after a failed online
     * fetch. applyLoadedData uses it only to choose detail "999".
     */
    private int netState;

    /**
     * The group at the top of the list on the last scroll sync. scrollToTab sets it to null so
     * that the next sync seeds it again, not compares against a stale group.
     */
    private SkinCategory currentCategory;//当前选中的皮肤类型
    /**
     * Filled first in prepareData from the raw categories, then rebuilt in applyLoadedData from
     * the adapter's groups. Positions in this list are the positions of tabView's tabs.
     */
    private final ArrayList<String> tabNames = new ArrayList<>();//tab列表
    /**
     * Path of the custom background and whether that file exists (1) or not (0). A tap on the
     * local thumbnail opens the color screen when the state is 1 and the gallery when it is 0.
     */
    private String mainBgPath;
    private int mainBgState = 0;

    //分组元素
    private final HashMap<SkinCategory, ArrayList<ThemeItem>> categoryItems = new HashMap<>();
    //本地皮肤元素数据缓存
    private final SparseArray<ThemeItem> fallbackItems = new SparseArray<>();
    /**
     * Only gates the "skin changed" success toast in message 6. The lifecycle callbacks below
     * switch it on and off.
     */
    private boolean isResumed = true;//该Fragment是否处于正常使用状态
    /**
     * A vertical band in raw screen coordinates, from below the title area and swipe tab down by
     * one group-tab height. An ACTION_UP on a KGImageView inside this band is consumed.
     */
    private int stickyTop;
    private int stickyBottom;
    /**
     * isProgrammaticScroll is set by scrollToTab so the scroll it causes does not move the tabs
     * again. allowScrollSync stays false from a finger lift or a programmatic scroll until the
     * next scroll state change allows it again.
     */
    private boolean isProgrammaticScroll = false;
    private boolean allowScrollSync = true;

    /**
     * Result of the last load. checkAutoUpdate reads it, so it must be set before that call.
     */
    private LoadedData loadedData;

    /**
     * Skin-engine callbacks. They touch no views and only post message 6 (loaded) or 7 (failed).
     * Each path then clears the error entry recorded for that skin, and the failure path first
     * reports it with stage "4".
     */
    private final SkinChangeListener skinListener = new SkinChangeListener() {

        @Override
        public void onSkinLoaded(Resources resources, String s) {
            sendHandlerMessage(6);
            com.zaltatro.android.skin.errors.ErrorReporter.getInstance().clearError(s);
        }


        @Override
        public void onSkinFailed(String s) {
            sendHandlerMessage(7);
            com.zaltatro.android.skin.errors.ErrorReporter.getInstance().reportErrorDetail(s, "4", "0");
            com.zaltatro.android.skin.errors.ErrorReporter.getInstance().clearError(s);
        }
    };

    private ThumbClickListener externalThumbListener;
    /**
     * A local-type thumbnail is handled here and opens the color screen or the gallery. Any other
     * thumbnail goes to externalThumbListener, which setThumbListener sets and onDestroyView sets
     * to null.
     */
    private final ThumbClickListener thumbClickListener = new ThumbClickListener() {
        @Override
        public void onThumbClicked(View targetView, ThemeItem item, SkinPreviewController.PreviewSource source) {
            if (item != null && item.isLocalType()) {
                if (mainBgState == 1) {
                    // is_using is 1 when a custom skin is in use and 2 when a background file
                    // exists but is not the current skin.
                    int isUsing = 1;
                    if (!SkinPrefs.isCustomSkin()) {
                        isUsing = 2;
                    }
                    startColorActivity(mainBgPath, isUsing);
                } else {
                    openGallery();
                }
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceKeys.SKIN_CUSTOM_BG_CLICK));
            } else {
                externalThumbListener.onThumbClicked(targetView, item, source);
            }
        }
    };

    /**
     * Selects the first tab and scrolls the list to match, because setCurrentItem alone does not
     * move the list. Does nothing before onViewCreated has found tabView.
     */
    public void selectFirstTab() {
        if (tabView != null) {
            tabView.setCurrentItem(0);
            scrollToTab(0);
        }
    }

    /**
     * Results reported to the host. onSkinApplied fires after a local apply, the default skin, and
     * every finished download (message 4). onSkinCheckFailed fires when an item is missing or its
     * version is incompatible. onDownloadFailed fires from message 2.
     */
    interface SkinCallback {
        void onDownloadFailed();

        void onSkinCheckFailed();

        void onSkinApplied();
    }

    public void setCallback(SkinCallback callback) {
        this.callback = callback;
    }

    /**
     * May be called before or after the view exists. When the adapter already exists its progress
     * repository is pointed at the new downloader; otherwise initRecyclerView picks it up.
     */
    public void setSkinDownloader(SkinDownloader downloader) {
        skinManager = downloader;
        skinManager.addListener(this);
        if (gridAdapter != null) {
            gridAdapter.repository = skinManager.getProgressStore();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list starts as in use, so a skin change that finishes before the first resume can
        // still show its toast.
        isResumed = true;

        SkinManager.getInstance().addListener(skinListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.kg_skin_main_layout, container, false);
        return rootView;
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        isResumed = true;
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        isResumed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * Order matters here. The handler must exist before any listener can post. skinDataCache and
     * the downloader must exist before initRecyclerView, because the adapter takes both. Tabs must
     * exist before loadThemeData, whose first step hides tabView.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        ensureHandler();
        skinDataCache = new SkinThemeHelper(getContext());
        netTrace = new NetTaskInfo();
        subscriptions = RequestManager.create();
        loadingView = findViewById(R.id.ll_loading);
        tabView = (SwipeTabView) findViewById(R.id.tab_skin_category_names);
        // Example: a title area of 200 px, a swipe tab of 120 px and a group tab of 100 px give a
        // band from 320 to 420 in raw Y.
        stickyTop = (int) (DisplayUtils.getTitleAreaHeight() + getResources().getDimensionPixelSize(R.dimen.common_swipe_tab_view_height));
        stickyBottom = stickyTop + getResources().getDimensionPixelSize(R.dimen.skin_center_group_tab_height);
        initSkinManager();
        initRecyclerView();
        initTabs();
        EventBusKeys.register(getActivity().getClassLoader(), SkinMainFragment.class.getName(), this);
        loadThemeData();
    }

    private void initRecyclerView() {
        topRects = new HashMap<>();
        midRects = new HashMap<>();
        bottomRects = new HashMap<>();
        itemRects = new HashMap<>();
        recyclerView = (SkinRecyclerView) findViewById(R.id.skin_main_recycle_view);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        recyclerView.setHorizontalScrollBarEnabled(false);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView.setDrawVerticalFrom(
                getResources().getDimensionPixelSize(R.dimen.skin_center_group_tab_height));
        // Twelve spans make it easy to place 3, 4 or full-width cells in one grid.
        KGGridLayoutManager layoutManager = new KGGridLayoutManager(getContext(), 12);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // Recommended cells (or cells with no group) take 3 spans, so four fit in a row.
                // Hot-skin cells take the full 12. Other cells take 4, three to a row.
                SkinCategory category = gridAdapter.getGroupAt(i);
                if (category == null || category.isRecommended()) {
                    return 3;
                } else if (category.isHotSkin()) {
                    return 12;
                }
                ThemeItem item = gridAdapter.getThemeAt(i);
                // The last cell in a group widens only when it is the current item. It fills the
                // rest of its short row: with 7 items, 7 % 3 = 1, so a lone current last cell
                // takes 12 spans. With 5 items, 5 % 3 = 2, so it takes 8 spans next to one 4-span
                // cell.
                if (!item.isCurrent()) {
                    return 4;
                }
                ArrayList<ThemeItem> groupItems = gridAdapter.getGroupItems(category);
                if (groupItems == null || groupItems.isEmpty()) {
                    return 4;
                }
                int itemSize = groupItems.size();
                if ((itemSize % 3) == 0) {
                    return 4;
                } else if ((itemSize % 3) == 1) {
                    if (item == groupItems.get(itemSize - 1)) {
                        return 12;
                    } else {
                        return 4;
                    }
                } else if ((itemSize % 3) == 2) {
                    if (item == groupItems.get(itemSize - 1)) {
                        return 8;
                    } else {
                        return 4;
                    }
                }
                return 4;
            }
        });
        // Created after the span lookup is defined. The lookup reads gridAdapter only at layout
        // time, after this line has run.
        gridAdapter = new SkinOnlineGridAdapter(this, skinManager.getProgressStore(), skinDataCache);
        recyclerView.setAdapter(gridAdapter);
        recyclerView.setLayoutManager(layoutManager);
        // Gives the decoration its view of the adapter: the item and group at a position,
        // neighbour groups, and the column index. The last three arguments are the shared Rect
        // maps it works on.
        itemDecoration = new KgSkinItemDecoration(new KgSkinItemDecoration.DecorationAdapter() {

            @Override
            public ThemeItem getThemeItem(int position) {
                return gridAdapter.getThemeAt(position);
            }

            @Override
            public SkinCategory getCategory(int position) {
                return gridAdapter.getGroupAt(position);
            }

            @Override
            public SkinCategory getCategoryBelow(SkinCategory category) {
                return gridAdapter.getGroupHead(category);
            }

            @Override
            public SkinCategory getNextCategory(SkinCategory category, ThemeItem item, int columnIndex) {
                return gridAdapter.resolveGroup(category, item, columnIndex);
            }

            @Override
            public int getColumnIndex(int adapterPosition, boolean isHeaderFooterChecked) {
                return gridAdapter.getGroupSize(adapterPosition, isHeaderFooterChecked);
            }
        }, getResources().getDimensionPixelSize(R.dimen.skin_center_group_tab_height), topRects, midRects, bottomRects, itemRects);
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setOnTouchListener(touchListener);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first scroll event after scrollToTab is swallowed, and the flag is cleared
                // so later events sync again.
                if (!allowScrollSync || isProgrammaticScroll) {
                    isProgrammaticScroll = false;
                    return;
                }
                updateTabsOnScroll(recyclerView);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // While a programmatic scroll is running, sync stays off until the list goes idle
                // (state 0). Any other state change, such as a new user drag after a finger lift,
                // turns sync back on.
                super.onScrollStateChanged(recyclerView, newState);
                if (isProgrammaticScroll) {
                    allowScrollSync = false;
                    if (newState == 0) {
                        allowScrollSync = true;
                        isProgrammaticScroll = false;
                    }
                } else {
                    allowScrollSync = true;
                }
            }
        });
    }

    /**
     * Moves the tab indicator and the selected tab to follow the group of the first visible cell.
     */
    private void updateTabsOnScroll(RecyclerView recyclerView) {
        KGGridLayoutManager layoutManager = (KGGridLayoutManager) recyclerView.getLayoutManager();
        int firstVisible = layoutManager.findFirstVisibleItemPosition();
        View firstVisibleView = layoutManager.findViewByPosition(firstVisible);
        int top = firstVisibleView.getTop();
        SkinCategory category = gridAdapter.getGroupAt(firstVisible);
        if (category == null) {
            return;
        }
        SkinCategory nextCategory = gridAdapter.resolveGroup(category, firstVisible);
        if (currentCategory == null) {
            currentCategory = category;
        }
        // The fraction of the first visible cell scrolled above the top. A top of -60 with a
        // height of 200 gives 0.3.
        float offset = Math.abs(top * 1.0f / firstVisibleView.getHeight());
        int categoryIndex = gridAdapter.indexOfGroup(category);
        // The indicator rests on the current tab when there is no next group, when the next group
        // is the hot list, or when the next cell is still in the same group.
        if (nextCategory == null || nextCategory.isHotSkin()) {
            tabView.scrollIndicator(tabView.getCurrentItem(), 0, 0);
        } else if (category.getId() == nextCategory.getId() && category.getName().equals(nextCategory.getName())) {
            tabView.scrollIndicator(tabView.getCurrentItem(), 0, 0);
        } else {
            // bottom <= height means the cell's top is at or above the list top. The indicator
            // then slides from the previous tab by offset, capped at 1, and the tab steps back one
            // when it still shows this group.
            if (firstVisibleView.getBottom() <= firstVisibleView.getHeight()) {
                if (categoryIndex == tabView.getCurrentItem()) {
                    midRects.clear();
                    bottomRects.clear();
                    topRects.clear();
                    tabView.setCurrentItem(categoryIndex - 1);
                }
                tabView.scrollIndicator(categoryIndex - 1, Math.min(offset, 1), 0);
            }
        }
        // Groups are compared by both id and name. When the group changes the header rectangles
        // are stale, so they are cleared before the tab is reselected.
        if (currentCategory.getId() != category.getId() || !currentCategory.getName().equals(category.getName())) {
            midRects.clear();
            bottomRects.clear();
            topRects.clear();
            boolean scrollDown = gridAdapter.indexOfGroup(currentCategory) < gridAdapter.indexOfGroup(category);
            // The hot group has no tab of its own and maps to the tab named "推荐". indexOf returns
            // -1 when no tab has that name.
            tabView.setCurrentItem(tabNames.indexOf(category.isHotSkin() ? "推荐" : category.getName()));
            if (scrollDown) {
                tabView.scrollIndicator(tabView.getCurrentItem(), 0, 0);
            }
            tabContainer.scrollToTab(tabView, tabView.getCurrentItem(), 0, true);
        }
        currentCategory = category;
    }

    /**
     * Loads the theme list on the io thread. It shows the loading view first and binds the result
     * on the main thread.
     */
    private void loadThemeData() {
        requestStartTime = System.currentTimeMillis();

        Subscription subscription = Observable.just(null)
                .observeOn(AndroidSchedulers.mainThread()).map(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object loadingViewVisible) {
                        setLoadingVisible(loadingView);
                        tabView.setVisibility(View.GONE);
                        return DisplayUtils.isNetworkAvailable(getActivity());
                    }
                }).observeOn(Schedulers.io()).map(new Func1<Boolean, LoadedData>() {
                    @Override
                    public LoadedData call(Boolean isOnlineRequest) {
                        LoadedData result = new LoadedData();
                        // Locally installed themes. They become fallbackItems and are scanned by
                        // checkAutoUpdate.
                        result.featuredItems = skinDataCache.listLocalThemes(true);//本地顶部数据
                        isWifi = DisplayUtils.isWifiConnected(KGCommonApplication.getContext());
                        isOnline = LoginManager.isOnline();
                        hasSim = DisplayUtils.hasSimCard(KGCommonApplication.getContext());
                        ThemeStoreResult response;
                        if (isOnlineRequest) {
                            //请求线上数据
                            response = requestOnlineThemes();
                            // Status 1 means success. Any other status keeps the response's data
                            // and records its network info for the failure report.
                            if (response.status == 1) {
                                netState = 1;
                            } else {
                                //获取皮肤列表失败
                                netState = 0;
                                NetTaskInfo info = response.netInfo;
                                if (info != null) {
                                    netTrace = info;
                                    netTrace.setRetryCount(1);
                                }
                            }
                        } else {
                            //获取本地皮肤类数据
                            response = new ThemeStoreManager().loadCache(deviceInfo);
                            netState = 1;
                        }
                        // applyLoadedData shows the no-network toast only when this is false and
                        // no categories came back.
                        result.fromCache = !isOnlineRequest;
                        result.themeMap = response.themes;//线上皮肤或者本地皮肤
                        result.categoryGroups = response.categories;//本地皮肤或者线上皮肤
                        // Published to the shared cache, which checkAutoUpdate later asks for an
                        // outdated copy of the current skin.
                        SkinThemeCache.getInstance().setThemeItems(result.themeMap);
                        // Runs on the io thread and fills the fragment's maps and tab names before
                        // the main thread binds them.
                        prepareData(result);
                        return result;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<LoadedData>() {
                    @Override
                    public void call(LoadedData data) {
                        requestEndTime = System.currentTimeMillis();
                        // applyLoadedData must run before adjustLastRowHeight, because the height
                        // needs the adapter's groups.
                        applyLoadedData(data);
                        setLoadingVisible(null);
                        adjustLastRowHeight();
                    }
                });
        // Tracked so onDestroy can clear it along with the other requests.
        subscriptions.add(subscription);
    }

    //动态调整皮肤中心最后一个类型的间距位置
    private void adjustLastRowHeight() {
        SkinCategory category = gridAdapter.getGroupByIndex(SkinThemeManager.getInstance().getCategories().size() - 1);
        if (category == null) {
            return;
        }
        if (category.isRecommended() || category.isHotSkin()) {
            return;
        }
        int titleHeight = getContext().getResources().getDimensionPixelSize(R.dimen.common_title_bar_height);
        int tabHeight = tabContainer.getVisibility() == View.VISIBLE ? getContext().getResources().getDimensionPixelSize(R.dimen.kg_common_swip_tab_height) : 0;
        int contentHeight = DeviceUtils.getScreenHeight(KGCommonApplication.getContext());
        // Screen height minus the status bar (API 19+), title bar, visible tab strip, one item row
        // (item height + 65 dp) and the group tab. Example: 1920 - 60 - 144 - 120 - 400 - 195 -
        // 120 = 881 px.
        contentHeight = contentHeight -
                (DisplayUtils.getSdkInt() >= 19 ? DisplayUtils.getStatusBarHeight(getContext()) : 0)
                - titleHeight
                - tabHeight
                - ThemeSizeUtils.getThemeItemSize()[1]
                - DisplayUtils.dip2px(KGCommonApplication.getContext(), 65f)
                - getResources().getDimensionPixelSize(R.dimen.skin_center_group_tab_height);
        int count = category.getThemeCount();
        // Rows are count / 3 rounded up. Every row after the first also takes up space, so 4 items
        // give 2 rows and 881 - (400 + 195) = 286 px.
        int rows = count / 3 + (count % 3 > 0 ? 1 : 0);
        contentHeight = contentHeight - ((rows - 1) * (ThemeSizeUtils.getThemeItemSize()[1] + DisplayUtils.dip2px(KGCommonApplication.getContext(), 65f)));
        gridAdapter.setItemHeight(contentHeight);
        gridAdapter.notifyItemChanged(recyclerView.getChildCount() - 1);
    }

    /**
     * Passing loadingView shows it. Passing anything else, such as null, hides it.
     */
    private void setLoadingVisible(View view) {
        ViewUtils.setVisible(loadingView, view == loadingView);
    }

    /**
     * Tab width is the screen width over the tab count, capped at 4.5 visible tabs (5.5 at 720 px
     * and wider). 1080 px with 8 tabs gives 1080 / 5.5 = 196. 1080 px with 3 tabs gives 360. A
     * count of 0 or less gives 0.
     */
    private static int calcTabWidth(Context context, int count) {
        if (count <= 0) {
            return 0;
        }
        int width = DisplayUtils.getScreenWidth(context);
        float f = 4.5f;
        if (width >= 720) {
            f = 5.5f;
        }
        return (int) (width / Math.min(count, f));
    }

    private void reportTabSelected(int position) {
        // position indexes tabNames, so callers pass a tab position. The empty check covers a load
        // that returned no tabs.
        ErrorReporter.check();
        if (tabNames.isEmpty()) {
            return;
        }
        BackgroundServiceUtil.trackTask(new ItemTask(getContext(), EasyTraceKeys.SKIN_CATEGORY_TAB_CLICK, tabNames.get(position)));
    }

    private void initTabs() {
        // Reads the background state before the first tap can use it.
        initMainBackground();
        tabContainer = (SwipeTabViewScrollContainer) findViewById(R.id.stc_tab_container);
        tabView.setOnTabSelectedListener(new SwipeTabView.TabSelectedListener() {
            @Override
            public void onTabSelected(int i) {
                scrollToTab(i);
            }
        });
    }

    /**
     * Scrolls the list so the named group's first cell sits at the top. Sets the programmatic flag
     * first, so the scroll listener does not move the tabs back.
     */
    private void scrollToTab(int position) {
        if (tabNames == null || tabNames.isEmpty()) {
            return;
        }
        isProgrammaticScroll = true;
        String name = tabNames.get(position);
        int index = gridAdapter.indexOfName(name);
        if (index >= 0) {
            // Reset so the next user scroll seeds the group again. The header rectangles are
            // cleared because every header moves.
            currentCategory = null;
            KGGridLayoutManager layoutManager = (KGGridLayoutManager) recyclerView.getLayoutManager();
            int firstVisible = layoutManager.findFirstVisibleItemPosition();
            midRects.clear();
            bottomRects.clear();
            topRects.clear();
            if (index >= firstVisible) {
                layoutManager.scrollToPositionWithOffset(index, 0);
            } else {
                layoutManager.scrollToPositionWithOffset(index, 0);
            }
        }
        // Keeps the selected tab on screen, puts the indicator at rest on the tab, and logs the
        // click even when no group matches the name.
        tabContainer.scrollToTab(tabView, tabView.getCurrentItem(), 0, true);
        tabView.scrollIndicator(position, 0, 0);
        reportTabSelected(position);
    }

    public void setFromId(int fromId) {
        this.fromId = fromId;
    }

    //初始化自定义背景图路径
    private void initMainBackground() {
        mainBgPath = KGApplication.getContext().getFilesDir() + "/skin/main_bg.jpg";
        if (!FileUtils.exists(mainBgPath)) {
            ThemeItem item = ThemeJsonParser.loadCurrentTheme();
            mainBgPath = item != null ? item.getMainBgPath() : "";
        }
        mainBgState = FileUtils.exists(mainBgPath) ? 1 : 0;
    }

    private void startColorActivity(String path, int isUsing) {
        Intent intent = createColorIntent();
        intent.putExtra("pic_path", path);
        intent.putExtra("is_using", isUsing);
        getContext().startActivity(intent);
    }

    private Intent createColorIntent() {
        Intent intent = new Intent(getContext(), SkinColorActivity.class);
        intent.putExtra("_arg_from_id", this.fromId);
        return intent;
    }

    /**
     * Request code 1. Its result goes on to cropping in handleActivityResult.
     */
    private void openGallery() {
        GalleryBuilder.with(this).singleSelect().startForResult(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results for codes 1 (gallery) and 2 (crop) are handled. Cancels and
        // other codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1:
                case 2:
                    handleActivityResult(requestCode, resultCode, data);
                    break;
            }
        }
    }

    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Code 1 sends the picked image to the crop screen as request 2. Code 2 opens the
            // color screen with is_using 3, passing on the crop's action and its "data" string
            // when present.
            if (requestCode == 1) {
                if (data == null) {
                    if (DebugLog.isDebug) {
                        DebugLog.e("SkinCenter", "handleActivityResult data is null!!!");
                    }
                    return;
                }
                Intent intent = createCropIntent();
                intent.setData(data.getData());
                startActivityForResult(intent, 2);
            } else if (requestCode == 2) {
                String action = data.getAction();
                if (action != null) {
                    Intent intent = createColorIntent();
                    intent.setAction(action);
                    intent.putExtra("is_using", 3);
                    if (!TextUtils.isEmpty(data.getStringExtra("data"))) {
                        Bundle bundle = new Bundle();
                        bundle.putString("data", data.getStringExtra("data"));
                        intent.putExtras(bundle);
                    }
                    getContext().startActivity(intent);
                }
            }
        }
    }

    /**
     * The screen size is used both as the aspect ratio and as the output size, so the cropped
     * image matches the screen. For a 1080x1920 screen that is a 1080:1920 ratio saved at
     * 1080x1920.
     */
    private Intent createCropIntent() {
        Intent intent = new Intent(getContext(), CropImage.class);
        int[] dimen = DisplayUtils.getScreenSize(KGApplication.getContext());
        int aspectWidth = dimen[0];
        int aspectHeight = dimen[1];
        intent.putExtra("aspectX", aspectWidth);
        intent.putExtra("aspectY", aspectHeight);
        intent.putExtra("outputFolder", skinDir);
        intent.putExtra("outputX", aspectWidth);
        intent.putExtra("outputY", aspectHeight);
        intent.putExtra("circleCrop", true);
        intent.putExtra("scale", true);
        intent.putExtra("setWallpaper", false);
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("fixHighlightView", true);
        return intent;
    }

    /**
     * Stops downloader callbacks, drops queued messages, releases the adapter's loader and clears
     * pending requests, so no callback reaches the fragment after this.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
        skinManager.removeListener(this);
        releaseHandler();
        if (gridAdapter != null) {
            gridAdapter.releaseBgLoader();
        }
        if (subscriptions != null) {
            subscriptions.clear();
        }
        skinDataCache.cancelRequests();
        System.gc();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        // A global skin change recolors the adapter, resets the transparent background the skin
        // may have replaced, and redraws the decoration in the new colors.
        applyAdapterColor(true);
        recyclerView.setBackgroundColor(Color.TRANSPARENT);
        if (itemDecoration != null) {
            itemDecoration.refreshColors();
        }
    }

    /**
     * Picks the bar color index from the current theme's file path, or 0 when there is no current
     * theme. refresh is false during applyLoadedData because a refresh follows there anyway.
     */
    private void applyAdapterColor(boolean refresh) {
        if (gridAdapter != null) {
            ThemeItem item = ThemeJsonParser.loadCurrentTheme();
            int colorIndex = 0;
            if (item != null) {
                colorIndex = ColorsAdapter.indexOfFileName(item.getThemeFilePath());
            }
            gridAdapter.setBarColorIndex(colorIndex);
            if (refresh) {
                gridAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Detaches host callbacks and listeners. Engine callbacks then stop posting, but any
        // message already queued still reads callback in handleMessage.
        super.onDestroyView();
        setCallback(null);
        setThumbListener(null);
        if (skinManager != null) {
            skinManager.removeListener(this);
        }
        isResumed = false;
        SkinManager.getInstance().removeListener(skinListener);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Removes any queued message of the same kind first, so a burst of identical callbacks shows
     * one toast and one refresh. Shares its lock with ensureHandler and releaseHandler.
     */
    private synchronized void sendHandlerMessage(int what) {
        if (handler == null) {
            return;
        }
        handler.removeMessages(what);
        handler.sendEmptyMessage(what);
    }

    public void setThumbListener(ThumbClickListener listener) {
        externalThumbListener = listener;
    }

    /**
     * Shared by the list and, through setTouchListener, by the adapter's views. It acts only on
     * ACTION_UP and returns false for all other actions.
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownX = (int) event.getX();
                touchDownY = (int) event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A finger lift blocks scroll sync until the next scroll state change, so a fling
                // from this lift does not move the tabs.
                allowScrollSync = false;
                boolean handled = false;
                float eventX = event.getX();
                float eventY = event.getY();
                // Cells that are KGImageView consume the touch only inside the sticky band and
                // skip the rectangle checks.
                if (view instanceof KGImageView) {
                    float rawY = event.getRawY();
                    return rawY >= stickyTop && rawY <= stickyBottom;
                }
                // A tap inside an item rectangle is only marked as handled. The header checks
                // below can still act on the same tap and return first.
                Iterator<SkinCategory> iterator = itemRects.keySet().iterator();
                while (iterator.hasNext()) {
                    SkinCategory category = iterator.next();
                    Rect itemRect = itemRects.get(category);
                    if (itemRect.contains((int) eventX, (int) eventY) && itemRect.contains(touchDownX, touchDownY)) {
                        handled = true;
                        break;
                    }
                }
                // Each header zone sets its group's sort position (top 0, mid 1, bottom 2) only
                // when the group is not already in that position. The first match redraws the list
                // and consumes the tap.
                Iterator<SkinCategory> iterator1 = topRects.keySet().iterator();
                while (iterator1.hasNext()) {
                    SkinCategory category = iterator1.next();
                    Rect itemRect = topRects.get(category);
                    if (itemRect.contains((int) eventX, (int) eventY) && itemRect.contains(touchDownX, touchDownY)
                            && category.getSortType() != 0) {
                        gridAdapter.setGroupPosition(category, 0);
                        gridAdapter.notifyDataSetChanged();
                        return true;
                    }
                }
                Iterator<SkinCategory> iterator2 = midRects.keySet().iterator();
                while (iterator2.hasNext()) {
                    SkinCategory category = iterator2.next();
                    Rect itemRect = midRects.get(category);
                    if (itemRect.contains((int) eventX, (int) eventY) && itemRect.contains(touchDownX, touchDownY)
                            && category.getSortType() != 1) {
                        gridAdapter.setGroupPosition(category, 1);
                        gridAdapter.notifyDataSetChanged();
                        return true;
                    }
                }
                Iterator<SkinCategory> iterator3 = bottomRects.keySet().iterator();
                while (iterator3.hasNext()) {
                    SkinCategory category = iterator3.next();
                    Rect itemRect = bottomRects.get(category);
                    if (itemRect.contains((int) eventX, (int) eventY) && itemRect.contains(touchDownX, touchDownY)
                            && category.getSortType() != 2) {
                        gridAdapter.setGroupPosition(category, 2);
                        gridAdapter.notifyDataSetChanged();
                        return true;
                    }
                }
                return handled;
            }
            return false;
        }
    };

    /**
     * Logs the skin code before loading, so the trace is sent even if the load then fails.
     */
    private void recordSkinUsed(final String itemPath) {
        String skinCode = SkinPrefs.resolveSkinCode(itemPath);
        StatisticsDispatcher.dispatch(new SkinTraceTask(getApplicationContext(), skinCode));
        SkinManager.getInstance().loadSkin(itemPath);
    }

    /**
     * Applies a chosen theme in one of three ways. The default skin is applied at once, an
     * installed skin in state USE is loaded from disk, and a missing or updatable skin is queued
     * for download. applySkinMode marks an apply trace and sendDownloadMsg a download trace.
     */
    private void applyThemeItem(final ThemeItem item) {
        ErrorReporter.check();
        int applySkinMode = 0;
        boolean sendDownloadMsg = true;
        if (item.isDefaultType()) {
            // The default skin clears the stored privilege name and custom path and marks the item
            // USING. It posts message 6 itself, so the toast and background refresh come at once.
            recordSkinUsed("defalut_skin");
            CommonSettingPrefs.getInstance().setUsedVipSkinName("");
            saveCurrentSkin("");
            item.setState(ThemeState.USING);
            callback.onSkinApplied();
            handler.removeMessages(6);
            handler.sendEmptyMessage(6);
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceKeys.SKIN_APPLY));
            sendDownloadMsg = false;
            applySkinMode = 1;
        } else {
            //检测本地缓存
            String path = item.getThemeFilePath();
            // Loaded directly only when the file exists and the state is USE. A USE item with no
            // file falls through to the download branch.
            if (FileUtils.exists(path) && item.getState() == ThemeState.USE) {
                //本地存在的皮肤同步换肤
                applyLocalSkin(path);

                // Stores the used privilege skin as the path with SkinPaths.ROOT_DIR replaced by a
                // "vip_" (privilege 1, VIP) or "music_" (privilege 2, music package) prefix. Other
                // skins store "".
                String newPath = "";
                if (item.isPrivilegeFree()) {
                    newPath = path.replace(SkinPaths.ROOT_DIR, "vip_");
                }
                // When both privilege checks hold, the second assignment wins, so the "music_"
                // name is stored.
                if (item.isPrivilegeVip()) {
                    newPath = path.replace(SkinPaths.ROOT_DIR, "music_");
                }
                // 保存用过的特权皮肤名
                CommonSettingPrefs.getInstance().setUsedVipSkinName(newPath);
                callback.onSkinApplied();
                if (item.getSkinType() == 1) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceKeys.SKIN_APPLY_SPECIAL));
                } else {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceKeys.SKIN_APPLY));

                }
                applySkinMode = 1;
                sendDownloadMsg = false;
            } else if ((item.getState() == ThemeState.USE) || (item.getState() == ThemeState.DOWNLOAD) || (item.getState() == ThemeState.UPDATE) || (item.getState() == ThemeState.UPDATE_USING)) {
                //将要下载的皮肤
                //提交皮肤
                String packageName;
                // An update (state UPDATE or UPDATE_USING) is flagged on the task. Message 4 then
                // wipes the old custom background when it finishes.
                int skinId = item.getId();
                SkinDownloadTask task = new SkinDownloadTask();
                task.setThemeId(skinId);
                if ((item.getState() == ThemeState.UPDATE) || (item.getState() == ThemeState.UPDATE_USING)) {
                    BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceKeys.SKIN_UPDATE));
                    task.setUpdate(true);
                }
                // Download details come from the loaded map entry for this id, not from the
                // event's item. A missing entry or an incompatible skin version stops here before
                // any trace is sent.
                ThemeItem exact = themeItemsById.get(skinId);
                if (exact == null || SkinVerChecker.getInstance().isIncompatible(exact.getSkinVersion())) {
                    callback.onSkinCheckFailed();
                    return;
                }
                if (!TextUtils.isEmpty(exact.getThemePackage())) {
                    packageName = exact.getThemePackage();
                    // Only a logged-in user downloads. When offline the dialog is shown and the
                    // download trace below is still sent.
                    if (LoginManager.isOnline()) {
                        //判断包名
                        if (!TextUtils.isEmpty(packageName)) {
                            task.setUrl(packageName);
                            task.setNotifyListeners(true);
                            task.setPath(exact.getThemeFilePath());
                            task.setInfoJson(exact.getThemeJson());
                            task.setInfoFilePath(exact.getInfoFilePath());
                            task.setBackupUrl(exact.getBackupDownUrl());
                            skinManager.download(task);
                        }
                    } else {
                        DisplayUtils.showOfflineDialog(getActivity());
                    }
                }
            } else {
                sendDownloadMsg = false;
            }
        }
        if (applySkinMode != 0) {
            SkinBackgroundActivity.sendApplySkinTrace(fromId);
        }
        if (sendDownloadMsg) {
            SkinBackgroundActivity.sendDownloadSkinTrace(fromId);
        }
    }

    private void saveCurrentSkin(String skinName) {
        SkinPrefs.setCustomSkinPath(skinName);
    }

    /**
     * Loads from disk and stores the skin name relative to SkinPaths.ROOT_DIR. Clears the custom
     * skin path so the custom background is no longer current.
     */
    private void applyLocalSkin(String path) {
        // 本地皮肤
        SkinManager.getInstance().loadSkin(path);
        SkinPrefs.setSkinName(path.replace(SkinPaths.ROOT_DIR, ""));
        String skinCode = SkinPrefs.resolveSkinCode(path);
        StatisticsDispatcher.dispatch(new SkinTraceTask(getApplicationContext(), skinCode));
        saveCurrentSkin("");
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Creates the handler once per fragment instance. Synchronized with sendHandlerMessage so a
     * callback cannot see the field change while it runs.
     */
    private synchronized void ensureHandler() {
        if (handler == null) {
            handler = new MessageHandler(this);
        }
    }

    /**
     * Drops every queued message and callback. The handler object itself stays in place.
     */
    private synchronized void releaseHandler() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * EventBus calls onEventMainThread methods on the main thread, so applyThemeItem can touch
     * views and the handler.
     */
    @SuppressWarnings("unused")
    public void onEventMainThread(ThemeItemEvent event) {
        if (event != null && event.getThemeItem() != null) {
            applyThemeItem(event.getThemeItem());
        }
    }

    public void onEventMainThread(ThemeSetEvent event) {
        if (gridAdapter != null) {
            gridAdapter.refresh();
        }
    }

    /**
     * Binds the loaded groups to the adapter, builds the tab strip, sends the load report and then
     * checks for an update to the current skin.
     */
    private void applyLoadedData(LoadedData data) {
        loadedData = data;
        tabContainer.setVisibility(View.VISIBLE);
        applyAdapterColor(false);
        gridAdapter.ensureCustomGroup();
        // The adapter must hold the new data before getGroups, because the tab names are read back
        // from the adapter's groups.
        gridAdapter.setData(categoryItems, fallbackItems);
        gridAdapter.setThumbClickListener(thumbClickListener);
        gridAdapter.setTouchListener(touchListener);
        gridAdapter.refresh();
        tabNames.clear();
        ArrayList<SkinCategory> skinCategories = gridAdapter.getGroups();
        int size = CollectionUtils.size(skinCategories);
        for (int i = 0; i < size; i++) {
            // Groups named "纯色" and "热门皮肤" get no tab of their own.
            if (!"纯色".equals(skinCategories.get(i).getName()) && !"热门皮肤".equals(skinCategories.get(i).getName())) {
                tabNames.add(skinCategories.get(i).getName());
            }
        }
        reportTabSelected(0);
        if (!loadedData.fromCache && CollectionUtils.isEmpty(loadedData.categoryGroups)) {
            DisplayUtils.showNoNetworkToast(getContext());
        }
        int tabCount = tabNames.size();
        // The tab strip shows only when there are at least two tabs.
        ViewUtils.setVisible(tabView, tabCount > 1);
        ViewUtils.setVisible(tabContainer, tabCount > 1);
        int calcWidth = calcTabWidth(tabView.getContext(), tabCount);
        tabView.setCustomWidth(calcWidth);
        tabView.setTabArray(tabNames);
        ParamStatReport report = new ParamStatReport("41030");
        // size2 is the number of loaded themes and size the number of theme ids across all groups.
        // Groups with 3 and 5 ids give 8.
        int size2 = data.themeMap.size();
        if (data.categoryGroups == null || data.categoryGroups.isEmpty()) {
            size = 0;
        } else {
            size = 0;
            for (ThemeCategory group : data.categoryGroups) {
                if (group == null) {
                    continue;
                }
                int[] category = group.themeIds;
                if (category == null) {
                    continue;
                }
                size += category.length;
            }
        }
        SparseArray<ThemeItem> themeItems = themeItemsById;
        // With no online themes by id, the count falls back to the number of installed themes.
        if (themeItems == null || themeItems.size() <= 0) {
            size = fallbackItems.size();
        }
        // When nothing loaded, the detail is "777" without Wi-Fi, "888" with no SIM and offline,
        // and "999" when the source answered (netState 1). Otherwise it is only logged.
        if (size2 <= 0 && size <= 0) {
            if (!isWifi) {
                netTrace.setCode("E5");
                netTrace.setDetail("777");
            } else if (!hasSim && !isOnline) {
                netTrace.setCode("E5");
                netTrace.setDetail("888");
            } else if (size2 == 0 && size == 0 && netState == 1) {
                netTrace.setCode("E5");
                netTrace.setDetail("999");
            } else {
                DebugLog.i("SkinCenterLog", "protocol return error");
            }
            report.setSuccess(false);
            report.setNetInfo(netTrace);
            report.setPosition(1);
        } else {
            report.setSuccess(true);
        }
        // Reports the larger count. For example, 10 themes and 8 group ids give 10.
        report.setSfCode(Math.max(size2, size));
        report.putTransactionParams(new String[]{String.valueOf(0),
                String.valueOf(requestEndTime - requestStartTime)});
        report.report();
        checkAutoUpdate();
    }

    /**
     * fromCache is true when the cache was used because the network was unavailable.
     */
    private final class LoadedData {
        /**
         * themeMap holds every theme by id. featuredItems holds the installed themes.
         * categoryGroups holds the raw groups with their theme ids.
         */
        SparseArray<ThemeItem> themeMap;
        ArrayList<ThemeItem> featuredItems;
        ArrayList<ThemeCategory> categoryGroups;
        boolean fromCache;
    }

    /**
     * Runs on the io thread. It groups themes by category, adds a hot group and trims the
     * recommended group to two items.
     */
    private void prepareData(LoadedData result) {
        themeItemsById = result.themeMap;
        ThemeJsonParser.groupThemeItems(result.categoryGroups, themeItemsById, categoryItems);
        SkinCategory hot = SkinCategory.createHotSkin();
        ArrayList<ThemeItem> themeItems = new ArrayList<>();
        Iterator<SkinCategory> iterator = categoryItems.keySet().iterator();
        while (iterator.hasNext()) {
            SkinCategory category = iterator.next();
            // Solid-color groups are left out of the hot ranking.
            if (!category.isSolidColor()) {
                ArrayList<ThemeItem> items = categoryItems.get(category);
                if (items != null && !items.isEmpty()) {
                    themeItems.addAll(items);
                }
            }
        }
        if (!themeItems.isEmpty()) {
            // Sorts by download count, highest first. Equal counts return 0, and since
            // Collections.sort is stable they keep their group order.
            Collections.sort(themeItems, new Comparator<ThemeItem>() {
                @Override
                public int compare(ThemeItem lhs, ThemeItem rhs) {
                    if (lhs.getDownloadCount() > rhs.getDownloadCount()) {
                        return -1;
                    } else if (lhs.getDownloadCount() == rhs.getDownloadCount()) {
                        return 0;
                    }
                    return 1;
                }
            });
            ArrayList<ThemeItem> hotItems = new ArrayList<>();
            ArrayList<Integer> hotIds = new ArrayList<>();
            // A theme listed in several groups is counted once by id. Clones are stored so hot
            // cells do not share state with the originals. The list stops at 10.
            for (ThemeItem item : themeItems) {
                int id = item.getId();
                if (hotIds.contains(id)) continue;
                hotIds.add(id);
                try {
                    hotItems.add((ThemeItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                if (hotItems.size() >= 10) break;
            }
            categoryItems.put(hot, hotItems);
        }
        SkinCategory recommendedCategory = null;
        for (ThemeCategory themeCategory : result.categoryGroups) {
            if (themeCategory.category.isRecommended()) {
                recommendedCategory = themeCategory.category;
                break;
            }
        }
        if (recommendedCategory != null) {
            ArrayList<ThemeItem> recommendedItems = categoryItems.get(recommendedCategory);
            // Removed before setId(-2) and put back after, so the map entry sits under the key in
            // its changed state.
            categoryItems.remove(recommendedCategory);
            recommendedCategory.setId(-2);
            // More than two items are cut to clones of the first two. Five items become two, while
            // one or two are kept as they are.
            if (recommendedItems != null && recommendedItems.size() > 2) {
                ArrayList<ThemeItem> latest = new ArrayList<>();
                for (int i = 0; i < 2; i++) {
                    try {
                        latest.add((ThemeItem) recommendedItems.get(i).clone());
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }
                }
                recommendedItems.clear();
                recommendedItems.addAll(latest);
            }
            categoryItems.put(recommendedCategory, recommendedItems);
        }
        if (result.featuredItems != null && !result.featuredItems.isEmpty()) {
            for (ThemeItem item : result.featuredItems) {
                if (item != null) {
                    // Installed themes keyed by id. They serve as the fallback count in
                    // applyLoadedData.
                    fallbackItems.append(item.getId(), item);
                }
            }
        }
        // A first pass at the tab names that skips only "纯色". applyLoadedData rebuilds this list
        // from the adapter later.
        tabNames.clear();
        int size = CollectionUtils.size(result.categoryGroups);
        for (int i = 0; i < size; i++) {
            if (!"纯色".equals(result.categoryGroups.get(i).category.getName())) {
                tabNames.add(result.categoryGroups.get(i).category.getName());
            }
        }
    }

    /**
     * Offers an update when the current skin is installed and the shared cache holds a newer
     * version. The static flag is set once an update is offered, and nothing in this class resets
     * it.
     */
    private void checkAutoUpdate() {
        if (SkinUpdateManager.sSkinUpdating) {
            return;
        }
        String skinName = SkinPrefs.getSkinName();//当前使用
        if (loadedData == null) return;
        if (loadedData.featuredItems != null && !loadedData.featuredItems.isEmpty()) {
            ArrayList<ThemeItem> localTemp = loadedData.featuredItems;
            for (int i = 0; i < localTemp.size(); i++) {
                ThemeItem exact = loadedData.featuredItems.get(i);
                if (exact == null) continue;
                String path = exact.getThemeFilePath();
                // An installed theme counts as current when its file path ends with the stored
                // skin name, which is stored relative to SkinPaths.ROOT_DIR.
                if (path.endsWith(skinName)) {
                    ThemeItem copy = SkinThemeCache.getInstance().findOutdatedTheme(exact.getThemeFilePath(), exact.getSkinVersion());
                    if (copy != null) {
                        applyOnlineTheme(copy);
                        SkinUpdateManager.sSkinUpdating = true;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Shows the update dialog when the theme is accessible. For an album-privilege theme it first
     * looks up the album's fee type on the io thread and checks access again. Any other theme gets
     * nothing.
     */
    private void applyOnlineTheme(final ThemeItem item) {
        if (skinDataCache.checkThemeAccess(item, false)) {
            showUpdateDialog(item);
        } else if (item.isPrivilegeExtra()) {
            Subscription subscription = Observable.just(item.getAlbumExtra()).subscribeOn(Schedulers.io())
                    .filter(new Func1<AlbumExtra, Boolean>() {
                        @Override
                        public Boolean call(AlbumExtra albumExtra) {
                            return albumExtra != null;
                        }
                    })
                    .map(new Func1<AlbumExtra, AlbumExtra>() {
                        @Override
                        public AlbumExtra call(AlbumExtra albumExtra) {
                            // A theme file that is gone is marked DOWNLOAD, so the preview after
                            // the dialog treats it as a download.
                            final String albumId = String.valueOf(albumExtra.getAlbumId());
                            if (!FileUtils.exists(item.getThemeFilePath())) {
                                item.setState(ThemeState.DOWNLOAD);
                            }
                            ListUtils helper = new ListUtils();
                            SongRequest request = new SongRequest();
                            request.setAlbumId(albumExtra.getAlbumId());
                            request.setTitle(albumExtra.getTitle());
                            final MusicFeesResponse response = helper.requestFees(request, "专辑皮肤");
                            if (response != null && !CollectionUtils.isEmpty(response.getSongs())) {
                                final FeeSong song = (FeeSong) response.getSongs().get(0);
                                // The fee type is taken only when the first song belongs to this
                                // album by key or by numeric id. Type 1 is also saved for the
                                // album.
                                if (albumId.equals(song.getAlbumKey()) || albumId.equals(String.valueOf(song.getAlbumId()))) {
                                    albumExtra.setExtraType(song.getFeeType());
                                    if (albumExtra.getExtraType() == 1) {
                                        SkinPrefs.saveAlbumEntry(albumId, "1");
                                    }
                                }
                            }
                            return albumExtra;
                        }
                    }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<AlbumExtra>() {
                        private AlbumExtra albumExtra;

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // A null extra is filtered out, so onNext never runs and the item gets
                            // a null extra. An error skips this method, so no dialog appears.
                            item.setAlbumExtra(albumExtra);
                            if (skinDataCache.checkThemeAccess(item, false)) {
                                showUpdateDialog(item);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(AlbumExtra albumExtra) {
                            setAlbum(albumExtra);
                        }

                        public void setAlbum(AlbumExtra albumExtra) {
                            this.albumExtra = albumExtra;
                        }
                    });
            subscriptions.add(subscription);
        }
    }

    /**
     * Loads the theme thumbnail first and shows the dialog only when it loads, so a failed image
     * load shows nothing. The dialog cannot be cancelled by tapping outside or pressing back.
     */
    private void showUpdateDialog(final ThemeItem item) {
        int[] dimens = ThemeSizeUtils.getThemeItemSize();
        final int DEFAULT_WIDTH = dimens[0];
        final int DEFAULT_HEIGHT = dimens[1];
        final KGImageView thumbView = new KGImageView(getContext());
        thumbView.setDefaultImageResource(R.drawable.kg_skin_thumb_default);
        thumbView.setImageResource(R.drawable.kg_skin_thumb_default);
        Glide.with(getContext()).load(item.getThumb())
                .override(DEFAULT_WIDTH, DEFAULT_HEIGHT)
                .error(R.drawable.kg_skin_thumb_default)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable model, String path, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (DebugLog.isDebug) {
                            DebugLog.d("SkinCenterLog", "update bitmap load finish");
                        }
                        runOnUITread(new Runnable() {
                            @Override
                            public void run() {
                                MessageDialog dialog = new MessageDialog(getActivity());
                                dialog.setTitleVisible(false);
                                dialog.setMessage("当前使用皮肤可更新");
                                dialog.getMessageView().setVisibility(View.VISIBLE);
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);
                                dialog.setButtonMode(2);
                                dialog.setNegativeText("取消");
                                dialog.setPositiveText("立即更新");
                                dialog.setClickListener(new DialogClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        // Confirming marks the item UPDATE_USING before the
                                        // preview, which lets applyThemeItem queue a download
                                        // flagged as an update.
                                        item.setState(ThemeState.UPDATE_USING);
                                        skinDataCache.previewTheme(thumbView, item, SkinPreviewController.PreviewSource.ONLINE, true, 1);
                                    }

                                    @Override
                                    public void onNegativeClick() {

                                    }

                                    @Override
                                    public void onOptionClick(DialogOption dialogOption) {

                                    }
                                });
                                dialog.show();
                            }
                        });
                        // Returning false lets Glide still place the image into thumbView, which
                        // the preview later uses.
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String s, Target<GlideDrawable> target, boolean b) {
                        return false;
                    }
                }).into(thumbView);
    }

    @Override
    public void refresh() {

    }

    /**
     * Returns null both before the data loads and for an unknown id.
     */
    private ThemeItem findThemeById(int skinId) {
        if (themeItemsById == null) {
            return null;
        }
        ThemeItem target = themeItemsById.get(skinId);
        if (target == null) {
            return null;
        }
        return target;
    }

    /**
     * Holds the fragment weakly, so queued messages do not keep a destroyed fragment alive. A null
     * reference drops the message.
     */
    private static class MessageHandler extends Handler {

        private final WeakReference<SkinMainFragment> activityRef;

        public MessageHandler(SkinMainFragment activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SkinMainFragment act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case 2:
                    // obj holds a string resource id set by onError.
                    act.showToast(act.getString((Integer) msg.obj));
                    act.callback.onDownloadFailed();
                    break;
                case 4:
                    SkinDownloadTask task = (SkinDownloadTask) msg.obj;
                    if (task == null) {
                        return;
                    }
                    String name = task.getUrl();
                    ThemeItem item = act.findThemeById(task.getThemeId());
                    // The finished task is applied only when its URL matches the item's package URL
                    // or backup URL. onSkinApplied is called either way.
                    if (item != null && !TextUtils.isEmpty(name) && (name.equals(item.getThemePackage()) || name.equals(item.getBackupDownUrl()))) {
                        act.gridAdapter.putItem(item);//更新UI
                        act.gridAdapter.refresh();
                        // A finished update wipes files/skin/, which holds the custom
                        // background, so the new skin does not show the old one.
                        if (task.isUpdate()) {
                            FileUtils.deleteDirectory(act.getContext().getFilesDir() + "/skin/");//清除以前的背景
                        }
                        SkinManager.getInstance().loadSkin(item.getThemeFilePath(), task.isUpdate());
                        SkinPrefs.setSkinName(item.getThemeFilePath().replace(SkinPaths.ROOT_DIR, ""));
                        String newPath = "";
                        if (item.isPrivilegeFree()) {
                            newPath = item.getThemeFilePath().replace(SkinPaths.ROOT_DIR, "vip_");
                        }
                        if (item.isPrivilegeVip()) {
                            newPath = item.getThemeFilePath().replace(SkinPaths.ROOT_DIR, "music_");
                        }
                        CommonSettingPrefs.getInstance().setUsedVipSkinName(newPath);
                        act.saveCurrentSkin("");
                        String path = item.getThemeFilePath();
                        String skinCode = SkinPrefs.resolveSkinCode(path);
                        StatisticsDispatcher.dispatch(new SkinTraceTask(act.getApplicationContext(), skinCode));
                    }
                    act.callback.onSkinApplied();
                    break;
                // Case 6 has no break, so a successful load shows the toast (only while in use)
                // and then runs the same background refresh as a failure.
                case 6:
                    if (act.isResumed) {
                        act.showSuccessedToast("皮肤更换成功");
                    }
                case 7:
                    act.gridAdapter.setBgEnabled(SkinPrefs.isCustomSkin());
                    act.gridAdapter.refresh();
                    // When a custom skin is active, the background path points back at
                    // files/skin/main_bg.jpg with state 1, so the next local thumbnail tap opens
                    // the color screen.
                    if (SkinPrefs.isCustomSkin()) {
                        act.mainBgPath = KGApplication.getContext().getFilesDir() + "/skin/main_bg.jpg";
                        act.mainBgState = 1;
                    }
                    break;
            }
        }
    }

    @Override
    public void onError(SkinDownloadTask task, int state, int errorCode) {
        // Replaces any queued error, so several failures in a row give a single toast and
        // callback.
        handler.removeMessages(2);
        Message message = handler.obtainMessage(2);
        switch (state) {
            // State 1 means no network and state 2 a missing SD card. Every other state shows the
            // generic download error.
            case 1:
                message.obj = R.string.no_network;
                break;
            case 2:
                message.obj = R.string.sdcard_missing_title;
                break;
            default:
                message.obj = R.string.download_bg_error;
                break;
        }
        handler.sendMessage(message);
        // Reports the failure with its state and code, then clears the entry that onStart
        // recorded.
        com.zaltatro.android.skin.errors.ErrorReporter.getInstance().reportErrorDetail(task.getPath(), String.valueOf(state), String.valueOf(errorCode));
        com.zaltatro.android.skin.errors.ErrorReporter.getInstance().clearError(task.getPath());
    }

    @Override
    public void notifySuccess(SkinDownloadTask task) {
        String name = task.getUrl();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        // Only ".ks" package URLs go on to message 4. A success with any other URL, or an empty
        // one, is ignored.
        if (name.endsWith(".ks")) {
            handler.obtainMessage(4, task).sendToTarget();
        }
    }

    @Override
    public void onStart(SkinDownloadTask task) {
        // Records the skin path at download start. onError or a skin-engine callback reports it
        // later and clears it.
        com.zaltatro.android.skin.errors.ErrorReporter.getInstance().reportError(task.getPath());
    }

    /**
     * Falls back to the shared downloader when setSkinDownloader was not called. Removing before
     * adding keeps a registration from setSkinDownloader from becoming a second one.
     */
    private void initSkinManager() {
        if (skinManager == null) {
            skinManager = SkinDownloader.getInstance();
        }
        skinManager.removeListener(this);
        skinManager.addListener(this);
        SkinManager.getInstance().addListener(skinListener);
    }

    /**
     * Blocking network call. It is made only from the io step of loadThemeData.
     */
    private ThemeStoreResult requestOnlineThemes() {
        return new ThemeStoreManager().requestThemes(deviceInfo);
    }
}
