/*
 * Customises the inherited fans list for a guest's page: the empty state shows only an icon and a
 * one-line "no fans yet" caption, the loading spinner is suppressed, and once a page arrives the
 * title is rebuilt from the total count in the result.
 */
package com.zaltatro.android.userCenter.guestpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltatro.android.userCenter.OtherFansListFragment;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.viper.R;

public class GuestFansListFragment extends OtherFansListFragment {
    @Override
    public void initEmptyView(View emptyView) {
        // Setting the icon decodes a drawable; an OutOfMemoryError there is caught and logged so
        // the captions below are still configured.
        try {
            ImageView iv = (ImageView) this.emptyView.findViewById(R.id.empty_icon);
            iv.setImageResource(R.drawable.kg_mv_empty_icon);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        TextView tvPrimaryTitle = (TextView) emptyView.findViewById(R.id.empty_primary_title);
        TextView tvSecondaryTitle = (TextView) emptyView.findViewById(R.id.empty_secondary_title);
        tvPrimaryTitle.setVisibility(View.VISIBLE);
        tvSecondaryTitle.setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_add_friend).setVisibility(View.GONE);
        emptyView.findViewById(R.id.empty_icon).setVisibility(View.VISIBLE);
        tvPrimaryTitle.setText("还没有粉丝");
    }

    @Override
    public void setLoading(boolean isLoading) {
        super.setLoading(isLoading);
        // Runs after the base update, so the spinner ends hidden and the empty view shown for
        // either value of isLoading.
        loadingView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFollowListLoaded(FollowListResult result, boolean isRefresh) {
        super.onFollowListLoaded(result, isRefresh);
        getTitleDelegate().setTitle(buildTitle("粉丝", result.getTotalCount()));
    }
}
