package com.zaltatro.android.app.deskwidget;

/** Hears the desktop lyric's window change size. */
public interface WindowSizeListener {
    void onWindowSizeChanged(int w, int h, int oldW, int oldH);
}
