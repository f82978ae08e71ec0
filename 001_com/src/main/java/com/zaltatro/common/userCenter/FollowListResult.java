package com.zaltatro.common.userCenter;

import java.util.ArrayList;

/**
 * One page of a follow, fan or friend list: status 1 when parsed, the total, the list version and
 * the users.
 */
public class FollowListResult {

    private int status;
    private int errorCode;
    private int total;
    private int count;
    private int listVer;
    private ArrayList<FollowUser> users = new ArrayList<FollowUser>();
    private ArrayList<FollowUser> cacheList;

    /** The answer's JSON, kept for a parsed page. */
    public String rawJson;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getTotal() {
        return total;
    }

    public int getTotalCount() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getVersion() {
        return listVer;
    }

    public void setListVer(int listVer) {
        this.listVer = listVer;
    }

    public void addUser(FollowUser user) {
        users.add(user);
    }

    public void setList(ArrayList<FollowUser> users) {
        this.users = users;
    }

    public ArrayList<FollowUser> getList() {
        return users;
    }

    public ArrayList<FollowUser> getUsers() {
        return users;
    }

    public ArrayList<FollowUser> getFollowList() {
        return users;
    }

    /** The users to store in the friend table; null until a full list is fetched. */
    public ArrayList<FollowUser> getCacheList() {
        return cacheList;
    }

    public void setCacheList(ArrayList<FollowUser> cacheList) {
        this.cacheList = cacheList;
    }

    public ArrayList<FollowUser> getFollowUsers() {
        return users;
    }
}
