package com.zaltatro.hw.app.ui.model;

import com.zaltatro.common.useraccount.entity.PushPopEntity;

import java.util.List;

/**
 * The push pop-up's content, the "data" object of ViperPushPopProtocol's response. Gson maps by
 * field name, so the fields keep the JSON keys.
 */
public class ViperPushPopModel {

    private int class_id;
    private String main_key;
    private String pic_url;
    private int jump_type;
    private String jump_value;
    private List<PushPopEntity.ContentItem> contents;

    public int getClass_id() {
        return class_id;
    }

    public void setClass_id(int class_id) {
        this.class_id = class_id;
    }

    public String getMain_key() {
        return main_key;
    }

    public void setMain_key(String main_key) {
        this.main_key = main_key;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public int getJump_type() {
        return jump_type;
    }

    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }

    public String getJump_value() {
        return jump_value;
    }

    public void setJump_value(String jump_value) {
        this.jump_value = jump_value;
    }

    public List<PushPopEntity.ContentItem> getContents() {
        return contents;
    }
}
