/*
 * Adds the same gap above and below every item, so two neighbouring items end up 2 × spacing
 * apart: a spacing of 8px leaves 16px between them.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 我喜欢的音乐item之间的间隙
 */

public class FavSongDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public FavSongDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}
