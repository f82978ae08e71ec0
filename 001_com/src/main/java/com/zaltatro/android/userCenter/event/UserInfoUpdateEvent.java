package com.zaltatro.android.userCenter.event;

/**
 * Tells the user centre to reload the user's info.
 */
public class UserInfoUpdateEvent {
}
