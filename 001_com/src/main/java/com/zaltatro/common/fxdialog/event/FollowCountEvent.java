/*
 * Carries a follow flag, the followed count, a total and the item list to subscribers. The
 * constructor stores all four values and then logs them when debug logging is on.
 */
package com.zaltatro.common.fxdialog.event;

import com.zaltatro.common.fxdialog.entity.FollowItem;
import com.zaltatro.common.utils.DebugLog;

import java.util.List;

public class FollowCountEvent {
    private int followCount;
    private int total;
    private List<FollowItem> items;
    private boolean follow;

    public FollowCountEvent(boolean follow, int followCount, int total, List<FollowItem> items) {
        this.followCount = followCount;
        this.total = total;
        this.items = items;
        this.follow = follow;
        logChange();
    }

    public boolean isFollow() {
        return follow;
    }

    public int getTotal() {
        return total;
    }

    public int getFollowCount() {
        return followCount;
    }

    public List<FollowItem> getItems() {
        return items;
    }

    /**
     * items is joined into the message by string concatenation, so a null list logs as "null".
     */
    private void logChange() {
        if (DebugLog.isEnabled())
            DebugLog.error("FollowDataManager", "FollowChangeEvent[ " + follow + ","
                    + followCount + "," + total + "," + items + " ]");
    }

}
