/*
 * Drives a follow-list popup in two placements, both on one lazily created FollowPopWindow: a
 * drop-down below an anchor in kan mode, and a vertically centered popup with an indicator
 * pointing at a target view in ting mode. A show first checks for a logged-in user. It then loads
 * the first page on an IO thread and applies it on the main thread, and scrolling to the end
 * appends further pages to the same adapter. While pages are being applied, a Handler task
 * requests song names every 15 seconds, and a weakly held MainHandler writes the results into
 * followList. The onEventMainThread handlers reload the list, update the header count, dismiss the
 * popup or patch singing state, and item clicks enter a live room.
 */
package com.zaltatro.common.fxdialog;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.base.state.PopupDismissEvent;
import com.zaltatro.common.base.state.StateSyncManager;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.fxdialog.data.FollowDataSource;
import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.fxdialog.entity.FollowListResult;
import com.zaltatro.common.fxdialog.entity.FollowStatusMap;
import com.zaltatro.common.fxdialog.entity.PopupTrigger;
import com.zaltatro.common.fxdialog.event.FollowCountEvent;
import com.zaltatro.common.fxdialog.event.FollowStatusEvent;
import com.zaltatro.common.service.connection.CommonServiceUtil2;
import com.zaltatro.common.statistics.easytrace.CommonEasyTraceIds;
import com.zaltatro.common.statistics.easytrace.task.ExtendedItemTask;
import com.zaltatro.common.useraccount.app.KgUserLoginAndRegActivity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.ErrorReporter;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.fanxing.delegate.SimpleErrorAction1;
import com.zaltatro.fanxing.enterproxy.EnterParams;
import com.zaltatro.fanxing.enterproxy.LiveRoomType;
import com.zaltatro.fanxing.enterproxy.RoomInfoLoader;
import com.zaltatro.fanxing.enterproxy.Source;
import com.zaltatro.fanxing.livehall.bean.AboutMeEvent;
import com.zaltatro.fanxing.livehall.logic.request.SongNameLoader;
import com.zaltatro.fanxing.media.IFanxingMediaModule;
import com.zaltatro.fanxing.media.wrapper.MediaModuleLoader;
import com.zaltatro.fanxing.pro.imp.ISong;
import com.zaltatro.fanxing.pro.imp.SGetSongName;
import com.zaltatro.fanxing.pro.imp.classify.RoomInfo;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.util.PageUtil;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MyFollowPopup extends BaseFollowDialog {
    private static final String TAG = "j";
    private static final int MODE_KAN = 0;
    private static final int MODE_TING = 1;
    private FollowPopWindow followPopWindow;
    private Context context;
    private boolean dropDownMode = true;
    private FollowDialogAdapter followAdapter;
    private List<FollowItem> followList;
    private LiveRoomJumpListener enterRoomListener;

    /**
     * Kan-mode popup size in pixels; zero until prepareContent calls initSizes.
     */
    private int popHeight = 0;
    private int popWidth = 0;

    /**
     * Ting-mode size in pixels; showTingPopup may shrink tingPopWidth and the smaller value stays
     * stored for later shows.
     */
    private int tingPopHeight = 0;
    private int tingPopWidth = 0;

    /**
     * Cached drop-down offset from getAnchorLocation: index 0 is x, index 1 is the arrow height
     * used as the y offset.
     */
    private int[] anchorLocation;
    private int edgeMargin = 0;

    private AbsFrameworkFragment fragment;
    private boolean popShowing = false;
    private Handler handler;
    private SongNameLoader songNameLoader;
    private MainHandler mainHandler;
    /**
     * Reschedules itself every 15 seconds until removed, requesting song names for the anchors
     * that getAnchorIds selects; when none qualify it only reschedules. Every other post is
     * preceded by removeCallbacks, so at most one pending copy exists.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (getAnchorIds().size() > 0) {
                songNameLoader.loadSongNames(context, getAnchorIds());
            }
            handler.postDelayed(refreshTask, 15 * 1000);
        }
    };
    /**
     * Set by showKanPopup or showTingPopup and read later by statistics, item clicks and exposure
     * reporting, so it reflects the most recent show call.
     */
    private int mode = MODE_KAN;
    /**
     * Last count passed to updateFollowCount, kept so that a window created later can show it in
     * its header.
     */
    private int followCount = 0;
    private View loadingFooter;
    /**
     * Prevents overlapping load-more requests; set in onScroll and cleared when a page result
     * arrives or a popup is shown.
     */
    private boolean loadingMore;


    /**
     * Handler() binds to the calling thread's looper, so construction must happen on a thread with
     * a looper; sizes, the adapter and the song loader are created later in prepareContent.
     */
    public MyFollowPopup(AbsFrameworkFragment fragment) {
        this.followList = new ArrayList<>();
        this.handler = new Handler();
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.mainHandler = new MainHandler(Looper.getMainLooper(), this);
    }

    @Override
    protected void prepareContent() {
        // initSizes must run before any show call, since it creates followAdapter and
        // songNameLoader and sets the sizes used when the window is built.
        super.prepareContent();
        initSizes(context);
    }

    /**
     * Holds the popup weakly so that a queued message does not keep a discarded popup alive;
     * messages that arrive after it is collected are dropped.
     */
    private static class MainHandler extends Handler {

        private final WeakReference<MyFollowPopup> mFollowPopWr;

        public MainHandler(Looper looper, MyFollowPopup followPopup) {
            super(looper);
            mFollowPopWr = new WeakReference<>(followPopup);
        }

        @Override
        public void handleMessage(Message msg) {
            MyFollowPopup myFollowPopup = mFollowPopWr.get();
            if (myFollowPopup == null) {
                return;
            }
            switch (msg.what) {
                // Any other what value is ignored.
                case 18:
                    myFollowPopup.handleSongNames(msg);
                    break;
            }
        }
    }

    /**
     * When the popup is visible, restarts the refresh task at once instead of after 15 seconds.
     * resumed is set even when nothing is showing, so later syncFollowState calls sync
     * immediately.
     */
    public void resume() {
        // update follow list.
        reloadFollowList(PopupTrigger.UPDATE);
        if (followPopWindow != null && followPopWindow.isShowing()) {
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        }
        resumed = true;
    }

    public void pause() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Does nothing while the popup is hidden; the next show fetches a fresh list anyway.
     */
    private void reloadFollowList(int trigger) {
        if (followPopWindow != null && followPopWindow.isShowing()) {
            popShowing = false;
            fetchFollowList(trigger);
        }
    }

    private void initSizes(Context context) {
        popHeight = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.fx_main_myfollow_pop_kan_height);
        popWidth = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.fx_main_myfollow_pop_kan_width);

        tingPopHeight = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.fx_main_myfollow_pop_ting_height);
        tingPopWidth = context.getResources().getDimensionPixelOffset(ResourceIds.DimenIds.fx_main_myfollow_pop_ting_width);

        // Minimum space, 30dp, that showTingPopup keeps to the left of the ting popup.
        edgeMargin = DisplayUtils.dipToPx(context, 30.0F);

        followAdapter = new FollowDialogAdapter(this.context);
        // The loader is given mainHandler, whose handleMessage routes song-name results to
        // handleSongNames.
        songNameLoader = new SongNameLoader(mainHandler);
    }

    /**
     * Builds the window only while the field is null. onHide clears the field, so a later call
     * builds a new window with a new scroll listener and callbacks, and reapplies the stored
     * follow count.
     */
    private FollowPopWindow ensureFollowPopWindow() {
        if (DebugLog.DEBUG) DebugLog.log("burone-", "getFollowPopWindow() calling");
        if (followPopWindow == null) {
            followPopWindow = new FollowPopWindow(context, popWidth, popHeight);

            // The footer is added before setAdapter so the ListView wraps the adapter for footer
            // views, which older platform versions require; removeLoadingFooter takes it out once
            // data arrives.
            followPopWindow.getListView().addFooterView(getLoadingFooter());

            followPopWindow.getListView().setAdapter(followAdapter);
            followPopWindow.getListView().setOnItemClickListener(itemClickListener);
            bindPopWindow(followPopWindow);

            // if set follow count before create PopWindow, update follow count
            updateFollowCount(followCount);
        }

        return followPopWindow;
    }

    private View getLoadingFooter() {
        if (loadingFooter == null) {
            loadingFooter = LayoutInflater.from(context).inflate(ResourceIds.Layout2.loading_layout2, null);
            ((TextView) loadingFooter.findViewById(ResourceIds.Id.progress_info)).setTextColor(
                    0xFFFFFFFF);
        }
        return loadingFooter;
    }

    /**
     * Computed once and cached. Example: a 1080px screen, popWidth 600 and a right margin of 30
     * give x = 1080 - 600 - 30 = 450, and y is the arrow icon's height, which showKanPopup
     * negates.
     */
    private int[] getAnchorLocation() {
        if (anchorLocation == null) {
            int[] location = new int[]{0, 0};
            Resources res = context.getResources();
            int topOffset = 0;
            try {
                topOffset = res.getDrawable(ResourceIds.DrawableRes2.fx_main_anchor_follow_arrow_icon).getIntrinsicHeight();
            } catch (OutOfMemoryError e) {
                if (DebugLog.DEBUG) DebugLog.log(TAG, "get mTopOffset oom.");
                topOffset = 11;
            }

            int popEdgeRightMargin = res.getDimensionPixelOffset(ResourceIds.DimenIds.fx_main_myfollow_pop_margin_right);
            int screenWidth = DisplayUtils.getScreenSize(context)[0];
            location[0] = screenWidth - popWidth - popEdgeRightMargin;
            location[1] = topOffset;
            anchorLocation = location;
        }

        return anchorLocation;
    }

    private void bindPopWindow(final FollowPopWindow popWindow) {
        // Pausing Glide during a fling avoids starting image loads for rows that scroll past; any
        // other scroll state resumes them.
        popWindow.getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            private int lastFirstVisible = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    Glide.with(fragment).pauseRequests();
                } else {
                    Glide.with(fragment).resumeRequests();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requires real data rows, so the total must exceed the header and footer count,
                // and the last item must be visible. Example: 20 rows plus the footer give 21
                // items, and first visible 15 with 6 visible reach 21, so the end counts as
                // reached.
                if (popWindow.getListView().getHeaderViewsCount() + popWindow.getListView().getFooterViewsCount() != totalItemCount && visibleItemCount + firstVisibleItem == totalItemCount) {
                    // Only forward or stationary scrolls start loading; scrolling back toward the
                    // top does not.
                    if (firstVisibleItem >= lastFirstVisible) {
                        // loadingMore stays true until the page result is handled, so repeated
                        // onScroll calls at the end send only one request.
                        if (!loadingMore && hasMoreData()) {
                            loadingMore = true;
                            addLoadingFooter();
                            onScrollToEnd();
                        }
                    }
                }

                lastFirstVisible = firstVisibleItem;
            }
        });
        popWindow.setListener(new FollowPopWindow.FollowPopListener() {
            @Override
            public void onRefresh() {
                // The refresh button switches back to the loading state before reloading;
                // reloadFollowList ignores the request if the window is no longer showing.
                popWindow.showLoading();
                reloadFollowList(PopupTrigger.REFRESH);
            }

            @Override
            public void onDismissedListener() {
                // Dismissal resets the adapter's state and stops the song-name refresh task.
                if (followAdapter != null) {
                    followAdapter.resetState();
                    followAdapter.notifyDataSetChanged();
                }
                handler.removeCallbacks(refreshTask);
            }
        });
    }

    private void addLoadingFooter() {
        // Adds the footer only when the list has none, since getLoadingFooter always returns the
        // same view.
        if (ensureFollowPopWindow().getListView().getFooterViewsCount() < 1) {
            ensureFollowPopWindow().getListView().addFooterView(getLoadingFooter());
        }
    }

    private void removeLoadingFooter() {
        if (ensureFollowPopWindow().getListView().getFooterViewsCount() >= 1) {
            ensureFollowPopWindow().getListView().removeFooterView(getLoadingFooter());
        }
    }

    private void onScrollToEnd() {
        if (DebugLog.DEBUG) DebugLog.log("kan follow", "call load more !!!!");
        loadMoreFollows();
    }

    /**
     * More pages exist while the total count in FollowCountHolder exceeds the rows already in the
     * adapter, for example a total of 45 with 40 loaded.
     */
    private boolean hasMoreData() {
        return FollowCountHolder.getInstance().getTotalCount() > followAdapter.getCount();
    }

    private boolean isKanMode() {
        return mode == MODE_KAN;
    }

    private boolean isTingMode() {
        return mode == MODE_TING;
    }

    public void showKanPopup(View anchor) {
        mode = MODE_KAN;
        ensureFollowPopWindow().setArrowVisible(true);
        ensureFollowPopWindow().setWidth(popWidth);
        ensureFollowPopWindow().setHeight(popHeight);
        ensureFollowPopWindow().setAnimationStyle(
                ResourceIds.StyleIds.FXMainFollowAnimation
        );
        ensureFollowPopWindow().setIndicatorPosition(null, -1);

        dropDownMode = true;
        int[] location = getAnchorLocation();
        // The y offset is negated, so the drop-down is shifted up by the arrow height.
        showPopup(true, anchor, location[0], -location[1]);
    }

    public void showTingPopup(View anchor, View target) {
        mode = MODE_TING;
        int[] screenSize = DisplayUtils.getScreenSize(KGCommonApplication.getContext());
        final int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];

        // Distance in dp kept from the right screen edge; the same 43 is used again for
        // popAnchorX.
        int targetWidthPadding = 43;
        int widthPadding = screenWidth - tingPopWidth - DisplayUtils.dipToPx(context, targetWidthPadding);
        // If the space left of the popup would be under edgeMargin, the width is shrunk and stored
        // in the field. Example at density 3: screen 1080, width 900, 43dp = 129 and edgeMargin 90
        // leave 51, so the width becomes 1080 - 129 - 90 = 861 and x becomes 90.
        if (widthPadding < edgeMargin) {
            tingPopWidth = screenWidth - DisplayUtils.dipToPx(context, targetWidthPadding) - edgeMargin;
        }
        int realPopWidth = tingPopWidth;

        int realPopHeight = tingPopHeight;

        Rect targetRect = new Rect();
        target.getGlobalVisibleRect(targetRect);

        int popAnchorX = screenWidth - realPopWidth - DisplayUtils.dipToPx(context, 43);
        // Vertically centered: a screen height of 1920 and a popup height of 1200 give y = 360.
        int popAnchorY = (screenHeight - realPopHeight) / 2;

        ensureFollowPopWindow().setArrowVisible(false);
        ensureFollowPopWindow().setWidth(tingPopWidth);
        ensureFollowPopWindow().setHeight(tingPopHeight);
        ensureFollowPopWindow().setAnimationStyle(ResourceIds.StyleIds.PopMenu);

        // shift the target rect up when it lies below the popup's bottom edge
        int edge = 30;
        int translation = 0;
        // The 30 here is raw pixels. Continuing the example, the threshold is 360 + 1200 - 30 =
        // 1530, and a target bottom of 1600 gives a translation of 70. The rect handed to the
        // indicator moves up 70, while the popup's y becomes 360 + 70 + 12dp.
        int edgeForPopBottom = popAnchorY + realPopHeight - edge;
        if (targetRect.bottom > edgeForPopBottom) {
            translation = targetRect.bottom - edgeForPopBottom;
            targetRect.offset(0, -translation);
        }

        ensureFollowPopWindow().setIndicatorPosition(targetRect, popAnchorY);

        dropDownMode = false;
        showPopup(false, anchor, popAnchorX, popAnchorY + translation + DisplayUtils.dipToPx(context, 12));
    }

    /**
     * In kan mode the show statistic is sent before the login check, so it is recorded even when
     * the user is sent to login and no popup appears.
     */
    private void showPopup(boolean dropDown, View anchor, int x, int y) {
        if (isKanMode()) {
            CommonServiceUtil2.startNetworkTask(
                    new ExtendedItemTask(context, CommonEasyTraceIds.FOLLOW_POPUP_SHOW));
        }

        // Without a logged-in user the login screen opens, and nothing is shown or fetched.
        if (!UserVipHelper.hasLoginUser()) {
            context.startActivity(new Intent(context, KgUserLoginAndRegActivity.class));
            return;
        }

        if (dropDown) {
            ensureFollowPopWindow().showAsDropDown(anchor, x, y);
        } else {
            ensureFollowPopWindow().showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
        }

        // Each show starts in the loading state and clears loadingMore so that paging can begin
        // again.
        ensureFollowPopWindow().showLoading();
        Glide.with(fragment).resumeRequests();
        if (followAdapter != null) {
            followAdapter.notifyDataSetChanged();
        }
        popShowing = true;
        loadingMore = false;

        fetchFollowList(PopupTrigger.SHOW);
    }

    @Override
    protected String getTag() {
        return this.getClass().getSimpleName();
    }

    /**
     * When offline the net-error state is shown, but the request is still issued and its result
     * then switches the state again.
     */
    private void fetchFollowList(final int trigger) {
        if (!DisplayUtils.isNetworkAvailable(context)) {
            ensureFollowPopWindow().showNetError();
        }

        // fetch data on background thread. handle result on main thread.
        Observable.just((Object) null)
                .map(new Func1<Object, FollowListResult>() {
                    @Override
                    public FollowListResult call(Object o) {
                        FollowListResult result = FollowDataSource.loadFollowList(trigger);
                        // The exposure event is reported from the IO thread, and only in kan mode
                        // when the result's total is positive.
                        if (isKanMode() && result != null && result.total > 0) {
                            FanxingStatistics.reportEvent(KGCommonApplication.getContext(), "fx_live_follow_exposure");
                        }
                        return result;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowListResult>() {
                    @Override
                    public void call(FollowListResult followListResult) {
                        // A null or unsuccessful result, or any error in the chain, leads to the
                        // load-failed state with its refresh button.
                        if (followListResult != null && followListResult.isSuccess()) {
                            handleFollowPage(followListResult.getList(), false);
                        } else {
                            showLoadFailed();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        showLoadFailed();
                    }
                });
    }

    /**
     * No page position is passed from here; which page comes next is left to FollowDataSource.
     */
    private void loadMoreFollows() {
        Observable.just((Object) null)
                .map(new Func1<Object, FollowListResult>() {
                    @Override
                    public FollowListResult call(Object o) {
                        return FollowDataSource.loadMoreFollowList();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowListResult>() {
                    @Override
                    public void call(FollowListResult followListResult) {
                        // The flag and the footer are cleared before the result is checked, so
                        // paging can be retried after an invalid page, which only shows a toast.
                        loadingMore = false;
                        removeLoadingFooter();

                        if (followListResult.isValid()) {
                            handleFollowPage(followListResult.getList(), true);
                        } else {
                            showToast(followListResult.msg);
                        }
                    }
                });
    }

    public void onEventMainThread(AboutMeEvent aboutMeEvent) {
        // Reloads with the UPDATE trigger, and only while the popup is visible.
        reloadFollowList(PopupTrigger.UPDATE);
    }

    public void onEventMainThread(FollowCountEvent event) {
        if (event != null) {
            updateFollowCount(event.getFollowCount());
        }
    }

    public void onEventMainThread(PopupDismissEvent event) {
        if (event != null) {
            dismissFollowPopWindow();
        }
    }

    public void onEventMainThread(FollowStatusEvent event) {
        if (event == null)
            return;
        // Only statuses 1 and 2 are applied. Items are matched by roomId, and items missing from
        // the map or mapped to a null status are left unchanged.
        if (event.getStatus() == 1 || event.getStatus() == 2) {
            if (event.getStatusMap() != null && event.getStatusMap().size() > 0) {
                if (followAdapter == null)
                    return;
                List<FollowItem> items = followAdapter.getDataList();
                for (FollowItem item : items) {
                    long roomId = item.roomId;
                    if (event.getStatusMap().containsKey(roomId)) {
                        FollowStatusMap.FollowStatus followStatus = event.getStatusMap().get(roomId);
                        if (followStatus != null) {
                            item.songName = followStatus.songName;
                            item.singState = followStatus.isSing;
                        }
                    }
                }
            }
            followAdapter.notifyDataSetChanged();
        }
    }

    private void handleFollowPage(List<FollowItem> items, boolean isLoadMore) {
        applyFollowList(items, isLoadMore);
    }

    private void showLoadFailed() {
        ensureFollowPopWindow().showLoadFailed();
    }

    private void showToast(String msg) {
        // An empty server message falls back to the generic network-error text.
        if (TextUtils.isEmpty(msg)) {
            ToastUtils.showResToast(context, ResourceIds.StringRes2.net_error);
        } else {
            ToastUtils.showTextToast(context, msg);
        }
    }

    private void applyFollowList(List<FollowItem> items, boolean loadMore) {
        // First page: a non-empty list replaces the adapter data and followList. An empty one
        // shows the no-live tip when FollowCountHolder reports follows, otherwise the no-follows
        // tip.
        if (loadMore == false) {
            if (items != null && items.size() > 0) {
                removeLoadingFooter();
                ensureFollowPopWindow().showList();
                followAdapter.setData(items);
                followAdapter.notifyDataSetChanged();
                followList = items;
            } else {
                if (FollowCountHolder.getInstance().getCount() > 0) {
                    ensureFollowPopWindow().showNoLive();
                } else {
                    ensureFollowPopWindow().showEmptyFollow();
                }
            }

        } else {
            // Later page: rows are appended to both the adapter and followList, and an empty page
            // stores the adapter's row count in FollowCountHolder.
            if (items != null && items.size() > 0) {
                followAdapter.addData(items);
                followList.addAll(items);
            } else {
                FollowCountHolder.getInstance().setCount(followAdapter.getCount());
            }
            followAdapter.notifyDataSetChanged();
        }

        // Every applied page restarts the 15-second song-name countdown.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 15 * 1000);
    }

    /**
     * Counts of zero or below display as "0". The count is always stored, so
     * ensureFollowPopWindow can apply it on creation.
     */
    private void updateFollowCount(int count) {
        String countStr = count > 0 ? String.valueOf(count) : "0";
        String followCount = context.getString(ResourceIds.StringRes2.fx_main_anchor_myattention, countStr);
        this.followCount = count;

        if (followPopWindow != null) {
            followPopWindow.setHeaderText(followCount);
        } else {
            this.followCount = count;
        }
    }

    public void setEnterRoomListener(LiveRoomJumpListener enterRoomListener) {
        this.enterRoomListener = enterRoomListener;
    }

    /**
     * Reports the click, then enters the clicked room, either directly in kan mode or through
     * enterRoomListener in ting mode, and dismisses the popup in both modes.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            FanxingStatistics.reportPageEvent(context, "fx_click_enterroom_from_2", null, PageUtil.getPageType(), null);

            Source source = null;

            // The Source tag passed on to room entry, and the statistics sent, depend on the
            // current mode.
            if (isKanMode()) {
                CommonServiceUtil2.startNetworkTask(
                        new ExtendedItemTask(context, CommonEasyTraceIds.FOLLOW_POPUP_ITEM_CLICK));
                source = Source.KAN_MAIN_FOLLOWED;
            } else if (isTingMode()) {
                BackgroundServiceUtil.trackTask(
                        new EasyTraceTask(KGCommonApplication.getContext(), EasyTraceIds.TING_FOLLOWED_STAR_CLICK));
                FanxingStatistics.onEvent("fx_kglisten_home_followed_star_list_online_click");
                source = Source.TING_MAIN_FOLLOWED;
            }

            final Source finalSource = source;
            final FollowItem item = (FollowItem) (parent.getAdapter().getItem(position));
            // In kan mode, items whose live status is not 1 or 2 are filtered out, so no room is
            // entered, but the popup is still dismissed below.
            if (isKanMode()) {
                Observable.just(item)
                        .filter(new Func1<FollowItem, Boolean>() {
                            @Override
                            public Boolean call(FollowItem followItem) {
                                return item.getLiveStatus() == 1
                                        || item.getLiveStatus() == 2;
                            }
                        })
                        .flatMap(new Func1<FollowItem, Observable<List<RoomInfo>>>() {
                            @Override
                            public Observable<List<RoomInfo>> call(FollowItem followItem) {
                                // Room infos are built from a copy of the whole adapter list, not
                                // just the clicked item.
                                return RoomInfoLoader.toRoomInfoObservable((List) followAdapter.getDataList().clone());
                            }
                        })
                        .map(new Func1<List<RoomInfo>, EnterParams.Marker>() {
                            @Override
                            public EnterParams.Marker call(List<RoomInfo> roomInfos) {
                                // A live status of 1 maps to a PC room, and a status of 2, the
                                // only other value past the filter, maps to a mobile room.
                                return new EnterParams.RoomParams()
                                        .setImgPath(item.logo)
                                        .setRoomId(String.valueOf(item.roomId))
                                        .setLiveStatus(item.getLiveStatus() == 1 ? LiveRoomType.PC : LiveRoomType.MOBILE)
                                        .setSource(finalSource)
                                        .setRoomInfos(roomInfos);
                            }
                        })
                        .zipWith(MediaModuleLoader.getMediaModuleAsync(), new rx.functions.Func2<EnterParams.Marker, IFanxingMediaModule, Object>() {
                            @Override
                            public Object call(EnterParams.Marker marker, IFanxingMediaModule module) {
                                // The room is entered only after both the room params and the
                                // asynchronously loaded media module are available.
                                module.enterLiveRoom(context, marker);
                                return null;
                            }
                        }).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                }, new SimpleErrorAction1() {
                    @Override
                    public void call(Throwable throwable) {
                        // On failure, the action_media_act_hide_splash_from_other_act broadcast is
                        // sent after the default error handling.
                        super.call(throwable);
                        BroadcastUtils.send(new Intent("action_media_act_hide_splash_from_other_act"));
                    }
                });
            } else {
                // Ting mode hands a copy of the list and the clicked item to the listener; without
                // a listener the click only dismisses the popup.
                if (enterRoomListener != null) {
                    enterRoomListener.jumpToLiveRoom(context, fragment, (List<FollowItem>) followAdapter.getDataList().clone(), item, finalSource);
                }
            }
            // Runs without waiting for the kan-mode request to finish.
            dismissFollowPopWindow();
        }
    };

    private void dismissFollowPopWindow() {
        if (followPopWindow != null) {
            followPopWindow.dismiss();
        }
    }

    public void dismissPopup() {
        dismissFollowPopWindow();
    }

    @Override
    public void onHide() {
        // A hidden window is kept. A showing one is dismissed and dropped, so the next show builds
        // a new one.
        if (followPopWindow != null && followPopWindow.isShowing()) {
            followPopWindow.dismiss();
            followPopWindow = null;
        }
        super.onHide();
    }

    /**
     * Set only by resume; decides whether a state sync runs now or is deferred.
     */
    boolean resumed = false;

    public void syncFollowState(boolean sync) {
        if (this.resumed) {
            StateSyncManager.getInstance().syncNow(sync);
        } else {
            StateSyncManager.getInstance().syncLater(sync);
        }
    }

    /**
     * Returns an empty list unless the first item has a positive roomId. Otherwise it collects the
     * ids of all items with a non-zero status, narrowed to int.
     */
    private List<Integer> getAnchorIds() {
        List<Integer> anchorIds = new ArrayList<Integer>();

        ErrorReporter.check(followList);

        if (followList.size() > 0) {
            if (followList.get(0).roomId > 0) {
                for (FollowItem item : followList) {
                    if (item.status != 0) {
                        anchorIds.add((int) item.roomId);
                    }
                }
            }
        }

        return anchorIds;
    }

    /**
     * Clears all song names and sing states first, so rooms absent from the response end up blank.
     * Each returned song then updates every followList item with the same roomId, and an exception
     * for one entry is printed and the loop continues.
     */
    private void handleSongNames(Message msg) {
        SGetSongName songs = (SGetSongName) msg.obj;
        if (songs == null || songs.getSongs() == null) {
            return;
        }
        List<? extends ISong> songNames = songs.getSongs();
        if (songNames != null) {
            clearSongNames();
            for (int i = 0; i < songNames.size(); i++) {
                try {
                    ISong item = songNames.get(i);
                    if (item == null) {
                        continue;
                    }
                    int roomId = item.getRoomId();
                    String songName = item.getSongName();
                    for (FollowItem followItem : followList) {
                        if (followItem.roomId == roomId) {
                            followItem.songName = songName;
                            followItem.singState = item.isSing;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (followAdapter != null) {
                followAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Empty name and state 0 are the values that handleSongNames leaves on rooms the response does
     * not mention.
     */
    private void clearSongNames() {
        for (FollowItem followItem : followList) {
            followItem.songName = "";
            followItem.singState = 0;
        }
    }
}
