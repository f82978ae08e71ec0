/*
 * View side of the search history contract: showHistory receives the current entries as an array,
 * and an empty array means there is no history.
 */
package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.common.mvp.BaseView;

public interface SearchHistoryViewContract extends BaseView<SearchHistoryPresenter> {
    /**
     * 展示搜索历史
     * @param history 历史搜索记录
     */
    void showHistory(String[] history);
}
