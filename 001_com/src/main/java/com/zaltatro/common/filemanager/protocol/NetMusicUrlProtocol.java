/*
 * Describes a GET request for a track URL with no body. Two flags choose the endpoint and caching,
 * a third lets beforeRequest skip the IP check, and checkRisk defers to the shared TrackRiskModel.
 * The class is IP-checkable and risk-checkable but, unlike CloudMusicProtocol, does not implement
 * TrackerRequest.
 */
package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.RiskCheckable;

import org.apache.http.HttpEntity;

public class NetMusicUrlProtocol extends ProtocolRequest implements BaseRequestClient.IpCheckable,
        RiskCheckable {

    private boolean cacheable;

    private boolean useAltConfig;

    private boolean skipRequest;

    /**
     * Argument order is cacheable, useAltConfig, skipRequest; the sibling classes order the same
     * flags differently.
     */
    public NetMusicUrlProtocol(boolean cacheable, boolean useAltConfig, boolean skipRequest) {
        this.cacheable = cacheable;
        this.useAltConfig = useAltConfig;
        this.skipRequest = skipRequest;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    public void beforeRequest() throws Exception {
        if (this.skipRequest)
            return;
        IpCheckManager.getInstance().checkAfterLocate(this);

    }

    /**
     * true selects listenStoragemoduleUrlUgctracker and false selects the V5 tracker URL key.
     */
    public ConfigKey getConfigKey() {
        if (this.useAltConfig)
            return ListenConfigKeys.listenStoragemoduleUrlUgctracker;
        return ListenConfigKeys.listenStoragemoduleTrackerUrlV5;
    }

    /**
     * The result comes entirely from the TrackRiskModel singleton.
     */
    public boolean checkRisk() {
        return TrackRiskModel.getInstance().checkRisk();
    }

    public HttpEntity getPostEntity() {
        return null;
    }

    public String getRequestType() {
        return "GET";
    }

    public String getRequestModuleName() {
        return "NetMusic";
    }
}
