// Stand-in for the plug-in loader through which the playback service loads the kuqun (group voice
// room) player plug-in: the plug-in is not in this program, so no player is ever handed over and
// every load ends in onFailed.
package com.zaltatro.framework.async;

public class AsyncLoader {

    private static final AsyncLoader INSTANCE = new AsyncLoader();

    public static AsyncLoader getInstance() {
        return INSTANCE;
    }

    /** Loads the kuqun player plug-in and tells the callback the outcome: no plug-in, so a failure. */
    public void submit(LoadCallback callback) {
        callback.onFailed(null);
    }
}
