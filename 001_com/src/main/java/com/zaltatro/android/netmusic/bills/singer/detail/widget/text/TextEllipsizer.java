/*
 * Finds a prefix of a string, shortening it one character at a time, whose width leaves room for a
 * given ellipsis width; the caller draws the ellipsis itself.
 */
package com.zaltatro.android.netmusic.bills.singer.detail.widget.text;

import android.graphics.Paint;

/**
 * 截断文本，使截断后的文本加上省略号不超过给定宽度
 */
public class TextEllipsizer {

    public static EllipsizeResult ellipsize(Paint paint, CharSequence str,
                                            float totalWidth, float ellipsisWidth) {

        if (str == null ||paint==null)
            return new EllipsizeResult(str,false);

        float textWidth = paint.measureText(str.toString());
        if (textWidth <= totalWidth) {
            return new EllipsizeResult(str, false);
        }

        textWidth = paint.measureText(str, 0, str.length());
        int endIndex = str.length() - 1;
        if ((totalWidth - textWidth) > ellipsisWidth) {
            return new EllipsizeResult(str,false);
        }

        CharSequence ellipsized = str;
        // endIndex starts at length - 1 and drops before each cut, so for 10 characters the first
        // prefix tried has 8; once endIndex reaches 0 the loop stops, keeping the last value of
        // ellipsized.
        while ((totalWidth - textWidth) < ellipsisWidth) {
            endIndex--;
            if (endIndex <= 0) {
                break;
            }
            ellipsized = str.subSequence(0, endIndex);
            textWidth = paint.measureText(ellipsized, 0, ellipsized.length());
        }

        return new EllipsizeResult(ellipsized, true);
    }


    /**
     * text is the string to draw before the ellipsis; truncated tells whether it was cut.
     */
    public static class EllipsizeResult {
        public CharSequence text;
        public boolean truncated;

        public EllipsizeResult(CharSequence text, boolean truncated) {
            this.text = text;
            this.truncated = truncated;
        }
    }
}
