package com.zaltatro.fanxing.base.entity;

/**
 * An event that the app posts on its event bus.
 */
public interface BaseEvent {
}
