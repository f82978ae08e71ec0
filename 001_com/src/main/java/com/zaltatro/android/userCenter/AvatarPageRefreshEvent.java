package com.zaltatro.android.userCenter;

/**
 * Posted on EventBus when a follow relation changed (UserInfoUtils.notifyUserRelationChanged), so
 * the pages that show the user's avatar and relation refresh.
 */
public class AvatarPageRefreshEvent {

    public final boolean relationChanged;
    public boolean refresh;

    public AvatarPageRefreshEvent(boolean relationChanged) {
        this.relationChanged = relationChanged;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
