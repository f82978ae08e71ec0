/*
 * Shows a singer discovery page whose list combines fixed header rows with one of two singer
 * rankings, requested as type 1 and type 2. loadIfReady starts both fetches once the activity
 * exists and a load is needed. loadSingers runs each fetch on an I/O thread, caches the result
 * and, on the main thread, calls onListLoaded. onListLoaded rebuilds the adapter rows and shows
 * content or the retry view only once both loaded flags are set. Tapping a header label posts a
 * SingerSortEvent, whose handler shows a cached list or clears that type's flags and refetches it.
 * A category popup is opened, closed and followed into a sort page through TypedPayload events,
 * and login broadcasts and LoadFlags events refresh the follow state held by the adapter.
 */
package com.zaltatro.android.netmusic.bills.singer;

import com.zaltatro.framework.events.EventBusKeys;

import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.delegate.TitleBarDelegate;
import com.zaltatro.android.netmusic.bills.SingerListSortFragment;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.netmusic.bills.singer.c.SingerBillItem;
import com.zaltatro.android.netmusic.bills.singer.c.ViewTyped;
import com.zaltatro.android.netmusic.bills.singer.b.LoadFlags;
import com.zaltatro.android.netmusic.bills.singer.event.SingerListEvent;
import com.zaltatro.android.netmusic.bills.singer.b.SingerSortEvent;
import com.zaltatro.android.netmusic.bills.singer.b.TypedPayload;
import com.zaltatro.android.netmusic.bills.singer.protocol.SingerListLoader;
import com.zaltatro.android.netmusic.discovery.ui.DiscoverySubFragmentBase;
import com.zaltatro.common.apm.ApmDataEnum;
import com.zaltatro.common.apm.ApmReporter;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.skinpro.widget.SkinMainFramLyout;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;
import com.zaltatro.viper.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Objects;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Acts as its own click listener for the two header labels; every other view gets an inline
 * listener.
 */
public class DiscoverySingerFragment extends DiscoverySubFragmentBase implements View.OnClickListener {
    private final String logTag = getClass().getSimpleName();
    /**
     * Collects the subscriptions started by loadSingers and by the sort handler; onDestroyView
     * clears it.
     */
    private RequestManager requestHolder;
    /* 本地广播 */
    private BroadcastReceiver loginReceiver;

    private RecyclerView recyclerView;
    private DiscoverySingerAdapter adapter;
    private LinearLayoutManager layoutManager;
    private View loadingBar;// 正在加载图标
    private View refreshBar;// 重试图标
    private View headerSubstitute;// 热门/飙升替身HeaderView
    private SkinMainFramLyout headerHeatBg;
    private TextView heatLeftText;
    private TextView heatRightText;

    private View categoryLayout;// 分类弹窗布局
    private SkinMainFramLyout categoryBg;// 分类背景

    /**
     * Copied into the adapter only when the adapter is created in onActivityCreated, so a later
     * setter call does not reach an existing adapter.
     */
    private boolean scrollTopEnabled;
    /** 是否需要Apm打点 */
    private boolean pendingRefresh;

    /**
     * Gates loadIfReady together with needsLoad: loading uses the adapter, which exists only after
     * onActivityCreated.
     */
    private boolean activityCreated = false;
    /**
     * 是否需要加载
     */
    private boolean needsLoad = false;

    /**
     * Both are checked by onListLoaded; resetLoadState sets them true again.
     */
    private boolean pendingRefreshFlag = true;
    private boolean riseRequestedFlag = true;

    /** 热门榜，飙升榜 */
    private boolean hotListLoaded, riseListLoaded;
    /**
     * hotListLoaded and riseListLoaded mark that a fetch finished, even with a null result; these
     * two mark that it returned a list. Content is shown only when both of these are true.
     */
    private boolean hotDataReady, riseDataReady;

    private boolean titleInitialized;

    /**
     * Cached results per type; loadSingers and the sort handler reuse a list instead of fetching
     * while it is non-empty.
     */
    private ArrayList<SingerBillItem> hotList, riseList;

    public void setScrollTopEnabled(boolean z) {
        this.scrollTopEnabled = z;
    }

    public boolean isScrollTopEnabled() {
        return this.scrollTopEnabled;
    }

    /**
     * Only takes the RequestManager instance; views and the adapter are set up in later lifecycle
     * calls.
     */
    public DiscoverySingerFragment() {
        this.requestHolder = RequestManager.getInstance();
    }

