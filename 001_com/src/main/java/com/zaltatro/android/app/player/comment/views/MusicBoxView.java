/*
 * A card showing a cover, song and artist names, a play button, a play animation and an error
 * text, inflated from a layout given in XML or from a default one. Getters expose these views for
 * the caller to fill. Clicks go to one listener through two paths: a tap on the cover area reports
 * the play button, and a tap anywhere else on the card reports the card itself.
 */
package com.zaltatro.android.app.player.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zaltatro.common.widget.FrameAnimationView;
import com.zaltatro.viper.R;

public class MusicBoxView extends LinearLayout {

    /**
     * Null until loadAttributes runs; a missing or 0 resource id keeps it null so the default
     * layout is used.
     */
    private Integer layoutResId = null;

    private FrameLayout coverContainer = null;
    private ImageView coverView = null;
    private TextView songNameView = null;
    private TextView artistNameView = null;
    private ImageView playerButton = null;
    private FrameAnimationView playerAnimation = null;
    private TextView errorView = null;

    private OnBoxClickListener listener = null;

    public MusicBoxView(Context context) {
        super(context);
        loadAttributes(null);
    }

    public MusicBoxView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public MusicBoxView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(attrs);
    }

    private void loadAttributes(AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getResources().obtainAttributes(attrs, R.styleable.MusicBoxView);
            if (ta != null) {
                layoutResId = ta.getResourceId(0, 0);
                layoutResId = layoutResId != null && layoutResId != 0 ? layoutResId : null;
                ta.recycle();
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        // A custom layout must contain the same view ids. In particular, the cover container is
        // used without a null check when the click listener is set.
        inflater.inflate(layoutResId != null ? layoutResId : R.layout.view_comment_music_box, this, true);

        coverContainer = findViewById(R.id.fl_cover_playable);
        coverView = findViewById(R.id.iv_cover);
        playerButton = findViewById(R.id.iv_player_btn);
        songNameView = findViewById(R.id.tv_song_name);
        artistNameView = findViewById(R.id.tv_artist_name);
        playerAnimation = findViewById(R.id.iv_player_anim);
        errorView = findViewById(R.id.tv_err);
    }

    public ImageView getImageViewCover() {
        return coverView;
    }

    public TextView getTextViewArtistName() {
        return artistNameView;
    }

    public TextView getTextViewSongName() {
        return songNameView;
    }

    public TextView getTextViewError() {
        return errorView;
    }

    public ImageView getImageViewPlayerButton() {
        return playerButton;
    }

    public FrameAnimationView getImageViewPlayerAnimation() {
        return playerAnimation;
    }

    public void setOnClickListener(OnBoxClickListener listener) {
        this.listener = listener;

        // The cover area consumes its own clicks, so a tap on it reports the play button instead
        // of the card.
        coverContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicBoxView.this.listener != null) {
                    // The listener is read at click time, so calling this method again just swaps
                    // the target.
                    MusicBoxView.this.listener.onPlayerButtonClick(playerButton);
                }
            }
        });

        // Resolves to View's own setOnClickListener because the argument is a
        // View.OnClickListener, not an OnBoxClickListener, so this call does not recurse.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MusicBoxView.this.listener != null) {
                    MusicBoxView.this.listener.onBoxClick(MusicBoxView.this);
                }
            }
        });
    }

    public interface OnBoxClickListener {

        void onPlayerButtonClick(ImageView v);

        void onBoxClick(MusicBoxView view);
    }

}
