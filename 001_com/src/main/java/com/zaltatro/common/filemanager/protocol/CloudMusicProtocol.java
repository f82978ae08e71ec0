/*
 * Describes a GET tracker request with no body for the request layer. The constructor fixes three
 * flags: getConfigKey uses one to pick between two configured endpoints, isCacheable reports
 * another, and beforeRequest uses the third to decide whether to run the IP check. checkRisk
 * defers to the shared TrackRiskModel.
 */
package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.RiskCheckable;

import org.apache.http.HttpEntity;

public class CloudMusicProtocol extends ProtocolRequest implements BaseRequestClient.IpCheckable,
        BaseRequestClient.TrackerRequest, RiskCheckable {
    private boolean cacheable;

    private boolean skipRequest;

    private boolean useAltConfig;

    /**
     * Argument order is cacheable, skipRequest, useAltConfig, which differs from the sibling
     * protocol classes, so check positions at each call site.
     */
    public CloudMusicProtocol(boolean cacheable, boolean skipRequest, boolean useAltConfig) {
        this.cacheable = cacheable;
        this.skipRequest = skipRequest;
        this.useAltConfig = useAltConfig;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * When skipRequest is true the method returns at once and the IP check does not run.
     */
    public void beforeRequest() throws Exception {
        if (this.skipRequest)
            return;
        IpCheckManager.getInstance().checkAfterLocate(this);
    }

    /**
     * true selects the V2 tracker key and false the original tracker key.
     */
    public ConfigKey getConfigKey() {
        if (this.useAltConfig)
            return ListenConfigKeys.listenStoragemoduleMusiccloudTrackerV2;
        return ListenConfigKeys.listenStoragemoduleMusiccloudTracker;
    }

    public boolean checkRisk() {
        return TrackRiskModel.getInstance().checkRisk();
    }

    /**
     * No body is built, matching the GET request type below.
     */
    public HttpEntity getPostEntity() {
        return null;
    }

    public String getRequestType() {
        return "GET";
    }

    public String getRequestModuleName() {
        return "CloudMusic";
    }
}
