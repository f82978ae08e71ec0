package com.zaltatro.common.fxdialog;

import com.zaltatro.common.fxdialog.event.FollowCountEvent;

import de.greenrobot.event.EventBus;

/**
 * The follow counts that the follow avatar and its dialog show, as the last follow reload
 * announced them: how many anchors the user follows (count) and how many of them the list holds
 * (total, which the dialog pages through).
 */
public class FollowCountHolder {
    private static volatile FollowCountHolder instance;

    private int count;
    private int totalCount;

    private FollowCountHolder() {
        EventBus.getDefault().register(this);
    }

    public static FollowCountHolder getInstance() {
        if (instance == null) {
            synchronized (FollowCountHolder.class) {
                if (instance == null) {
                    instance = new FollowCountHolder();
                }
            }
        }
        return instance;
    }

    public void onEvent(FollowCountEvent event) {
        count = event.getFollowCount();
        totalCount = event.getTotal();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getTotalCount() {
        return totalCount;
    }

    /** Whether a follow dialog is up. */
    public boolean isShowing() {
        return FxDialogManager.getInstance().isShowing();
    }
}
