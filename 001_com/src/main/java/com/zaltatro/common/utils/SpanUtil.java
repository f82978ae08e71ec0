package com.zaltatro.common.utils;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;

/**
 * Builds styled label texts for the navigation entries.
 */
public class SpanUtil {

    /**
     * The label followed by the content; a selected entry shows the content in the skin's widget
     * (highlight) colour, an unselected one in its secondary text colour. A null or empty content
     * gives the label alone.
     */
    public static SpannableStringBuilder highlight(Context context, String label, String content, boolean selected) {
        SpannableStringBuilder builder = new SpannableStringBuilder(label == null ? "" : label);
        if (TextUtils.isEmpty(content)) {
            return builder;
        }
        int start = builder.length();
        builder.append(content);
        int color = SkinEngine.getInstance().getColorByType(
                selected ? SkinColorType.COMMON_WIDGET : SkinColorType.SECONDARY_TEXT);
        builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }
}
