package com.zaltatro.android.netmusic.discovery.flow.entity;

/**
 * The author of a flow article, as its web page tells it: the user id, whether the author is
 * authenticated, the name, a line of other information and the head picture.
 */
public class AuthorInfo {
    public final long userId;
    public boolean isAuthenticated;
    public String userName;
    public String otherInfo;
    public String headPic;

    public AuthorInfo(long userId) {
        this.userId = userId;
    }

    /** The same author as the flow page's header binds it (FlowSpecialWebView.bindFlowItem). */
    public com.zaltatro.android.netmusic.discovery.flow.presenter.FlowDataItem toFlowItem() {
        com.zaltatro.android.netmusic.discovery.flow.presenter.FlowDataItem item =
                new com.zaltatro.android.netmusic.discovery.flow.presenter.FlowDataItem();
        item.userId = userId;
        item.userName = userName;
        item.avatarUrl = headPic;
        item.verified = isAuthenticated;
        return item;
    }
}
