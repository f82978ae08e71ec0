package com.zaltatro.android.share.countersign.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Shows a created countersign under the kind of content that it shares.
 */
public class CSTextView extends TextView {

    public CSTextView(Context context) {
        super(context);
    }

    public CSTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CSTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSign(String sign, String typeText) {
        setText(typeText + "\n" + sign);
    }
}
