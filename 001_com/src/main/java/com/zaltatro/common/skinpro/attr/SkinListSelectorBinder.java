package com.zaltatro.common.skinpro.attr;

import android.view.View;
import android.widget.AbsListView;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;

/** A list's "listSelector". */
public class SkinListSelectorBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (view instanceof AbsListView) {
            ((AbsListView) view).setSelector(skinDrawable());
        }
    }

    @Override
    public void applyDarkSkin(View view) {
        if (view instanceof AbsListView) {
            ((AbsListView) view).setSelector(appDrawable(view));
        }
    }
}
