package com.zaltatro.fm.app;

import com.zaltatro.fm.poll.PollDataManager;
import com.zaltatro.framework.service.fm.KGFmPlaybackServiceUtil;

/** The FM module's life inside the host app (IFMMethods init, exit and stopService). */
public class FmAppManager {

    private static final FmAppManager INSTANCE = new FmAppManager();

    private FmAppManager() {
    }

    public static FmAppManager getInstance() {
        return INSTANCE;
    }

    /** The module's managers are singletons that start on first use, so there is nothing to set up. */
    public void init() {
    }

    /** Leaving the module: the program polling ends and the radio stops. */
    public void exit() {
        PollDataManager.getInstance().stopPolling();
        stopService();
    }

    /** Stops the radio in the app's playback service. */
    public void stopService() {
        KGFmPlaybackServiceUtil.stopKGFm();
    }
}
