package com.zaltatro.framework.service.ipc.core;

/**
 * The link to the other process's adhesive service, as IpcServiceHelper.getConnector hands it
 * out.
 */
public interface IpcConnection {
}
