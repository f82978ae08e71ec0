package com.zaltatro.framework.service;

/**
 * Marks the classes that carry out the playback service's actions: the service itself and its
 * player manager. It declares nothing of its own.
 */
public interface KugouPlaybackAction {
}
