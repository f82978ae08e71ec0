package com.zaltatro.ringtone.model;

import java.util.List;

/** One page of search results and the address of the next page (empty at the end). */
public class RingtonePage {
    private List<ImageRingtone> list;
    private String nextUrl;

    public List<ImageRingtone> getList() {
        return list;
    }

    public void setList(List<ImageRingtone> list) {
        this.list = list;
    }

    public String getNextUrl() {
        return nextUrl;
    }

    public void setNextUrl(String nextUrl) {
        this.nextUrl = nextUrl;
    }

    /** Rows on this page. */
    public int getCount() {
        return list == null ? 0 : list.size();
    }
}
