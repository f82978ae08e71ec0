package com.zaltatro.hw.app.fragment.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.hw.app.ui.view.BorderRounImageView;

/**
 * FrameLayout exposing an image view and a quality badge view through getters.
 */
public class TestFrameLayout extends FrameLayout {


    public BorderRounImageView getImageView() {
        return imageView;
    }

    private BorderRounImageView imageView;

    public ImageView getQualityView() {
        return qualityView;
    }

    private ImageView qualityView;



    /**
     * Only the XML-inflation constructors exist, so this view is built from a layout.
     */
    public TestFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    /**
     * Touch handling is left to FrameLayout.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
