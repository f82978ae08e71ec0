package com.zaltatro.common.base;

/**
 * The first tab page of a container with a header: the container hides its header when another
 * tab is chosen, shows it again when the page is picked by an event, and hands on that tab click's
 * source.
 */
public interface TabHeaderCallback {

    void setHeaderVisible(boolean visible);

    void onTabClick(String source);
}
