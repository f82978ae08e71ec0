/*
 * Sizes the playing-bar view to the part of the album-art layout below the avatar, looking up all
 * three views from the activity on each updateLayout call. It has to run after layout so that
 * getHeight and getTop hold measured values; before layout both are 0, which gives a bar height of
 * 0.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zaltatro.android.app.playbar.KGPlayingBarAvatarImageView;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

public class NavigationViewHelper {

    private View playingBarView;
    private KGPlayingBarAvatarImageView playingBarAvatar;
    private FrameLayout playingBarAlbumLayout;
    Activity activity;

    public NavigationViewHelper(Activity activity) {
        this.activity = activity;
    }

    public void updateLayout() {
        if (activity == null) {
            return;
        }
        playingBarView = activity.findViewById(R.id.kg_navigation_playing_bar_view);
        playingBarAlbumLayout = (FrameLayout) activity.findViewById(R.id.playing_bar_albumart_layout);
        playingBarAvatar = (KGPlayingBarAvatarImageView) activity.findViewById(R.id.playing_bar_albumart);

        // Returns quietly if the activity's current layout lacks any of the three views.
        if (this.playingBarView == null || this.playingBarAlbumLayout == null || this.playingBarAvatar == null) {
            return;
        }

        // 播放条的高度取封面布局中头像以下的部分
        int allHeight = this.playingBarAlbumLayout.getHeight();
        int top = this.playingBarAvatar.getTop();
        // Example: a layout height of 120 and an avatar top of 20 give a bar height of 100.
        int height = allHeight - top;

        if (DebugLog.isDebug) {
            DebugLog.e("NavigationViewHelper", "initViews: allHeight = " + allHeight + " -- top = " + top);
        }

        ViewGroup.LayoutParams layoutParams = this.playingBarView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = height;
            this.playingBarView.setLayoutParams(layoutParams);
        }
    }

}
