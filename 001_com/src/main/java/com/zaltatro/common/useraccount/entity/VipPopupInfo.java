package com.zaltatro.common.useraccount.entity;

import java.util.List;

/**
 * The VIP pop-up as the common popup request answers it: whether to show it, its picture, its jump
 * target and the words that fill its text.
 */
public class VipPopupInfo {
    private boolean popup;
    private String pic;
    private String jumpValue;
    private int classId;
    private String mainKey;
    private List<FillContent> fillContent;

    public void setPopup(boolean popup) {
        this.popup = popup;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setJumpValue(String jumpValue) {
        this.jumpValue = jumpValue;
    }

    public void setClassId(int classId) {
        this.classId = classId;
    }

    public void setMainKey(String mainKey) {
        this.mainKey = mainKey;
    }

    public void setFillContent(List<FillContent> fillContent) {
        this.fillContent = fillContent;
    }

    /** One word that fills the pop-up's text: its name, description, type and value. */
    public static class FillContent {
        private String name;
        private String desc;
        private String type;
        private String val;

        public void setName(String name) {
            this.name = name;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVal(String val) {
            this.val = val;
        }
    }
}
