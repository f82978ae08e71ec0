/*
 * Same tab host as FxSkinTabs but inflated from the scroll tab layout. The superclass constructor
 * calls this initViews, and this version does not run initSkinConfig.
 */
package com.zaltatro.fanxing.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.zaltatro.common.R;
import com.zaltatro.common.skinpro.widget.SkinTabView;

public class FxSkinScrollTabs extends FxSkinTabs implements SkinTabView.OnTabSelectedListener {
    @Override
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.fx_skin_scroll_tab_layout, this, true);
        this.tabGroup = (SkinTabView) findViewById(R.id.fx_tabfragment_group);
    }

    public FxSkinScrollTabs(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
