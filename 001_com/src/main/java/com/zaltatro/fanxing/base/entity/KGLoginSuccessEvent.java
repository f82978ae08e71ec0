package com.zaltatro.fanxing.base.entity;

/**
 * The user logged in: the live screens load again for them.
 */
public class KGLoginSuccessEvent {
}
