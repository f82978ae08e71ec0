package com.zaltatro.framework.netmusic.channel.model;

/**
 * Paging state of one radio class's channel list: the pages loaded, the server's totals, whether
 * a page is loading and how many loads failed in a row.
 */
public class ChannelClassInfo {
    public int classCount;
    public int totalCount;
    public int page;
    public boolean loading;
    public int failCount;
}
