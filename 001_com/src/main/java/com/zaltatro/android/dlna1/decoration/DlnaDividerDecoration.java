/*
 * Draws thin lines between the rows of a RecyclerView. After the children are drawn, each visible
 * child except the last gets a line along its bottom edge, inset by dividerInset from both sides
 * and drawn in the white_10_alpha color.
 */
package com.zaltatro.android.dlna1.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

public class DlnaDividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    /**
     * Pixel inset converted once from 15 dp at construction and applied to both ends of every
     * line.
     */
    private final int dividerInset;

    public DlnaDividerDecoration(Context context) {
        this.paint.setColor(context.getResources().getColor(R.color.white_10_alpha));
        this.dividerInset = DeviceUtils.dpToPxDefault(15.0f);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // No divider below the last child
        for (int i = 0; i < childCount - 1; i++) {
            View childView = parent.getChildAt(i);
            // Uses the child's current bounds, so the lines move with the rows as the list
            // scrolls.
            int left = childView.getLeft() + this.dividerInset;
            int right = childView.getRight() - this.dividerInset;
            float divideLineTop = childView.getBottom();
            c.drawLine(left, divideLineTop, right, divideLineTop, this.paint);
        }
    }
}
