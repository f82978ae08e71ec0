/*
 * Shows a title, a space and a count in one text, with the count part drawn at a smaller size and
 * in the skin engine's secondary text colour. The title and the small size come from layout
 * attributes. setNum, setTitleText and applySkin each rebuild the whole spannable text, so the
 * count's colour follows the current skin each time a skin update calls applySkin.
 */
package com.zaltatro.common.userCenter.wid;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinGuestHeadTextView extends TextView implements SkinAware {
    private String titleText;
    private int num;
    private int smallTextSize;

    public SkinGuestHeadTextView(Context context) {
        this(context, null);
    }

    public SkinGuestHeadTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, ResourceIds.StyleableRes2.SkinGuestHeadTextView, 0, 0);

            titleText = typedArray.getString(ResourceIds.StyleableRes2.SkinGuestHeadTextView_title_text);
            if (titleText == null) {
                titleText = "";
            }

            // Without the small_size attribute the count falls back to the view's current text
            // size, so it is drawn the same size as the title.
            smallTextSize = typedArray.getDimensionPixelSize(ResourceIds.StyleableRes2.SkinGuestHeadTextView_small_size, (int) getTextSize());

            typedArray.recycle();
        } else {
            titleText = "";
            smallTextSize = (int) getTextSize();
        }
    }

    @Override
    public void applySkin() {
        updateText();
    }

    public void setNum(int num) {
        this.num = num;
        updateText();
    }

    private void updateText() {
        SpannableString spannableString = new SpannableString(titleText + " " + formatCount(num));
        // Both spans start at titleText.length(), so they cover the separating space as well as
        // the count: title "Fans" with num 5 gives "Fans 5", spanned from 4 to 6.
        spannableString.setSpan(new AbsoluteSizeSpan(smallTextSize, false), titleText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)), titleText.length(), spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(spannableString);
    }

    /**
     * Takes effect at once, because the text is rebuilt with the current count and skin colour.
     */
    public void setTitleText(String titleText) {
        this.titleText = titleText;
        updateText();
    }

    /**
     * Negative counts show as 0 and values below 10000 print as plain digits. Up to 99,999,999 the
     * value is divided by 10000 and suffixed 万; anything larger is divided by 100,000,000 and
     * suffixed 亿. For example, 12345 gives "1.2万" and 150,000,000 gives "1.5亿".
     */
    private String formatCount(int num) {
        num = num < 0 ? 0 : num;
        if (num < 10000) {
            return String.valueOf(num);
        }

        float value;
        String unit;
        if (num < 100000000) {
            // 万为单位, 保留1位小数
            value = num / 10000f;
            unit = "万";
        } else {
            // 亿为单位, 保留1位小数
            value = num / 100000000f;
            unit = "亿";
        }
        // String.format without a Locale uses the default locale, so the decimal separator follows
        // the device setting.
        return String.format("%.1f%s", value, unit);
    }
}
