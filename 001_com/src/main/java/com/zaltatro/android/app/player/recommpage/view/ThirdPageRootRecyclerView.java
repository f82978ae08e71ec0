/*
 * A KGRecyclerView that draws its bottom fading edge at full strength at all times, while the top
 * edge keeps the inherited strength.
 */
package com.zaltatro.android.app.player.recommpage.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zaltatro.common.widget.recyclerview.KGRecyclerView;

public class ThirdPageRootRecyclerView extends KGRecyclerView {
    public ThirdPageRootRecyclerView(Context context) {
        super(context);
    }

    public ThirdPageRootRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThirdPageRootRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }



    @Override
    protected float getTopFadingEdgeStrength() {
        return super.getTopFadingEdgeStrength();
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        // A constant 1f keeps the bottom fade at full size, even when the list is already scrolled
        // to its end.
        return 1f;
    }
}
