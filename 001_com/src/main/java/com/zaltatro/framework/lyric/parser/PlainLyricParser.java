/*
 * Turns the "lyricContent" array of arrays in the JSON root into a jagged String grid, with one
 * row per inner array and each cell's text kept unchanged.
 */
package com.zaltatro.framework.lyric.parser;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 歌词内容解析实现
 */
public class PlainLyricParser implements LyricContentParser {

    @Override
    public String[][] parse(@NonNull JSONObject root) {
        String[][] result = null;
        try {
            JSONArray lyricContentJSONArray = root.getJSONArray("lyricContent");
            int row = lyricContentJSONArray.length();

            result = new String[row][];
            for (int i = 0; i < row; i++) {
                JSONArray lineJSONArray = lyricContentJSONArray.getJSONArray(i);
                result[i] = new String[lineJSONArray.length()];

                for (int j = 0; j < lineJSONArray.length(); j++) {
                    result[i][j] = lineJSONArray.optString(j, "");
                }
            }
        } catch (Exception e) {
            // Errors are only printed: the result stays null if "lyricContent" is missing, and
            // rows not yet filled stay null if a later row fails.
            e.printStackTrace();
        }

        return result;
    }
}
