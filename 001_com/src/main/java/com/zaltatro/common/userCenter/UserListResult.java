package com.zaltatro.common.userCenter;

import java.util.List;

/**
 * One page of a user's visitors: status 1 when parsed, the visitors, and whether more follow.
 */
public class UserListResult {

    private int status;
    private boolean hasMore;
    private List<UserListEntry> users;

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSuccess() {
        return status == 1;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<UserListEntry> getUsers() {
        return users;
    }

    public void setList(List<UserListEntry> users) {
        this.users = users;
    }
}
