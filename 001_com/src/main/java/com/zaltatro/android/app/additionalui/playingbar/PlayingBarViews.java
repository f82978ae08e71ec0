package com.zaltatro.android.app.additionalui.playingbar;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.zaltatro.android.app.playbar.KGPlayingBarAvatarImageView;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;

/**
 * Views that PlayingBarLayoutHelper lays out. It casts the title area, song name and right area
 * params to RelativeLayout.LayoutParams, so those views must sit in a RelativeLayout.
 */
public interface PlayingBarViews {
    /**
     * @return 播放按钮
     */
    ImageButton getPlayButton();

    /**
     * @return 切换下一首按钮
     */
    ImageView getNextButton();

    /**
     * @return 切换上一首按钮
     */
    ImageView getPrevButton();
    /**
     * @return 歌曲信息显示
     */
    View getTitleArea();
    /**
     * @return 显示副标题
     */
    KGMarqueeTextView3 getSongNameView();
    /**
     * @return 更多按钮
     */
    View getMoreView();
    /**
     * @return 显示大头像
     */
    KGPlayingBarAvatarImageView getAvatarView();
    /**
     * @return 右侧区域
     */
    View getRightArea();
    /**
     * @return 转换按钮
     */
    ImageView getDividerView();
    /**
     * @return 显示拉环按钮
     */
    View getExtraView();
}
