/*
 * Shows premium albums as a horizontally paged carousel with a row of dot indicators underneath.
 * bindAlbums fills the adapter, rebuilds one dot per album and, after layout, highlights the dot
 * of the album snapped into view. A scroll listener repeats that highlight whenever scrolling
 * settles. The PagerSnapHelper does two jobs: it snaps the list to one item per swipe, and it
 * tells updateIndicatorSelection which item is current.
 */
package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.HScrollFixRecyclerView;
import com.zaltatro.hw.biz.repo.entity.PremiumAlbumCardEntity;
import com.zaltatro.viper.R;

import java.util.List;

public class PremiumAlbumCard {

    private final View rootView;
    private final PremiumAlbumAdapter adapter;
    private final Context context;
    private final HScrollFixRecyclerView recyclerView;
    private final LinearLayout indicatorLayout;
    private final PagerSnapHelper snapHelper = new PagerSnapHelper();

    public PremiumAlbumCard(Context context, String title, RequestManager requestManager, LayoutInflater inflater,
                            RecommendAdapter.RecAdapterCallback recAdapterCallback, DelegateFragment delegateFragment) {
        this.context = context;
        rootView = inflater.inflate(R.layout.hw_premium_album_module_layout, null);
        recyclerView = rootView.findViewById(R.id.rv_premium_album);
        indicatorLayout = rootView.findViewById(R.id.layout_album_indicator);
        TextView titleView = rootView.findViewById(R.id.tv_title);
        ImageView moreArrow = rootView.findViewById(R.id.iv_more_arrow);
        titleView.setText(title);
        moreArrow.setVisibility(View.GONE);

        adapter = new PremiumAlbumAdapter(context, requestManager, inflater, title, recAdapterCallback, delegateFragment);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        // Each item gets 15 dp on both sides, so neighbouring albums sit 30 dp apart.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = toPx(15);
                outRect.right = toPx(15);
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setDisallowIntercept(true);
        recyclerView.setNestedScrollingEnabled(false);
        // attachToRecyclerView throws if a different fling listener is already set, so the helper
        // is attached only when none is present.
        if (recyclerView.getOnFlingListener() == null) {
            snapHelper.attachToRecyclerView(recyclerView);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only the idle state is handled, so the dots change once per settled swipe rather
                // than on every scroll frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateIndicatorSelection();
                }
            }
        });

    }

    public View getRootView() {
        return rootView;
    }

    public void bindAlbums(List<PremiumAlbumCardEntity> premiumAlbumCardEntities) {
        adapter.setItems(premiumAlbumCardEntities);
        adapter.notifyDataSetChanged();
        // A null list counts as zero albums, which removes every dot and hides the indicator row.
        updateIndicators(premiumAlbumCardEntities == null ? 0 : premiumAlbumCardEntities.size());
        // Posting defers the highlight until the RecyclerView has laid out the new items. Before
        // layout, findSnapView may have no child to return.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                updateIndicatorSelection();
            }
        });
    }

    public void refresh() {
        adapter.notifyDataSetChanged();
    }

    /**
     * 更新指示器数量
     *
     * @param count 专辑个数
     */
    private void updateIndicators(int count) {
        indicatorLayout.removeAllViews();
        // With one album or none the row is hidden, though for one album a single dot is still
        // built.
        indicatorLayout.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
        for (int i = 0; i < count; i++) {
            ImageView indicator = new ImageView(context);
            // The first dot starts selected to match the list's initial position at item 0.
            boolean selected = (i == 0);
            LinearLayout.LayoutParams params = createIndicatorParams(selected);
            if (i > 0) {
                params.leftMargin = toPx(8);
            }
            params.gravity = Gravity.CENTER_VERTICAL;
            indicator.setLayoutParams(params);
            indicator
                    .setImageResource(selected ? R.drawable.hw_premium_indicator_dot_selected : R.drawable.hw_premium_indicator_dot_normal);
            indicatorLayout.addView(indicator);
        }
    }

    /**
     * 更新指示器选中状态
     */
    private void updateIndicatorSelection() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Returns early when there are no dots, when no child is snapped, or when the snapped view
        // has no adapter position yet (a negative value).
        if (layoutManager == null || indicatorLayout.getChildCount() == 0) {
            return;
        }
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) {
            return;
        }
        int adapterPosition = recyclerView.getChildAdapterPosition(snapView);
        if (adapterPosition < 0) {
            return;
        }
        // Each dot's layout params are rebuilt, not just its image, because selection also changes
        // its width. For example, moving from album 0 to album 2 shrinks dot 0 from 8 to 5 dp and
        // widens dot 2 from 5 to 8 dp.
        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            ImageView indicator = (ImageView) indicatorLayout.getChildAt(i);
            boolean selected = (i == adapterPosition);
            LinearLayout.LayoutParams params = createIndicatorParams(selected);
            if (i > 0) {
                params.leftMargin = toPx(8);
            }
            params.gravity = Gravity.CENTER_VERTICAL;
            indicator.setLayoutParams(params);
            indicator
                    .setImageResource(selected ? R.drawable.hw_premium_indicator_dot_selected : R.drawable.hw_premium_indicator_dot_normal);
        }
    }

    /**
     * 提供DP 单位转换
     *
     * @param dpValue DP值
     * @return 转换的PX
     */
    private int toPx(int dpValue) {
        return DisplayUtils.dp2px((float) dpValue);
    }

    /**
     * 创建指示器参数
     *
     * @param selected 是否选中
     * @return 指示器样式
     */
    private LinearLayout.LayoutParams createIndicatorParams(boolean selected) {
        // Width is 8 dp when selected and 5 dp otherwise. Height is 5 dp in both cases.
        return new LinearLayout.LayoutParams(selected ? toPx(8) : toPx(5), toPx(5));
    }
}
