/*
 * Keeps an ordered list of rotation items and hands them out one at a time in an endless loop
 * through nextItem, remembering the last one returned as current. removeInvalid drops items whose
 * type-specific text fields are blank. Removing items between nextItem calls shifts later items
 * down, so the next call can skip an item, while the modulo in nextItem keeps the index in range.
 * Title, page index and page count can only be set through setters; this class never reads them
 * back.
 */
package com.zaltatro.android.app.fanxing.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 用于轮播的消息队列
 */
public class FanxingRotationQueue {
    private String title;
    private int pageIndex;
    private int pageCount;

    private ArrayList<RotationItem> items = new ArrayList<>();
    private RotationItem current;
    /**
     * Index of the next item to hand out. nextItem keeps it between 0 and count-1, but
     * removeInvalid can leave it at or past the new list size.
     */
    private int cursor = 0;

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<RotationItem> getItems() {
        return items;
    }

    public void addItem(RotationItem item) {
        items.add(item);
    }

    public RotationItem getCurrent() {
        return current;
    }

    public RotationItem nextItem() {
        final int count = items.size();
        // On an empty list it returns null and leaves both current and cursor untouched.
        if (count == 0) {
            return null;
        }
        // The modulo covers a cursor left past the end by removals. For example, cursor 3 with 2
        // items picks index 1.
        current = items.get(cursor % count);
        cursor++;
        // Wraps to the start after the last item, so with 3 items successive calls return indices
        // 0, 1, 2, 0, 1 and so on.
        if (cursor >= count) {
            cursor = 0;
        }
        return current;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public int getItemCount() {
        return items.size();
    }

    public void removeInvalid() {
        if (items.isEmpty()) {
            return;
        }
        // Removing through the Iterator lets the list shrink during the loop without a
        // ConcurrentModificationException.
        for (Iterator<RotationItem> iterator = items.iterator(); iterator.hasNext(); ) {
            RotationItem item = iterator.next();
            if (isItemInvalid(item)) {
                iterator.remove();
            }
        }
    }

    /**
     * Null items, and any type other than 1 to 4, count as invalid. Type 1 needs a title and
     * subtitle, types 2 and 3 need a title and tag, and type 4 needs a title, a non-blank extra
     * and a count above 0. For example, a type 4 item with count 0 is removed.
     */
    private boolean isItemInvalid(RotationItem item) {
        if (item == null) {
            return true;
        }
        switch (item.type) {
            case 1:
                return isBlank(item.title) || isBlank(item.subtitle);
            case 2:
            case 3:
                return isBlank(item.title) || isBlank(item.tag);
            case 4:
                return isBlank(item.title) || item.count <= 0 || isBlank(item.extra);
            default:
                return true;
        }
    }

    /**
     * True for null, empty or whitespace-only text; for example, " " counts as blank.
     */
    private boolean isBlank(String text) {
        return TextUtils.isEmpty(text) || TextUtils.isEmpty(text.trim());
    }

    /**
     * Bean for one rotated entry, whose type decides which fields isItemInvalid requires.
     * sortIndex has a setter but no getter.
     */
    public static class RotationItem {
        private int type;
        private String title;
        private String subtitle;
        private String imageUrl;
        private String linkUrl;
        private int sortIndex;
        private String extra;
        private String tag;
        private String subTag;
        private int count;
        private String statName;
        private String roomName;
        private String author;
        private long duration;
        private String url;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public void setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
        }

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public String getSubTag() {
            return subTag;
        }

        public void setSubTag(String subTag) {
            this.subTag = subTag;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public String getStatName() {
            return statName;
        }

        public void setStatName(String statName) {
            this.statName = statName;
        }

        public String getRoomName() {
            return roomName;
        }

        public void setRoomName(String roomName) {
            this.roomName = roomName;
        }

        public String getAuthor() {
            return author;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }
    }
}
