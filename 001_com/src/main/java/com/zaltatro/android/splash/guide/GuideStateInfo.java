/*
 * Mutable guide state: whether to show the guide, set at construction, plus new-user and
 * already-shown flags; setNew returns this so it can be chained after the constructor.
 */
package com.zaltatro.android.splash.guide;

public class GuideStateInfo {

    public GuideStateInfo(boolean showGuide) {
        this.showGuide = showGuide;
    }


    /**
     * 是否是新用户
     */
    public boolean isNew;

    /**
     * 是否已经显示
     */
    public boolean hasShown;

    /**
     * 是否显示引导
     */
    public boolean showGuide;

    public GuideStateInfo setNew(boolean fnew){
        this.isNew = fnew;
        return this;
    }
}
