/*
 * Spaces list items horizontally: a 15dp left gap before the first item, 10dp before every other
 * item, and an extra right gap after the last item.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

public class DailyPlayListDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        Context context = view.getContext();

        // Uses the adapter position, so the gaps follow data order rather than the order of
        // children on screen.
        int itemPosition = parent.getChildAdapterPosition(view);

        if (itemPosition == 0) {
            outRect.left = DisplayUtils.dip2px(15f);
        } else {
            outRect.left = DisplayUtils.dip2px(10f);
        }

        RecyclerView.Adapter adapter = parent.getAdapter();

        // Without an adapter the last item cannot be identified, so only the left gap is applied.
        if (adapter == null) {
            return;
        }

        if (itemPosition == adapter.getItemCount() - 1) {
            outRect.right = context.getResources().getDimensionPixelSize(R.dimen.hw_30px_height);
        }
    }
}
