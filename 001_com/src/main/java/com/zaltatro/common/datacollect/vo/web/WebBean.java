package com.zaltatro.common.datacollect.vo.web;

import java.util.List;

/**
 * What a web page hands to WebExternal.superCall (call 197) as JSON, read by Gson: type 1 is a
 * click on the page, described by the entries of info; type 2 pairs the page with the app.
 */
public class WebBean {

    private int type;
    private List<Info> info;

    public int getType() {
        return type;
    }

    public List<Info> getInfo() {
        return info;
    }
}
