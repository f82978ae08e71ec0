/*
 * Builds the bottom bar of the player screen. It inflates its layout into itself, binds the
 * download, comment, like, more and EQ controls, and routes their clicks to one listener. The
 * comment controls are hidden for the view's lifetime when the remote config switch for song
 * comments is 0. Otherwise setCommentBtn swaps the comment icon and shows a capped count badge.
 */
package com.zaltatro.android.app.player.domain.func.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltatro.android.app.config.AppConfigKeys;
import com.zaltatro.android.app.player.widget.PlayerImageButton;
import com.zaltatro.android.common.widget.ScaleAnimatorImageView;
import com.zaltatro.common.config.ConfigManager2;
import com.zaltatro.viper.R;

public class BottomFuncView extends RelativeLayout {
    private PlayerImageButton downloadButton;
    private View downloadedIcon;
    private PlayerImageButton commentButton;
    private TextView commentCountView;
    private ScaleAnimatorImageView likeButton;
    private PlayerImageButton moreButton;
    private PlayerImageButton eqButton;
    private  RelativeLayout commentLayout;
    private View eqLayout , downloadLayout;
    private int commentCount = 0;
    private int btnColor;

    public BottomFuncView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The layout must be attached to this view before bindViews, whose findViewById calls
        // search these children.
        LayoutInflater.from(getContext()).inflate(R.layout.player_bottom_func_layout, this, true);
        bindViews();
    }

    public BottomFuncView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void bindViews() {
        downloadButton=findViewById(R.id.player_download_btn);
        downloadLayout=findViewById(R.id.player_download_layout);
        commentButton=findViewById(R.id.player_comment_btn);
        commentLayout=(RelativeLayout)findViewById(R.id.player_comment_layout);
        likeButton=(ScaleAnimatorImageView)findViewById(R.id.player_like_btn);
        moreButton=findViewById(R.id.player_more_btn);
        downloadedIcon=findViewById(R.id.playerfragment_song_downloaded_icon);
        commentCountView=findViewById(R.id.playerfragment_song_comment_count);
        eqLayout=findViewById(R.id.player_eq_layout);
        eqButton=findViewById(R.id.player_eq_btn);

        // The switch is checked once, at construction. After the views are hidden,
        // updateCommentView does nothing because the comment button is no longer VISIBLE.
        if (ConfigManager2.getInstance().getInt(AppConfigKeys.listenSwitchparamSongComment) == 0)
            hideCommentViews();
    }

    public void setBottomClickListener(View.OnClickListener listener) {
        // Download, comment and EQ clicks come from their wrapping layouts, not the buttons, so
        // the listener must tell them apart by those layout views or ids.
        downloadLayout.setOnClickListener(listener);
        commentLayout.setOnClickListener(listener);
        moreButton.setOnClickListener(listener);
        likeButton.setClickListener(listener);
        eqLayout.setOnClickListener(listener);
    }

    public void setEQText(String text) {
    }

    public void setEQDrawable(boolean eqByPass) {
        // A true eqByPass shows the "on" drawable.
        if (eqByPass) {
            eqButton.setImageResource(R.drawable.viper_player_func_eq_on);
        } else {
            eqButton.setImageResource(R.drawable.viper_player_func_eq_off);
        }
    }

    public void setDownBtnEnable(boolean enable) {
        downloadButton.setEnabled(enable);
    }

    public void setDownloadedIconVisibility(boolean visibility) {
        // INVISIBLE keeps the icon's space so neighboring views do not shift.
        downloadedIcon.setVisibility(visibility ? View.VISIBLE:View.INVISIBLE);
    }

    public void setDownBtnImgResource(int resId) {
        downloadButton.setImageResource(resId);
    }

    public void setLikeBtnImgResource(int resId) {
        likeButton.setImageResource(resId);
    }

    public void setCommentBtn(int count) {
        // The count is kept even while the comment views are hidden.
        commentCount = count;
        updateCommentView();
    }

    private void updateCommentView() {
        if (commentButton.getVisibility() == VISIBLE) {
            // Counts above zero switch to the "more" icon and show the badge; zero or negative
            // counts restore the default icon and hide the badge but keep its space. Example: 42
            // shows "42" and 1500 shows "999+".
            if (commentCount > 0) {
                commentButton.setImageResource(R.drawable.player_btn_comment_more_icon);
                commentCountView.setVisibility(VISIBLE);
                commentCountView.setText(commentCount > 999 ? "999+" : "" + commentCount);
            } else {
                commentButton.setImageResource(R.drawable.player_btn_comment_default_icon);
                commentCountView.setVisibility(INVISIBLE);
            }
        }
    }

    public void setBtnColor(int color) {
        btnColor = color;
    }

    public void hideCommentViews() {
        // GONE removes the views from layout, and nothing in this class shows them again.
        commentButton.setVisibility(GONE);
        commentCountView.setVisibility(GONE);
        commentLayout.setVisibility(GONE);
    }
}
