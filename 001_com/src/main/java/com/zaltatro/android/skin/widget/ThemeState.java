package com.zaltatro.android.skin.widget;

/**
 * The state of a theme in the skin store, with the label its button shows. The preview screen may
 * change the label of a state (立即开通, 购买专辑, ...).
 */
public enum ThemeState {
    DOWNLOAD("下载并使用"),
    DOWNLOADING("下载中"),
    UPDATE("更新"),
    UPDATE_USING("更新"),
    USE("使用"),
    USING("使用中");

    private String label;

    ThemeState(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setButtonText(String label) {
        this.label = label;
    }
}
