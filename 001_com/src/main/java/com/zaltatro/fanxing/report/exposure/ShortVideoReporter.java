package com.zaltatro.fanxing.report.exposure;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

import java.util.List;

/**
 * Reports which short-video list items the user saw: one event per batch, with the items' ids
 * and list positions, comma separated in the same order.
 */
public class ShortVideoReporter {

    public static void report(List<ReportItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        StringBuilder ids = new StringBuilder();
        StringBuilder positions = new StringBuilder();
        for (ReportItem item : items) {
            if (positions.length() > 0) {
                ids.append(',');
                positions.append(',');
            }
            ids.append(TextUtils.isEmpty(item.id) ? "" : item.id);
            positions.append(item.position);
        }
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_shortvideo_list_item_show",
                ids.toString(), positions.toString(), null);
    }

    public static class ReportItem {
        public final String id;
        public final int position;

        public ReportItem(String id, int position) {
            this.id = id;
            this.position = position;
        }
    }
}
