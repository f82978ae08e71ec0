package com.zaltatro.common.share.adapter;

import java.io.Serializable;

/**
 * Entity that holds and hands back its fields.
 */
public class ShareItem implements Serializable {

    private static final long serialVersionUID = 1L;


    private int iconRes;
    private String name;
    private int shareType;

    public ShareItem(int iconRes, String name, int shareType) {
        this.iconRes = iconRes;
        this.name = name;
        this.shareType = shareType;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getIconResId() {
        return iconRes;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public int getShareType() {
        return shareType;
    }

    public int getType() {
        return shareType;
    }
}
