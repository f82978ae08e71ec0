/*
 * Turns app activity (page and fragment changes, clicks, touches, list scrolls, web URL changes,
 * player, file and state events) into DataEvent objects and buffers them for batched insertion
 * into DataCollectCache. Two singleton collectors share BaseCollector, which gives each one its
 * own HandlerThread. Most public entry points wrap the view, fragment or activity in a weak
 * reference and post the work there, so events are built off the caller's thread and in posting
 * order. BaseCollector.addEvent appends each event to a per-collector list and schedules a delayed
 * flush; nothing is queued while CollectConfig reports collection disabled. ForeCollector also
 * tracks the current page (activity key, visible page, frame pages holding a ViewPager, last page
 * path, last touch), so a page show can first emit hides for pages that are leaving, and a click
 * can reuse a recent touch point.
 */
package com.zaltatro.common.datacollect;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.dataviewer.viewer.FloatingRefreshManager;
import com.zaltatro.common.datacollect.cache.CacheStore;
import com.zaltatro.common.datacollect.cache.DataCollectCache;
import com.zaltatro.common.datacollect.cache.entry.PendingPageData;
import com.zaltatro.common.datacollect.helper.CollectConfig;
import com.zaltatro.common.datacollect.helper.RowBatch;
import com.zaltatro.common.datacollect.helper.SwipeDetector;
import com.zaltatro.common.datacollect.helper.TouchInfo;
import com.zaltatro.common.datacollect.helper.ViewPathHelper;
import com.zaltatro.common.datacollect.monitor.ForceEventCounter;
import com.zaltatro.common.datacollect.stat.FileMonitor2;
import com.zaltatro.common.datacollect.view.web.HookJsLoader;
import com.zaltatro.common.datacollect.event.DataEvent;
import com.zaltatro.common.datacollect.event.DataEvent.EventType;
import com.zaltatro.common.datacollect.event.FileOperateEvent;
import com.zaltatro.common.datacollect.event.PageEvent;
import com.zaltatro.common.datacollect.event.PlayerEvent;
import com.zaltatro.common.datacollect.event.StateEvent;
import com.zaltatro.common.datacollect.event.ViewEvent;
import com.zaltatro.common.datacollect.event.ViewRef;
import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataCollector {
    private static String logTag = "DataCollector";

    /**
     * Values dispatched by ForeCollector.onEvent. PlayingBarState expects a Boolean followed by a
     * View in the argument array; SideCardState expects one Boolean.
     */
    public enum StateType {
        PlayingBarState,
        SideCardState
    }

    /**
     * Shared base of both collectors: a handler thread of its own, the gate on CollectConfig, and
     * the buffer that batches events into DataCollectCache. Subclasses add their events through
     * addEvent, which ForeCollector overrides to record page state first.
     */
    private static class BaseCollector {
        /**
         * Buffer of events waiting to be written. Within this class it is read and changed only
         * inside runnables run by this collector's handler, so adds, inserts and clears happen one
         * after another on that single thread.
         */
        ArrayList<DataEvent> pendingEvents = new ArrayList<>();
        private Handler handler;

        /**
         * Appends the event on the handler thread. A flush is scheduled only when the new size
         * leaves remainder 1 when divided by 10. Example: the 1st event schedules a flush for 2000
         * ms later, events 2 to 10 just join the list, and if the 11th arrives before that flush
         * runs, a second flush is scheduled as well. Every flush writes the whole list, not just
         * ten events.
         */
        protected void addEvent(DataEvent event) {
            if (CollectConfig.getInstance().isEnabled()) {
                final DataEvent data = event;
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        BaseCollector.this.pendingEvents.add(data);
                        // Size after the add: 1, 11, 21 and so on trigger a flush, so at least one
                        // flush is pending whenever the list has just started a new group of ten.
                        if (BaseCollector.this.pendingEvents.size() % 10 == 1) {
                            BaseCollector.this.postDelayed(new Runnable() {
                                @Override // java.lang.Runnable
                                public void run() {
                                    DebugLog.log("tracetag", "开始添加到数据库");
                                    try {
                                        // The whole list is handed to the cache, and it is cleared
                                        // only after the insert returns. If the insert throws, the
                                        // events stay in the list and go out with whichever later
                                        // flush runs; if an earlier flush already emptied the
                                        // list, a later one inserts an empty list.
                                        DataCollectCache.getInstance().insertDataList(BaseCollector.this.pendingEvents);
                                        BaseCollector.this.pendingEvents.clear();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 2000L);
                        }
                    }
                });
            }
        }

        /**
         * Starts a dedicated HandlerThread named after the collector. Each singleton therefore
         * gets its own queue, and the thread is started before the Handler is bound to its looper.
         */
        protected BaseCollector(String threadName) {
            HandlerThread thread = new HandlerThread(threadName);
            thread.start();
            this.handler = new Handler(thread.getLooper());
        }

        /**
         * Drops the runnable outright while collection is disabled. Work that was already queued
         * before collection was switched off still runs.
         */
        protected void post(Runnable action) {
            if (CollectConfig.getInstance().isEnabled()) {
                this.handler.post(action);
            }
        }

        /**
         * Same gate as post; the delay is in milliseconds and is measured from the time of this
         * call.
         */
        protected void postDelayed(Runnable action, long delay) {
            if (CollectConfig.getInstance().isEnabled()) {
                this.handler.postDelayed(action, delay);
            }
        }

        /**
         * No-op hook; ForeCollector overrides it to dispatch StateType changes.
         */
        public void onEvent(StateType type, Object... args) {
        }

        /**
         * Starts file monitoring. Subclasses must call through (CallSuper) so the monitor starts
         * before their own setup.
         */
        @CallSuper
        public void init() {
            FileMonitor2.start();
        }

        /**
         * The event is logged on the caller's thread, then posted. addEvent posts once more, so an
         * event reaches pendingEvents after two hops through the same queue. Posting order is
         * still kept.
         */
        public void onPlayerEvent(final PlayerEvent event) {
            if (DebugLog.enabled) {
                Log.i("evtlog-player-event", event.toString());
            }
            post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    BaseCollector.this.addEvent(event);
                }
            });
        }

        /**
         * Queues the event only when shouldUpload() returns false; events that report they should
         * upload are not stored by this method.
         */
        public void onFileEvent(final FileOperateEvent event) {
            post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    if (!event.shouldUpload()) {
                        BaseCollector.this.addEvent(event);
                        if (DebugLog.enabled) {
                            Log.e("evtlog-file-event", event.toString());
                        }
                    }
                }
            });
        }

        /**
         * Skipped entirely when CollectFlags.stateEventDisabled is set; otherwise the event
         * follows the same double post as player events.
         */
        public void onStateEvent(final StateEvent event) {
            if (!CollectFlags.stateEventDisabled) {
                if (DebugLog.enabled) {
                    Log.i("evtlog-state-event", event.toString());
                }
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        BaseCollector.this.addEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Collector for non-UI work, running on its own thread. Its init additionally schedules the
     * sender and fetches the web hook script.
     */
    public static class SupportCollector extends BaseCollector {
        private static final SupportCollector instance = new SupportCollector();

        private SupportCollector() {
            super("Support.Collector.Thread");
        }

        static SupportCollector getInstance() {
            return instance;
        }

        @Override // com.zaltatro.common.datacollect.DataCollector.BaseCollector
        public void init() {
            // super.init starts the file monitor before the sender is scheduled and the hook
            // script is fetched.
            super.init();
            DataCollectSender.getInstance().scheduleNext();
            HookJsLoader.getInstance().getHookJsFile();
        }
    }

    @Deprecated
    public static ForeCollector asFore() {
        return getForeCollector();
    }

    /**
     * In debug builds this throws IllegalAccessError when called outside the foreground process,
     * so misuse shows up early. In non-debug builds it always returns the singleton, whatever the
     * process.
     */
    public static ForeCollector getForeCollector() {
        if (!DebugLog.isDebug() || KGCommonApplication.isForeProcess()) {
            return ForeCollector.getInstance();
        }
        throw new IllegalAccessError("DataCollector.asFore() can just invoke on process com.zaltatro.android");
    }

    public static SupportCollector getSupportCollector() {
        return SupportCollector.getInstance();
    }

    /**
     * Collector for UI events in the foreground process. Besides queueing events, it keeps the
     * page state that decides which show and hide events are emitted. Fields written inside posted
     * runnables change on the collector thread, while the setters change them on the caller's
     * thread.
     */
    public static class ForeCollector extends BaseCollector {
        /**
         * View path of the last frame page shown, as built by ViewPathHelper.buildViewPath.
         */
        String curFragmentPath = "";
        /**
         * Key into pageInfoMap. buildActivityEvent sets it to the class name of the activity
         * shown, so pageInfoMap holds the latest page reported inside each activity.
         */
        String curPagePath;
        View currentView;
        /**
         * Frame pages (pages containing a ViewPager) still considered visible, keyed by their view
         * path. hidePreviousPage emits FramePageHide for entries whose path is not part of a newly
         * shown page.
         */
        HashMap<String, ViewRef> framePages;
        String lastEventId;
        PageEvent lastEvent;
        String pageClassName;
        HashMap<String, ViewRef> pageInfoCache;
        HashMap<String, ViewRef> pageInfoMap;
        ViewRef pageInfo;
        List<String> parentPaths;
        boolean pendingSwitch;
        private String sourcePath;
        /**
         * Last swipe info turned into a Touch event; used to drop repeats of the same touch.
         */
        TouchInfo lastTouchData;
        /**
         * Touch event held back by reportTouch. getClickPosition takes its start point as the
         * click coordinates when it lies inside the clicked view, and then clears it.
         */
        ViewEvent lastTouchEvent;
        private static final ForeCollector instance = new ForeCollector();
        /**
         * Compared with resumeName in reportPage to decide whether a page show is flagged as a
         * fragment.
         */
        String firstStartName = "";
        String resumeName = "";
        String webUrl = "";
        SwipeDetector touchHelper = new SwipeDetector();
        String lastPagePath = "";
        String lastViewId;
        String currentPagePath = "";

        private ForeCollector() {
            super("Fore.Collector.Thread");
            this.pendingSwitch = false;
            this.sourcePath = "";
            this.parentPaths = new ArrayList<>();
            this.framePages = new HashMap<>();
            this.lastTouchEvent = null;
            this.lastTouchData = null;
            this.pageClassName = "";
            this.pageInfoMap = null;
            this.pageInfoCache = null;
        }

        static ForeCollector getInstance() {
            return instance;
        }

        /**
         * recordEvent runs on the calling thread before the event is queued, so lastEvent and
         * lastEventId already reflect it when this returns. Any exception, including one from the
         * queueing, is printed and the event may be lost.
         */
        @Override // com.zaltatro.common.datacollect.DataCollector.BaseCollector
        protected void addEvent(DataEvent event) {
            try {
                recordEvent(event);
                super.addEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override // com.zaltatro.common.datacollect.DataCollector.BaseCollector
        public void onEvent(StateType type, Object... datas) {
            super.onEvent(type, datas);
            switch (type) {
                case PlayingBarState:
                    DebugLog.log("tracetag", "PlayingBarState-PlayingBarState");
                    reportPlayBar(((Boolean) datas[0]).booleanValue(), (View) datas[1]);
                    return;
                case SideCardState:
                    reportSideCard(((Boolean) datas[0]).booleanValue());
                    return;
                default:
                    return;
            }
        }

        /**
         * The event's path is the view path of the play bar view, and isShow picks PlayBarShow or
         * PlayBarHide.
         */
        void reportPlayBar(boolean isShow, View view) {
            try {
                PageEvent event = new PageEvent(isShow ? EventType.PlayBarShow : EventType.PlayBarHide, ViewPathHelper.buildViewPath(view, null));
                DebugLog.log(DataCollector.logTag, event.describe());
                addEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reported as an ordinary page show or hide under the fixed path "SideCard". Unlike
         * reportPage, it does not touch the page-tracking fields.
         */
        void reportSideCard(boolean isShow) {
            try {
                PageEvent event = new PageEvent(isShow ? EventType.PageShow : EventType.PageHide, "SideCard");
                DebugLog.log(DataCollector.logTag, event.describe());
                addEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Order matters: the stored start time is read and saved as the last start time before it
         * is overwritten. The sent flag is then reset so the new start time is reported again.
         */
        public void recordStartTime(long startTime) {
            DebugLog.log("tracetag", "设置上次启动时间：" + DataCollectCache.getInstance().getStartTime());
            DataCollectCache.getInstance().setLastStartTime(DataCollectCache.getInstance().getStartTime());
            DebugLog.log("tracetag", "设置当次启动时间：" + startTime);
            DataCollectCache.getInstance().setStartTime(startTime);
            DataCollectCache.getInstance().setStartTimeSent(false);
        }

        public void setSourcePath(String path) {
            this.sourcePath = path;
        }

        /**
         * The key of the page shown inside the current frame (set by reportFramePage), which the
         * views of the additional layout (the bars over every page) take as their parent path.
         */
        public String getAdditionalParentPath() {
            return sourcePath;
        }

        /**
         * Checked in reportPage: a page show whose key equals resumeName but not firstStartName is
         * marked as a fragment.
         */
        public void setFirstStartName(String name) {
            this.firstStartName = name;
            Log.d("tracetagsettime", "setFragmentFirstStartName time:" + System.currentTimeMillis());
        }

        public void setResumeName(String name) {
            this.resumeName = name;
            Log.d("tracetagsettime", "curFragmentResumeName time:" + System.currentTimeMillis());
        }

        /**
         * The first log runs on the caller's thread; the row batch is built later on the collector
         * thread from the list view's current children. The indexes are trusted as given, and the
         * view is captured both weakly and directly by the runnable.
         */
        public void onListScroll(final View view, final int lastFirstVisibleItem, final int visibleItemCount, final int totalItemCount) {
            try {
                DebugLog.log("tracetag", "lastFirstVisibleItem:" + lastFirstVisibleItem + " visibleItemCount:" + visibleItemCount + " totalItemCount:" + totalItemCount);
                final WeakReference<View> viewRef = new WeakReference<>(view);
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            ForceEventCounter.getInstance().onEventCreated();
                            View viewTemp = (View) viewRef.get();
                            long ts = System.currentTimeMillis();
                            List<String> path = ViewPathHelper.getPathList(viewTemp);
                            RowBatch rowBatch = new RowBatch();
                            ArrayList<RowBatch.Row> list = new ArrayList<>();
                            // One row per visible child, numbered by its absolute position.
                            // Example: lastFirstVisibleItem 20 and visibleItemCount 3 give rows
                            // 20, 21 and 22, each paired with the hash read from that child.
                            for (int i = 0; i < visibleItemCount; i++) {
                                long hashCode = 0;
                                try {
                                    // The hash stays 0 when the view or the child is missing or no
                                    // tag is set. A String tag is parsed as a long, other tags are
                                    // cast to Long, and if parsing fails the cast is tried as a
                                    // fallback.
                                    if (!(view == null || ((ViewGroup) view).getChildAt(i) == null)) {
                                        // content hash stored on the row view
                                        Object object = ((ViewGroup) view).getChildAt(i).getTag(1879048191);
                                        if (object != null) {
                                            try {
                                                if (object instanceof String) {
                                                    hashCode = Long.parseLong((String) object);
                                                } else {
                                                    hashCode = ((Long) object).longValue();
                                                }
                                            } catch (Exception e) {
                                                hashCode = ((Long) object).longValue();
                                            }
                                        }
                                    }
                                } catch (Exception e2) {
                                    // A failure while reading the child or its tag (for example a
                                    // view that is not a ViewGroup, or a tag of another type) is
                                    // logged, and the row gets hash 1 so it can be told apart from
                                    // a child with no tag.
                                    DebugLog.logError(e2);
                                    hashCode = 1;
                                }
                                list.add(new RowBatch.Row(i + lastFirstVisibleItem, hashCode));
                                // Writes the absolute row number back onto the child view under a
                                // second tag; failures here are printed and do not stop the batch.
                                try {
                                    DebugLog.log("tracetag", "赋值行号:" + (i + lastFirstVisibleItem) + "content:" + hashCode);
                                    ((ViewGroup) view).getChildAt(i).setTag(1879048190, Integer.valueOf(i + lastFirstVisibleItem));
                                } catch (Exception e3) {
                                    e3.printStackTrace();
                                }
                            }
                            // The total item count of the list travels with the visible rows, so
                            // the batch records where the rows sit within the whole list.
                            rowBatch.setRows(list);
                            rowBatch.setRowCount(totalItemCount);
                            ViewEvent data = new ViewEvent(EventType.ListScroll, path, viewTemp, rowBatch);
                            ForeCollector.this.addEvent(data);
                            DebugLog.log(DataCollector.logTag, ": " + viewTemp.getClass().getName());
                            DebugLog.log(DataCollector.logTag, data.describe());
                            DebugLog.log(DataCollector.logTag, "耗时: " + (System.currentTimeMillis() - ts));
                        } catch (Exception e4) {
                            e4.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Synchronous path: recordEvent and the enqueue happen at once, with no weak reference and
         * no extra post.
         */
        public void logEvent(DataEvent event) {
            addEvent(event);
            Log.d(DataCollector.logTag, event.describe());
        }

        /**
         * The click is resolved later on the collector thread. If the view has been collected by
         * then, reportView fails on the null view and the exception is printed, so no event is
         * sent.
         */
        public void onClick(View view) {
            try {
                final WeakReference<View> viewRef = new WeakReference<>(view);
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            ForceEventCounter.getInstance().onEventCreated();
                            View viewTemp = (View) viewRef.get();
                            ForeCollector.this.reportView(viewTemp, EventType.Click);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The event type's label doubles as the page path, and it is counted like the other page
         * events before being queued.
         */
        public void reportEvent(final EventType type) {
            Log.d("tracetag", "isForeProcess:" + KGCommonApplication.isForeProcess());
            post(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    ForceEventCounter.getInstance().onEventCreated();
                    PageEvent event = new PageEvent(type, type.getLabel());
                    DebugLog.log(DataCollector.logTag, event.describe());
                    ForeCollector.this.addEvent(event);
                }
            });
        }

        public String getWebUrl() {
            return this.webUrl;
        }

        /**
         * Emits a hide for the previous URL first, when there is one, then a show for the new URL
         * with its query string removed. The URL must not be null, since contains() is called on
         * it.
         */
        public void onWebUrlChange(String webUrl) {
            if (this.webUrl.length() > 0) {
                onWebPageHide(this.webUrl);
            }
            this.webUrl = webUrl;
            // Only the text before the first '?' is kept when the split yields two or more parts.
            // Example: "a/b?x=1" becomes "a/b", and "?x=1" becomes "". A trailing "a?" splits into
            // one part, so it stays "a?".
            if (webUrl.contains("?")) {
                String[] tempUrl = webUrl.split("\\?");
                if (tempUrl.length > 1) {
                    this.webUrl = tempUrl[0];
                    DebugLog.log("tracetag", "修改后地址：" + this.webUrl);
                }
            }
            PageEvent event = new PageEvent(EventType.PageWebShow, this.webUrl);
            event.setLastPagePath(this.lastPagePath);
            DebugLog.log(DataCollector.logTag, event.describe());
            addEvent(event);
        }

        /**
         * The hidden URL becomes lastPagePath, so the next web page show reports it as the page it
         * came from. webUrl is cleared before the event is queued.
         */
        public void onWebPageHide(String tempWebUrl) {
            PageEvent event = new PageEvent(EventType.PageWebHide, tempWebUrl);
            this.lastPagePath = event.getViewPath();
            DebugLog.log(DataCollector.logTag, event.describe());
            this.webUrl = "";
            addEvent(event);
            DebugLog.log(DataCollector.logTag, event.describe());
        }

        /**
         * Only fragments whose user-visible hint is set are reported. pageClassName is updated on
         * the caller's thread even when nothing is reported.
         */
        public void onFragmentShow(final Fragment fragment) {
            try {
                Log.d(DataCollector.logTag, "addonPageShowEvent: " + fragment.getClass().getName());
                this.pageClassName = fragment.getClass().getName();
                DebugLog.info("addonPageShowEvent name：" + fragment.getClass().getName());
                if (fragment.getUserVisibleHint()) {
                    final WeakReference<Fragment> fragmentRef = new WeakReference<>(fragment);
                    post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            // A show is skipped when the page already stored for the current
                            // activity has this fragment's class name as its key. A frame page is
                            // also scanned by reportFramePage for the page visible inside it.
                            Fragment frag = (Fragment) fragmentRef.get();
                            if (frag == null) {
                                DebugLog.log("tracetag", "弱引用为空");
                            } else if (ForeCollector.this.getPageInfo(ForeCollector.this.curPagePath) == null || !ForeCollector.this.getPageInfo(ForeCollector.this.curPagePath).getKey().equals(frag.getClass().getName())) {
                                boolean currentIsFramePage = ForeCollector.this.isFramePage(frag);
                                ForeCollector.this.reportFragment(frag, currentIsFramePage ? EventType.FramePageShow : EventType.PageShow);
                                if (currentIsFramePage) {
                                    DebugLog.log("tracetag", "子页面运行");
                                    ForeCollector.this.reportFramePage(frag);
                                }
                            } else {
                                DebugLog.log("tracetag", "addonPageShowEvent: 相同舍弃");
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void setPendingSwitch(boolean pendingSwitch) {
            this.pendingSwitch = pendingSwitch;
        }

        /**
         * Reports a PageShow with isLoaded false. The event goes out, but the previous page is not
         * hidden and pageInfoMap, currentPagePath and framePages stay as they are. Only
         * currentView is updated.
         */
        public void onFragmentResume(final Fragment fragment) {
            try {
                final WeakReference<Fragment> fragmentRef = new WeakReference<>(fragment);
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        String str;
                        Fragment frag = (Fragment) fragmentRef.get();
                        if (frag == null) {
                            DebugLog.log("tracetag", "弱引用为空");
                            return;
                        }
                        View view = frag.getView();
                        ForeCollector.this.currentView = view;
                        // A fragment not attached to an activity, or an activity without a title,
                        // yields an empty title.
                        if (frag.getActivity() != null && frag.getActivity().getTitle() != null) {
                            str = frag.getActivity().getTitle().toString();
                        } else {
                            str = "";
                        }
                        ForeCollector.this.reportPage(view, frag.getClass().getName(), EventType.PageShow, str, false);
                    }
                });
            } catch (Exception e) {
                try {
                    e.printStackTrace();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }

        /**
         * Reports a page described by a ViewRef, with the same duplicate check as onFragmentShow
         * but on the ref's key. Unlike onFragmentResume it uses the loaded path, so the previous
         * page is hidden and page state is updated.
         */
        public void onPageInfoShow(final ViewRef ref) {
            try {
                final WeakReference<ViewRef> fragmentRef = new WeakReference<>(ref);
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        ViewRef frag = (ViewRef) fragmentRef.get();
                        if (frag != null) {
                            if (ForeCollector.this.getPageInfo(ForeCollector.this.curPagePath) == null || !ForeCollector.this.getPageInfo(ForeCollector.this.curPagePath).getKey().equals(frag.getKey())) {
                                boolean currentIsFramePage = ForeCollector.this.isFramePage(frag.getView());
                                ForeCollector.this.reportPage(frag.getView(), frag.getKey(), currentIsFramePage ? EventType.FramePageShow : EventType.PageShow, "");
                            } else {
                                DebugLog.log("tracetag", "addonPageShowEvent: 相同舍弃");
                            }
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log("tracetag", "报错：" + e.toString());
                e.printStackTrace();
            }
        }

        /**
         * Like onPageInfoShow, but first records the parent path and writes back the pending pages
         * cached for that parent before the page is reported.
         */
        public void onPageInfoShowFrom(final ViewRef ref, final String parentPath) {
            try {
                final WeakReference<ViewRef> fragmentRef = new WeakReference<>(ref);
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        ViewRef viewRef = (ViewRef) fragmentRef.get();
                        if (viewRef != null) {
                            // The incoming key is compared with any "fragment:" prefix removed,
                            // while the report below uses the key as given.
                            if (ForeCollector.this.getPageInfo(ForeCollector.this.curPagePath) == null || !ForeCollector.this.getPageInfo(ForeCollector.this.curPagePath).getKey().equals(viewRef.getKey().replace("fragment:", ""))) {
                                DebugLog.log("tracetag", "parentPath2:" + parentPath);
                                ForeCollector.this.addParentPath(parentPath);
                                ForeCollector.this.flushCachedPage(parentPath);
                                boolean currentIsFramePage = ForeCollector.this.isFramePage(viewRef.getView());
                                ForeCollector.this.reportPage(viewRef.getView(), viewRef.getKey(), currentIsFramePage ? EventType.FramePageShow : EventType.PageShow, "");
                                return;
                            }
                            DebugLog.log("tracetag", "addonPageShowEvent: 相同舍弃");
                        }
                    }
                });
            } catch (Exception e) {
                DebugLog.log("tracetag", "报错：" + e.toString());
                e.printStackTrace();
            }
        }

        void addParentPath(String parentPath2) {
            this.parentPaths.add(parentPath2);
        }

        /**
         * Loads the pending pages stored under this parent path and saves that list back through
         * CacheStore.
         */
        private void flushCachedPage(String parentPath) {
            ArrayList<PendingPageData> list = CacheStore.getInstance().loadPendingPages(parentPath);
            CacheStore.getInstance().savePendingPages(list);
        }

        /**
         * Resolved on the collector thread: a collected activity is skipped, otherwise it is
         * reported as FramePageShow when its decor view holds a ViewPager, else as PageShow.
         */
        public void onActivityShow(final Activity activity) {
            DebugLog.log("tracetag", "addonPageShowEvent");
            try {
                final WeakReference<Activity> fragmentRef = new WeakReference<>(activity);
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            ForceEventCounter.getInstance().onEventCreated();
                            Activity frag = fragmentRef.get();
                            if (frag == null) {
                                DebugLog.log("tracetag", "弱引用为空");
                                return;
                            }
                            ForeCollector.this.buildActivityEvent(frag, ForeCollector.this.isFramePage(frag) ? EventType.FramePageShow : EventType.PageShow);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void onActivityHide(final Activity activity) {
            try {
                final WeakReference<Activity> fragmentRef = new WeakReference<>(activity);
                post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            ForceEventCounter.getInstance().onEventCreated();
                            Activity frag = fragmentRef.get();
                            if (frag == null) {
                                DebugLog.log("tracetag", "弱引用为空");
                                return;
                            }
                            // The frame check uses the activity captured directly by the runnable,
                            // while the event uses the one read from the weak reference.
                            ForeCollector.this.buildActivityEvent(frag, ForeCollector.this.isFramePage(activity) ? EventType.FramePageHide : EventType.PageHide);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A target is a frame page when a ViewPager can be found in its view tree. Activities use
         * their decor view, fragments their root view, and any other type gives false.
         */
        boolean isFramePage(Object object) {
            View view = null;
            try {
                if (object instanceof Activity) {
                    view = ((Activity) object).getWindow().peekDecorView();
                } else if (object instanceof View) {
                    view = (View) object;
                } else if (object instanceof Fragment) {
                    // A fragment whose class name contains the main container name counts as a
                    // frame page without looking at its views.
                    if (object.getClass().getName().contains("com.zaltatro.common.base.MainFragmentContainer")) {
                        return true;
                    }
                    view = ((Fragment) object).getView();
                }
                if (view == null) {
                    return false;
                }
                // The cast requires a ViewGroup. A plain View throws a ClassCastException, which
                // the catch turns into false.
                if (findViewPager((ViewGroup) view) != null) {
                    return true;
                }
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.log("tracetag", "error：" + e.toString());
                return false;
            }
        }

        /**
         * Runs 1000 ms later on the collector thread, giving the pager time to lay out its pages.
         * It reports the page visible in the target's ViewPager as shown from the target's path
         * and then repeats this one level down for a ViewPager inside that page.
         */
        public void reportFramePage(Object object) {
            try {
                final WeakReference<Object> fragmentRef = new WeakReference<>(object);
                // Accepts an Activity, View, Dialog or Fragment; any other object, or one already
                // collected, gives a null view and nothing is reported.
                postDelayed(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        View view;
                        try {
                            Object object = fragmentRef.get();
                            if (object instanceof Activity) {
                                view = ((Activity) object).getWindow().peekDecorView();
                            } else if (object instanceof View) {
                                view = (View) object;
                            } else if (object instanceof Dialog) {
                                view = ((Dialog) object).getWindow().peekDecorView();
                            } else if (object instanceof Fragment) {
                                view = ((Fragment) object).getView();
                                DebugLog.log("tracetag", "curFragePagePath:" + ForeCollector.this.curFragmentPath);
                            } else {
                                view = null;
                            }
                            if (view != null) {
                                ViewGroup vp = ForeCollector.this.findViewPager((ViewGroup) view);
                                ViewRef page = ForeCollector.this.findPageInfo(vp);
                                // A page is reported only when it has a non-empty key.
                                // setSourcePath then stores that key as the parent path for the
                                // views of the additional layout.
                                if (!(page == null || page.getKey() == null || page.getKey().length() <= 0)) {
                                    ForeCollector.this.onPageInfoShowFrom(page, ViewPathHelper.buildViewPath(view, null));
                                    ForeCollector.this.setSourcePath(page.getKey());
                                }
                                // The nested level also runs when the outer page had no key. When
                                // both levels are found, the inner key is set last, so sourcePath
                                // ends up as the deepest visible page.
                                if (page != null && (page.getView() instanceof ViewGroup)) {
                                    ViewGroup inVp = ForeCollector.this.findViewPager((ViewGroup) page.getView());
                                    ViewRef inPage;
                                    if (inVp != null) {
                                        inPage = ForeCollector.this.findPageInfo(inVp);
                                    } else {
                                        inPage = null;
                                    }
                                    if (inPage != null && inPage.getKey() != null && inPage.getKey().length() > 0) {
                                        ForeCollector.this.onPageInfoShowFrom(inPage, ViewPathHelper.buildViewPath(page.getView(), null));
                                        ForeCollector.this.setSourcePath(inPage.getKey());
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Scans only the direct children of the group. When more than one child has the key tag
         * and sits at x == 0 in the window, the last one scanned is returned; a null group or no
         * match gives null.
         */
        public ViewRef findPageInfo(ViewGroup viewGroup) {
            if (viewGroup == null) {
                return null;
            }
            ViewRef page = null;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View childView = viewGroup.getChildAt(i);
                // page key tag; the page lying at x == 0 in the window is the visible one
                if (childView.getTag(1342177279) != null) {
                    int[] xLocation = {0, 0};
                    childView.getLocationInWindow(xLocation);
                    String key = childView.getTag(1342177279).toString();
                    // Example: a pager whose three pages sit at x = -1080, 0 and 1080 returns the
                    // middle one. A page that is only partly scrolled, at x = -200, gives no
                    // match.
                    if (xLocation[0] == 0) {
                        page = new ViewRef();
                        page.setKey(key);
                        page.setView(childView);
                    }
                }
            }
            return page;
        }

        /**
         * Depth-first search for either the AndroidX ViewPager or the app's own ViewPager,
         * starting with the group itself.
         */
        ViewGroup findViewPager(ViewGroup group) {
            ViewGroup result = null;
            if (group == null) {
                return null;
            }
            if (group instanceof ViewPager) {
                return group;
            }
            if (group instanceof com.zaltatro.common.base.ViewPager) {
                return group;
            }
            int i = 0;
            while (true) {
                if (i < group.getChildCount()) {
                    View temp = group.getChildAt(i);
                    if (temp instanceof ViewPager) {
                        result = (ViewGroup) temp;
                        break;
                    } else if (temp instanceof com.zaltatro.common.base.ViewPager) {
                        result = (ViewGroup) temp;
                        break;
                    } else {
                        // A pager found directly as a child ends the scan at once. One found
                        // deeper is kept while the loop goes on, so a later child's nested pager
                        // replaces an earlier one.
                        if (temp instanceof ViewGroup) {
                            ViewGroup c = findViewPager((ViewGroup) temp);
                            if (c != null) {
                                result = c;
                            }
                        }
                        i++;
                    }
                } else {
                    break;
                }
            }
            return result;
        }

        /**
         * Swipe detection runs on the caller's thread for every MotionEvent, and work is posted
         * only when detectSwipe returns a result.
         */
        public void onTouch(final View view, MotionEvent event) {
            try {
                final TouchInfo info = this.touchHelper.detectSwipe(event);
                if (info != null) {
                    final WeakReference<View> viewRef = new WeakReference<>(view);
                    // The runnable holds the touch info only through a weak reference. If it is
                    // collected before the runnable runs, reportTouchEvent gets null and returns
                    // without reporting.
                    final WeakReference<TouchInfo> infoRef = new WeakReference<>(info);
                    post(new Runnable() {
                        @Override // java.lang.Runnable
                        public void run() {
                            TouchInfo info = (TouchInfo) infoRef.get();
                            View view = (View) viewRef.get();
                            if (view == null) {
                                DebugLog.log("tracetag", "弱引用为空");
                            } else {
                                ForeCollector.this.reportTouchEvent(view, info, EventType.Touch);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
        }

        /**
         * Builds a ViewEvent from the view's path list. lastViewId combines the path with its hash
         * code, and the coordinates come from getClickPosition, so a held touch point can replace
         * the view centre.
         */
        private void reportView(View view, EventType type) {
            long ts = System.currentTimeMillis();
            List<String> path = ViewPathHelper.getPathList(view);
            ViewEvent event = new ViewEvent(type, path, view);
            this.lastViewId = event.getPath() + "-id@" + event.getPath().hashCode();
            int[] point = getClickPosition(view);
            event.setStartX2((short) point[0]);
            event.setStartY2((short) point[1]);
            addEvent(event);
            DebugLog.log(DataCollector.logTag, ": " + view.getClass().getName());
            DebugLog.log(DataCollector.logTag, event.describe());
            DebugLog.log(DataCollector.logTag, "耗时: " + (System.currentTimeMillis() - ts));
        }

        /**
         * Returns the view's centre in window coordinates, unless a held touch point lies strictly
         * inside the view's bounds. Example: a view at (100, 200), 50 wide and 40 high, gives
         * (125, 220). A held touch at (110, 210) is returned instead and then cleared, so it is
         * used once.
         */
        int[] getClickPosition(View view) {
            short x;
            short y;
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            DebugLog.log("tracetag", "坐标：" + location[0] + " : " + location[1] + "宽:" + view.getWidth() + "高:" + view.getHeight());
            // The bounds are exclusive: a touch exactly on the view's left or top edge falls back
            // to the centre.
            if (this.lastTouchEvent == null || this.lastTouchEvent.getStartX() <= location[0] || this.lastTouchEvent.getStartX() >= location[0] + view.getWidth() || this.lastTouchEvent.getStartY() <= location[1] || this.lastTouchEvent.getStartY() >= location[1] + view.getHeight()) {
                // Math.abs folds a negative window offset, for a view partly scrolled off screen,
                // into a positive coordinate; the sums are then narrowed to short.
                x = (short) (Math.abs(location[0]) + (view.getWidth() / 2));
                y = (short) (Math.abs(location[1]) + (view.getHeight() / 2));
            } else {
                DebugLog.log("tracetag", "无效点击坐标在有效点击view里面");
                x = this.lastTouchEvent.getStartX();
                y = this.lastTouchEvent.getStartY();
                this.lastTouchEvent = null;
            }
            location[0] = x;
            location[1] = y;
            return location;
        }

        /**
         * Handles touches that no view acted on. The event is attributed to the current page's
         * view when one is known, and it is held in lastTouchEvent rather than queued at once.
         */
        private void reportTouch(View view, TouchInfo data, EventType type) {
            try {
                long ts = System.currentTimeMillis();
                if (type == EventType.OnNoActionClick) {
                    ViewRef page = getCurrentPageInfo();
                    if (page != null) {
                        view = page.getView();
                    }
                }
                List<String> path = ViewPathHelper.getPathList(view);
                ViewEvent event = new ViewEvent(type, path, view);
                // The coordinates are narrowed to short before the positive check. Example: a down
                // X of 40000 px becomes -25536 after narrowing, so the touch is ignored.
                if (((short) ((int) data.getDownX())) > 0 && ((short) ((int) data.getDownY())) > 0) {
                    event.setStartX2((short) ((int) data.getDownX()));
                    event.setStartY2((short) ((int) data.getDownY()));
                    // The first touch is only held. A later touch with a different start X queues
                    // the held one and takes its place, while one with the same start X is
                    // dropped. A held touch that a click consumes in getClickPosition is never
                    // queued by this method.
                    if (this.lastTouchEvent == null) {
                        this.lastTouchEvent = event;
                    } else if (this.lastTouchEvent.getStartX() != event.getStartX()) {
                        addEvent(this.lastTouchEvent);
                        this.lastTouchEvent = event;
                        DebugLog.log(DataCollector.logTag, ": " + view.getClass().getName());
                        DebugLog.log(DataCollector.logTag, this.lastTouchEvent.describe());
                        DebugLog.log(DataCollector.logTag, "耗时: " + (System.currentTimeMillis() - ts));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Handles swipe-detected touches on the collector thread: resolves the view, filters out
         * repeats and incomplete touches, and queues a Touch event with both start and end points.
         */
        private void reportTouchEvent(View view, TouchInfo data, EventType type) {
            View viewNew = view;
            try {
                // A touch on the window's decor view is attributed to the current page's view,
                // when one is stored, so the path names a page rather than the window root.
                if (viewNew.getClass().getName().contains("DecorView")) {
                    ViewRef page = getCurrentPageInfo();
                    if (page != null) {
                        viewNew = page.getView();
                    }
                }
            } catch (Exception e) {
                DebugLog.logError(e);
            }
            try {
                // Repeats of the last reported touch are dropped before anything else is checked.
                if (this.lastTouchData != null && data != null && data.isSameTouch(this.lastTouchData)) {
                    return;
                }
                if (data == null) {
                    return;
                }
                // A zero down coordinate on either axis is treated as having no valid start point.
                if (data.getDownX() == 0.0f || data.getDownY() == 0.0f) {
                    return;
                }
                // Touch info of type 5 is routed to reportTouch as OnNoActionClick and does not
                // update lastTouchData.
                if (data.getType() == 5) {
                    reportTouch(viewNew, data, EventType.OnNoActionClick);
                    return;
                }
                this.lastTouchData = data;
                long ts = System.currentTimeMillis();
                DebugLog.log(DataCollector.logTag, ": " + viewNew.getClass().getName());
                ViewEvent event = new ViewEvent(type, ViewPathHelper.getPathList(viewNew), viewNew, data);
                event.setStartX2((short) ((int) data.getDownX()));
                event.setStartY2((short) ((int) data.getDownY()));
                event.setEndX2((short) ((int) data.getUpX()));
                event.setEndY2((short) ((int) data.getUpY()));
                addEvent(event);
                if (DebugLog.enabled || DebugLog.verbose) {
                    Log.d(DataCollector.logTag, event.describe());
                    Log.d(DataCollector.logTag, "耗时: " + (System.currentTimeMillis() - ts));
                }
            } catch (Exception e2) {
                DebugLog.logError(e2);
            }
        }

        /**
         * Title comes from the hosting activity. A detached fragment makes getActivity() return
         * null, and the resulting exception is printed, so no event is reported.
         */
        private void reportFragment(Fragment frag, EventType type) {
            String str;
            try {
                View view = frag.getView();
                if (frag.getActivity().getTitle() != null) {
                    str = frag.getActivity().getTitle().toString();
                } else {
                    str = "";
                }
                reportPage(view, frag.getClass().getName(), type, str);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The page stored for the current activity key, or null before any activity has been
         * shown.
         */
        public ViewRef getCurrentPageInfo() {
            return getPageInfo(this.curPagePath);
        }

        /**
         * The map is created on first use. A null ref is ignored, so a call with null leaves any
         * existing entry for that key in place.
         */
        public void putPageInfo(String key, ViewRef ref) {
            if (this.pageInfoMap == null) {
                this.pageInfoMap = (HashMap) new WeakReference(new HashMap()).get();
            }
            if (ref != null) {
                this.pageInfoMap.put(key, ref);
            }
        }

        /**
         * Returns null for a null or empty key, or while the map has not been created.
         */
        public ViewRef getPageInfo(String key) {
            if (this.pageInfoMap == null || key == null || key.length() <= 0) {
                return null;
            }
            return this.pageInfoMap.get(key);
        }

        /**
         * Null or empty keys are ignored, and any exception from the removal is printed instead of
         * thrown.
         */
        public void removePageInfo(String key) {
            try {
                if (!(this.pageInfoMap == null || key == null || key.length() <= 0)) {
                    this.pageInfoMap.remove(key);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private void reportPage(View view, String key, EventType type, String title) {
            reportPage(view, key, type, title, true);
        }

        /**
         * Runs only when the current activity's stored page has a different key from the page
         * being shown. Frame pages whose path is not contained in the new page's path are hidden
         * first, and then the old page is hidden unless it is a frame page.
         */
        private void hidePreviousPage(PageEvent event, View view, String key, EventType type, String title, boolean isLoaded) {
            ViewRef page = getPageInfo(this.curPagePath);
            if (page != null && !page.getKey().equals(key)) {
                int curPageType;
                // The old page counts as a frame page when its view still holds a ViewPager or
                // when it was stored with the frame flag set.
                if (!isFramePage(page.getView()) && !page.isFlag()) {
                    curPageType = 0;
                } else {
                    curPageType = 1;
                }
                try {
                    // The loop works on a copy of the keys because each FramePageHide report
                    // removes its entry from framePages. Those hide reports do not come back here,
                    // since only loaded show events call this method.
                    for (String k : new ArrayList<>(this.framePages.keySet())) {
                        if (!event.getViewPath().contains(k) && this.framePages.get(k) != null) {
                            ViewRef ref = this.framePages.get(k);
                            reportPage(ref.getView(), ref.getKey(), EventType.FramePageHide, "", isLoaded);
                            this.pageInfo = null;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A frame page that is being left is not hidden here; it is only hidden through
                // the framePages loop above.
                if (curPageType == 0) {
                    reportPage(page.getView(), page.getKey(), curPageType != 0 ? EventType.FramePageHide : EventType.PageHide, "", isLoaded);
                }
            }
        }

        /**
         * Central page reporter. Show events with isLoaded update the page state, hide events
         * clear it, and then a single event is queued. With isLoaded false a show changes no state
         * and only emits the event.
         */
        private void reportPage(View view, String key, EventType type, String title, boolean isLoaded) {
            try {
                ForceEventCounter.getInstance().onEventCreated();
                long ts = System.currentTimeMillis();
                PageEvent event = new PageEvent(type, ViewPathHelper.buildViewPath(view, null), key);
                boolean isCurViewFramePage = isFramePage(view);
                Log.d("tracetag", "当前页面:" + event.getViewPath() + " isCurViewFramePage: " + isCurViewFramePage);
                if (event.getViewPath().contains("com.zaltatro.android.app.fanxing.KanMainFragment") && !isCurViewFramePage) {
                    Log.d("tracetag", "是看首页但是fei框架");
                    isFramePage(view);
                }
                // Order matters: previous pages are hidden before the new page becomes current, so
                // their hide events are queued ahead of this show.
                if ((type == EventType.PageShow || type == EventType.FramePageShow) && isLoaded) {
                    hidePreviousPage(event, view, key, type, title, isLoaded);
                    this.currentPagePath = event.getViewPath();
                    // A frame page is remembered both as pageInfo and in framePages, keyed by its
                    // view path, so a later show elsewhere can hide it.
                    if (isCurViewFramePage) {
                        this.curFragmentPath = ViewPathHelper.buildViewPath(view, null);
                        this.pageInfo = new ViewRef(key, view);
                        this.pageInfo.setFlag(true);
                        this.framePages.put(ViewPathHelper.buildViewPath(view, null), this.pageInfo);
                    }
                    ViewRef ref = new ViewRef(key, view);
                    ref.setFlag(isCurViewFramePage);
                    // The page is stored under the current activity key, replacing the page
                    // previously stored for that activity.
                    putPageInfo(this.curPagePath, ref);
                } else if (type == EventType.PageHide || type == EventType.FramePageHide) {
                    putPageInfo(this.curPagePath, null);
                    this.lastPagePath = event.getViewPath();
                    this.framePages.remove(ViewPathHelper.buildViewPath(view, null));
                }
                // After the bookkeeping, which needs the view path, the event's view path is
                // replaced by the title. Hide events and events from onPageInfoShow and
                // onPageInfoShowFrom pass an empty title.
                event.setViewPath(title);
                event.setLastPagePath(this.lastPagePath);
                // Example: with firstStartName "A" and resumeName "B", a show of key "B" is
                // flagged as a fragment, while a show of key "A" is not.
                if (!this.firstStartName.equals(key) && this.resumeName.equals(key) && (type == EventType.PageShow || type == EventType.FramePageShow)) {
                    event.setFragment(true);
                }
                addEvent(event);
                DebugLog.log(DataCollector.logTag, event.describe());
                DebugLog.log(DataCollector.logTag, "耗时: " + (System.currentTimeMillis() - ts));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public String getCurrentPagePath() {
            return this.currentPagePath;
        }

        /**
         * Reports an activity show or hide together with the page stored for it. On a hide the
         * stored page is hidden before the activity; on a show the activity becomes current and
         * then its stored page, if any, is shown again.
         */
        private void buildActivityEvent(Activity activity, EventType type) {
            try {
                DebugLog.log("tracetag", "buildApmActivityEvent" + activity.getClass().toString() + type.getLabel());
                long ts = System.currentTimeMillis();
                ViewRef ref = getPageInfo(activity.getClass().getName());
                // On a hide, the stored page's frame flag chooses between FramePageHide and
                // PageHide, and the entry is removed. Class names containing "MediaActivity" get
                // the entry put back, so a later show of such an activity re-reports that page.
                if ((type == EventType.PageHide || type == EventType.FramePageHide) && ref != null) {
                    EventType inputType = ref.isFlag() ? EventType.FramePageHide : EventType.PageHide;
                    reportPage(ref.getView(), ref.getKey(), inputType, "");
                    removePageInfo(activity.getClass().getName());
                    if (activity.getClass().getName().contains("MediaActivity")) {
                        putPageInfo(activity.getClass().getName(), ref);
                    }
                }
                PageEvent event = new PageEvent(type, activity.getClass().getName());
                event.setLastPagePath(this.lastPagePath);
                // The event has already read the previous lastPagePath; only afterwards does the
                // hidden activity's name become lastPagePath for the next event.
                if (type == EventType.PageHide || type == EventType.FramePageHide) {
                    this.lastPagePath = activity.getClass().getName();
                    DebugLog.log("tracetag", "lastPagePath:" + this.lastPagePath);
                }
                if (activity.getTitle() != null) {
                    event.setViewPath(activity.getTitle().toString());
                }
                addEvent(event);
                DebugLog.log(DataCollector.logTag, event.describe());
                DebugLog.log(DataCollector.logTag, "耗时: " + (System.currentTimeMillis() - ts));
                // curPagePath is switched before the stored page is re-shown, so hidePreviousPage
                // compares against this activity's entry, finds the same key and hides nothing. A
                // stored frame page is then scanned again for its visible inner pages.
                if (type == EventType.PageShow || type == EventType.FramePageShow) {
                    this.curPagePath = activity.getClass().getName();
                    if (ref != null) {
                        EventType inputType2 = ref.isFlag() ? EventType.FramePageShow : EventType.PageShow;
                        reportPage(ref.getView(), ref.getKey(), inputType2, "");
                        if (isFramePage(ref.getView())) {
                            reportFramePage(ref.getView());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Called from addEvent on the calling thread. Every page event updates lastEventId, and
         * show events also become lastEvent and, unless they are in the additional layout or are a
         * dialog show, set the play source from their path hash, category and path.
         */
        public void recordEvent(DataEvent event) {
            if (event != null && (event instanceof PageEvent)) {
                PageEvent pe = (PageEvent) event;
                int type = pe.getTypeId();
                this.lastEventId = pe.getViewPath() + "-id" + pe.getPathHash();
                if (PageEvent.isPageShowCode(type)) {
                    this.lastEvent = pe;
                    if (!pe.isAdditionalLayout() && pe.type != EventType.DialogShow) {
                        PlaySourceCollector.setSourceBox(pe.getPathHash(), pe.getCategory(), pe.getPath());
                    }
                }
            }
        }

        public PageEvent getLastEvent() {
            return this.lastEvent;
        }

        /**
         * Creates the floating refresh manager for the application context, then posts the debug
         * entry, which only happens when debug logging is enabled.
         */
        public void initViewer() {
            FloatingRefreshManager.getInstance(KGCommonApplication.getContext());
            initSuspendDoor();
        }

        private void initSuspendDoor() {
            if (DebugLog.enabled) {
                DebugLog.log("tracetag", "initSuspendDoor");
                // Posted to the main looper because the entry is started from UI code. The class
                // is looked up by name, so a build without it only prints the exception.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override // java.lang.Runnable
                    public void run() {
                        try {
                            Class<?> suspendDoorClass = Class.forName("com.zaltatro.common.datacollect.admin.gui.SuspendDoor");
                            // A static method with no parameters is looked up and invoked; the
                            // class object passed as the receiver is ignored for static methods.
                            Method method = suspendDoorClass.getDeclaredMethod("start", new Class[0]);
                            DebugLog.log("tracetag", "SuspendDoor.newInstance(KGCommonApplication.getContext()).install()");
                            method.invoke(suspendDoorClass, new Object[0]);
                            DebugLog.log("tracetag", "run success in suspendDoorClass");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        public void release() {
        }
    }
}
