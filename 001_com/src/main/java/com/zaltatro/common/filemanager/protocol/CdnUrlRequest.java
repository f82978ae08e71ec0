package com.zaltatro.common.filemanager.protocol;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ListenConfigKeys;
import com.zaltatro.common.network.BaseRequestClient;
import com.zaltatro.common.network.ipcheck.IpCheckManager;
import com.zaltatro.common.network.protocol.ProtocolRequest;
import com.zaltatro.common.network.protocol.SecureRequest;

import org.apache.http.HttpEntity;

/**
 * GET audio tracker request of UrlRequestor.requestCdnUrl (the CDN-backup and KTV path). Like
 * ChargeUrlRequest, the vip flag makes it secure and the cloud flag skips the host check; the
 * CDN-backup choice travels in the request parameters ("cdnBackup", "cmd").
 */
public class CdnUrlRequest extends ProtocolRequest implements SecureRequest, BaseRequestClient.IpCheckable {

    private boolean secure;
    private boolean skipRequest;

    public CdnUrlRequest(boolean useCdnBackup, boolean secure, boolean skipRequest) {
        this.secure = secure;
        this.skipRequest = skipRequest;
    }

    @Override
    public boolean isSecure() {
        return secure;
    }

    @Override
    public void beforeRequest() throws Exception {
        if (skipRequest) {
            return;
        }
        IpCheckManager.getInstance().checkAfterLocate(this);
    }

    /** The key requestCdnUrl names in its error address. */
    @Override
    public ConfigKey getConfigKey() {
        return ListenConfigKeys.listenStoragemoduleUrlAudiotracker;
    }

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
}
