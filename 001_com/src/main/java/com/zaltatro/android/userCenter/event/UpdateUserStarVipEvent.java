package com.zaltatro.android.userCenter.event;

/**
 * Posted on EventBus when the user's star VIP state may have changed, so the views showing it
 * read it again.
 */
public class UpdateUserStarVipEvent {
}
