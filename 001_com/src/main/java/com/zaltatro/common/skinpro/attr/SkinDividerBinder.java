package com.zaltatro.common.skinpro.attr;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.zaltatro.common.skinpro.attrs.base.SkinAttr;

/** A list's "divider"; the divider keeps its height. */
public class SkinDividerBinder extends SkinAttr {
    @Override
    public void applySkin(View view) {
        if (view instanceof ListView) {
            setDivider((ListView) view, isColor() ? new ColorDrawable(skinColor()) : skinDrawable());
        }
    }

    @Override
    public void applyDarkSkin(View view) {
        if (view instanceof ListView) {
            setDivider((ListView) view, isColor() ? new ColorDrawable(appColor(view)) : appDrawable(view));
        }
    }

    private void setDivider(ListView listView, android.graphics.drawable.Drawable divider) {
        int height = listView.getDividerHeight();
        listView.setDivider(divider);
        listView.setDividerHeight(height);
    }
}
