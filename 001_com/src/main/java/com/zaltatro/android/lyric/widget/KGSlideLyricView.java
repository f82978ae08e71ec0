/*
 * Sets up a slidable lyric view with fixed front and background colours, a fixed text size and a
 * fixed row margin. Horizontal and vertical padding come from layout attribute indices 6 and 7,
 * defaulting to 0. All of these are set before initView. Afterwards, the middle line takes the
 * front colour and the default message comes from a string resource. The scroll height is kept in
 * the bottom margin of RelativeLayout parameters.
 */
package com.zaltatro.android.lyric.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zaltatro.framework.lyric.SlideLyricView;
import com.zaltatro.viper.R;

public class KGSlideLyricView extends SlideLyricView {
    public KGSlideLyricView(Context context) {
        // A null attribute set is passed on, so obtainStyledAttributes yields defaults and both
        // paddings become 0.
        this(context, null);
    }

    public KGSlideLyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGSlideLyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        frontColor = getFrontColor();
        backgroundColor = getBackgroundColor();
        textSize = 20.0f;
        rowMargin = 3.0f;
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.LyricView);
        paddingX = typedArray.getDimension(6, 0);
        paddingY = typedArray.getDimension(7, 0);
        typedArray.recycle();
        // smoothMode is fixed at 1 here rather than read from attributes.
        smoothMode = 1;
        initView();
        setMiddleLineColor(frontColor);
        setDefaultMsg(context.getString(R.string.kugou_slogan));
    }

    private int getFrontColor(){
        return 0xfffcff15;
    }

    public int getScrollHeight() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        // The cast requires the parent to supply RelativeLayout parameters.
        return params.bottomMargin;
    }

    public void setScrollHeight(int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        params.bottomMargin = height;
        // The parameters are set again so the new margin takes effect, and requestLayout schedules
        // a layout pass.
        setLayoutParams(params);
        requestLayout();
    }

    public int getMaxRows() {
        // Exposes the inherited maxRows field unchanged.
        return maxRows;
    }

    private int getBackgroundColor(){
        return 0xffffffff;
    }
}
