/*
 * Holds one lyric's id, its text, and a map from line position to a segment marked with "<#.>"
 * pairs. startHighlighting creates and computes a LyricCalculateTask for each segment not yet
 * cached in LyricCalculateManager, under the key buildKey(lyricId, position). getHighlightedText
 * later fetches the task by that key, and getHighlightSegment returns the plain segment with
 * markers removed.
 */
package com.zaltatro.common.userCenter;

import android.text.SpannableStringBuilder;

import java.util.HashMap;
import java.util.Map;

public class LyricLineInfo {

    private static String HIGHLIGHT_MARKER = "<#.>";

    private long lyricId;
    private String lyricText;

    private HashMap<Integer, String> highlights = new HashMap<Integer, String>();

    public LyricLineInfo() {
        super();
    }

    public long getLyricId() {
        return lyricId;
    }

    public void setLyricId(long lyricId) {
        this.lyricId = lyricId;
    }

    public String getLyricText() {
        return lyricText;
    }

    public void setLyricText(String lyricText) {
        this.lyricText = lyricText;
    }

    public void addHighlight(int position, String text) {
        // A second call with the same position replaces the earlier text.
        highlights.put(position, text);
    }

    public void startHighlighting(String keyword, int maxLineWidth, int lineNumber) {
        for (Map.Entry<Integer, String> entry : highlights.entrySet()) {
            // The key depends only on lyricId and position. Two objects with the same id share
            // cached tasks, and a cached task is not rebuilt even if the keyword changes.
            String key = LyricCalculateTask.buildKey(lyricId, entry.getKey().intValue());
            if (LyricCalculateManager.getInstance().getTasks().containsKey(key))
                continue;
            // The width and line number are passed in as the task's position and scale arguments.
            LyricCalculateTask task = new LyricCalculateTask(key, entry.getValue(), keyword, maxLineWidth, lineNumber);
            task.compute();
        }
    }

    public String getHighlightSegment(int lineNumber) {
        String text = highlights.get(lineNumber);
        // Returns null for a position that was never added.
        if (text != null && text.contains(HIGHLIGHT_MARKER))
            text = text.replace(HIGHLIGHT_MARKER, "");
        return text;
    }

    public SpannableStringBuilder getHighlightedText(int lineNumber) {
        LyricCalculateTask task = LyricCalculateManager.getInstance().getTasks()
                .get(LyricCalculateTask.buildKey(lyricId, lineNumber));
        // Null when no task is cached, either because startHighlighting has not run or because the
        // task's result was empty. A dirty cached task is recomputed here.
        if (task != null)
            return task.getResult();
        else
            return null;
    }

    public boolean hasHighlight(int lineNumber) {
        return highlights.containsKey(lineNumber);
    }

}
