package com.zaltatro.framework.event;

/**
 * Posted on EventBus when the search screen re-runs its search on a corrected or original keyword
 * (a tap on the correction tip).
 */
public class SearchRefreshEvent {
}
