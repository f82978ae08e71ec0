package com.zaltatro.android.app.additionalui;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.additionalui.playingbar.BottomTabViewPager;
import com.zaltatro.android.app.player.view.KGMarqueeTextView3;
import com.zaltatro.common.widget.playbar.KGMiniPlayingBarAvatarImageView;
import com.zaltatro.viper.R;

/**
 * The playing bar above the bottom tabs: the rotating cover, the song name (a pager of the names
 * around the current song once the queue has them, else a single scrolling name), the play button
 * and the queue button, and the song's progress along the bottom edge.
 */
public class TabPlayBarView extends RelativeLayout {

    private static final int BAR_HEIGHT_DP = 56;
    private static final int PROGRESS_HEIGHT_DP = 2;

    /** Taps on the cover and the name open the player. */
    public final View clickArea;
    private final KGMiniPlayingBarAvatarImageView albumView;
    private final BottomTabViewPager songNamePager;
    private final KGMarqueeTextView3 songNameView;
    private final ProgressBar loadingView;
    private final ImageView toggleView;
    private final TextView queueView;
    private final ProgressBar progressBg;

    public TabPlayBarView(Context context) {
        super(context);
        int barHeight = dp(BAR_HEIGHT_DP);

        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(12), 0, dp(12), 0);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, barHeight));

        albumView = new KGMiniPlayingBarAvatarImageView(context);
        albumView.setImageResource(R.drawable.skin_kg_playing_bar_default_avatar);
        row.addView(albumView, new LinearLayout.LayoutParams(dp(40), dp(40)));

        RelativeLayout nameArea = new RelativeLayout(context);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f);
        nameParams.leftMargin = dp(10);
        row.addView(nameArea, nameParams);

        songNameView = new KGMarqueeTextView3(context);
        songNameView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        LayoutParams centered = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        centered.addRule(CENTER_VERTICAL);
        nameArea.addView(songNameView, centered);

        songNamePager = new BottomTabViewPager(context, null);
        songNamePager.setVisibility(GONE);
        nameArea.addView(songNamePager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(context);
        loadingView.setVisibility(GONE);
        row.addView(loadingView, new LinearLayout.LayoutParams(dp(24), dp(24)));

        toggleView = new ImageView(context);
        toggleView.setImageResource(R.drawable.viper_bottom_tab_play_icon);
        toggleView.setContentDescription("\u64ad\u653e");
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(dp(36), dp(36));
        toggleParams.leftMargin = dp(8);
        row.addView(toggleView, toggleParams);

        queueView = new TextView(context);
        queueView.setText("\u5217\u8868");
        queueView.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams queueParams = new LinearLayout.LayoutParams(dp(36), dp(36));
        queueParams.leftMargin = dp(8);
        row.addView(queueView, queueParams);

        clickArea = new View(context);
        LayoutParams clickParams = new LayoutParams(dp(52) + dp(12), barHeight);
        addView(clickArea, clickParams);

        progressBg = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBg.setMax(1000);
        LayoutParams progressParams = new LayoutParams(LayoutParams.MATCH_PARENT, dp(PROGRESS_HEIGHT_DP));
        progressParams.topMargin = barHeight - dp(PROGRESS_HEIGHT_DP);
        addView(progressBg, progressParams);
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public BottomTabViewPager getSongNamePager() {
        return songNamePager;
    }

    /** The pager of names shows in place of the single name. */
    public void setSongNamePagerVisible(boolean visible) {
        songNamePager.setVisibility(visible ? VISIBLE : GONE);
        songNameView.setVisibility(visible ? GONE : VISIBLE);
    }

    public KGMarqueeTextView3 getSongNameView() {
        return songNameView;
    }

    public View getLoadingView() {
        return loadingView;
    }

    /** The bar's height; its cover stays inside the bar in every animation state. */
    public int getBarHeight(boolean withAnimOffset) {
        return dp(BAR_HEIGHT_DP);
    }

    public KGMiniPlayingBarAvatarImageView getBlackImageView() {
        return albumView;
    }

    public View getTabQueueView() {
        return queueView;
    }

    public View getTabToggleView() {
        return toggleView;
    }

    public ProgressBar getProgressBg() {
        return progressBg;
    }

    /** Null shows the default cover. */
    public void setAlbumBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            albumView.setImageBitmap(bitmap);
        } else {
            albumView.setImageResource(R.drawable.skin_kg_playing_bar_default_avatar);
        }
    }

    public void setPlayingState(boolean playing) {
        toggleView.setImageResource(playing ? R.drawable.viper_bottom_tab_pause_icon : R.drawable.viper_bottom_tab_play_icon);
        toggleView.setContentDescription(playing ? "\u6682\u505c" : "\u64ad\u653e");
    }
}
