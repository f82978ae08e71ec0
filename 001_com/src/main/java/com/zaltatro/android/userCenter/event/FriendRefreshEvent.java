package com.zaltatro.android.userCenter.event;

/**
 * Tells the add-friend page to reload its contacts.
 */
public class FriendRefreshEvent {
}
