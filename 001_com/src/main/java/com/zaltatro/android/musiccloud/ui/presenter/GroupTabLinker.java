/*
 * Decides which of two copies of section 1's title bar to show above the music cloud list. The
 * pinned header copy appears once the real title has scrolled up to stickyOffset, and the floating
 * copy appears while the title is still below the visible area. updateGroupVisibility works from
 * scroll positions, and refreshGroupVisibility recomputes those positions from the layout manager
 * so it can run after changes that involve no scroll. Adapter callbacks feed in: expanding or
 * collapsing group 0 changes stickyOffset, and edit mode hides both copies. No check has any
 * effect until setGroupLayouts has been called.
 */
package com.zaltatro.android.musiccloud.ui.presenter;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.zaltatro.android.musiccloud.adapter.MusicCloudMainAdapter;
import com.zaltatro.android.musiccloud.ui.MusicCloudGroupLayout;
import com.zaltatro.android.musiccloud.ui.MusicCloudMainFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

/**
 * 音乐云盘主界面 分组标签吸顶显示管理类
 */
public class GroupTabLinker {
    private MusicCloudMainFragment fragment;
    private MusicCloudMainAdapter adapter;

    private MusicCloudGroupLayout headerGroupLayout;//吸在顶处的
    private MusicCloudGroupLayout floatingGroupLayout;//分组标题在可视区下方时显示的

    private int stickyOffset = 0;//吸顶的 位置

    public GroupTabLinker(MusicCloudMainFragment fragment, MusicCloudMainAdapter adapter) {
        this.fragment = fragment;
        this.adapter = adapter;
        // Starts at the full group tab height; only the group-0 listener below changes it
        // afterwards.
        stickyOffset = fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.download_group_tab_height);

        this.adapter.setGroupSelectListener(new MusicCloudMainAdapter.GroupSelectListener() {
            @Override
            public void onGroupSelected(boolean expand, int index) {
                // Only group 0 affects the sticky offset. Expanded keeps the full tab height,
                // while collapsed subtracts 15dp, so the title must scroll 15dp further up before
                // the header copy takes over.
                if (index == 0) {
                    stickyOffset = fragment.getContext().getResources().getDimensionPixelOffset(R.dimen.download_group_tab_height) - (expand ? 0 : DisplayUtils.dp2px(15.0F));
                    // Scrolls back to the top before refreshing, so the visibility check runs
                    // against positions that match the new offset.
                    GroupTabLinker.this.fragment.getRecyclerViewDelegate().scrollToPosition(0);
                    refreshGroupVisibility();
                }
            }
        });

        this.adapter.setEditModeListener(new MusicCloudMainAdapter.EditModeListener() {
            @Override
            public void onEditModeChanged(boolean openEditMode) {
                // Hiding both copies is enough for the whole of edit mode, because
                // updateGroupVisibility returns early while the adapter is in edit mode; leaving
                // edit mode recomputes the state.
                if (openEditMode) {
                    headerGroupLayout.setVisibility(View.GONE);
                    floatingGroupLayout.setVisibility(View.GONE);
                } else {
                    refreshGroupVisibility();
                }
            }
        });
    }

    public void setGroupLayouts(MusicCloudGroupLayout header, MusicCloudGroupLayout floating) {
        this.headerGroupLayout = header;
        this.floatingGroupLayout = floating;
    }

    public void updateGroupVisibility(KGRecyclerView recyclerView, int firstVisibleItem, int visibleItemCount) {
        // Scroll callbacks that arrive before setGroupLayouts leave the layouts untouched instead
        // of failing on null.
        if (headerGroupLayout == null || floatingGroupLayout == null || adapter == null) {
            return;
        }
        if (adapter.isEditMode()) {
            return;
        }

        // Adapter position of section 1's title row, which is the row both copies mirror.
        int sectionPosition = adapter.getPositionForSection(1);
        LinearLayoutManager linear = recyclerView.getLinearLayoutManager();
        // List header views count in layout positions but not in adapter positions, so they are
        // subtracted here. With 2 headers, firstVisibleItem 5 and visibleItemCount 10, the range
        // becomes 3..12.
        final int headerPosition = recyclerView.getHeaderCount();
        int firstvisile = firstVisibleItem - headerPosition;
        int lastvisible = (firstVisibleItem + visibleItemCount - 1) - headerPosition;
        // The header count is added back for the layout lookup; the result is null when the title
        // row is not laid out.
        final View groupTitleView = linear.findViewByPosition(sectionPosition + headerPosition);

        if (groupTitleView != null) {
            int top = groupTitleView.getTop();
            int bottom = groupTitleView.getBottom();
            // The title has reached or passed the pinned position, so only the header copy shows.
            if (top <= stickyOffset) {//通过分组标题view的位置判断
                floatingGroupLayout.setVisibility(View.GONE);
                headerGroupLayout.setVisibility(View.VISIBLE);
            } else if (bottom >= recyclerView.getHeight()) {
                floatingGroupLayout.setVisibility(View.VISIBLE);
                headerGroupLayout.setVisibility(View.GONE);
            } else {
                floatingGroupLayout.setVisibility(View.GONE);
                headerGroupLayout.setVisibility(View.GONE);
            }
        } else {
            // If the title is at or before the first visible adapter position, it is above the
            // window and the header copy shows; at or past the last one, it counts as below and
            // the floating copy shows.
            if (sectionPosition <= firstvisile) {
                //view不可见时，根据位置判断分组标题在视窗的上方还是下方
                floatingGroupLayout.setVisibility(View.GONE);
                headerGroupLayout.setVisibility(View.VISIBLE);
            } else if (sectionPosition >= lastvisible) {
                floatingGroupLayout.setVisibility(View.VISIBLE);
                headerGroupLayout.setVisibility(View.GONE);
            } else {
                floatingGroupLayout.setVisibility(View.GONE);
                headerGroupLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 强制刷新分组标签的可视性
     */
    public void refreshGroupVisibility() {
        // No check runs when the delegate has no RecyclerView yet.
        KGRecyclerView recyclerView = fragment.getRecyclerViewDelegate().getRecyclerView();
        if (recyclerView != null) {
            LinearLayoutManager linear = recyclerView.getLinearLayoutManager();
            int firstVisibleItem = linear.findFirstVisibleItemPosition();
            int lastVisibleItem = linear.findLastVisibleItemPosition();
            // The layout manager reports -1 when nothing is laid out. Clamping both ends to 0
            // gives visibleCount 1 instead of a count built from -1.
            if (firstVisibleItem < 0) {
                firstVisibleItem = 0;
            }
            if (lastVisibleItem < 0) {
                lastVisibleItem = 0;
            }
            int visibleCount = lastVisibleItem - firstVisibleItem + 1;
            updateGroupVisibility(recyclerView, firstVisibleItem, visibleCount);
        }
    }
}
