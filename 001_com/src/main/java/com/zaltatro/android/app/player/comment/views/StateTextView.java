package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text whose colour follows its state: one colour while pressed, one while activated and one
 * otherwise. Each state has a set colour and a current one; the set colour, unless it is -1 (none),
 * is what updateSkin goes back to.
 */
public class StateTextView extends TextView {

    private int normalColor = -1;
    private int pressedColor = -1;
    private int activedColor = -1;
    private int curNormalColor;
    private int curPressedColor;
    private int curActivedColor;

    public StateTextView(Context context) {
        this(context, null);
    }

    public StateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        curNormalColor = getCurrentTextColor();
        curPressedColor = curNormalColor;
        curActivedColor = curNormalColor;
    }

    public void setNormalColor(int color) {
        normalColor = color;
    }

    public void setPressedColor(int color) {
        pressedColor = color;
    }

    public void setActivedColor(int color) {
        activedColor = color;
    }

    public void setCurNormalColor(int color) {
        curNormalColor = color;
        applyColors();
    }

    public void setCurPressedColor(int color) {
        curPressedColor = color;
        applyColors();
    }

    public void setCurActivedColor(int color) {
        curActivedColor = color;
        applyColors();
    }

    /** Goes back to the set colours, where there are any, and shows them. */
    public void updateSkin() {
        if (normalColor != -1) {
            curNormalColor = normalColor;
        }
        if (pressedColor != -1) {
            curPressedColor = pressedColor;
        }
        if (activedColor != -1) {
            curActivedColor = activedColor;
        }
        applyColors();
    }

    private void applyColors() {
        setTextColor(new ColorStateList(
                new int[][]{
                        {android.R.attr.state_pressed},
                        {android.R.attr.state_activated},
                        {}},
                new int[]{curPressedColor, curActivedColor, curNormalColor}));
    }
}
