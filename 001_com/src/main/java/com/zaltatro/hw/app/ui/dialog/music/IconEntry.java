package com.zaltatro.hw.app.ui.dialog.music;

import android.graphics.drawable.Drawable;

/**
 * 图标入口
 */
public interface IconEntry {

    /**
     * 获取图标
     */
    Drawable getIcon();

    /**
     * 获取名称
     */
    String getTitle();

    /**
     * 获取描述
     */
    String getSubtitle();

    /**
     * 激活操作
     */
    void activate();

    /**
     * 获取布局资源Id
     */
    int getLayoutRes();
}
