package com.zaltatro.android.app.flexowebview.model;

/**
 * The device facts that a fee page asks the client for: carrier name, network type code,
 * machine id and the client time, all as the strings that go into its JSON.
 */
public class MusicFeeRequestParams {
    private String sim;
    private String net;
    private String mid;
    private String clientTime;

    public String getSim() {
        return sim;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public String getNet() {
        return net;
    }

    public void setNet(String net) {
        this.net = net;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getClientTime() {
        return clientTime;
    }

    public void setClientTime(String clientTime) {
        this.clientTime = clientTime;
    }
}
