package com.zaltatro.android.userCenter.event;

/**
 * Posted on EventBus when a friend was added from the add-friend page.
 */
public class FriendAddedEvent {
}
