package com.zaltatro.framework.common.utils.stacktrace;

import android.os.Handler;
import android.os.Looper;

/**
 * A handler on the given looper (the main one) that login screens post their UI work to.
 */
public class MainThreadHandler extends Handler {

    public MainThreadHandler(Looper looper) {
        super(looper);
    }
}
