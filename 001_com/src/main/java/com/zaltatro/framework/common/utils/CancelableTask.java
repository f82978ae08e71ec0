package com.zaltatro.framework.common.utils;

/**
 * Work running in the background that its owner can stop, e.g. when its page goes away.
 */
public interface CancelableTask {
    void cancel();
}
