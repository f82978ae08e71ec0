package com.zaltatro.android.musiccloud.bean;

/**
 * Posted when the user logged out, so that the music cloud screens clear.
 */
public class UserLogoutEvent {
}
