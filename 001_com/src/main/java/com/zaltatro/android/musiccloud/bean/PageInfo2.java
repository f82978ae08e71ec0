/*
 * Public-field paging record: total, page size, index, a time range and a name.
 */
package com.zaltatro.android.musiccloud.bean;

public class PageInfo2 {

    public int total;
    public int pageSize;
    public int index;

    public long startTime;
    public long endTime;

    public String name;
}
