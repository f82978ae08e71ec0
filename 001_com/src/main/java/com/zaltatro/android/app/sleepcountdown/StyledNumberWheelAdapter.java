/*
 * Numeric wheel adapter that styles each item's text by its distance from selectedIndex. The
 * selected item is drawn larger and in primary text color, and the rest at the base size in
 * secondary color. The owning dialog must call setSelectedIndex and redraw the wheel whenever the
 * position changes, because nothing here follows the wheel position.
 */
package com.zaltatro.android.app.sleepcountdown;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zaltatro.android.common.widget.wheel.adapters.NumericWheelAdapter;
import com.zaltatro.common.skinpro.entity.SkinColorType;
import com.zaltatro.common.skinpro.manager.SkinEngine;
import com.zaltatro.viper.R;

public class StyledNumberWheelAdapter extends NumericWheelAdapter {

    /**
     * Starts at 1; AlarmTimePickerDialog resets it to 0 right after construction.
     */
    private int selectedIndex = 1;
    private Context context;

    public StyledNumberWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, minValue, maxValue, format);
        init(context);
    }

    public StyledNumberWheelAdapter(Context context, int minValue, int maxValue) {
        super(context, minValue, maxValue);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        // Default color for the text view; the spans added in getItemText apply on top of it for
        // each item.
        setTextColor(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT));
    }

    @Override
    public CharSequence getItemText(int index) {
        CharSequence txt = super.getItemText(index);
        // The base spans cover the whole text at the 30px dimension size in secondary color. Case
        // 0 adds 32px and primary color spans afterwards, and those take effect over the base
        // ones.
        Spannable ssb = new SpannableString(txt);
        ssb.setSpan(new AbsoluteSizeSpan((int) this.context.getResources().getDimension(R.dimen.d1_textsize_30px)), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Example: with selectedIndex 5, item 5 is large and primary. Items 4 and 6 hit case 1 and
        // get a second secondary color span matching the base, and every other item keeps only the
        // base styling.
        switch (Math.abs(selectedIndex - index)) {
            case 0:
                ssb.setSpan(new AbsoluteSizeSpan((int) this.context.getResources().getDimension(R.dimen.d1_textsize_32px)), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.PRIMARY_TEXT)), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            case 1:
                ssb.setSpan(new ForegroundColorSpan(SkinEngine.getInstance().getColorByType(SkinColorType.SECONDARY_TEXT)), 0, txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
        }

        return ssb;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    protected void configureTextView(TextView tv) {
        super.configureTextView(tv);
        // The minimum height keeps each row at the configured item height however small its text.
        tv.setMinHeight(this.context.getResources().getDimensionPixelSize(R.dimen.music_alarm_edit_wheel_item_height));
    }
}
