/*
 * Item decoration that adds a fixed right gap after each item except the last, so spacing appears
 * only between items. With 4 items and spacing 10, positions 0 to 2 get a right offset of 10 and
 * position 3 gets none.
 */
package com.zaltatro.android.netmusic.discovery.advertise.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HPaddingDecoration extends RecyclerView.ItemDecoration {

    private int spacing = 0;

    public HPaddingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter the item count is unknown, so no offset is set.
        if (adapter == null) return;
        if (parent.getChildAdapterPosition(view) < adapter.getItemCount() - 1) {
            outRect.right = spacing;
        }
    }
}
