package com.zaltatro.android.app.common.comment.widget;

import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * A span that draws in place of its text and dims while pressed; resetAlpha undoes the dimming on
 * the view that shows it.
 */
public abstract class PressableSpan extends ReplacementSpan {

    public abstract void resetAlpha(View view);
}
