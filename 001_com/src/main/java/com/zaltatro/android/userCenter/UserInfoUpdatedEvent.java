package com.zaltatro.android.userCenter;

/**
 * Tells the main page that the user's info was updated.
 */
public class UserInfoUpdatedEvent {
}
