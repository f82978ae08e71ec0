package com.zaltatro.fanxing.base.entity;

/**
 * An event that carries nothing; the live screens subscribe to it so their subscription always
 * has a handler.
 */
public class EmptyEvent {
}
