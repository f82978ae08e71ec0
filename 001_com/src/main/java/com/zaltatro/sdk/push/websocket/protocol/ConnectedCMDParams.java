package com.zaltatro.sdk.push.websocket.protocol;

/**
 * Parameters of the server's reply to the connect command: heartbeat bounds, page and client IP.
 */
public class ConnectedCMDParams {

    public final boolean reset;
    public final int suggest;
    public final int min;
    public final int max;
    public final String error;
    public final String clientIp;
    public final int page;
    public final int status;

    public ConnectedCMDParams(boolean reset, int suggest, int min, int max, String error, String clientIp,
            int page, int status) {
        this.reset = reset;
        this.suggest = suggest;
        this.min = min;
        this.max = max;
        this.error = error;
        this.clientIp = clientIp;
        this.page = page;
        this.status = status;
    }

    @Override
    public String toString() {
        return "ConnectedCMDParams{reset=" + reset + ", suggest=" + suggest + ", min=" + min + ", max=" + max
                + ", error='" + error + "', clientIp='" + clientIp + "', page=" + page + ", status=" + status + "}";
    }
}
