package com.zaltatro.android.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list that keeps the header of the group at its top pinned while that group's
 * rows scroll by: the adapter's group view of the first visible row's group, drawn over the list
 * while the group is expanded, and pushed up by the next group's header as it arrives.
 * headerVisible, headerWidth and headerHeight tell where it is; groupStateManager keeps each
 * group's state as a subclass sets it (1 expanded, 0 collapsed).
 */
public class PinnedHeaderExpandableListView extends ExpandableListView {

    /** Each group's state (1 expanded, 0 collapsed); a group never set reads as the list shows it. */
    public class GroupStateManager {
        private final SparseIntArray states = new SparseIntArray();

        public int getGroupState(int groupPosition) {
            return states.get(groupPosition, isGroupExpanded(groupPosition) ? 1 : 0);
        }

        public void setGroupState(int groupPosition, int state) {
            states.put(groupPosition, state);
        }
    }

    protected final GroupStateManager groupStateManager = new GroupStateManager();
    protected boolean headerVisible;
    protected int headerWidth;
    protected int headerHeight;

    private View headerView;
    private ExpandableListAdapter headerAdapter;
    private int headerGroup = -1;
    private int headerOffset;

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        updateHeader();
        if (headerVisible) {
            canvas.save();
            canvas.translate(0, headerOffset);
            headerView.draw(canvas);
            canvas.restore();
        }
    }

    /** Finds the group at the top and lays out its header, pushed up by the next group's row. */
    private void updateHeader() {
        ExpandableListAdapter adapter = getExpandableListAdapter();
        int first = getFirstVisiblePosition();
        long packed = getExpandableListPosition(first);
        int group = ExpandableListView.getPackedPositionGroup(packed);
        if (adapter == null || group < 0 || group >= adapter.getGroupCount() || !isGroupExpanded(group)) {
            headerVisible = false;
            return;
        }
        if (adapter != headerAdapter) {
            headerView = null;
            headerAdapter = adapter;
        }
        headerView = adapter.getGroupView(group, true, headerView, this);
        headerGroup = group;
        int width = getWidth();
        headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerWidth = width;
        headerHeight = headerView.getMeasuredHeight();
        headerView.layout(0, 0, headerWidth, headerHeight);
        headerOffset = 0;
        long nextPacked = getExpandableListPosition(first + 1);
        View next = getChildAt(1);
        if (next != null && ExpandableListView.getPackedPositionGroup(nextPacked) != group
                && next.getTop() < headerHeight) {
            headerOffset = next.getTop() - headerHeight;
        }
        headerVisible = true;
    }
}
