package com.zaltatro.android.skin;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The skin centre's grid: a vertical grid of the given span count.
 */
public class KGGridLayoutManager extends GridLayoutManager {

    public KGGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
