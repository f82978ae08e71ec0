package com.zaltatro.framework.lyric.parser;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 歌词内容解析接口
 */
public interface LyricContentParser {
    /**
     * @return result[row][column]. if result is null, internal error happens
     */
    String[][] parse(@NonNull JSONObject root);
}
