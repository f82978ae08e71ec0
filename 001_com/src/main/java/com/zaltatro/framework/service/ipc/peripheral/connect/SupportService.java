/*
 * Service class given to the fore process by IpcServiceHelper.getServiceClass. Its onCreate does
 * nothing.
 */
package com.zaltatro.framework.service.ipc.peripheral.connect;

import com.zaltatro.framework.service.ipc.core.RemoteConnector;

public class SupportService extends RemoteConnector.AdhesiveService {
    @Override
    public void onCreate() {
    }
}
