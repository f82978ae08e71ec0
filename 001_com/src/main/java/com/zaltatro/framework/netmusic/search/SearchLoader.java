/*
 * A single load method that maps a keyword, a search source, a request type and the correction and
 * sort flags to a SearchResult.
 */
package com.zaltatro.framework.netmusic.search;

import android.content.Context;

import com.zaltatro.framework.netmusic.search.entity.SearchResult;

public abstract interface SearchLoader {

        /**
         * 加载数据
         */
        public SearchResult load(Context context, String keyword, int searchSource, String requestType, boolean nocorrent,
                        boolean needSort);
}
