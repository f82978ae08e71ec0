package com.zaltatro.framework.service.ipc.peripheral.connect;

import com.zaltatro.framework.service.ipc.core.RemoteConnector;

/**
 * Service class the support process connects to, chosen by IpcServiceHelper.getServiceClass.
 */
public class ForeService extends RemoteConnector.AdhesiveService {
}
