package com.zaltatro.dto.sing.main;

import java.util.List;

/**
 * The counts of the home page's entrances, one KtvMainTabInfo per requested tab type; filled by
 * Gson.
 */
public class KtvMainTabList {
    private List<KtvMainTabInfo> numList;

    public List<KtvMainTabInfo> getNumList() {
        return numList;
    }
}
