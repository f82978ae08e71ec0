package com.zaltatro.framework.musicfees.limitedfree;

/**
 * Posted on EventBus when the limited-free songs of the user are reset, so that views showing a
 * limited-free state read it again.
 */
public class FeeLimitedFreeResetEvent {
}
