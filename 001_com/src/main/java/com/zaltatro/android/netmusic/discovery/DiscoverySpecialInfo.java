package com.zaltatro.android.netmusic.discovery;

import com.zaltatro.common.utils.PerfTracker;

/**
 * The similar playlists as the server answered them: status 1 is a good answer; statInfo records
 * how the load went, for the page's performance report.
 */
public class DiscoverySpecialInfo extends DiscoveryData {
    public int status;
    public final PerfTracker.StatInfo statInfo = new PerfTracker.StatInfo();
}
