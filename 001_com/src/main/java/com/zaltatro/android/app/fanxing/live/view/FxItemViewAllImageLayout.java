package com.zaltatro.android.app.fanxing.live.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.zaltatro.android.app.fanxing.live.gifplay.view.FxGifImageView;
import com.zaltatro.android.app.fanxing.live.gifplay.view.GifPlayer;

import java.io.File;

/**
 * The cover area of a live-list cell: its children show the room's picture, and a GIF overlay on
 * top plays the room's animation while the list is still.
 */
public class FxItemViewAllImageLayout extends RelativeLayout implements GifPlayer {
    private FxGifImageView gifView;

    public FxItemViewAllImageLayout(Context context) {
        super(context);
    }

    public FxItemViewAllImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private FxGifImageView getGifView() {
        if (gifView == null) {
            gifView = new FxGifImageView(getContext());
            addView(gifView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        return gifView;
    }

    @Override
    public void startGif(File file) {
        FxGifImageView view = getGifView();
        view.setVisibility(View.VISIBLE);
        view.startPlay(file);
    }

    @Override
    public void pauseGif() {
        if (gifView != null) {
            gifView.pausePlay();
        }
    }

    @Override
    public void resumeGif() {
        if (gifView != null) {
            gifView.resumePlay();
        }
    }

    @Override
    public void stopGif() {
        if (gifView != null) {
            gifView.stopPlay();
            gifView.setVisibility(View.GONE);
        }
    }
}
