package com.zaltatro.dto.sing.scommon;

/**
 * A page's code (its name in the app) and the value that stay-time reports carry for it; filled
 * by Gson.
 */
public class PageInfo {
    private String pageCode;
    private int pageValue;

    public String getPageCode() {
        return pageCode;
    }

    public int getPageValue() {
        return pageValue;
    }
}
