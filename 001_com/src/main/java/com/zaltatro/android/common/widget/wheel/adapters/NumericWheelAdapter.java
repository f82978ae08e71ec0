package com.zaltatro.android.common.widget.wheel.adapters;

import android.content.Context;
import android.widget.TextView;

/**
 * The items of a number wheel: the values from minValue to maxValue, each written with an optional
 * format (for example "%02d" writes 5 as "05"), on rows in one text colour.
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;
    private int textColor = 0xFF101010;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, null);
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    /** The text of the item at index, counted from minValue; null outside the range. */
    public CharSequence getItemText(int index) {
        if (index < 0 || index > maxValue - minValue) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /** A row view for the item at index, styled by configureTextView. */
    public TextView getItem(int index, Context context) {
        TextView view = new TextView(context);
        configureTextView(view);
        view.setText(getItemText(index));
        return view;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /** Styles a row: the text colour, centred, on one line. */
    protected void configureTextView(TextView view) {
        view.setTextColor(textColor);
        view.setGravity(android.view.Gravity.CENTER);
        view.setLines(1);
    }
}
