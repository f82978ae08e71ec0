/*
 * Badge drawable for count text whose intrinsic size is fixed at 23 by 13 dp, converted to pixels
 * for the given context.
 */
package com.zaltatro.android.app.msgchat.image.widget;

import android.content.Context;
import android.graphics.Paint;

import com.zaltatro.common.ui.drawable.RoundTextDrawable;
import com.zaltatro.common.utils.DisplayUtils;

public class CountBadgeDrawable extends RoundTextDrawable {

    private int width;
    private int height;

    public CountBadgeDrawable(Context context) {
        super();

        width = DisplayUtils.dp2px(context, 23);
        height = DisplayUtils.dp2px(context, 13);
        setText("");
        setTextSize(DisplayUtils.sp2px(context, 9));
        setSolidColor(0x99000000);
        setCornerRadius(DisplayUtils.dp2px(context, 2));
        setStrokeColor(0x99000000);
        setPaintStyle(Paint.Style.STROKE);
        setTextAlign(1);
        setTextColor(0xCCFFFFFF);
        setStrokeWidth(DisplayUtils.dp2px(context, 2));

        // Bounds match the intrinsic size from construction, so the drawable has a size even if
        // the caller never calls setBounds.
        setBounds(0, 0, width, height);

    }


    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }
}
