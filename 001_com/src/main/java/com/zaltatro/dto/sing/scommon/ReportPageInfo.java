package com.zaltatro.dto.sing.scommon;

import java.util.List;

/**
 * The page table for stay-time reports and its version; filled by Gson.
 */
public class ReportPageInfo {
    private int pageKeyVersion;
    private List<PageInfo> pageList;

    public int getPageKeyVersion() {
        return pageKeyVersion;
    }

    public List<PageInfo> getPageList() {
        return pageList;
    }
}
