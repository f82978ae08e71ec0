/*
 * Relative layout that measures its children against an exact square when the available width is
 * at least the height.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareRelativeLayout extends RelativeLayout {

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize with 0 takes the spec size for AT_MOST and EXACTLY and 0 for UNSPECIFIED.
        // So an unspecified height makes width at least height, and the view becomes square.
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        // square by width when at least as wide as tall, otherwise keep the measured height
        int finalWidth;
        int finalHeight;
        if (width >= height) {
            finalWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // The height reuses the exact width spec. Example: width 300 with height 200 measures
            // the children at 300 by 300.
            finalHeight = finalWidth;
        } else {
            finalWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            finalHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(finalWidth, finalHeight);
    }
}
