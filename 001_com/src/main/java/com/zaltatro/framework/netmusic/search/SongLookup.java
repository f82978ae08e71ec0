package com.zaltatro.framework.netmusic.search;

import com.zaltatro.framework.netmusic.search.entity.SearchHintResult;

/**
 * 歌曲查找接口
 */
public interface SongLookup {
	/**
	 * 查找歌曲
	 */
	public SearchHintResult lookup(String keyword);
}
