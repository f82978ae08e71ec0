package com.zaltatro.android.app.player.runmode.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** A text in the running mode's own font (RunModeFontManager). */
public class CustomFontTextView extends TextView {

    public CustomFontTextView(Context context) {
        this(context, null);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            setTypeface(RunModeFontManager.getInstance(context).getTypeface());
        }
    }
}
