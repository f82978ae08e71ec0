package com.zaltatro.framework.service.fm;

/**
 * The playback service's FM controller, created with the service; the service calls no member yet.
 */
public class FmPlaybackController {
}
