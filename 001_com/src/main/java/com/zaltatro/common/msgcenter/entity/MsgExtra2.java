/*
 * Plain holder for one extra entry: name, icon, description, a count and a url.
 */
package com.zaltatro.common.msgcenter.entity;

public class MsgExtra2 {

    public String name;
    public String icon;
    public String desc;
    public int count;
    public String url;

}
