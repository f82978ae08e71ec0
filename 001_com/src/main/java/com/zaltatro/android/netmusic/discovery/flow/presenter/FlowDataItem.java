package com.zaltatro.android.netmusic.discovery.flow.presenter;

/** The author of a flow article, as its page's header shows them. */
public class FlowDataItem {

    public long userId;
    public String userName;
    public String avatarUrl;
    public boolean verified;
}
