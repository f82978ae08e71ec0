package com.zaltatro.common.skinpro.entity;

/**
 * Names a drawable of the current skin by the page whose background it is.
 */
public enum SkinDrawableKey {
    MAIN_BACKGROUND(SkinPage.MAIN);

    private final SkinPage page;

    SkinDrawableKey(SkinPage page) {
        this.page = page;
    }

    public SkinPage getPage() {
        return page;
    }
}
