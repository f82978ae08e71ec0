package com.zaltatro.android.sharelyric;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Measures and breaks the lyric lines of the share cards. The portrait card holds at most
 * MAX_LINES lines; longer selections go on the letter card, which flows any number of lines.
 */
class LyricTextUtil {

    /** The most lines the portrait card shows. */
    static final int MAX_LINES = 10;

    /** The portrait card's text size in sp, by line count: up to 2, 4, 6 lines, then more. */
    private static final int[] TEXT_SIZES = {22, 20, 18, 16};

    /** The extra space below each portrait line in px, by the same line-count steps. */
    private static final int[] LINE_MARGINS = {24, 18, 12, 6};

    /** What adjustLyricLayout applies: sizes {lines shown, text size in sp, extra bottom margin in px}. */
    static class LyricLayoutResult {
        int[] sizes;
        int visibleCount;
    }

    /** True when the selected lines are more than the portrait card holds. */
    static boolean exceedsMaxLines(String[] lyrics) {
        return lyrics != null && lyrics.length > MAX_LINES;
    }

    /** The drawn width of text with the paint, 0 for an empty text. */
    static float measureText(String text, Paint paint) {
        if (TextUtils.isEmpty(text) || paint == null) {
            return 0f;
        }
        return paint.measureText(text);
    }

    private static int step(int lineCount) {
        if (lineCount <= 2) {
            return 0;
        } else if (lineCount <= 4) {
            return 1;
        } else if (lineCount <= 6) {
            return 2;
        }
        return 3;
    }

    /** The portrait text size in sp for that many lines: fewer lines are drawn larger. */
    static int calculateTextSize(int lineCount) {
        return TEXT_SIZES[step(lineCount)];
    }

    /**
     * The number of characters from start that fit in width; at least one, so that a width not yet
     * measured (0) still moves on through the text.
     */
    private static int fitCount(String text, int start, int width, Paint paint) {
        int count = paint.breakText(text, start, text.length(), true, width, null);
        return Math.max(1, count);
    }

    /** Breaks text into the lines that each fit in width, in order. */
    static String[] wrapText(String text, int width, Paint paint) {
        if (TextUtils.isEmpty(text) || paint == null) {
            return new String[0];
        }
        List<String> lines = new ArrayList<String>();
        int start = 0;
        while (start < text.length()) {
            int end = start + fitCount(text, start, width, paint);
            lines.add(text.substring(start, end));
            start = end;
        }
        return lines.toArray(new String[lines.size()]);
    }

    /**
     * Splits off the head of text that fits in width: {text} when all of it fits, else {head,
     * rest}. The letter card lays out the rest again on its next line.
     */
    static String[] splitLine(String text, int width, Paint paint) {
        if (TextUtils.isEmpty(text) || paint == null) {
            return new String[0];
        }
        int end = fitCount(text, 0, width, paint);
        if (end >= text.length()) {
            return new String[]{text};
        }
        return new String[]{text.substring(0, end), text.substring(end)};
    }

    /** Appends a line view across the layout's width. */
    static void addLineView(LinearLayout layout, View line) {
        layout.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The portrait layout for lineCount wrapped lines: at most MAX_LINES are shown, with the text
     * size and spacing of that many lines.
     */
    static LyricLayoutResult layoutLyrics(int lineCount, String[] lyrics) {
        LyricLayoutResult result = new LyricLayoutResult();
        result.visibleCount = Math.min(lineCount, MAX_LINES);
        int step = step(result.visibleCount);
        result.sizes = new int[]{result.visibleCount, TEXT_SIZES[step], LINE_MARGINS[step]};
        return result;
    }
}
