/*
 * A RelativeLayout reply row that shortens its content when it does not fit the width it is given.
 * After the normal measure, it adds up the children's measured widths, horizontal margins and
 * padding. If the total reaches the available width, it switches the time text to
 * getTimeText(false) and measures again. If the row is still too wide, it hides the share view and
 * its divider. setCommentEntity must be called after the children exist, because it looks them up
 * by id; until then measuring is unchanged.
 */
package com.zaltatro.android.app.common.comment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.common.comment.entity.CommentEntity;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class CmtReplyLayout extends RelativeLayout {

    private CommentEntity commentEntity = null;
    private TextView timeView = null;
    private View verticalLine = null;
    private View shareView = null;

    public CmtReplyLayout(Context context) {
        super(context);
    }

    public CmtReplyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CmtReplyLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The layout must contain the comment_time, vertical_line_2 and crv_comment_share children,
     * because onMeasure uses all three once an entity is set.
     */
    public void setCommentEntity(CommentEntity entity) {
        commentEntity = entity;
        timeView = (TextView) findViewById(R.id.comment_time);
        verticalLine = findViewById(R.id.vertical_line_2);
        shareView = findViewById(R.id.crv_comment_share);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (DebugLog.enabled) {
            DebugLog.log("log.test", "Measuring.......");
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (commentEntity == null) {
            return;
        }
        int accWidth = getAccWidth();
        // For example, take a width of 360 with children 200 + 120 + 50 and 16 of padding, giving
        // 386. The time text is shortened and the row remeasured. If the new total is 350 the row
        // stops there; otherwise share and divider become GONE.
        if (accWidth >= width) {
            timeView.setText(commentEntity.getTimeText(false));
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            accWidth = getAccWidth();
            if (accWidth < width) {
                return;
            }
            // Nothing in this class makes these views visible again, so a reused row keeps them
            // hidden unless something else restores them.
            shareView.setVisibility(GONE);
            verticalLine.setVisibility(GONE);
        }
    }

    /**
     * Adds up the children as if they sat side by side in one row, ignoring RelativeLayout's
     * actual placement, and includes this view's horizontal padding.
     */
    private int getAccWidth() {
        int childCount = getChildCount();
        int accWidth = 0;
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            if (child == null) {
                continue;
            }
            // LayoutParams here resolves to RelativeLayout.LayoutParams, so left and right margins
            // are available.
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int margin = 0;
            if (params != null) {
                margin = params.leftMargin + params.rightMargin;
            }
            accWidth += child.getMeasuredWidth() + margin;
        }

        return accWidth + getPaddingLeft() + getPaddingRight();
    }

}
