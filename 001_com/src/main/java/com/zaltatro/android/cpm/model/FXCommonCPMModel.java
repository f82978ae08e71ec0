package com.zaltatro.android.cpm.model;

/**
 * One pushed ad popup of the CPM reply, filled by Gson from the reply's data items: its title,
 * text, button label, banner image and jump type.
 */
public class FXCommonCPMModel {
    private String title;
    private String text;
    private String button;
    private String banner_url;
    private String jump_type;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getButton() {
        return button;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public String getJump_type() {
        return jump_type;
    }
}
