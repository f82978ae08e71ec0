package com.zaltatro.common.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The app's common action button, as the music cloud and picker layouts place it.
 */
public class KGCommonButton extends Button {

    public KGCommonButton(Context context) {
        super(context);
    }

    public KGCommonButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KGCommonButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
