/*
 * A GET request with no POST body. Its three constructor flags are stored as given. The first is
 * what isSecure reports, the second picks which of two configured URLs getConfigKey returns, and
 * the third makes beforeRequest return before the IP check. Risk checking goes to the shared
 * TrackRiskModel instance.
 */
package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.network.protocol.RiskCheckable;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.SecureRequest;

import org.apache.http.HttpEntity;

public class ChargeUrlRequest extends ProtocolRequest implements SecureRequest, RiskCheckable,
        BaseRequestClient.IpCheckable {

    private boolean secure;
    private boolean useAltConfig;
    private boolean skipRequest;

    public ChargeUrlRequest(boolean secure, boolean useAltConfig, boolean skipRequest) {
        this.secure = secure;
        this.useAltConfig = useAltConfig;
        this.skipRequest = skipRequest;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    /**
     * 网络请求前的检查，skipRequest时跳过
     */
    @Override
    public void beforeRequest() throws Exception {
        if (skipRequest) {
            return;
        }
        IpCheckManager.getInstance().checkAfterLocate(this);
    }


    /**
     * With useAltConfig true the key is listenStoragemoduleUrlUgctracker, otherwise
     * listenStoragemoduleTrackerUrlV5. The flag is fixed at construction, so one instance always
     * resolves to the same key.
     */
    @Override
    public ConfigKey getConfigKey() {
        if (useAltConfig) {
            return ListenConfigKeys.listenStoragemoduleUrlUgctracker;
        } else {
            return ListenConfigKeys.listenStoragemoduleTrackerUrlV5;
        }
    }

    /**
     * No body is supplied, matching the GET type returned by getRequestType.
     */
    @Override
    public HttpEntity getPostRequestEntity() {
        return null;
    }

    @Override
    public String getRequestType() {
        return "GET";
    }

    @Override
    public String getRequestModuleName() {
        return "NetMusic";
    }

    @Override
    public boolean checkRisk() {
        return TrackRiskModel.getInstance().checkRisk();
    }
}
