/*
 * Maps layout attribute names to skin binders: createAttr(String...) builds the binder for one of
 * eight recognized attributes and records the resource it points to. createAttr(View) and
 * isSkinnable cover views implementing SkinAware, and isSkinAttr answers whether a name is
 * recognized without building anything.
 */
package com.zaltatro.common.skinpro.utils;

import android.view.View;

import com.zaltatro.common.skinpro.attr.SkinAwareBinder;
import com.zaltatro.common.skinpro.attr.SkinColorBgBinder;
import com.zaltatro.common.skinpro.attr.SkinColorSrcBinder;
import com.zaltatro.common.skinpro.attr.SkinDividerBinder;
import com.zaltatro.common.skinpro.attr.SkinListSelectorBinder;
import com.zaltatro.common.skinpro.attr.SkinSrcBinder;
import com.zaltatro.common.skinpro.attr.SkinTextColorBinder;
import com.zaltatro.common.skinpro.attr.SkinTextColorHintBinder;
import com.zaltatro.common.skinpro.attr.SkinViewBinder;
import com.zaltatro.common.skinpro.attrs.base.SkinAttr;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class SkinAttrFactory {
    /**
     * Matching is exact and case-sensitive; an unrecognized name returns null before any field is
     * set, so callers must null-check.
     */
    public static SkinAttr createAttr(String attrName, String refName, String typeName, int resId) {
        SkinAttr mSkinColorRes;
        if ("background".equals(attrName)) {
            mSkinColorRes = new SkinViewBinder();
        } else if ("textColor".equals(attrName)) {
            mSkinColorRes = new SkinTextColorBinder();
        } else if ("src".equals(attrName)) {
            mSkinColorRes = new SkinSrcBinder();
        } else if ("divider".equals(attrName)) {
            mSkinColorRes = new SkinDividerBinder();
        } else if ("textColorHint".equals(attrName)) {
            mSkinColorRes = new SkinTextColorHintBinder();
        } else if ("skin_color_background".equals(attrName)) {
            mSkinColorRes = new SkinColorBgBinder();
        } else if ("skin_color_src".equals(attrName)) {
            mSkinColorRes = new SkinColorSrcBinder();
        } else if ("listSelector".equals(attrName)) {
            mSkinColorRes = new SkinListSelectorBinder();
        } else {
            return null;
        }
        // Every recognized branch falls through here, so each binder carries the resource id, the
        // attribute name, and the referenced resource's entry name and type.
        mSkinColorRes.resId = resId;
        mSkinColorRes.attributeName = attrName;
        mSkinColorRes.resName = refName;
        mSkinColorRes.resType = typeName;
        return mSkinColorRes;
    }

    /**
     * 可换肤的view属性绑定器
     */
    public static SkinAttr createAttr(View view) {
        // The binder is returned with no resource fields filled in; non-SkinAware views get null.
        if (view instanceof SkinAware) {
            SkinAwareBinder binder = new SkinAwareBinder();
            return binder;
        }
        return null;
    }

    public static boolean isSkinnable(View view) {
        if (view instanceof SkinAware) {
            return true;
        }
        return false;
    }

    public static boolean isSkinAttr(String attrName) {
        // Must list exactly the names createAttr handles, so it is true precisely when
        // createAttr(String...) would return non-null; add new names in both places.
        return "background".equals(attrName) || "textColor".equals(attrName) || "src".equals(attrName) || "divider".equals(attrName)
                || "textColorHint".equals(attrName) || "skin_color_background".equals(attrName)
                || "skin_color_src".equals(attrName) || "listSelector".equals(attrName);
    }
}
