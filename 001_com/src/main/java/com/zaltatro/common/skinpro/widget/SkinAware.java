package com.zaltatro.common.skinpro.widget;

/**
 * A view (or drawable, holder, adapter) that redraws itself in the current skin's colours. The skin
 * engine calls applySkin on each one when the skin changes.
 */
public interface SkinAware {
    void applySkin();
}
