/*
 * Reports newly visible list items once per id for the current source. Each collect message,
 * handled on the collector's background thread, turns every visible row into two adapter
 * positions. appendItem then records each SpecialItem id not yet seen for the current source as an
 * id:position pair. A non-empty result goes out as one EasyTraceTask, with the given TraceEvent or
 * the default exposure id, tagged with the source. selectSource must run first; until it does,
 * currentIds is null and nothing is reported.
 */
package com.zaltatro.android.netmusic.discovery.exposure;

import android.os.Message;
import android.text.TextUtils;
import android.widget.ListAdapter;

import androidx.collection.ArrayMap;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.android.netmusic.discovery.DiscoverySpecialItemEntity;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.ArrayList;

/**
 * 歌单曝光数据收集器，按source区分已上报的id，每个id只上报一次
 */
public class SpecialExposureCollector extends ExposureCollector {
    /**
     * Row width: row p maps to adapter positions p*type and p*type+1.
     */
    private int type;
    private TraceEvent statistics;
    private StringBuilder builder;
    /**
     * 当前source已上报的id集合
     */
    private ArrayList<Integer> currentIds;
    /**
     * 每个source对应一个id集合
     */
    private ArrayMap<String, ArrayList<Integer>> idsBySource;
    private String source;

    public SpecialExposureCollector(int type) {
        this.type = type;
        idsBySource = new ArrayMap<>();
        builder = new StringBuilder();
    }

    public SpecialExposureCollector(int type, TraceEvent statistics) {
        this.type = type;
        this.statistics = statistics;
        idsBySource = new ArrayMap<>();
        builder = new StringBuilder();
    }

    public void selectSource(String source) {
        this.source = source;
        if (idsBySource.containsKey(this.source)) {
            currentIds = idsBySource.get(this.source);
        } else {
            // A source seen for the first time gets its own empty id list, so switching back to an
            // earlier source keeps its reported ids.
            currentIds = new ArrayList<>(30);
            idsBySource.put(source, currentIds);
        }
    }

    public void setStatistics(TraceEvent statistics) {
        this.statistics = statistics;
    }

    @Override
    public void complete() {
        super.complete();
        // Clearing the map forgets the id lists of all sources.
        idsBySource.clear();
    }

    @Override
    protected boolean collect(Message msg) {
        super.collect(msg);
        ListAdapter listAdapter = unwrapAdapter(msg.obj);
        // The shared builder is emptied first so each message reports only its own items.
        builder.delete(0, builder.length());
        if (listAdapter == null) {
            return false;
        }
        int firstIndex = msg.arg1;
        int visible = msg.arg2;
        for (int i = 0; i < visible; i++) {
            // Example: type 2, first 3, one header and two visible give rows 2 and 3, so positions
            // 4, 5, 6 and 7; rows that fall inside the headers are skipped.
            int p = firstIndex - getHeaderCount(msg.obj) + i;
            if (p >= 0) {
                Object item0 = listAdapter.getItem(p * type);
                Object item1 = listAdapter.getItem(p * type + 1);
                //每行按type个数取两个item
                appendItem(item0, builder, p * type);
                appendItem(item1, builder, p * type + 1);
            } else {
                continue;
            }
        }
        // The result ends with a comma, for example 101:4,205:5, for two new ids.
        String target = builder.toString();
        if (!TextUtils.isEmpty(target)) {
            EasyTraceTask task;
            if (statistics != null) {
                task = new EasyTraceTask(KGApplication.getContext(), statistics);
            } else {
                task = new EasyTraceTask(KGApplication.getContext(), EasyTraceIds.SPECIAL_ITEM_EXPOSURE);
            }
            task.setSource(source);
            task.setSvar1(target);
            BackgroundServiceUtil.trackTask(task);
        }
        // Returns true whenever an adapter was found, even if nothing new was reported.
        return true;
    }

    private void appendItem(Object object, StringBuilder builder, int pos) {
        // Non-SpecialItem objects and a null currentIds add nothing; an id already in currentIds
        // is skipped, which keeps each id to one report per source.
        if (currentIds != null && object != null && object instanceof DiscoverySpecialItemEntity.SpecialItem) {
            DiscoverySpecialItemEntity.SpecialItem item = (DiscoverySpecialItemEntity.SpecialItem) object;
            if (!currentIds.contains(item.specialId)) {
                if (DebugLog.isEnabled()) {
                    DebugLog.log("SpecialExposureCollector", "Special type:" + source + ", add special item:" + item.toString());
                }
                currentIds.add(item.specialId);
                builder.append(item.specialId).append(":").append(pos).append(",");
            }
        }
    }

}
