/*
 * Inflates and binds a section header for the discovery list. It holds a title, an optional left
 * icon tinted for the current skin, and either a change-batch button or a more icon, both driven
 * by one listener. setMoreClickListener must be called before bindHeader, because bindHeader
 * decides from that listener whether either control shows at all.
 */
package com.zaltatro.android.netmusic.discovery.adapter.card;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.zaltatro.android.netmusic.discovery.ui.RecRoundLinearLayout;
import com.zaltatro.common.skin.SkinUtils;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class HeaderHolder {
    public TextView titleView;//标题
    public RecRoundLinearLayout nextButton;//点击换批
    private View emptyView;
    private ImageView moreIcon;//点击查看更多图标

    private View.OnClickListener moreClickListener;
    private View rootView;

    public HeaderHolder(LayoutInflater layoutInflater) {
        rootView = layoutInflater.inflate(R.layout.kg_discovery_rec_list_header, null);
        titleView = (TextView) rootView.findViewById(R.id.rec_title);
        nextButton = (RecRoundLinearLayout) rootView.findViewById(R.id.rec_btn_next);
        emptyView = rootView.findViewById(R.id.header_empty_view);
        moreIcon = (ImageView) rootView.findViewById(R.id.iv_btn_more);

        // Storing the holder as the view's tag lets the header be got back from a recycled view.
        rootView.setTag(this);
    }

    //设置点击查看更多的监听
    public void setMoreClickListener(View.OnClickListener moreClickListener) {
        this.moreClickListener = moreClickListener;
    }

    public void setEmptyViewVisible(boolean isShow) {
        emptyView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    public View getView() {
        return rootView;
    }

    public void bindHeader(RequestManager imageLoader, RecordSectionHeader headerItem) {
        if (headerItem != null) {
            titleView.setText(headerItem.title);
            titleView.setClickable(true);
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);

            // A header that shows the refresh button gets no icon drawable; any other header gets
            // iconRes as the title's left drawable.
            if (headerItem.showRefreshIcon) {
                moreIcon.setVisibility(View.GONE);
            } else {
                titleView.setCompoundDrawablesWithIntrinsicBounds(headerItem.iconRes, 0, 0, 0);

                //支持换肤
                Drawable[] ds = titleView.getCompoundDrawables();
                // Only the left slot was set above, but all four slots are checked and the null
                // ones are skipped.
                if (ds != null) {
                    for (Drawable d : ds) {
                        if (d != null)
                            d.setColorFilter(SkinUtils.getColorFilter());
                    }
                }
            }

            // A zero value leaves whatever padding the view already has, so a recycled header
            // keeps an earlier bottom padding.
            if (headerItem.paddingBottom != 0)
                rootView.setPadding(0, 0, 0, headerItem.paddingBottom);


            // With no listener both controls are hidden. With a listener, showRefreshIcon chooses
            // which control shows and gets it, and the other is hidden.
            if (moreClickListener != null) {
                if (headerItem.showRefreshIcon) {
                    moreIcon.setVisibility(View.GONE);
                    nextButton.setVisibility(View.VISIBLE);
                    nextButton.setOnClickListener(moreClickListener);
                } else {
                    nextButton.setVisibility(View.GONE);
                    moreIcon.setVisibility(View.VISIBLE);
                    moreIcon.setOnClickListener(moreClickListener);
                }
            } else {
                moreIcon.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
        } else if (DebugLog.isDebug) {
            DebugLog.info("BLUE", "in DiscoveryRecAdapter getHeaderView got null header item");
        }
    }
}
