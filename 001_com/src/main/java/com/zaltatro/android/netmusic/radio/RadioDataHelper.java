package com.zaltatro.android.netmusic.radio;

import android.content.Context;

/**
 * The radio list page's data helper for one page path; the page releases it when its view goes.
 */
public class RadioDataHelper {

    private Context context;
    private final String userKey;

    public RadioDataHelper(Context context, String userKey) {
        this.context = context;
        this.userKey = userKey;
    }

    /** Lets go of the page's context. */
    public void release() {
        context = null;
    }
}
