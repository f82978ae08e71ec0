/*
 * Holds one album display tag; getDesc turns a null desc into an empty string.
 */
package com.zaltatro.hw.biz.repo.entity;

public class AlbumDisplayTag {
    public int type;
    public String desc;
    public Integer ipId;
    public Integer pid;
    public Integer isThemePublish;

    public String getDesc() {
        return desc == null ? "" : desc;
    }
}
