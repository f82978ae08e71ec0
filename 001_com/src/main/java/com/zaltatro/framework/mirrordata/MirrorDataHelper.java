package com.zaltatro.framework.mirrordata;

import android.os.RemoteCallbackList;

import com.zaltatro.framework.mirrordata.dto.MirrorCallback;

/**
 * Keeps, in the common service's process, the mirror callbacks that other processes registered
 * through registerMirrorCallback. A callback whose process dies drops out by itself; registering
 * the same callback twice keeps it once.
 */
public final class MirrorDataHelper {

    private static final RemoteCallbackList<MirrorCallback> CALLBACKS = new RemoteCallbackList<MirrorCallback>();

    private MirrorDataHelper() {
    }

    /** Adds callback; null is ignored. */
    public static void register(MirrorCallback callback) {
        if (callback != null) {
            CALLBACKS.register(callback);
        }
    }
}
