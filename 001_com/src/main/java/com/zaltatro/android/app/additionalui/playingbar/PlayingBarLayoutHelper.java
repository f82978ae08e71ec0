/*
 * Rearranges the playing bar's child views for a display mode by rewriting their RelativeLayout
 * rules and margins, and estimates how much width the right area leaves for text. The constructor
 * caches views from a PlayingBarViews host and pixel sizes from resources once, so applyMode and
 * the width getters work on those cached references. applyMode selects one of three layouts; each
 * one clears the more button's left margin and turns off vertical centring of the right area. The
 * width getters fall back to a fixed maximum until the avatar and a button have been measured.
 */
package com.zaltatro.android.app.additionalui.playingbar;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.KGApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

/**
 * 处理不同模式下的布局
 */
public class PlayingBarLayoutHelper {

    private PlayingBarViews host;

    private View playButton;
    private View songInfoArea;
    private View nextButton;
    private View prevButton;
    private View moreButton;
    private View songNameView;
    private View rightArea;
    private View rightButton;
    private View avatarView;
    private View extraView;

    private Resources resources;

    private int buttonTopMargin;
    private int rightPadding;

    private int secondaryMaxWidth;

    public PlayingBarLayoutHelper(PlayingBarViews host) {
        this.host = host;

        playButton = host.getPlayButton();
        // Field names and getters do not pair up by name here (nextButton takes getPrevButton,
        // prevButton takes getNextButton, rightButton takes getDividerView); the methods below
        // refer only to the fields.
        nextButton = host.getPrevButton();
        prevButton = host.getNextButton();
        songInfoArea = host.getTitleArea();
        avatarView = host.getAvatarView();
        moreButton = host.getMoreView();
        songNameView = host.getSongNameView();
        rightArea = host.getRightArea();
        rightButton = host.getDividerView();
        extraView = host.getExtraView();
        resources = KGApplication.getContext().getResources();
        buttonTopMargin = resources.getDimensionPixelOffset(R.dimen.kg_playingbar_button_margin_top);
        rightPadding = (int) resources.getDimension(R.dimen.kg_playingbar_ringht_area_padding_left);

        secondaryMaxWidth = resources.getDimensionPixelOffset(R.dimen.playing_bar_secondary_text_max_width);
    }


    /**
     * 根据模式设置布局
     *
     * @param mode
     */
    public void applyMode(int mode) {
        // Modes 0 and 1 share the compact layout; any value outside 0 to 3 leaves the layout
        // unchanged.
        switch (mode) {
            case 0:
            case 1: {
                applyCompactLayout();

            }
            break;
            case 2: {
                applyExpandedLayout();
            }
            break;
            case 3: {
                applyCenteredLayout();
            }
            break;
        }
    }


    /**
     * 设置单排按钮布局
     */
    private void applyCompactLayout() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) songInfoArea.getLayoutParams();
        // Passing 0 as the subject removes the CENTER_VERTICAL rule. These params are changed in
        // place and not passed back through setLayoutParams, so the change relies on a layout
        // pass, such as one requested by the setLayoutParams calls below.
        params.addRule(RelativeLayout.CENTER_VERTICAL, 0);

        MarginLayoutParams moreButtonLP = (MarginLayoutParams) moreButton.getLayoutParams();
        moreButtonLP.leftMargin = 0;
        moreButton.setLayoutParams(moreButtonLP);

        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightArea.getLayoutParams();
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        // In the compact layout, the right area is placed from the top with buttonTopMargin
        // instead of being centred.
        rightLayoutParams.topMargin = buttonTopMargin;
        rightArea.setLayoutParams(rightLayoutParams);

        MarginLayoutParams prevLP = (MarginLayoutParams)nextButton.getLayoutParams();
        // Bottom margins of the two track buttons and the play button are all reset to 0 for a
        // single row.
        prevLP.bottomMargin = 0;
        nextButton.setLayoutParams(prevLP);

        MarginLayoutParams playLP = (MarginLayoutParams) playButton.getLayoutParams();
        playLP.bottomMargin = 0;
        playButton.setLayoutParams(playLP);

        MarginLayoutParams nextLP = (MarginLayoutParams) prevButton.getLayoutParams();
        nextLP.bottomMargin = 0;
        prevButton.setLayoutParams(nextLP);
    }

    /**
     * 设置两排按钮布局
     */
    private void applyExpandedLayout() {
        RelativeLayout.LayoutParams songNameLP = (RelativeLayout.LayoutParams) songNameView.getLayoutParams();
        songNameLP.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        // dipToPx of 0 yields 0, so this clears the song name's top margin.
        songNameLP.topMargin = DisplayUtils.dipToPx(KGApplication.getContext(), 0);
        songNameView.setLayoutParams(songNameLP);

        MarginLayoutParams moreButtonParam = (MarginLayoutParams) moreButton.getLayoutParams();
        moreButtonParam.leftMargin = 0;
        moreButton.setLayoutParams(moreButtonParam);

        //信息区垂直居中
        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) songInfoArea.getLayoutParams();
        // The single-argument addRule turns vertical centring on for the info area; as in the
        // compact layout, these params are not passed back through setLayoutParams.
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightArea.getLayoutParams();
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        rightLayoutParams.topMargin = 0;
        rightArea.setLayoutParams(rightLayoutParams);
    }

    /**
     * 信息区垂直居中，右侧区域不居中
     */
    private void applyCenteredLayout() {
        MarginLayoutParams moreButtonParam = (MarginLayoutParams) moreButton.getLayoutParams();
        moreButtonParam.leftMargin = 0;
        moreButton.setLayoutParams(moreButtonParam);

        RelativeLayout.LayoutParams leftLayoutParams = (RelativeLayout.LayoutParams) songInfoArea.getLayoutParams();
        // Same centring as the expanded layout, but here the song name view keeps whatever rules
        // and margin it already had.
        leftLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        songInfoArea.setLayoutParams(leftLayoutParams);

        RelativeLayout.LayoutParams rightLayoutParams = (RelativeLayout.LayoutParams) rightArea.getLayoutParams();
        rightLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
        rightLayoutParams.topMargin = 0;
        rightArea.setLayoutParams(rightLayoutParams);
    }

    public int getAvailableWidth() {
        // Before measurement, the fixed secondaryMaxWidth is returned. Otherwise the result is the
        // right area's width minus the left padding, and also minus extraView when it is shown:
        // for example 300 − 60 − 12 = 228 px.
        if (avatarView.getMeasuredWidth() <= 0 || nextButton.getMeasuredWidth() <= 0) {
            return secondaryMaxWidth;
        }
        if (extraView.isShown()) {
            return rightArea.getMeasuredWidth() -
                extraView.getMeasuredWidth() - rightPadding;
        } else {
            return rightArea.getMeasuredWidth() - rightPadding;
        }

    }

    public int getRightAvailableWidth() {
        if (avatarView.getMeasuredWidth() == 0 || nextButton.getMeasuredWidth() == 0) {
            return secondaryMaxWidth;
        }
        // The divider view's visibility decides whether its width is subtracted: a 300 px right
        // area, a visible 40 px icon and 12 px padding give 248 px. Unlike getAvailableWidth,
        // extraView is ignored, and only a width of exactly zero triggers the fallback.
        boolean fmMode = rightButton.getVisibility() == View.VISIBLE;
        int fmModeIconWidth = fmMode ? rightButton.getMeasuredWidth() : 0;
        return rightArea.getMeasuredWidth() - fmModeIconWidth - rightPadding;
    }
}
