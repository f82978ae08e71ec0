package com.zaltatro.common.filemanager.downloadengine.entity;

/**
 * What a P2P download run measured; a run that took the file from peers only is marked pure P2P (2).
 */
public class P2PStatistics {
    private int pureP2P;

    public void setPureP2P(int pureP2P) {
        this.pureP2P = pureP2P;
    }
}
