/*
 * Builds two colored strings from text pairs. Each joins a left and a right part and paints one of
 * them blue (#0090ff); a flag for each pair chooses the part. The main pair colors its left part
 * by default, and the alternate pair its right part.
 */
package com.zaltatro.android.app.startguide;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

public class HighlightText {

    private String leftText;
    private String rightText;
    private String altLeftText;
    private String altRightText;
    private boolean highlightLeft = true;
    private boolean highlightAltLeft = false;

    public HighlightText(String leftText, String rightText, String altLeftText) {
        // With this form the alternate right part is empty, so the alternate string is just
        // altLeftText.
        this(leftText, rightText, altLeftText, "");
    }

    public HighlightText(String leftText, String rightText, String altLeftText, String altRightText) {
        this(leftText, rightText, altLeftText, altRightText, true, false);
    }

    public HighlightText(String leftText, String rightText, String altLeftText, String altRightText, boolean highlightLeft, boolean highlightAltLeft) {
        this.leftText = leftText;
        this.rightText = rightText;
        this.altLeftText = altLeftText;
        this.altRightText = altRightText;
        this.highlightLeft = highlightLeft;
        this.highlightAltLeft = highlightAltLeft;
    }

    /**
     * The span covers [0, left length) or [left length, full length). For example, "Sing" + " now"
     * colors "Sing" (0 to 4) when highlightLeft is set, and " now" (4 to 8) when it is not.
     */
    public SpannableString buildLeftSpannable() {
        String fullText = new StringBuilder().append(leftText).append(rightText).toString();
        SpannableString spannableString = new SpannableString(fullText);
        ForegroundColorSpan foregroundColorBlueSpan = new ForegroundColorSpan(
                Color.parseColor("#0090ff"));
        if (highlightLeft) {
            spannableString.setSpan(foregroundColorBlueSpan, 0, leftText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(foregroundColorBlueSpan, leftText.length(), fullText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

    /**
     * Same rule as buildLeftSpannable, applied to the alternate pair and driven by
     * highlightAltLeft.
     */
    public SpannableString buildAltSpannable() {
        String fullText = new StringBuilder().append(altLeftText).append(altRightText).toString();
        SpannableString spannableString = new SpannableString(fullText);
        ForegroundColorSpan foregroundColorBlueSpan = new ForegroundColorSpan(
                Color.parseColor("#0090ff"));
        if (highlightAltLeft) {
            spannableString.setSpan(foregroundColorBlueSpan, 0, altLeftText.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            spannableString.setSpan(foregroundColorBlueSpan, altLeftText.length(), fullText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }
}
