package com.zaltatro.fanxing.base.entity;

/**
 * The logged-in live user's info was loaded anew: the live screens refresh what they show of it.
 */
public class UserInfoChangedEvent {
}
