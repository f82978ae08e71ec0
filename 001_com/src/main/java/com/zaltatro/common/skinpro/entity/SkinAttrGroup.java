/*
 * Holds the skin attributes of one view and applies each in list order in light or dark form; a
 * null or empty list, or a null view, does nothing.
 */
package com.zaltatro.common.skinpro.entity;

import android.view.View;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;

import java.util.List;

public class SkinAttrGroup {
    private List<SkinAttr> attrs;

    public SkinAttrGroup(List<SkinAttr> attrs) {
        // The list is kept as given, not copied.
        this.attrs = attrs;
    }

    public void applySkin(View view) {
        if (attrs == null || attrs.size() == 0 || view == null) return;
        for (SkinAttr attr : attrs) {
            attr.applySkin(view);
        }
    }

    public void applyDarkSkin(View view) {
        if (attrs == null || attrs.size() == 0 || view == null) return;
        for (SkinAttr attr : attrs) {
            attr.applyDarkSkin(view);
        }
    }
}
