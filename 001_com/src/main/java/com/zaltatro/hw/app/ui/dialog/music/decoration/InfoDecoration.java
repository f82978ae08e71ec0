/*
 * Draws thin vertical divider bars over a RecyclerView that is laid out three items to a row. One
 * bar goes in the gap between each item and its right-hand neighbour, painted semi-transparent
 * white and inset 5dp top and bottom. Item offsets are left at the default, so the bars sit in
 * whatever gap the layout already leaves.
 */
package com.zaltatro.hw.app.ui.dialog.music.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.common.utils.DeviceUtils;
import com.zaltatro.viper.R;

public class InfoDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint;
    private final int verticalInset;

    public InfoDecoration(Context context) {
        paint = new Paint();
        paint.setColor(context.getResources().getColor(R.color.white_10_alpha));

        verticalInset = DeviceUtils.dpToPxDefault(5.0F);
    }

    @Override
    public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // The loop stops one short of the last child because each pass pairs child i with child
        // i+1; with 7 children it visits indices 0 to 5.
        for(int i = 0; i < childCount - 1; i++) {
            // 每行三项，行末一项后面不画竖线
            if(i % 3 == 2) {
                continue;
            }
            View child = parent.getChildAt(i);
            View nextChild = parent.getChildAt(i + 1);
            //获得Item左右的坐标
            int left = child.getRight();
            int right = nextChild.getLeft();
            // When two items touch, the bar is widened to 1px so it stays visible; for example,
            // both edges at 360 give a rect from 360 to 361.
            if(left == right) {
                right = left + 1;
            }
            // 在相邻两项之间绘制竖线，上下各留出间距
            c.drawRect(left, child.getTop() + verticalInset, right, child.getBottom() - verticalInset, paint);
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View child, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, child, parent, state);
    }
}
