/*
 * Adds a fixed 150dp gap below the last item of a RecyclerView and no gap below the others, giving
 * the list extra room at its end.
 */
package com.zaltatro.hw.app.fragment.record.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.utils.DisplayUtils;

/**
 * 底部填充，滑动列表最后面增加空间
 */
public class BottomDecoration extends RecyclerView.ItemDecoration{
    private final int bottomSpace = DisplayUtils.dip2px(150.0F);

    public BottomDecoration() {
        super();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without an adapter the item count is unknown, so the offsets stay as the superclass left
        // them.
        if (adapter == null) {
            return;
        }
        // Only the last adapter position gets the gap, e.g. position 9 when there are 10 items;
        // every other position gets 0.
        if (pos == adapter.getItemCount() - 1) {
            outRect.bottom = bottomSpace;
        } else {
            outRect.bottom = 0;
        }
    }
}
