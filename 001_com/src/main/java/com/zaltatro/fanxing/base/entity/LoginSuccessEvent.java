package com.zaltatro.fanxing.base.entity;

/**
 * Posted when the live module's own login for the user succeeded.
 */
public class LoginSuccessEvent {
}
