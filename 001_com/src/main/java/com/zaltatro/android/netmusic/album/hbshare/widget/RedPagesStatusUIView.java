package com.zaltatro.android.netmusic.album.hbshare.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The album cover box of the red packet share dialog: a frame around one cropped cover image,
 * which callers load through getInnerImageView().
 */
public class RedPagesStatusUIView extends FrameLayout {

    private ImageView innerImageView;

    public RedPagesStatusUIView(Context context) {
        this(context, null);
    }

    public RedPagesStatusUIView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPagesStatusUIView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        innerImageView = new ImageView(context);
        innerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(innerImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public ImageView getInnerImageView() {
        return innerImageView;
    }
}
