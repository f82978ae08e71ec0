package com.zaltatro.common.network.netgate;

import com.zaltatro.common.config.ConfigKey;
import com.zaltatro.common.config.ConfigManager2;

/** The netgate switches from the app config, read once KGCommonService starts the netgate layer. */
public class NetgateConfigManager {

    private static final ConfigKey MULTI_NETWORK_CARD = new ConfigKey("listen.switchparam.enable_multi_network_card");

    private static volatile NetgateConfigManager instance;

    private boolean multiNetworkCardEnabled;

    public static NetgateConfigManager getInstance() {
        if (instance == null) {
            synchronized (NetgateConfigManager.class) {
                if (instance == null) {
                    instance = new NetgateConfigManager();
                }
            }
        }
        return instance;
    }

    public void init() {
        multiNetworkCardEnabled = ConfigManager2.getInstance().getBoolean(MULTI_NETWORK_CARD);
    }

    public boolean isMultiNetworkCardEnabled() {
        return multiNetworkCardEnabled;
    }
}
