/*
 * Wraps one section-header view. The constructor inflates it, finds the title, action buttons and
 * refresh icon, and stores this object as the view's tag so it can be recovered from the view.
 * bindData fills in a RecordSectionHeader and decides which one action shows, wiring it to the
 * listener passed to setClickListener. That setter therefore has to run before bindData for any
 * action to appear. startRefreshAnimation spins the refresh icon with no end until
 * stopRefreshAnimation cancels it.
 */
package com.zaltatro.hw.app.fragment.record.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.adapter.card.RecordSectionHeader;
import com.zaltatro.android.netmusic.discovery.ui.RecRoundLinearLayout;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class RecordRecommHeader {
    public TextView titleView;
    public TextView moreButton;
    public RecRoundLinearLayout nextButton;
    private View headerView;
    private View.OnClickListener clickListener;

    private View emptyView;
    private ImageView refreshView;
    private RotateAnimation rotateAnimation;


    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public RecordRecommHeader(LayoutInflater inflater) {
        headerView = inflater.inflate(R.layout.viper_record_list_header_layout, null);
        titleView = headerView.findViewById(R.id.rec_title);
        nextButton = headerView.findViewById(R.id.rec_btn_next);
        moreButton = headerView.findViewById(R.id.rec_btn_more);
        emptyView = headerView.findViewById(R.id.header_empty_view);
        // The tag lets code holding only the view get back to this header object.
        headerView.setTag(this);

        refreshView = headerView.findViewById(R.id.rec_refresh);
        // The icon stays hidden until bindData meets an item with showRefresh set while a listener
        // is present.
        refreshView.setVisibility(View.GONE);

    }

    public View getHeaderView() {
        return headerView;
    }

    public void bindData(RequestManager requestManager2, RecordSectionHeader item) {
        if (item != null) {
            // A null item leaves every view untouched, so a reused header keeps its earlier
            // content.
            titleView.setText(item.title);
            titleView.setClickable(true);
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);

            // With showRefreshIcon set, the title gets no icon. Otherwise iconRes goes on its left
            // and every compound drawable is tinted with the skin colour filter.
            if (item.showRefreshIcon) {
                moreButton.setVisibility(View.GONE);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
                Drawable[] drawables = titleView.getCompoundDrawables();
                if (drawables != null) {
                    for (Drawable drawable : drawables) {
                        if (drawable != null) {
                            drawable.setColorFilter(SkinUtils.getColorFilter());
                        }
                    }
                }

            }

            // Only a non-zero value is applied, and that call zeroes the other three sides. An
            // item with 0 leaves any earlier bottom padding on this view.
            if (item.paddingBottom != 0) {
                headerView.setPadding(0, 0, 0, item.paddingBottom);
            }


            // At most one action ends up visible. showRefreshIcon picks the next button over the
            // more button, and showRefresh then overrides both. Example: with both flags true,
            // only refreshView shows.
            if (clickListener != null) {
                if (item.showRefreshIcon) {
                    moreButton.setVisibility(View.GONE);
                    nextButton.setOnClickListener(clickListener);
                    nextButton.setVisibility(View.VISIBLE);
                } else {
                    nextButton.setVisibility(View.GONE);
                    moreButton.setOnClickListener(clickListener);
                    moreButton.setVisibility(View.VISIBLE);
                }

                if (item.showRefresh) {
                    refreshView.setVisibility(View.VISIBLE);
                    refreshView.setOnClickListener(clickListener);
                    moreButton.setVisibility(View.GONE);
                    nextButton.setVisibility(View.GONE);

                } else {
                    refreshView.setVisibility(View.GONE);
                }
            } else {
                // Without a listener, all three actions are hidden.
                moreButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
                refreshView.setVisibility(View.GONE);
            }
        } else {
            // A null item is only logged, and only in debug builds.
            if (DebugLog.isDebug) {
                DebugLog.log("BLUE", "in DiscoveryRecAdapter getHeaderView got null header item");
            }
        }
    }

    public void startRefreshAnimation() {
        // Any running rotation is cancelled and dropped first, so each call builds and starts a
        // new one from 0 degrees.
        stopRefreshAnimation();
        if (rotateAnimation == null) {
            // The rotation pivots at half the icon's width and height, so the icon turns about its
            // own centre.
            rotateAnimation = new RotateAnimation(0F, 360F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5f);
        }
        rotateAnimation.setDuration(1200L);
        // A repeat count of -1 is Animation.INFINITE, so the icon turns one full circle every 1200
        // ms until cancelled.
        rotateAnimation.setRepeatCount(-1);
        refreshView.startAnimation(rotateAnimation);
    }

    public void stopRefreshAnimation() {
        if (rotateAnimation != null) {
            // Clearing the reference makes the next start build a new animation instead of reusing
            // a cancelled one.
            rotateAnimation.cancel();
            rotateAnimation = null;
        }
    }
}
