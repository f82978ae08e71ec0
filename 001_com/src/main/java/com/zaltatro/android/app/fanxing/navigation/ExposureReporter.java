/*
 * Reports exposure statistics for a two-column list of live rooms, sending each room only once
 * while it stays visible. Each reportShown call records anchor rooms, reports the items absent
 * from the previous call's visible list, then replaces that list with the current one. A room that
 * scrolls away for one call and back is reported again. reportAnchorCount sends how many distinct
 * anchor rooms were recorded since its previous call and resets that tally. clearShown makes the
 * next reportShown report every visible item.
 */
package com.zaltatro.android.app.fanxing.navigation;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.statistics.FanxingStatistics;
import com.zaltatro.fanxing.util.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExposureReporter {

    /**
     * Snapshot of the previous reportShown list; filterNew compares against it, and it is replaced
     * wholesale after each report.
     */
    private ArrayList<ExposureItem> shownItems = new ArrayList<ExposureItem>();//上次已显示的房间信息
    /**
     * Keyed by room id, so each room counts once toward reportAnchorCount however often it is
     * shown.
     */
    private Map<Integer, ExposureItem> anchorItems = new HashMap<Integer, ExposureItem>();//已记录的主播房间
    /**
     * Overwritten on every reportShown and reused by reportAnchorCount, so the count is tagged
     * with whichever tab reported last.
     */
    private boolean splendid;//是否精彩tab

    /**
     * Order matters: filterNew must run before saveShown, or the current items would be compared
     * with themselves and nothing would be reported. A null or empty list still clears the
     * snapshot.
     */
    public void reportShown(List<ExposureItem> showList, boolean splendid) {
        this.splendid = splendid;
        recordAnchors(showList);
        reportExposure(filterNew(showList));
        saveShown(showList);
    }

    private void saveShown(List<ExposureItem> showList) {
        shownItems.clear();
        if (showList == null || showList.isEmpty())
            return;
        shownItems.addAll(showList);
    }

    private void reportExposure(List<ExposureItem> list) {
        if (list == null || list.isEmpty())
            return;

        for (ExposureItem item : list) {
            // Only types 0, 12, 11 and 15 send events; items of any other type are skipped. Type
            // 11 appends the item's category to the event name, so each category becomes its own
            // event.
            if (item.type == 0) {
                Map<String, String> map = buildParams(item);
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_follow", null, map);
            } else if (item.type == 12) {
                Map<String, String> map = buildParams(item);
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_hour", null, map);
            } else if (item.type == 11) {//推荐
                Map<String, String> map = buildParams(item);
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_recommend_" + item.category, null, map);
            } else if (item.type == 15) {//收藏
                // Collection items first send an extra event with the tab name and room id, then
                // the shared exposure event.
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_collection_list_show", "1", splendid ? "splendid" : "live", String.valueOf(item.roomId));
                Map<String, String> map = buildParams(item);
                FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_tab_user_exposure_collection", null, map);
            }
        }
    }

    private Map<String, String> buildParams(ExposureItem item) {
        // Flattens row and column into one grid position: index 3 in the right column gives 3*2+1
        // = 7, and in the left column gives 6.
        int p2;
        if (item.rightColumn) {
            p2 = item.index * 2 + 1;
        } else {
            p2 = item.index * 2;
        }
        Logger2.debug("ReportVisible", "Type:" + item.type + "  position:" + p2);
        Map<String, String> map = new HashMap<String, String>();
        map.put("p1", splendid ? "splendid" : "live");
        map.put("p2", String.valueOf(p2));
        map.put("aid", String.valueOf(item.anchorId));
        map.put("rid", String.valueOf(item.roomId));
        return map;
    }

    //过滤已显示数据,获取新显示数据
    private List<ExposureItem> filterNew(List<ExposureItem> showList) {
        ArrayList<ExposureItem> filterList = new ArrayList<ExposureItem>();
        if (showList == null || showList.isEmpty())
            return filterList;

        for (ExposureItem item : showList) {
            if (item == null) {
                continue;
            }
            boolean isSame = false;
            for (ExposureItem lastItem : shownItems) {
                if (isSameItem(item, lastItem)) {
                    isSame = true;
                    break;
                }
            }
            if (!isSame) {
                // A copy of the item is reported, not the caller's object.
                filterList.add(new ExposureItem(item.roomId, item.category, item.type, item.anchorId, item.index,item.rightColumn));
            }

        }
        return filterList;
    }

    /**
     * Items match when room id and type are equal and other fields such as index are ignored, so a
     * room that only moves position is not reported again.
     */
    private boolean isSameItem(ExposureItem item, ExposureItem lastItem) {
        if (item == null || lastItem == null) {
            return false;
        }
        return item.roomId == lastItem.roomId && item.type == lastItem.type;
    }

    //记录主播房间
    private void recordAnchors(List<ExposureItem> showList) {
        if (showList == null || showList.isEmpty()) {
            return;
        }
        for (ExposureItem item : showList) {
            if (item == null) {
                return;
            }
            // Collection items of type 15 are not counted as anchor rooms.
            if (item.type == 0 || item.type == 12 || item.type == 11) {
                // A new room id looks up null, which isSameItem treats as different, so the item
                // is stored. An existing room seen with another type overwrites its entry and
                // leaves the count unchanged.
                if (anchorItems != null && !isSameItem(item, anchorItems.get(item.roomId))) {
                    anchorItems.put(item.roomId, item);
                }
            }
        }
    }

    //上报展示的主播房间总数
    public void reportAnchorCount() {
        if (anchorItems == null) {
            return;
        }
        String type = splendid ? "splendid" : "live";
        String count = String.valueOf(anchorItems.size());
        FanxingStatistics.onEvent(KGCommonApplication.getContext(), "fx_live_tab_anchor_show_count", null, type, count);
        // Clearing after sending means each count covers only rooms shown since the previous
        // reportAnchorCount call.
        clearAnchors();
    }

    public void clearShown() {
        shownItems.clear();
    }

    private void clearAnchors() {
        if (anchorItems == null || anchorItems.isEmpty()) {
            return;
        }
        anchorItems.clear();
    }

    public static class ExposureItem {
        public int roomId;
        public String category;
        public int type;
        public int anchorId;
        public int index;
        boolean rightColumn;

        public ExposureItem(int roomId, String category, int type, int anchorId, int index, boolean rightColumn) {
            this.roomId = roomId;
            this.category = category;
            this.type = type;
            this.anchorId = anchorId;
            this.index = index;
            this.rightColumn = rightColumn;
        }
    }
}
