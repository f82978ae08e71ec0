package com.zaltatro.common.network.retry;

/** An attempt sent through a proxy address; host is the host the request is meant for. */
public class ProxyRetryTask extends RetryTask {

    public String host;
}
