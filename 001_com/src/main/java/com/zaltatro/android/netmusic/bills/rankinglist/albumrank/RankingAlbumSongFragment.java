/*
 * Shows an album ranking as three swipeable tabs (today, week, total), each a ListView page under
 * one shared header that collapses as the lists scroll. readArguments must run before initViews,
 * because the tab titles it fills set the size of the parallel per-tab arrays (views, lists,
 * adapters, page controllers, list delegates), all indexed by currentTab. The rank name, intro and
 * header image come from the arguments, or are fetched on an IO thread when no image URL was
 * passed. Each list's scroll listener drives the title bar fade, the tab strip's collapsed style
 * and a shared header offset. That offset is then pushed to the other loaded tabs so their lists
 * line up with the header.
 */
package com.zaltatro.android.netmusic.bills.rankinglist.albumrank;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltatro.android.app.flexowebview.KGFelxoWebFragment;
import com.zaltatro.android.app.flexowebview.KugouWebUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.delegate.ListDelegate;
import com.zaltatro.android.common.delegate.DelegateListener;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.common.widget.ImageLoader;
import com.zaltatro.android.common.widget.KGScrollHeadListener;
import com.zaltatro.android.common.widget.KGScrollRelateLayout;
import com.zaltatro.android.common.widget.scroll.TitleAlphaHelper;
import com.zaltatro.android.netmusic.bills.classfication.AlbumDetailFragment;
import com.zaltatro.android.netmusic.bills.rankinglist.RankInfo;
import com.zaltatro.android.netmusic.bills.rankinglist.protocol.RankInfoLoader;
import com.zaltatro.android.netmusic.bills.rankinglist.albumrank.entity.AlbumRankResult;
import com.zaltatro.android.netmusic.bills.singer.a.DetailInfoDialog;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.constant.CommonConstants;
import com.zaltatro.common.skinpro.config.SkinPrefs;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.FileHelper2;
import com.zaltatro.common.utils.ImageUtil;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.DetailStatisticsTask;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

/**
 * Listens for clicks on the two header detail areas and receives the swipe pager's tab and page
 * callbacks through the delegate listener.
 */
