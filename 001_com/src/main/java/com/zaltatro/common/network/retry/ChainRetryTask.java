package com.zaltatro.common.network.retry;

/** An attempt that goes on to another proxied attempt; target is the attempt it hands on to. */
public class ChainRetryTask extends RetryTask {

    public ProxyRetryTask target;
}
