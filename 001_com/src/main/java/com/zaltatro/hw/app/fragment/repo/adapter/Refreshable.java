/*
 * Declares a single refresh() callback for content that can be reloaded.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

/**
 * 可刷新的接口
 */

public interface Refreshable {
    public void refresh();
}
