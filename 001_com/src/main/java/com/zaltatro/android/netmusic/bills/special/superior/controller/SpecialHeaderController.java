/*
 * Controls the VIP bar in the playlist detail header. The constructor looks up the root and switch
 * views through the fragment and adds a hidden SpecialVipHeadView to the switch layout at the bar
 * height, so the fragment's views must exist before construction. updateVisibility then shows the
 * bar only for users without a valid VIP and hides it for everyone else.
 */
package com.zaltatro.android.netmusic.bills.special.superior.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zaltatro.android.netmusic.bills.SpecialDetailFragment;
import com.zaltatro.android.netmusic.bills.special.superior.ui.header.SpecialHeadView;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialSwitchLayout;
import com.zaltatro.android.netmusic.bills.special.superior.widget.SpecialVipHeadView;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.viper.R;

/**
 * 顶部信息栏的视图控制，负责VIP条的初始化与显示
 */
public class SpecialHeaderController {

    private SpecialDetailFragment fragment;
    private String sourcePath;
    private SpecialHeadView presenter;
    private SpecialVipHeadView vipHeadView;
    private SpecialSwitchLayout switchLayout;
    /**
     * Pixel height of the info bar, used as the fixed height of the VIP view.
     */
    private int headHeight;
    private View rootView;


    public SpecialHeaderController(SpecialDetailFragment fragment) {
        this.fragment = fragment;
        this.presenter = fragment.getHeadView();
        initViews();
    }


    private View findViewById(int viewId) {
        return fragment.findViewById(viewId);
    }

    public Context getContext() {
        return fragment.getContext();
    }

    private void initViews() {
        headHeight = fragment.getContext().getResources().getDimensionPixelSize(R.dimen.kg_special_user_info_bar_height);
        rootView = findViewById(R.id.kg_special_user_info_root);
        switchLayout = (SpecialSwitchLayout) findViewById(R.id.kg_special_user_info_switch);
        // Starts hidden; only updateVisibility(true) for a user without a valid VIP shows it.
        switchLayout.setVisibility(View.GONE);
        addVipHead();
    }

    private void addVipHead() {
        vipHeadView = new SpecialVipHeadView(getContext());
        vipHeadView.setFragment(fragment);
        vipHeadView.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headHeight);
        switchLayout.addView(vipHeadView, params);
    }


    /**
     * A show value of false hides the switch and root but leaves vipHeadView's own visibility as
     * it was.
     */
    public void updateVisibility(boolean show) {
        sourcePath = fragment.getSourcePath();

        if (show) {

            if (vipHeadView != null) {
                boolean vip = UserVipHelper.isVipValid();
                if (vip) {
                    vipHeadView.setVisibility(View.GONE);
                    switchLayout.setVisibility(View.GONE);
                    rootView.setVisibility(View.GONE);
                } else {
                    // A positive count is passed as the last argument; zero or a negative count
                    // becomes 0, so -1 gives 0.
                    if (fragment.countTransParamSongs() > 0) {
                        vipHeadView.updateVipInfo(false, vip, 0, fragment.countTransParamSongs());
                    } else {
                        vipHeadView.updateVipInfo(false, vip, 0, 0);
                    }
                    vipHeadView.setVisibility(View.VISIBLE);
                    switchLayout.setVisibility(View.VISIBLE);
                    rootView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            switchLayout.setVisibility(View.GONE);
            rootView.setVisibility(View.GONE);
        }
    }

    public void release() {
    }
}
