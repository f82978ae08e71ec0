package com.zaltatro.android.app.player.runmode;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** The run result's picture shown in place of the route map: it fills the map's place, cropped. */
public class RunModeImageView extends ImageView {

    public RunModeImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public RunModeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
    }
}
