package com.zaltatro.common.network.netgate;

/** Creates the netgate registries in the process that serves them (KGCommonService.onCreate). */
public class NetgateInitializer {

    public static void init() {
        NetgateManager2.getInstance();
        NetgateDnsManager.getInstance();
        NetgateRouter.getInstance();
    }
}
