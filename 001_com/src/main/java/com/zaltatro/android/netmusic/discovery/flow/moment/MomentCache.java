/*
 * Remembers each feed item's time string by its summary text, per logged-in user. The pairs live
 * in a LinkedHashMap that is flattened into one "summary=time;" string in FlowCache. load fills
 * memory once, updateFromResult merges fresh server items and writes when new keys appear, and
 * restoreFromCache copies remembered times back onto items.
 */
package com.zaltatro.android.netmusic.discovery.flow.moment;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.editor.FlowPageData;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.BaseItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.FlowItem;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.FlowBean;
import com.zaltatro.common.environment.UserVipHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 动态时间
 *
 */
// 功能
//     按动态保存时间字符串，写入磁盘，再次打开时从磁盘恢复
public class MomentCache {
    private LinkedHashMap<String, String> entries;

    /**
     * 持久化时最多保存的条目数
     */
    private final int MAX_ENTRIES = 200;

    public MomentCache() {
        entries = new LinkedHashMap<>(MAX_ENTRIES / 2);
    }

    public void clear() {
        entries.clear();
    }

    /**
     * 从磁盘加载缓存，内存中已有数据时不再加载
     */
    public void load() {
        // Skips the disk read when memory already has entries, so clear must be called before load
        // to reread another user's data.
        if (entries.size() > 0)
            return;

        long userId = UserVipHelper.getLoginUserId();
        String text = FlowCache.load("cacheFlowTimePool", userId);
        String[] mixedArray = text.split(";");
        for (String mixedString : mixedArray) {
            if (mixedString.contains("=")) {
                // Records are split on ';' and then on '=', and only the first two pieces are
                // kept. A summary or time containing either character does not survive a round
                // trip, and pieces without '=' are ignored.
                String[] twoStrings = mixedString.split("=");
                if (twoStrings.length >= 2) {
                    String summary = twoStrings[0];
                    String timeString = twoStrings[1];
                    entries.put(summary, timeString);
                }
            }
        }
    }

    /**
     * 根据服务器应答的最新数据，更新本地保存的数据
     */
    public void updateFromResult(FlowPageData pageData) {
        int oldSize = entries.size();
        if (pageData.items.size() > 0) {
            for (FlowItem item : pageData.items) {
                FlowBean bean = ((BaseItem) item).getInfo();
                entries.put(bean.getSummary(), bean.getTimeString());
            }
        }

        // Writes only when the number of keys changed. A new time for an existing summary replaces
        // the old one in memory but is not saved until some later write.
        if (oldSize != entries.size()) {
            persist();
        }
    }

    /**
     * 将时间数据保存到磁盘
     */
    public void persist() {
        long userId = UserVipHelper.getLoginUserId();

        // LinkedHashMap iterates in first-insertion order, so the cap keeps the 200 earliest keys.
        int size = Math.min(entries.size(), MAX_ENTRIES);
        // 将数据放到字符串中
        StringBuilder builder = new StringBuilder();
        int i = 0;
        for (Map.Entry<String, String> item : entries.entrySet()) {
            String summary = item.getKey();
            String timeString = item.getValue();
            builder.append(summary).append("=").append(timeString).append(";");
            i++;
            if (i >= size) {
                break;
            }
        }
        String cacheString = builder.toString();
        if (!TextUtils.isEmpty(cacheString)) { // 空字符串不保存
            FlowCache.save("cacheFlowTimePool", cacheString, userId);
        }
    }

    /**
     * 从本地缓存数据中，恢复UI要的数据
     */
    public void restoreFromCache(FlowPageData pageData) {
        if (pageData.items.size() > 0) {
            for (FlowItem item : pageData.items) {
                FlowBean bean = ((BaseItem) item).getInfo();
                // Items whose summary is unknown keep their current time string.
                if (!entries.containsKey(bean.getSummary())) {
                    continue;
                }
                bean.setTimeString(entries.get(bean.getSummary()));
            }
        }
    }
}
