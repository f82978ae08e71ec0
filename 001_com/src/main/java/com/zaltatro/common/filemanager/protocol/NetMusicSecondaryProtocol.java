/*
 * Describes a GET tracker request with no body. Flags fixed at construction choose between two
 * configured endpoints, control caching, and let beforeRequest skip the IP check. Unlike the other
 * two protocol classes in this package it does not implement RiskCheckable.
 */
package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.network.protocol.ProtocolRequest;

import org.apache.http.HttpEntity;

public class NetMusicSecondaryProtocol extends ProtocolRequest implements BaseRequestClient.IpCheckable,
        BaseRequestClient.TrackerRequest { 

    private boolean useAltConfig;

    private boolean cacheable;

    private boolean skipRequest;

    /**
     * Argument order is useAltConfig, cacheable, skipRequest, unlike the sibling protocols, so
     * check positions when calling.
     */
    public NetMusicSecondaryProtocol(boolean useAltConfig, boolean cacheable, boolean skipRequest) {
        this.useAltConfig = useAltConfig;
        this.cacheable = cacheable;
        this.skipRequest = skipRequest;
    }

    /**
     * true selects ktvOpusUrlTrackerktv and false selects listenStoragemoduleUrlAudiotracker.
     */
    public ConfigKey getConfigKey() {
        if (this.useAltConfig) {
            return ListenConfigKeys.ktvOpusUrlTrackerktv;
        }
        return ListenConfigKeys.listenStoragemoduleUrlAudiotracker;
    }

    public boolean isCacheable() {
        return this.cacheable;
    }

    /**
     * Returns without the IP check when skipRequest is set.
     */
    public void beforeRequest() throws Exception {
        if (this.skipRequest)
            return;
        IpCheckManager.getInstance().checkAfterLocate(this);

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
