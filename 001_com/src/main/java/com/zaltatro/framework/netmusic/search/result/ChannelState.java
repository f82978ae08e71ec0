package com.zaltatro.framework.netmusic.search.result;

import com.zaltatro.common.apm.auto.net.NetTaskInfo;

/**
 * The outcome of a search-channel request, as the search statistics read it: the server's status
 * and data, the network record, and whether the request threw or the reply could not be read.
 */
public interface ChannelState {

    int getStatus();

    /** What the request returned; null or empty when it returned nothing. */
    Object[] getData();

    NetTaskInfo getNetInfo();

    /** The request failed on the network. */
    boolean hasException();

    /** The reply could not be read. */
    boolean hasError();
}
