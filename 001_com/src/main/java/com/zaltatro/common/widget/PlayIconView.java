package com.zaltatro.common.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The small "now playing" icon of a song row: its image animates while the row's song plays. */
public class PlayIconView extends ImageView {

    public PlayIconView(Context context) {
        super(context);
    }

    public PlayIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startAnim() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable && !((Animatable) drawable).isRunning()) {
            ((Animatable) drawable).start();
        }
    }

    public void stopAnim() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
    }
}
