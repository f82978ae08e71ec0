// Stand-in for the third-party ad exposure monitoring SDK (Countly API), which no registry serves: only the members this app calls. Ad monitoring services can't be had here, so no exposure is sent.
package cn.com.pridevel.mobile.tracking.api;

import android.content.Context;

/**
 * The ad exposure monitor. No monitoring service is reachable, so starting it sets nothing up and
 * an exposure is dropped.
 */
public class Countly {

    private static final Countly INSTANCE = new Countly();

    public static Countly sharedInstance() {
        return INSTANCE;
    }

    public void init(Context context, String configUrl) {
    }

    public void onExpose(String url) {
    }

    public void terminateSDK() {
    }
}
