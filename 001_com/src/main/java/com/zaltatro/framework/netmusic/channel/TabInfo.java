package com.zaltatro.framework.netmusic.channel;

/**
 * A tab of the search results: its id, name and how many results it holds.
 */
public class TabInfo {
    public int id;
    public String name;
    public int count;
}
