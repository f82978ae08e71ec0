package com.zaltatro.framework.service;

/**
 * The playback service's helper, created with the service; the service calls no member yet.
 */
public class PlaybackServiceHelper {
}
