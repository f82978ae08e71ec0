package com.zaltatro.hw.app.fragment.repo.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltatro.common.widget.UserCenterCornerImageView;
import com.zaltatro.hw.app.fragment.repo.adapter.RecommendAdapter.RecAdapterCallback;

/**
 * One card of a recommendation row: a cover with a badge over it, then a title, a count and a
 * subtitle under it. The caller shows and hides the parts and sets the click handling; T is the
 * kind of item the card shows.
 */
public class CardItemHolder<T> {

    private final View rootView;
    public final FrameLayout cardLayout;
    public final UserCenterCornerImageView coverImage;
    public final ImageView badgeView;
    public final TextView titleView;
    public final TextView countView;
    public final TextView subtitleView;

    /** source names the row for the click statistics; the clicks themselves go through the caller. */
    public CardItemHolder(Context context, String source, LayoutInflater inflater, RecAdapterCallback clickListener) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        cardLayout = new FrameLayout(context);
        coverImage = new UserCenterCornerImageView(context);
        coverImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        coverImage.setAdjustViewBounds(true);
        cardLayout.addView(coverImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        badgeView = new ImageView(context);
        cardLayout.addView(badgeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        countView = new TextView(context);
        cardLayout.addView(countView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        root.addView(cardLayout);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        root.addView(titleView);
        subtitleView = new TextView(context);
        subtitleView.setSingleLine(true);
        root.addView(subtitleView);
        rootView = root;
    }

    public View getRootView() {
        return rootView;
    }

    /** The title under the cover; whether the title view shows is the caller's choice. */
    public void bindTitle(String title) {
        titleView.setText(title);
    }
}
