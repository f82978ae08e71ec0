package com.zaltatro.common.datacollect.vo.web;

/** One clicked element of a web page, as WebBean's JSON describes it. */
public class Info {

    private String page_url;
    private String origin_path;
    private String origin_content;
    private float position_x;
    private float position_y;

    public String getPage_url() {
        return page_url;
    }

    public String getOrigin_path() {
        return origin_path;
    }

    public String getOrigin_content() {
        return origin_content;
    }

    public float getPosition_x() {
        return position_x;
    }

    public float getPosition_y() {
        return position_y;
    }
}
