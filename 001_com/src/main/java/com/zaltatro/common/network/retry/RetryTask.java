package com.zaltatro.common.network.retry;

import com.zaltatro.common.network.retrystatics.NetStatInfo;

/**
 * One attempt of a request in the retry layer: its URL, when it was sent (ms), how long it took
 * (ms), the statistics of the exchange and the tag of the retry that made it (empty for the
 * first attempt).
 */
public class RetryTask {

    public String url;

    public String retryTag = "";

    public NetStatInfo statInfo = new NetStatInfo();

    public long requestTime;

    public long costTime;
}
