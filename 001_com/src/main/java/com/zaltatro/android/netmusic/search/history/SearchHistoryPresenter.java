/*
 * Presenter contract for search history: load the entries, remove one entry by its text, or clear
 * them all, with results pushed to a SearchHistoryViewContract.
 */
package com.zaltatro.android.netmusic.search.history;

import com.zaltatro.android.app.common.mvp.BasePresenter;

public interface SearchHistoryPresenter extends BasePresenter<SearchHistoryViewContract>{

    /**
     * 加载历史搜索
     */
    void loadHistory();

    /**
     * 移除历史搜索条目
     * @param content 移除的条目内容
     */
    void removeItem(String content);

    /**
     * 清空历史搜索
     */
    void clearHistory();

}
