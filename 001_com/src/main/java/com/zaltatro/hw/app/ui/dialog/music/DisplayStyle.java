/*
 * Declares a style id, a colour to read or apply, a text colour and an enabled flag.
 */
package com.zaltatro.hw.app.ui.dialog.music;

import android.content.Context;

public interface DisplayStyle {
    int getStyle();
    int getColor(Context context);
    void applyColor(Context context, int color);
    int getTextColor(Context context);
    boolean isEnabled();
}
