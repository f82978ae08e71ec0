/*
 * Shows a static guide page. The view is inflated from a fixed layout. Once the activity exists,
 * the title delegate is enabled and initDelegates runs before the title bar is given no search,
 * the EQ title colour and a fixed title. The menu and playing bar are turned off.
 */
package com.zaltatro.android.app.eq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.viper.R;

public class CommunityGuideFragment extends DelegateFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.viper_community_guide, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        enableTitleDelegate();
        initDelegates();
        getTitleDelegate().setSearchVisible(false);
        getTitleDelegate().setTitleBackgroundColor(getContext().getResources().getColor(R.color.kg_eq_title));
        getTitleDelegate().setTitle("设备讨论新手引导");
    }

    @Override
    public boolean hasMenu() {
        return false;
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }
}
