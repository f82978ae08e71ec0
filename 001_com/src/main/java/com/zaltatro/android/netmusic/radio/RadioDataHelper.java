package com.zaltatro.android.netmusic.radio;

import android.content.Context;

/**
 * The radio list page's data helper: the page creates it with its context and page path, and releases it when its
 * view goes. It keeps neither, so release has nothing to let go of.
 */
public class RadioDataHelper {

    public RadioDataHelper(Context context, String userKey) {
    }

    /** Nothing to let go of: the helper holds no page data. */
    public void release() {
    }
}
