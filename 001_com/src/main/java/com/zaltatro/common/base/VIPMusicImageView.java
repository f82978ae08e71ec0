package com.zaltatro.common.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The badge beside the user's name that shows the VIP or music-package mark. */
public class VIPMusicImageView extends ImageView {

    public VIPMusicImageView(Context context) {
        super(context);
    }

    public VIPMusicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VIPMusicImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
