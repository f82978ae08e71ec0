/*
 * Base holder for a recommendation card. It finds the shared header views and a RecyclerView, lays
 * the list out horizontally with fixed right-hand gaps, and gives subclasses helpers to switch
 * between the list and the empty text, to throttle clicks and to shorten counts. The constructor
 * stores the context before it calls initViews, so a subclass override of initViews can already
 * use it. Those overrides still run before the subclass's own field initializers.
 */
package com.zaltatro.android.app.player.recommpage.RecyclerViewHold;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zaltatro.android.app.player.recommpage.PlayerRecommPageConfig;
import com.zaltatro.android.app.player.recommpage.adapter.RelativeCardsMarker;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.widget.recyclerview.KGRecyclerView;
import com.zaltatro.viper.R;

public class BaseViewHold extends KGRecyclerView.ViewHolder<PlayerRecommPageConfig.RecommCard> {


    protected Context context;
    private View rootView;
    protected ImageView arrowView;
    private TextView emptyView;
    protected TextView countView;
    protected ImageView playView;
    protected TextView titleView;
    protected View nextLayoutView;
    protected KGRecyclerView recyclerView;
    protected View moreView;
    protected boolean enabled;
    protected int itemCount;
    private String title;    // 卡片标题
    private int position;    // 位置
    protected ImageView foldView;
    private long lastClickTime = 0;

    public BaseViewHold(View view, Context context, RelativeCardsMarker marker) {
        super(view);
        this.context = context;
        rootView = view;
        initViews(view);
    }


    protected void initViews(View view) {
        titleView = view.findViewById(R.id.tv_third_card_title);
        arrowView = view.findViewById(R.id.tv_third_card_title_arrow);
        countView = view.findViewById(R.id.tv_third_card_num);
        moreView = view.findViewById(R.id.rl_third_card_more);
        playView = view.findViewById(R.id.viper_play_music);
        nextLayoutView = view.findViewById(R.id.viper_player_next_layout);
        foldView = view.findViewById(R.id.viper_fold_image);
        recyclerView = view.findViewById(R.id.recycler_view);
        // The gap is converted from dp once here and captured by the decoration below.
        final int spacing = DisplayUtils.dp2px(12.0F);
        LinearLayoutManager layoutManager = new LinearLayoutManager(view.getContext(), RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Left, top and bottom stay zero and only the right edge gets a gap: 15dp after
                // the item at adapter position 0 and 12dp after every other item, including a view
                // whose adapter position is NO_POSITION. The decoration stays attached when a
                // subclass later swaps in its own layout manager.
                outRect.set(0, 0, 0, 0);
                int pos = parent.getChildAdapterPosition(view);
                if (pos == 0) {
                    outRect.right = DisplayUtils.dp2px(15.0F);
                } else {
                    outRect.right = spacing;
                }
            }
        });
        emptyView = view.findViewById(R.id.tv_content_empty);
    }


    @Override
    public void bind(PlayerRecommPageConfig.RecommCard data, int position) {
        // Only the position and title are kept here; subclasses call this first and then update
        // their own list and count.
        this.position = position;
        this.title = data.title;
        titleView.setText(data.title);

    }

    /**
     * Swaps the list and the empty text so exactly one of them is visible; the more link is hidden
     * in both cases.
     */
    protected void showContent(boolean visible) {
        if (visible) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            moreView.setVisibility(View.GONE);
        }
    }


    /**
     * Lets a click through at most once per 1000 ms window. The first call always passes and
     * starts the window. A rejected call leaves lastClickTime unchanged, so clicks at 5000, 5400
     * and 6100 ms give true, false, true.
     */
    protected boolean shouldHandleClick() {
        if (lastClickTime == 0) {
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        long now = System.currentTimeMillis();
        if (now - lastClickTime < 1000) {
            return false;
        }
        lastClickTime = System.currentTimeMillis();
        return true;
    }

    /**
     * Zero or negative gives an empty string, up to 9999 the plain number, and from 10000 the
     * count in units of ten thousand with one decimal and a w suffix. For example, 12345 gives
     * 1.2w and 99999 rounds to 10.0w. The decimal separator follows the default locale.
     */
    public String formatCount(int itemCount) {
        if (itemCount <= 0) return "";
        if (itemCount < 10000) return String.valueOf(itemCount);
        return String.format("%.1fw", itemCount / 10000.0f);
    }

}
