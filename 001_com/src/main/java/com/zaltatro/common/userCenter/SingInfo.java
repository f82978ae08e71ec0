package com.zaltatro.common.userCenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's karaoke works for the guest page header: the total count and the first works. rawData
 * keeps the reply it was read from, which the header caches for the logged-in user.
 */
public class SingInfo {
    public String rawData;
    private int status;
    private int count;
    private final List<UserSummary> list = new ArrayList<>();

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean hasContent() {
        return !list.isEmpty();
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<UserSummary> getList() {
        return list;
    }
}
