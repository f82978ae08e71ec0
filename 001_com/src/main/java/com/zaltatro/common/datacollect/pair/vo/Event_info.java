package com.zaltatro.common.datacollect.pair.vo;

/**
 * Where an event happened: the hashed view path and parent (page) path with their plain text,
 * and for a view its list row and hashed content. The click-track overlay reads the hashes back.
 */
public class Event_info {

    private long path;
    private long parent_path;
    private String origin_path;
    private String origin_parent_path;
    private int row;
    private int content;
    private String origin_content;

    public long getPath() {
        return path;
    }

    public void setPath(long path) {
        this.path = path;
    }

    public long getParent_path() {
        return parent_path;
    }

    public void setParent_path(long parent_path) {
        this.parent_path = parent_path;
    }

    public void setOrigin_path(String origin_path) {
        this.origin_path = origin_path;
    }

    public void setOrigin_parent_path(String origin_parent_path) {
        this.origin_parent_path = origin_parent_path;
    }

    public int getRow() {
        return row;
    }

    public void setRow(int row) {
        this.row = row;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public void setOrigin_content(String origin_content) {
        this.origin_content = origin_content;
    }
}
