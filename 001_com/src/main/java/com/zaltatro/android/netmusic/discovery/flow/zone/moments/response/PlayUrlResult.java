/*
 * Result of a video URL lookup: the primary playUrl, a fallback backupUrl, and network trace info.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.moments.response;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

public class PlayUrlResult extends MomentsResult {

    public String playUrl;
    public String backupUrl;

    public NetTaskInfo traceInfo;
}
