package com.zaltatro.common.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The app's base text field, which layouts inflate and its skinned fields extend.
 */
public class KugouEditText extends EditText {

    public KugouEditText(Context context) {
        super(context);
    }

    public KugouEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KugouEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
