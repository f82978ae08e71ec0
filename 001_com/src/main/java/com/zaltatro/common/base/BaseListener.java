package com.zaltatro.common.base;

/**
 * A page that its host asks to refresh its content.
 */
public interface BaseListener {

    void onPageRefresh();
}
