/*
 * Shows the hot-search list. loadHotSearchItems reads the config on an IO thread, then on the main
 * thread keeps the items that have a missing start or end date or whose parsed range
 * DateFormatUtils.isInDateRange accepts. It hands those items to SearchHotAdapter, or calls the
 * listener's onEmpty when none are left. A tapped row sends a click trace event and forwards its
 * item to the listener. Scroll callbacks send exposure events for visible items, and reportedItems
 * records what has already been sent across calls. Set the listener before loading, because an
 * empty result is reported only to a listener present at that moment.
 */
package com.zaltatro.android.netmusic.search.hotsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.entity.viperconfig.ViperHotSearchConfigEntity;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.common.statistics.tracing.TraceDispatcher;
import com.zaltatro.common.utils.DateFormatUtils;
import com.zaltatro.common.utils.ViperHotSearchConfigUtils;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceEvent;
import com.zaltatro.android.netmusic.discovery.flow.exposure.ExposureTraceTask;
import com.zaltatro.common.utils.StringUtils;
import com.zaltatro.viper.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.schedulers.Schedulers;

/**
 * 搜索页热搜显示View
 */
public class SearchHotView extends FrameLayout {

    /**
     * Callbacks to the owner: one for a tapped item, one for a load that produced nothing to show.
     */
    public interface OnHotItemOperateListener {

        void onItemClick3(ViperHotSearchConfigEntity.HotSearchItem hotItem);

        void onEmpty();
    }

    private ListView hotListView;
    private View titleView;
    private OnHotItemOperateListener listener;
    /**
     * Keyed by list position. An item is skipped if it is already among the values, and once the
     * map's size equals hotItems' size, scroll callbacks stop reporting.
     */
    private Map<Integer, ViperHotSearchConfigEntity.HotSearchItem> reportedItems = new HashMap<>();//已上报items
    /**
     * Set by the first onScroll that reports and never reset here, so onScroll reports only once;
     * later exposures come from scroll-idle events.
     */
    private boolean exposureReporting = false;
    private SearchHotAdapter adapter;
    /**
     * Filtered list handed to the adapter through setData.
     */
    private List<ViperHotSearchConfigEntity.HotSearchItem> hotItems = new ArrayList<>();

    public SearchHotView(@NonNull Context context) {
        this(context, null);
    }

    public SearchHotView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHotView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.viper_layout_search_hot, this);

        titleView = findViewById(R.id.viper_search_hot_title);
        hotListView = (ListView) findViewById(R.id.search_hot_list_view);
        hotListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only an idle list reports, so rows that pass by during a fling are not counted.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Skips when nothing is loaded or every item has already been reported.
                    if (hotItems == null || hotItems.size() == 0 || reportedItems == null || reportedItems.size() == hotItems.size()) {
                        return;
                    }
                    reportExposure(hotListView.getFirstVisiblePosition(), hotListView.getLastVisiblePosition());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!exposureReporting) {
                    if (hotItems == null || hotItems.size() == 0 || reportedItems == null || reportedItems.size() == hotItems.size()) {
                        return;
                    }
                    exposureReporting = true;
                    // The last visible index is first + count - 1; with first 2 and 5 visible
                    // rows, positions 2 to 6 are reported.
                    reportExposure(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
                }
            }
        });
        adapter = new SearchHotAdapter(getContext());
        hotListView.setAdapter(adapter);
        hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions outside the adapter's data.
                if (position < 0 || position >= adapter.getDatas().size()) {
                    return;
                }

                ViperHotSearchConfigEntity.HotSearchItem hotItem = adapter.getDatas().get(position);
                if (hotItem != null && listener != null) {
                    // The click event carries the 1-based position as a string, so position 0 is
                    // sent as "1".
                    TraceDispatcher.runTask(new ItemTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20202)
                            .setSvar1("热门搜索")
                            .setSvar2(hotItem.getTitle())
                            .setIvar1(position + 1 + ""));
                    listener.onItemClick3(hotItem);
                }
            }
        });
    }

    /**
     * Builds one "title:index" piece per unreported item, joined with "#", marks each item as
     * reported, and sends a single exposure event only if something new was added.
     */
    private void reportExposure(int firstVisibleItem, int lastVisibleItem) {
        String content = "";
        for (int position = firstVisibleItem; position <= lastVisibleItem; position++) {
            if (!reportedItems.containsValue(hotItems.get(position))) {
                // Example: new items A at 0 and B at 1 in range 0..1 give "A:1#B:2".
                if (position == lastVisibleItem) {
                    content += hotItems.get(position).getTitle() + ":" + (position + 1);
                } else {
                    content += hotItems.get(position).getTitle() + ":" + (position + 1) + "#";
                }
                reportedItems.put(position, hotItems.get(position));
            }
        }

        // An empty string means every visible item was already reported, so no event is sent.
        if (!StringUtils.isEmpty((CharSequence) content)) {
            ExposureTraceTask exposureTraceTask = new ExposureTraceTask(KGCommonApplication.getContext(), EasyTraceEvent.EVENT_20201);
            exposureTraceTask.setSvar1("热门搜索");
            exposureTraceTask.setSvar2(content);
            TraceDispatcher.runTask(exposureTraceTask);
        }
    }

    public void loadHotSearchItems() {
        // Each load starts from an empty list, so repeated calls do not accumulate items.
        hotItems.clear();
        final ViperHotSearchConfigUtils configUtils = new ViperHotSearchConfigUtils();
        final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The emitted value is ignored; it only starts the chain, which reads the config on the IO
        // scheduler and handles the result on the main thread.
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ViperHotSearchConfigEntity>() {
                    @Override
                    public ViperHotSearchConfigEntity call(String s) {
                        return configUtils.getConfig();
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ViperHotSearchConfigEntity>() {
                    @Override
                    public void call(ViperHotSearchConfigEntity config) {
                        // A null config, a disabled flag, and a null or empty item list all count
                        // as empty.
                        if (config == null || !config.isShowHotSearch()|| config.getHotSearchItems()==null || config.getHotSearchItems().size() <= 0) {
                            if (listener != null) {
                                listener.onEmpty();
                            }
                        } else {
                            for (ViperHotSearchConfigEntity.HotSearchItem hotItem : config.getHotSearchItems()) {
                                String startDate = hotItem.getStartDate();
                                String endDate = hotItem.getEndDate();
                                // Items missing either date are always kept; only items with both
                                // dates are filtered by range.
                                if (!StringUtils.isEmpty((CharSequence) startDate) && !StringUtils.isEmpty((CharSequence) endDate)) {
                                    try {
                                        Date temp1 = simpleDateFormat.parse(startDate);
                                        Date temp2 = simpleDateFormat.parse(endDate);
                                        if (DateFormatUtils.isInDateRange(temp1, temp2)) {
                                            hotItems.add(hotItem);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    hotItems.add(hotItem);
                                }
                            }

                            // An empty list after filtering is reported the same way as an empty
                            // config.
                            if (hotItems.size() == 0) {
                                if (listener != null) {
                                    listener.onEmpty();
                                }
                            } else {
                                adapter.setData(hotItems);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On an error only the title is hidden; onEmpty is not called and the
                        // adapter keeps its previous data.
                        titleView.setVisibility(GONE);
                    }
                });
    }

    public void setOnHotItemOperateListener(OnHotItemOperateListener listener) {
        this.listener = listener;
    }
}
