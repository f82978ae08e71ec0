package com.zaltatro.common.business.unicom;

import org.apache.http.HttpHost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * How a free-flow request goes out: through which proxy host, whether the download and the proxy
 * use HTTPS, the headers the carrier's proxy checks, the target host and whether the user counts
 * as the carrier's VIP.
 */
public class AvatarContract {
    private final HttpHost proxy;
    private final boolean downHttps;
    private final boolean chinaNet;
    private final boolean direct;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String host;
    private boolean vip;

    /**
     * chinaNet marks the ChinaNet proxy, direct the king card's proxy, which takes no headers.
     */
    public AvatarContract(HttpHost proxy, boolean downHttps, boolean chinaNet, boolean direct) {
        this.proxy = proxy;
        this.downHttps = downHttps;
        this.chinaNet = chinaNet;
        this.direct = direct;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setHost(String host) {
        this.host = host;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
