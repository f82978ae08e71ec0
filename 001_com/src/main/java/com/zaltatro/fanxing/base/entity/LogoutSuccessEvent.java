package com.zaltatro.fanxing.base.entity;

/**
 * The user logged out: the live screens drop what was theirs.
 */
public class LogoutSuccessEvent {
}
