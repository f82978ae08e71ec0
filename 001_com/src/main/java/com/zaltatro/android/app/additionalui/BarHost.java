package com.zaltatro.android.app.additionalui;

import com.zaltatro.android.app.additionalui.playingbar.SharePlayBar;

/** The screen that holds the playing bars; it puts the share playing bar into its layout. */
public interface BarHost {
    void attachSharePlayBar(SharePlayBar sharePlayBar);
}
