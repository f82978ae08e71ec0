package com.zaltatro.fanxing.statistics.exposure;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.fanxing.statistics.FanxingStatistics;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposure of live rooms on the live lists. A page starts a visit under its event key; the rooms
 * its lists show are collected, each under its item's event name or, without one, under the page
 * key; when the page hides, each name is sent once with the number of distinct rooms shown and
 * their ids.
 */
public class ExposureStats {

    /** One room shown in a list. */
    public static class ExposureItem {
        public final int roomId;
        public final String name;
        public final long kugouId;
        public final int position;

        public ExposureItem(int roomId, String name) {
            this(roomId, name, 0L, -1);
        }

        public ExposureItem(int roomId, String name, long kugouId, int position) {
            this.roomId = roomId;
            this.name = name;
            this.kugouId = kugouId;
            this.position = position;
        }
    }

    private static String pageKey;
    private static final Map<String, Set<Integer>> exposed = new LinkedHashMap<String, Set<Integer>>();

    /** A page visit begins: rooms shown from now on count for {@code key}. */
    public static synchronized void start(String key) {
        pageKey = key;
        exposed.clear();
    }

    public static synchronized void addItems(List<ExposureItem> items) {
        if (items == null) {
            return;
        }
        for (ExposureItem item : items) {
            if (item == null) {
                continue;
            }
            String name = TextUtils.isEmpty(item.name) ? pageKey : item.name;
            if (TextUtils.isEmpty(name)) {
                continue;
            }
            Set<Integer> rooms = exposed.get(name);
            if (rooms == null) {
                rooms = new LinkedHashSet<Integer>();
                exposed.put(name, rooms);
            }
            rooms.add(item.roomId);
        }
    }

    /** The page {@code key} hides: sends what its visit showed and starts afresh. */
    public static synchronized void onEventLiveStarShow(String key) {
        for (Map.Entry<String, Set<Integer>> entry : exposed.entrySet()) {
            Set<Integer> rooms = entry.getValue();
            if (rooms.isEmpty()) {
                continue;
            }
            FanxingStatistics.onEvent(KGCommonApplication.getContext(), entry.getKey(),
                    String.valueOf(rooms.size()), TextUtils.join(",", rooms), key);
        }
        exposed.clear();
    }

    /**
     * Whether the view is on screen: shown ({@code needShown}), inside the window
     * ({@code needVisibleRect}) and with at least {@code minPercent} of its area visible.
     */
    public static boolean isViewExposed(View view, boolean needShown, boolean needVisibleRect, int minPercent) {
        if (view == null) {
            return false;
        }
        if (needShown && !view.isShown()) {
            return false;
        }
        if (!needVisibleRect) {
            return true;
        }
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return false;
        }
        long area = (long) view.getWidth() * view.getHeight();
        if (area <= 0) {
            return false;
        }
        long visible = (long) rect.width() * rect.height();
        return visible * 100 >= area * minPercent;
    }
}
