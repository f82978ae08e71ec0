/*
 * Adds the same bottom gap, in the pixel value passed in, under every item of a RecyclerView.
 */
package com.zaltatro.hw.app.fragment.listenslide.adapter;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class MarginBottomDecoration extends RecyclerView.ItemDecoration {
    private final int bottomMargin;

    public MarginBottomDecoration(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Set after super, which zeroes outRect, so only the bottom side gets an offset.
        outRect.bottom = bottomMargin;

    }
}
