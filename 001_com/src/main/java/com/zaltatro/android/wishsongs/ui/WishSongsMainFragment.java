/*
 * Main wish-song entry fragment. It keeps the shared web fragment behaviour but turns off sliding
 * back, the playing bar and the menu, and uses a close icon as the title bar's back button.
 */
package com.zaltatro.android.wishsongs.ui;

import android.os.Bundle;
import android.view.View;

import com.zaltatro.viper.R;

/**
 * 许愿歌主fragment
 */
public class WishSongsMainFragment extends WishSongsBaseFragment {

    @Override
    public boolean canSlide() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getTitleDelegate().setMenuVisible(false);
        getTitleDelegate().setSlideBackEnabled(false);
        // The back button shows a close image because this screen cannot be slid back.
        getTitleDelegate().setBackImageRes(R.drawable.comm_titlebar_close_selector);
    }

    @Override
    public boolean hasPlayingBar() {
        return false;
    }

    @Override
    public boolean hasMenu() {
        return false;
    }
}
