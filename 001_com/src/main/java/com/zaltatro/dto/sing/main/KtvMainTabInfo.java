package com.zaltatro.dto.sing.main;

/**
 * One home-page entrance and how many people are in it now; filled by Gson.
 */
public class KtvMainTabInfo {
    private int tabType;
    private int count;

    public int getTabType() {
        return tabType;
    }

    public int getCount() {
        return count;
    }
}