public class RankingAlbumSongFragment extends DelegateFragment implements View.OnClickListener,
    DelegateListener.OnDelegateListener {

    private KGScrollRelateLayout scrollLayout;
    /**
     * Each per-tab array is created in initViews with one slot per tab title; index i in every
     * array belongs to the same tab.
     */
    private RankingAlbumAdapter adapters[];
    private ListView listViews[];
    private TextView updateTimeText;
    protected String timeType = "day";

    /**
     * The header image URL comes from the arguments or from the rank info fetch, and is read by
     * loadHeadImage and the detail dialog.
     */
    protected String detailImageUrl;
    /**
     * Set by loadHeadImage on its first network load; once set, later calls decode the header from
     * this file instead of downloading.
     */
    protected String cachedImagePath;
    protected ImageLoader imageLoader;
    private String rankName;
    private String rankDescription;
    private int rankId;
    private String jumpTitle;
    private String jumpUrl;
    private ImageView headBgImage;
    private View[] tabViews;
    private boolean fromMyAsset = false;
    private String statisticsKey;
    private int currentTab = 0;
    List<CharSequence> tabTitles = new ArrayList<CharSequence>();
    /**
     * Written by the scroll listener and read by onSkinAllChanged, so a skin change restores the
     * tab strip style that matches the current scroll.
     */
    private boolean headerCollapsed;
    /**
     * Both limits are pixel thresholds that include the status bar height, compared against list
     * child tops and header scroll.
     */
    private int changeColorLimit;
    private int titleChangeColorLimit;
    private boolean pendingScrollFlag = false;
    private RankingPageController pageControllers[];
    /**
     * Header scroll, in pixels, below which the title bar stays fully transparent; set to 100dp in
     * initTitleOffsets.
     */
    private int minScrollOffset;
    private TitleAlphaHelper titleAlphaController = new TitleAlphaHelper();
    ListDelegate[] listDelegates;
    /**
     * Held only so onDestroyView can cancel a rank info fetch that is still running.
     */
    Subscription loadSubscription;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onFragmentFirstStart() {
        super.onFragmentFirstStart();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_ranking_album_fragment, container, false);
    }

    /**
     * The order here matters: readArguments fills tabTitles and detailImageUrl before initViews
     * sizes its arrays from them, and initViews must finish before the current page controller can
     * be shown.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        readArguments();
        // The network fetch only runs when the arguments carried no header image URL; otherwise
        // the passed name, intro and URL are used as they are.
        if (TextUtils.isEmpty(detailImageUrl)) {
            loadRankInfo(rankId);
        }

        enableTitleDelegate();
        enableSwipeViewDelegate(this);
        initDelegates();
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitle(rankName);
        getTitleDelegate().setTitleVisibility(View.GONE);
        // A multi-tap on the title jumps the current tab's list back to its first row; the count
        // includes the spacer header, so it is above zero once the adapter is set.
        getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
            @Override
            public void onTitleMultiTap(View v) {
                if (listViews[currentTab] != null && listViews[currentTab].getCount() > 0) {
                    listViews[currentTab].setSelection(0);
                }
            }
        });

        initViews();
        getSwipeViewDelegate().setTabViews(tabViews);
        getSwipeViewDelegate().getTabView().setTabArray(tabTitles);
        // Every tab page stays attached, so a page keeps its list and scroll place.
        if (getSwipeViewDelegate().getPagerView() != null) {
            // With the three tabs set in readArguments this is max(1, 2) = 2, which keeps both
            // neighbours of the middle page alive.
            getSwipeViewDelegate().getPagerView().setOffscreenPageLimit(Math.max(1, tabTitles.size() - 1));
        }
        // currentTab is still 0 here, so the today tab is shown and reported first; later tabs are
        // shown from onPageSelected.
        pageControllers[currentTab].onPageShow();


        BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_RANK_SHOW));
        reportTabStatistics(0);
        initTitleOffsets();
    }


    /**
     * Title alpha begins changing once the header scrolls past 100dp. The range handed to the
     * helper is 200dp minus 100dp minus the title bar height: for example 400 − 200 − 96 = 104
     * pixels when 1dp is 2px and the bar is 96px tall.
     */
    private void initTitleOffsets() {
        // The bar starts transparent over the header; scrolling fades it in.
        getTitleDelegate().setTitleBarAlpha(0);
        int titleHeight = DisplayUtils.getTitleBarHeight();
        int startOffset = DisplayUtils.dip2px(getContext(), 100.0f);
        int endOffset = DisplayUtils.dip2px(getContext(), 200.0f);
        minScrollOffset = startOffset;
        titleAlphaController.setScrollRange(endOffset - startOffset - titleHeight);
        titleAlphaController.setBackgroundView(getTitleDelegate().getTitleBar());
        titleAlphaController.setTargetView(getTitleDelegate().getTitleBar());
    }

    /**
     * Reads every rank field from the arguments and resets the three tab titles, so tabTitles
     * never keeps entries from an earlier call.
     */
    private void readArguments() {
        rankName = getArguments().getString("rank_name");
        rankId = getArguments().getInt("rank_id");
        statisticsKey = getArguments().getString("key_identifier") + "/" + rankName;
        rankDescription = getArguments().getString("rank_description_intro");
        detailImageUrl = getArguments().getString("detail_image_url");
        jumpTitle = getArguments().getString("extra_rank_jump_title");
        jumpUrl = getArguments().getString("extra_rank_jump_url");
        fromMyAsset = getArguments().getBoolean("extra_from_myasset");
        tabTitles.clear();
        tabTitles.add(getContext().getString(R.string.kg_rank_today));
        tabTitles.add(getContext().getString(R.string.kg_rank_week));
        tabTitles.add(getContext().getString(R.string.kg_rank_total));
        changeColorLimit = getResources().getDimensionPixelSize(R.dimen.special_change_color_limmit) + DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        titleChangeColorLimit = getResources().getDimensionPixelSize(R.dimen.special_title_change_color_limmit) + DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext());
        imageLoader = new ImageLoader(getContext());
    }

    /**
     * The rank id is mapped to a RankInfo on an IO thread, and the result is handled on the main
     * thread, where views may be touched. A null result leaves the fields from the arguments
     * unchanged.
     */
    private void loadRankInfo(final int rankId) {
        loadSubscription = Observable.just(Integer.valueOf(rankId)).subscribeOn(Schedulers.io()).map(new Func1() {
            @Override
            public Object call(Object integer) {
                RankInfoLoader loader = new RankInfoLoader(getContext());
                return loader.requestRankInfo((Integer) integer);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
            @Override
            public void call(Object result) {
                RankInfo rankInfo = (RankInfo) result;
                if (rankInfo != null) {
                    rankName = rankInfo.getRankName();
                    rankDescription = rankInfo.getIntro();
                    detailImageUrl = rankInfo.getImageUrl();
                    // initViews already ran loadHeadImage with an empty URL and returned early, so
                    // cachedImagePath is still unset and this call takes the download branch.
                    loadHeadImage();
                    getTitleDelegate().setTitle(rankName);
                }
            }
        });
    }


    /**
     * The header can scroll up by 200dp minus the title bar height, and from API 19 on minus the
     * status bar too; for example 400 − 96 − 48 = 256 pixels.
     */
    public int computeLimitHeight() {
        int limitHeight = DisplayUtils.dip2px(KGCommonApplication.getContext(), 200.0f) - getResources().getDimensionPixelOffset(R.dimen.common_title_bar_height);
        int statusHeight = Build.VERSION.SDK_INT >= 19 ? DisplayUtils.getStatusBarHeight(KGCommonApplication.getContext()) : 0;
        return limitHeight - statusHeight;
    }

    /**
     * Builds one page per tab title: the page view, its list delegate, ListView, adapter, scroll
     * listener and page controller, all stored at the same index.
     */
    private void initViews() {
        scrollLayout = (KGScrollRelateLayout) findViewById(R.id.rank_singer_scroll_layout);
        scrollLayout.setLimitHeight(computeLimitHeight());
        headBgImage = (ImageView) findViewById(R.id.rank_head_bg_img);
        loadHeadImage();

        updateTimeText = (TextView) findViewById(R.id.ranklist_head_time_stamp);
        findViewById(R.id.staging_detail).setOnClickListener(this);
        findViewById(R.id.rank_detail_img_layout).setOnClickListener(this);
        findViewById(R.id.ranklist_detail_btn_play).setVisibility(View.GONE);

        int tabCount = tabTitles.size();
        tabViews = new View[tabCount];
        listViews = new ListView[tabCount];
        adapters = new RankingAlbumAdapter[tabCount];
        pageControllers = new RankingPageController[tabCount];
        listDelegates = new ListDelegate[tabCount];

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tabCount; i++) {
            tabViews[i] = inflater.inflate(R.layout.kg_ranking_single_tab_view, null);
            listDelegates[i] = new ListDelegate(this, listItemListener);
            listDelegates[i].bindView(tabViews[i]);
            listDelegates[i].init();
            listViews[i] = (ListView) tabViews[i].findViewById(android.R.id.list);
            adapters[i] = new RankingAlbumAdapter(getContext());
            adapters[i].setTabIndex(i);
            // Album taps inside a row go through the same openAlbum path as whole-row clicks from
            // the list delegate.
            adapters[i].setAlbumClickListener(new RankingAlbumAdapter.AlbumClickListener() {
                @Override
                public void onAlbumClick(AlbumRankResult.ListEntity entity) {
                    openAlbum(entity);
                }
            });
            // A blank 241dp header row reserves space, so the first album rows start below the
            // shared header that overlays the list.
            View headerView = new View(getContext());
            headerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DisplayUtils.dip2px(getContext(), 241.0f)));
            listViews[i].addHeaderView(headerView);
            listViews[i].setAdapter(adapters[i]);
            listViews[i].setVisibility(View.GONE);
            // Each listener keeps its tab index so that only scrolling on the visible tab pushes
            // the header offset to the other tabs.
            listViews[i].setOnScrollListener(new RankScrollListener(i, scrollLayout));
            pageControllers[i] = new RankingPageController(adapters[i], this, i, statisticsKey, tabViews[i]);
            pageControllers[i].attachListView(listViews[i], inflater);
        }
    }

    /**
     * Does nothing for a null entry. Albums flagged with a buy page (flag 1) and a topic URL open
     * that URL in a web page; every other album opens the album detail fragment.
     */
    public void openAlbum(AlbumRankResult.ListEntity entity) {
        if (entity == null) {
            return;
        }
        if (entity.getIs_can_goto_buy_page() == 1 &&
            !TextUtils.isEmpty(entity.getTopic_url())) {
            KugouWebUtils.openWebFragment(entity.getAlbumname(), entity.getTopic_url());
        } else {
            Bundle data = new Bundle();
            data.putInt("albumid", entity.getAlbumid());
            data.putString("singer", entity.getSingername());
            data.putString("description", entity.getIntro());
            data.putString("mTitle", entity.getAlbumname());
            data.putString("mTitleClass", entity.getAlbumname());
            data.putInt("singerid", entity.getSingerid());
            data.putString("imageurl", entity.getImg());
            // The entity's buy count is passed under the album_count key.
            data.putInt("album_count", entity.getBuy_count());
            startFragment(AlbumDetailFragment.class, data);
        }
    }

    /**
     * The header time stamp comes from the first entry of the given adapter's data. An empty list,
     * a null first entry or an empty update time leaves the text as it was.
     */
    public void updateTimeStamp(RankingAlbumAdapter adapter) {
        ArrayList<AlbumRankResult.ListEntity> list = adapter.getDataList();
        if (list != null && list.size() > 0 && list.get(0) != null) {
            String timeStamp = list.get(0).getUpdate_time();
            if (!TextUtils.isEmpty(timeStamp)) {
                timeStamp = formatUpdateTime(timeStamp) + " " +
                    getContext().getString(R.string.kg_ranklist_last_time_stamp);
                // Opened from the asset entry point, the stamp gets one extra trailing space.
                if (fromMyAsset) {
                    timeStamp = timeStamp + " ";
                }
                updateTimeText.setText(timeStamp);
            }
        }
    }

    /**
     * Cuts the seconds from a "yyyy-MM-dd HH:mm:ss" string; any text that fails to parse is
     * returned unchanged.
     */
    private String formatUpdateTime(String origin) {
        try {
            SimpleDateFormat sourceFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sourceFormater.parse(origin);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            String updateTime = format.format(date);
            return updateTime;
        } catch (Exception e) {
            return origin;
        }
    }


    /**
     * The pending fetch is cancelled first, so its main-thread callback cannot run against views
     * that are being torn down; then the image cache is cleared and every page controller is
     * released.
     */
    @Override
    public void onDestroyView() {
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
        if (imageLoader != null) {
            imageLoader.clearCache();
        }
        for (RankingPageController controller : pageControllers) {
            controller.release();
        }
        super.onDestroyView();
    }

    /**
     * Reapplies the title alpha, mapping the helper's value to 0–255 (0.5 becomes 127). It
     * restyles the tab strip as collapsed when the header is collapsed, or as expanded when the
     * skin is not custom, and redraws every adapter.
     */
    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        getTitleDelegate().setTitleBarAlpha((int) (titleAlphaController.getAlpha() * 255));
        if (headerCollapsed) {
            getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), true);
        } else if (!SkinPrefs.isCustomSkin()) {
            getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);
        }
        if (adapters != null) {
            int len = adapters.length;
            for (int i = 0; i < len; ++i) {
                RankingAlbumAdapter adapter = adapters[i];
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private class RankScrollListener extends KGScrollHeadListener {
        int pageIndex;

        public RankScrollListener(int i, KGScrollRelateLayout scrollLayout) {
            super(scrollLayout);
            pageIndex = i;
        }

        /**
         * The title alpha follows the header scroll beyond minScrollOffset: at a scroll of 250
         * with an offset of 200, the helper gets 50. At or below the offset, alpha is forced to 0.
         */
        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            if (scrollLayout.getScrollY() > minScrollOffset) {
                titleAlphaController.onScrollChanged(scrollLayout.getScrollY() - minScrollOffset);
            } else {
                titleAlphaController.setAlpha(0.0f);
            }
            // The header counts as collapsed once the list has moved past its spacer row or the
            // header scroll reaches the title threshold. The tab strip's collapsed style is used
            // only when the scroll reaches the full limit height.
            if (firstVisibleItem > 0 || scrollLayout.getScrollY() >= titleChangeColorLimit) {
                getTitleDelegate().setTitleVisibility(View.VISIBLE);
                getTitleDelegate().setTitleBarAlpha(255);
                headerCollapsed = true;
                if (scrollLayout.getScrollY() >= scrollLayout.getLimmitHeight()) {
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), true);

                } else {
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);

                }

            } else {
                // When the spacer is still the first row, its top edge is checked instead. The
                // check fails outright when changeColorLimit is 0.
                View childView = view.getChildAt(0);
                if (childView != null && childView.getTop() < -changeColorLimit && changeColorLimit != 0 && scrollLayout.getScrollY() >= titleChangeColorLimit) {
                    getTitleDelegate().setTitleVisibility(View.VISIBLE);
                    getTitleDelegate().setTitleBarAlpha(255);
                    headerCollapsed = true;
                    if (childView.getTop() < -titleChangeColorLimit && titleChangeColorLimit != 0 && scrollLayout.getScrollY() >= scrollLayout.getLimmitHeight()) {
                        getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), true);

                    } else {
                        getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);

                    }
                } else {
                    // Expanded state: the title text is hidden and the tab strip is styled as not
                    // collapsed.
                    getTitleDelegate().setTitleBarAlpha(255);
                    getTitleDelegate().setTitleVisibility(View.GONE);
                    headerCollapsed = false;
                    getSwipeViewDelegate().getTabView().onHeaderScrolled(scrollLayout.getScrollY(), scrollLayout.getLimmitHeight(), false);


                }
            }

            // Only the visible tab pushes its offset. The other lists are moved by
            // setSelectionFromTop, which also fires their onScroll, and this check stops those
            // calls from syncing again.
            if (pageIndex == currentTab) {
                syncTabScroll(pageIndex);
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
        }
    }

    /**
     * Returns the current tab's delegate, so currentTab must be updated before anything asks for
     * the list delegate after a page change.
     */
    @Override
    public ListDelegate getListDelegate() {
        return listDelegates[currentTab];
    }

    /**
     * Disables the tapped view for 400 ms to absorb repeated taps, then enables it again on the
     * view's own handler.
     */
    private void debounceClick(final View v) {
        if (v != null) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {

                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 400);
        }
    }


    /**
     * Both areas record the same statistics event. The staging area always opens the description,
     * while the image area prefers the configured jump page.
     */
    @Override
    public void onClick(View view) {
        debounceClick(view);
        int id = view.getId();
        if (id == R.id.staging_detail) {
            BackgroundServiceUtil.trackTask(new DetailStatisticsTask(this.getIdentifier(), this.getSourcePath(), EasyTraceIds.RANK_DETAIL_CLICK));
            openDetailPage(true);
        } else if (id == R.id.rank_detail_img_layout) {
            BackgroundServiceUtil.trackTask(new DetailStatisticsTask(this.getIdentifier(), this.getSourcePath(), EasyTraceIds.RANK_DETAIL_CLICK));
            openDetailPage(false);
        }
    }

    /**
     * The jump page opens only when not forced and when both the title and URL are non-empty.
     * Otherwise the description dialog opens only if an intro exists; with neither, the tap does
     * nothing.
     */
    private void openDetailPage(boolean forceShowDetail) {
        if (!forceShowDetail && !TextUtils.isEmpty(jumpTitle) && !TextUtils.isEmpty(jumpUrl)) {
            Bundle bundle = new Bundle();
            bundle.putString("web_url", jumpUrl);
            bundle.putString("web_title", jumpTitle);
            if (getCurrentFragment() != null) {
                getCurrentFragment().startFragment(KGFelxoWebFragment.class, bundle);
            }
        } else if (!TextUtils.isEmpty(rankDescription)) {
            Bundle data = new Bundle();
            data.putString("rank_title", rankName);
            data.putString("description", rankDescription);
            data.putString("imageurl", detailImageUrl);
            data.putString("path", cachedImagePath);
            data.putInt("type", DetailInfoDialog.TYPE_RANK);
            DetailInfoDialog dialog = new DetailInfoDialog(this, data, getSourcePath());
            dialog.show();
        }
    }


    /**
     * Once cachedImagePath is set, only the local file is decoded; if that file is missing,
     * nothing is shown or requested. Before that, the sized URL is requested with a cache path
     * named from the unsized URL. An immediately returned bitmap is shown at once, otherwise the
     * default background shows until the callback delivers one. Any exception is printed and
     * swallowed.
     */
    protected void loadHeadImage() {
        try {
            if (!TextUtils.isEmpty(cachedImagePath)) {
                FileHelper2 fileHelper = new FileHelper2(cachedImagePath);
                if (fileHelper.exists()) { // 存在，则直接读取本地文件
                    Bitmap bmp = ImageUtil.decodeFile(cachedImagePath);
                    if (bmp != null)
                        headBgImage.setImageBitmap(bmp);
                }
            } else {
                if (TextUtils.isEmpty(detailImageUrl))
                    return;
                String imagePath = detailImageUrl;
                imagePath = DisplayUtils.getSizedImageUrl(getContext(), imagePath, 1, false);
                // The cache path is set before the download finishes, which sends every later call
                // to the local-file branch.
                cachedImagePath = CommonConstants.IMAGE_CACHE_DIR + StringUtils.toFileName(detailImageUrl);
                Bitmap tmpBmp = imageLoader.loadBitmap(imagePath, cachedImagePath,
                    new ImageLoader.BitmapCallback() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, String path) {
                            if (bitmap == null || TextUtils.isEmpty(path)) {
                                return;
                            }
                            headBgImage.setImageBitmap(bitmap);
                        }
                    });
                if (tmpBmp == null) {
                    headBgImage.setImageResource(R.drawable.ic_billsdetail_bg_default);
                } else {
                    headBgImage.setImageBitmap(tmpBmp);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onTabReselected(int index) {
    }

    @Override
    public void onPageScrolled(int index, float arg1, int arg2) {
    }

    /**
     * Repeat selections of the same tab are ignored. currentTab changes before onPageShow, so
     * delegates and scroll syncing already see the new tab.
     */
    @Override
    public void onPageSelected(int index) {
        if (currentTab == index) {
            return;
        }
        currentTab = index;
        pageControllers[currentTab].onPageShow();
        reportTabStatistics(index);
    }

    /**
     * Index 0, and any index other than 1 or 2, is reported as the day tab.
     */
    private void reportTabStatistics(int i) {
        switch (i) {
            default:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_RANK_TAB_DAY));
                break;
            case 1:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_RANK_TAB_WEEK));
                break;
            case 2:
                BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.ALBUM_RANK_TAB_TOTAL));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int index) {

    }


    public void setListViewPosition(ListView listView) {
        scrollLayout.setListViewPositon(listView);
    }

    /**
     * Every page controller gets the header's scroll Y, and every loaded list other than fixPager
     * is realigned to it. The loop stops at the first missing controller.
     */
    private void syncTabScroll(int fixPager) {
        if (scrollLayout == null) {
            return;
        }
        int len = tabTitles.size();
        for (int i = 0; i < len; ++i) {
            if (pageControllers[i] == null) {
                break;
            }
            pageControllers[i].syncScrollY(scrollLayout.getScrollY());
            if (i != fixPager && pageControllers[i].isLoaded()) {
                alignListToHeader(i);
            }
        }
    }

    /**
     * A list is realigned when the header is not fully collapsed, or when its spacer row is first
     * and its top is no higher than the header offset. Placing row 0 at −scrollY lines the spacer
     * up with the header: a scroll of 120 puts its top at −120.
     */
    private void alignListToHeader(int index) {
        if (index < 0) {
            return;
        }
        ListView listView = listViews[index];
        if (scrollLayout == null) {
            return;
        }
        if (listView == null) {
            return;
        }
        boolean visibleAtLimmitScroll = scrollLayout.getScrollY() < scrollLayout.getLimmitHeight();
        if (listView.getFirstVisiblePosition() <= 0
            && listView.getChildAt(0) != null
            && (-scrollLayout.getScrollY() <= listView.getChildAt(0).getTop())
            ) {
            visibleAtLimmitScroll = true;
        }
        if (visibleAtLimmitScroll) {
            // 同步头部的scroll位置到该listView上
            listView.setSelectionFromTop(0, -scrollLayout.getScrollY());
        }
    }

    public void onTabChanged(int arg0) {
    }

    /**
     * Positions come straight from the ListView, whose adapter wraps the spacer header. Position 0
     * therefore yields the spacer's null item, which openAlbum ignores.
     */
    private ListDelegate.ListDelegateCallback listItemListener = new ListDelegate.ListDelegateCallback() {
        @Override
        public void onItemClick(ListView listView, View view, int position, long id) {
            if (listView.getAdapter() != null) {
                AlbumRankResult.ListEntity item = (AlbumRankResult.ListEntity) listView.getAdapter().getItem(position);
                openAlbum(item);
            }
        }

        @Override
        public void onItemSelected(int position) {
        }

        // Long clicks are not consumed.
        @Override
        public boolean onItemLongClick(int position) {
            return false;
        }

        @Override
        public void onMenuItemClick(MenuItem item, int position, View view) {
        }
    };

}
