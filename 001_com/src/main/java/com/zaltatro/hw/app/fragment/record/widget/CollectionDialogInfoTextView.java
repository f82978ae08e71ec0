/*
 * An AutoTextView that applies one fixed text style from every constructor: size 14, white with
 * alpha 0x99, a 5dp value converted to pixels, and 1.0.
 */
package com.zaltatro.hw.app.fragment.record.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.android.netmusic.bills.special.superior.widget.AutoTextView;
import com.zaltatro.common.utils.DeviceUtils;

public class CollectionDialogInfoTextView extends AutoTextView {
    public CollectionDialogInfoTextView(Context context) {
        super(context);
        initPaint();
    }

    public CollectionDialogInfoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CollectionDialogInfoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    /**
     * Runs after the superclass constructor in each of the three construction paths.
     */
    private void initPaint() {
        this.setTextStyle(14, 0x99ffffff, DeviceUtils.dpToPx(getContext(), 5.0F), 1.0F);
    }
}