    @Override
    public int getThisPage() {
        return 9;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated without attaching, since the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.kg_discovery_singer_fragment, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without a host fragment the page stands alone: it shows its own title bar and background
        // and sets needsLoad so onActivityCreated starts loading. When hosted, needsLoad stays
        // false until onRetry.
        if (this.hostFragment == null) {
            findViewById(R.id.common_title_bar).setVisibility(View.VISIBLE);
            enableTitleDelegate();
            initDelegates();
            getTitleDelegate().setTitle("歌手");
            getTitleDelegate().setTitleTapListener(new TitleBarDelegate.TitleTapListener() {
                @Override
                public void onTitleMultiTap(View tappedView) {
                    // A title multi-tap jumps to the first row only when the list has items, and
                    // also hides the heat header substitute.
                    if (recyclerView != null && layoutManager != null && layoutManager.getItemCount() > 0) {
                        layoutManager.scrollToPositionWithOffset(0, 0);
                        headerHeatBg.setVisibility(View.GONE);
                    }
                }
            });
            this.needsLoad = true;
            titleInitialized = true;
            view.findViewById(R.id.kg_bg_view).setVisibility(View.VISIBLE);
        }
        this.loadingBar = view.findViewById(R.id.loading_bar);
        this.refreshBar = view.findViewById(R.id.refresh_bar);
        this.refreshBar.findViewById(R.id.btn_refresh).setOnClickListener( new View.OnClickListener() {
            public void onClick(View clickedView) {
                // Retry checks the network first, then the login state; only when both pass does
                // it mark pendingRefresh and reload.
                if (!DisplayUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.show(getContext(), R.string.no_network);
                } else if (!LoginManager.isOnline()) {
                    DisplayUtils.showOfflineDialog(getContext());
                } else {
                    pendingRefresh = true;
                    reload();
                }

            }
        });
        this.recyclerView = (RecyclerView) this.findViewById(R.id.kg_discovery_singer_recycler_view);
        this.layoutManager = new LinearLayoutManager(this.getContext(), LinearLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(this.layoutManager);
        // The list height is known only after layout, so it is handed to the adapter in a posted
        // runnable; the adapter field is read when the runnable runs, not when it is posted.
        this.recyclerView.post(new Runnable() {
            public void run() {
                adapter.setListHeight(recyclerView.getMeasuredHeight());
            }
        });
        this.recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list while the category popup is visible posts the close event,
                // type 305 with rangeStart 2; returning false lets the list still handle the
                // touch.
                if (categoryLayout.getVisibility() == View.VISIBLE) {
                    TypedPayload payload = new TypedPayload(305);
                    payload.rangeStart = 2;
                    payload.payload = adapter.getCategoryIcon();
                    EventBus.getDefault().post(payload);
                }
                return false;
            }
        });
        this.headerSubstitute = this.findViewById(R.id.kg_discovery_singer_header_substitute);
        this.headerHeatBg = (SkinMainFramLyout) this.findViewById(R.id.kg_discovery_singer_header_heat_substitute_bg);
        this.headerHeatBg.setVisibility(View.GONE);
        this.heatLeftText = (TextView) this.headerSubstitute.findViewById(R.id.kg_discovery_singer_header_heat_left);
        this.heatRightText = (TextView) this.headerSubstitute.findViewById(R.id.kg_discovery_singer_header_heat_right);
        this.heatLeftText.setOnClickListener(this);
        this.heatRightText.setOnClickListener(this);
        this.categoryLayout = this.findViewById(R.id.kg_discovery_singer_category_layout);
        this.categoryBg = (SkinMainFramLyout) this.categoryLayout.findViewById(R.id.kg_discovery_singer_category_bg);
        this.categoryBg.setNeedsBackground(true);
        this.categoryBg.setOnClickListener(this);
        // Taps on the dimmed area around the popup post the same close event as touching the list.
        this.categoryLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (DebugLog.isDebug) {
                    DebugLog.e(logTag, "点击歌手分类弹窗 暗下来的部分");
                }
                TypedPayload payload = new TypedPayload(305);
                payload.rangeStart = 2;
                payload.payload = adapter.getCategoryIcon();
                EventBus.getDefault().post(payload);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Guarded so a repeated call does not register twice; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBusKeys.register(getContext().getClassLoader(), getClass().getName(), this);
        }
        // Listeners set in onViewCreated read this field when they fire, so they rely on it being
        // assigned here.
        this.adapter =  new DiscoverySingerAdapter(this);
        this.adapter.setScrollTopEnabled(isScrollTopEnabled());
        this.recyclerView.setAdapter(this.adapter);
        // 构造广播
        this.loginReceiver = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Login and logout both refresh the follow views in the focus header and tell the
                // adapter the login state changed; finishing the login screen only does the
                // latter.
                if ("com.zaltatro.viper.user_login_success".equals(action)) {
                    adapter.refreshFollowViews((ViewGroup) adapter.getFocusHeaderView());
                    adapter.notifyLoginChanged();
                } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                    adapter.refreshFollowViews((ViewGroup) adapter.getFocusHeaderView());
                    adapter.notifyLoginChanged();
                } else if ("action_login_activity_finish".equals(action)) {
                    adapter.notifyLoginChanged();
                }
            }
        };
        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        filter.addAction("action_login_activity_finish");
        // Registered as a local broadcast receiver and unregistered in onDestroyView.
        BroadcastUtils.registerLocal(this.loginReceiver, filter);
        // Set before loadIfReady, which returns early while this flag is false.
        this.activityCreated = true;
        this.loadIfReady();
        // Creates a Glide request manager bound to this fragment's lifecycle; the returned manager
        // is not kept.
        Glide.with(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ApmReporter.getInstance().recordWithFanxingInfo(ApmDataEnum.APM_REC_SINGER, -2L);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes onActivityCreated: EventBus and the local receiver are released, then the
        // subscriptions held for this fragment and for its adapter are cleared.
        EventBus.getDefault().unregister(this);
        BroadcastUtils.unregisterReceiver(this.loginReceiver);
        if (this.requestHolder != null) {
            this.requestHolder.clear();
        }

        if (adapter != null && adapter.subscriptions != null) {
            adapter.subscriptions.clear();
        }

    }

    @Override
    public void onClick(View v) {
        // Each label marks itself selected, drops the adapter's rank, sets hotSort to match and
        // posts a SingerSortEvent: the left label asks for type 2 with hotSort false, the right
        // one for type 1 with hotSort true. The sort handler then shows or fetches that list.
        switch (v.getId()) {
            case R.id.kg_discovery_singer_header_heat_left:
                heatLeftText.setSelected(true);
                heatRightText.setSelected(false);
                adapter.setRankSingers(null);
                adapter.setHotSort(false);
                EventBus.getDefault().post(new SingerSortEvent(2));
                break;
            case R.id.kg_discovery_singer_header_heat_right:
                heatLeftText.setSelected(false);
                heatRightText.setSelected(true);
                adapter.setRankSingers(null);
                adapter.setHotSort(true);
                EventBus.getDefault().post(new SingerSortEvent(1));
                break;
        }
    }

    @Override
    public void onRetry() {
        // Enables loading without resetting the load flags, unlike reload.
        this.needsLoad = true;
        this.loadIfReady();
    }

    /**
     * 准备刷新数据
     */
    public void reload() {
        // Clears the hot-side flags, then loads if ready; while needsLoad is still false nothing
        // is fetched and only the flags change.
        resetLoadState();
        this.loadIfReady();
    }

    /**
     * 加载中
     */
    public void showLoading() {
        // Each of the three show methods leaves exactly one of the loading bar, retry bar and list
        // visible.
        loadingBar.setVisibility(View.VISIBLE);
        refreshBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 重试
     */
    public void showRefresh() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * 显示数据
     */
    public void showContent() {
        loadingBar.setVisibility(View.GONE);
        refreshBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void scrollToTop() {
        // Unlike the title multi-tap, this does not hide the heat header substitute.
        if (recyclerView != null && layoutManager != null && layoutManager.getItemCount() > 0) {
            layoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    private void loadIfReady() {
        // The adapter must exist and this page must want a load; otherwise nothing is shown or
        // fetched.
        if (!this.activityCreated || !this.needsLoad) {
            return;
        }
        this.showLoading();
        // APM timing starts here and ends in onListLoaded once both fetches have finished.
        ApmReporter.getInstance().startData(ApmDataEnum.APM_REC_SINGER, -2L);
        ApmReporter.getInstance().updateTimes(ApmDataEnum.APM_REC_SINGER, -2L);
        // hotSort false makes rebuildItems rank the type 2 list first.
        this.adapter.setHotSort(false);
        // Both types are fetched in parallel, page 1 with 100 items each; whichever finishes
        // second triggers the rebuild in onListLoaded.
        this.loadSingers(1, 100, 1);
        this.loadSingers(1, 100, 2);
    }

    /***
     * @param pageIndex 页码
     * @param pageSize 每页数量
     * @param type 1热门2上升
     */
    private void loadSingers(int pageIndex, int pageSize, int type) {
        // The emitted item is unused; it only starts the chain so that the map runs on an I/O
        // thread.
        Subscription subscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<SingerBillItem>>() {
                    public ArrayList<SingerBillItem> loadList(String arg) {
                        // A non-empty cached list is returned without a request, so a reload or
                        // sort switch refetches only a missing or empty list.
                        if (type == 1 && hotList != null && hotList.size() > 0) {
                            return hotList;
                        }
                        if (type != 1 && riseList != null && riseList.size() > 0) {
                            return riseList;
                        }
                        SingerListLoader singerListLoader = new SingerListLoader(getContext());
                        SingerListLoader.SingerListResult singerListResult = singerListLoader.loadSingerList(singerListLoader.new SingerListParams(0, type, 0, 1, 0, pageIndex, pageSize));
                        // Only status 1 with a list counts as success; any other result yields
                        // null, which marks the fetch finished without data.
                        if (singerListResult != null && singerListResult.status == 1 && singerListResult.singers != null) {
                            return singerListResult.singers;
                        }
                        return null;
                    }

                    @Override
                    public ArrayList<SingerBillItem> call(String s) {
                        return loadList(s);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SingerBillItem>>() {
                    public void onLoaded(ArrayList<SingerBillItem> singerBillItems) {
                        // The else pairs with the inner if, so a null result stores nothing and
                        // leaves that type's ready flag unchanged.
                        if (singerBillItems != null)
                            if (type == 1) {
                                hotList = singerBillItems;
                                hotDataReady = true;
                            } else {
                                riseList = singerBillItems;
                                riseDataReady = true;
                            }
                        // Sets the rank to the list of the type just loaded; rebuildItems later
                        // picks the list by hotSort instead.
                        adapter.setRankSingers(type == 1 ? hotList : riseList);
                        // The loaded flag is set even for a null result, so onListLoaded can still
                        // decide to show the retry view.
                        if (type == 1) {
                            hotListLoaded = true;
                        } else {
                            riseListLoaded = true;
                        }
                        onListLoaded();
                    }

                    @Override
                    public void call(ArrayList<SingerBillItem> singerBillItems) {
                        onLoaded(singerBillItems);
                    }
                }, new Action1<Throwable>() {
                    // Errors are only logged; no loaded flag is set, so onListLoaded is not called
                    // for this fetch.
                    public void onError(Throwable throwable) {
                        throwable.printStackTrace();
                        if (DebugLog.isDebug)
                            DebugLog.e(logTag, "读取热门/飙升歌手失败");
                    }

                    @Override
                    public void call(Throwable throwable) {
                        onError(throwable);
                    }
                });
        this.requestHolder.add(subscription);
    }

    private void onListLoaded() {
        // Runs after each fetch but rebuilds only once both loaded flags are set. Example: the hot
        // fetch finishes first and only recordRaw runs; when the rise fetch finishes, the rows are
        // rebuilt and content or the retry bar is shown.
        if (this.pendingRefreshFlag && this.hotListLoaded && this.riseListLoaded) {
            this.rebuildItems();
            // The StringBuilder yields the text 5 for key state_1; clearing the flag adds the key
            // once per retry.
            if (this.pendingRefresh) {
                this.pendingRefresh = false;
                ApmReporter reporter = ApmReporter.getInstance();
                ApmDataEnum apmType = ApmDataEnum.APM_REC_SINGER;
                StringBuilder builder = (new StringBuilder()).append("");
                reporter.addKeyValue(apmType, "state_1", builder.append(5).toString());
            }

            // Both lists must have returned data to show content; if either came back null, key fs
            // gets 2 and the retry bar is shown.
            if (this.hotDataReady && this.riseRequestedFlag && this.riseDataReady) {
                ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_REC_SINGER, true);
                ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_SINGER, -2L);
                this.adapter.notifyDataSetChanged();
                this.showContent();
            } else {
                ApmReporter failReporter = ApmReporter.getInstance();
                ApmDataEnum failType = ApmDataEnum.APM_REC_SINGER;
                StringBuilder failBuilder = (new StringBuilder()).append("");
                failReporter.addKeyValue(failType, "fs", failBuilder.append(2).toString());
                ApmReporter.getInstance().reportFlag(ApmDataEnum.APM_REC_SINGER, false);
                ApmReporter.getInstance().endData(ApmDataEnum.APM_REC_SINGER, -2L);
                this.showRefresh();
            }
        }

        // Called on every invocation, including the first of a pair, which does no rebuild.
        ApmReporter.getInstance().recordRaw(ApmDataEnum.APM_REC_SINGER, -2L);
    }

    /**
     * 刷新Adapter所有数据
     */
    private void rebuildItems() {
        // Rows 0 and 1 always lead and row 7 always ends the list; the marker row 4 and the ranked
        // singers go between only when both lists hold data.
        ArrayList<ViewTyped> vts = new ArrayList<>();
        vts.add(new ViewTyped() {
            @Override
            public int getViewType() {
                return 0;
            }
        });
        vts.add(new ViewTyped() {
            @Override
            public int getViewType() {
                return 1;
            }

        });
        // Example: hot holds 100 singers and rise returned an empty list: both ready flags are
        // true, yet no rank rows are added, so the page shows only rows 0, 1 and 7.
        if (this.hotDataReady && this.riseDataReady && this.hotList != null && this.hotList.size() > 0 && this.riseList != null && this.riseList.size() > 0) {
            // Overrides whatever rank loadSingers set last.
            this.adapter.setRankSingers(this.adapter.isHotSort() ? this.hotList : this.riseList);
            if (this.adapter.getRankSingers() != null && this.adapter.getRankSingers().size() > 0) {
                vts.add(new ViewTyped() {
                    @Override
                    public int getViewType() {
                        return 4;
                    }
                });
                // The SingerBillItem entries are added directly as ViewTyped rows after marker row
                // 4.
                vts.addAll(this.adapter.getRankSingers());
            }
        }
        vts.add(new ViewTyped() {
            @Override
            public int getViewType() {
                return 7;
            }
        });
        // Does not notify the adapter; callers call notifyDataSetChanged when they show the list.
        this.adapter.clearItems();
        this.adapter.setItems(vts);
    }

    /**
     * 旋转分类箭头
     */
    private void rotateCategoryArrow() {
        // Example: rotation 0 animates from 0 to -180; any other value animates from -180 to 0, so
        // repeated calls flip the arrow back and forth.
        ImageView arrow = this.adapter.getCategoryIcon();
        ObjectAnimator.ofFloat(arrow, "rotation",
                new float[]{arrow.getRotation() == 0.0F ? 0.0F : -180.0F, arrow.getRotation() != 0.0F ? 0.0F : -180.0F})
                .start();
    }

    public void onEventMainThread(TypedPayload payload) {
        if (DebugLog.isDebug) {
            DebugLog.e(this.logTag, "接收到信息:" + payload.type);
        }
        switch (payload.type) {
            // Reapplies the popup skin, sets its top margin from rangeEnd and flips the arrow;
            // then rangeStart 2 hides the popup and 3 toggles it, while other values only flip the
            // arrow.
            case 305:
                categoryBg.resetBackground();
                categoryBg.applySkin();
                ((RelativeLayout.LayoutParams) categoryLayout.getLayoutParams()).topMargin = payload.rangeEnd;
                rotateCategoryArrow();
                if (payload.rangeStart == 2) {
                    setCategoryVisible(false);
                } else if (payload.rangeStart == 3) {
                    setCategoryVisible(categoryLayout.getVisibility() != View.VISIBLE);
                }
                break;
            // The payload must be a Bundle; the followed singers are added under follow_list
            // before the sort page opens.
            case 304://歌手分类
                setCategoryVisible(false);
                rotateCategoryArrow();
                Bundle bundle = (Bundle) payload.payload;
                bundle.putParcelableArrayList("follow_list", adapter.getFollowedSingers());
                startFragment(SingerListSortFragment.class, bundle);
                break;
        }
    }

    /**
     * EventBus may call this off the main thread, so the adapter update is posted to the main
     * looper.
     */
    public void onEventBackgroundThread(LoadFlags flags) {
        if (DebugLog.isDebug)
            DebugLog.e(this.logTag, "有关注/取消关注信息发过来了~");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                adapter.updateFollowState((ViewGroup) adapter.getFocusHeaderView(), flags.getSelected(), flags.getExpanded());
            }
        });
    }

    public void onEventBackgroundThread(SingerListEvent event) {
    }

    public void onEventBackgroundThread(SingerSortEvent event) {
        // The visibility of headerHeatBg is read on the posting thread and passed along unused;
        // subscribeOn moves the map to the main thread, where the adapter is changed.
        Subscription subscription = Observable.just(headerHeatBg.getVisibility())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Integer, Boolean>() {
                    public Boolean switchList(Integer visibility) {
                        boolean needLoad = true;
                        // A non-empty cached list for the requested type is shown at once and no
                        // fetch follows.
                        if (event.sortType == 1 && hotList != null && hotList.size() > 0) {
                            adapter.setRankSingers(hotList);
                            needLoad = false;
                            rebuildItems();
                            adapter.notifyDataSetChanged();
                        } else if (event.sortType == 2 && riseList != null && riseList.size() > 0) {
                            adapter.setRankSingers(riseList);
                            needLoad = false;
                            rebuildItems();
                            adapter.notifyDataSetChanged();
                        } else {
                            // No cached list exists for the requested sort. The rank is cleared,
                            // and rows 4 and 6 are appended after the rebuilt items to fill the
                            // space while loadSingers fetches the list. Only the flags of the
                            // requested sort are reset.
                            adapter.setRankSingers((ArrayList) null);
                            if (event.sortType == 1) {
                                hotDataReady = false;
                                hotListLoaded = false;
                            } else {
                                riseDataReady = false;
                                riseListLoaded = false;
                            }
                            rebuildItems();
                            adapter.getItems().add(new ViewTyped() {
                                @Override
                                public int getViewType() {
                                    return 4;
                                }
                            });
                            adapter.getItems().add(new ViewTyped() {
                                @Override
                                public int getViewType() {
                                    return 6;
                                }
                            });
                            adapter.notifyDataSetChanged();

                        }
                        return needLoad;
                    }

                    @Override
                    public Boolean call(Integer visibility) {
                        return switchList(visibility);
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Action1<Boolean>() {
                    public void onResult(Boolean isLoad) {
                        // Runs on an I/O thread after observeOn. Since only the requested type's
                        // flags were cleared, the other type's loaded flag is still set, so
                        // onListLoaded rebuilds as soon as this single fetch finishes.
                        if (isLoad) {
                            loadSingers(1, 100, event.sortType);
                            adapter.setHotSort(event.sortType == 1);
                        }
                    }

                    @Override
                    public void call(Boolean isLoad) {
                        onResult(isLoad);
                    }
                });
        this.requestHolder.add(subscription);
    }

    /**
     * The hot-side flags and the rise-loaded flag are cleared. Rise data and its ready flag stay
     * set, so a reload refetches a list only if it is empty.
     */
    private void resetLoadState() {
        riseListLoaded = false;
        hotDataReady = false;
        riseRequestedFlag = true;
        pendingRefreshFlag = true;
        hotListLoaded = false;
    }

    /** 刷新适配器与分类背景的显示 */
    private void refreshViews() {
        // Reapplies the skin to the adapter and the popup background, then redraws all rows;
        // shared by onDataRefresh and onSkinAllChanged.
        adapter.refreshSkin();
        this.categoryBg.resetBackground();
        this.categoryBg.applySkin();
        this.adapter.notifyDataSetChanged();
    }

    /**
     * 显示/隐藏分类
     */
    private void setCategoryVisible(boolean visible) {
        if (visible) {
            // Showing the popup is recorded as a trace task; hiding it is not.
            BackgroundServiceUtil.trackTask(new EasyTraceTask(getContext(), EasyTraceIds.SHOW_SINGER_CATEGORY));
            categoryLayout.setVisibility(View.VISIBLE);
        } else {
            categoryLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int getFragmentType() {
        return 3;
    }

    @Override
    public ListView getListView() {
        // The rows live in a RecyclerView, so no ListView is returned.
        return null;
    }

    @Override
    public void onDataRefresh() {
        super.onDataRefresh();
        this.refreshViews();
    }

    @Override
    protected void onSkinAllChanged() {
        super.onSkinAllChanged();
        this.refreshViews();
    }

    @Override
    public void onHide() {
        super.onHide();
        // Closes an open popup through the same 305 event used by list touches, so the arrow flips
        // back as well.
        if (categoryLayout != null && categoryLayout.getVisibility() == View.VISIBLE) {
            TypedPayload payload = new TypedPayload(305);
            payload.rangeStart = 2;
            payload.payload = adapter.getCategoryIcon();
            EventBus.getDefault().post(payload);
        }
    }
}
