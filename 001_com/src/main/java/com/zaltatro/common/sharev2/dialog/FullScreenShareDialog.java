/*
 * Abstract full-screen share panel that shows a mini-mode share grid and finishes the activity
 * when the surrounding layout is tapped. getTextColor runs its superclass step, reads the button
 * offsets from the parameters and then wires the views. When either offset is nonzero, the grid is
 * moved once its first layout is done, so it sits above that point and centered on it.
 */
package com.zaltatro.common.sharev2.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.zaltatro.common.ResourceIds;
import com.zaltatro.common.share.adapter.ShareGridAdapter;
import com.zaltatro.common.sharev2.tools.LayoutExecutor;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.ViewTreeObserverRegister;

public abstract class FullScreenShareDialog extends LayoutExecutor {

    protected View shareLayout;
    protected int rightOffset;
    protected int bottomOffset;
    private ViewTreeObserverRegister layoutRegister;

    @Override
    protected int getColorFilter() {
        return ResourceIds.Layout2.comm_share_full_screen;
    }

    @Override
    protected void getTextColor() {
        super.getTextColor();
        // Offsets must be read before getBackgroundDrawable, which uses them to decide whether to
        // reposition the grid.
        bottomOffset = getParam("btn_bottom", Integer.class);
        rightOffset = getParam("btn_right", Integer.class);
        getBackgroundDrawable();
    }

    private void getBackgroundDrawable() {
        final GridView gridView = (GridView) findView(ResourceIds.Id.share_grid_id);
        if (rightOffset != 0 || bottomOffset != 0) {
            layoutRegister = new ViewTreeObserverRegister();
            // The listener removes itself on first layout, so the grid is placed once, after its
            // width and height are known.
            layoutRegister.register(gridView, new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (layoutRegister != null) {
                        layoutRegister.unregister();
                        layoutRegister = null;
                    }
                    layoutPopup(gridView, rightOffset, bottomOffset);
                }
            });
        }
        gridAdapter = new ShareGridAdapter(activity, getShareItems(), true, new ShareGridAdapter.ItemClickListener() {

            @Override
            public void onItemClick(int position) {
                onShareItemClick(position);
            }
        });
        gridView.setAdapter(gridAdapter);

        shareLayout = findView(ResourceIds.Id.share_layout);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
    }

    public void layoutPopup(View contentView, int displayedX, int displayedY) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        // Centers horizontally on x and leaves a 27 dp gap above y: x 500, width 300, y 1200 and
        // height 200 at 2 px per dp give left 350 and top 946. The cast requires the grid to sit
        // in a RelativeLayout.
        lp.leftMargin = displayedX - contentView.getWidth() / 2;
        lp.topMargin = displayedY - contentView.getHeight() - dpToPx(27);
        contentView.setLayoutParams(lp);
    }

    /**
     * 尺寸转换
     *
     * @param dpSize
     * @return
     */
    private int dpToPx(int dpSize) {
        // Zero and negative sizes map to 0 without consulting display density.
        if (dpSize <= 0) {
            return 0;
        }
        return DisplayUtils.dipToPx((Context) activity, (float) dpSize);
    }
}
