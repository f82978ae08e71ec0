/*
 * FrameLayout that, after inflation, finds its album image and quality badge children by id and
 * exposes them through getters; touch events go to FrameLayout unchanged.
 */
package com.zaltatro.hw.app.fragment.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltatro.hw.app.ui.view.BorderRounImageView;
import com.zaltatro.viper.R;

public class TestFrameLayout extends FrameLayout {


    public BorderRounImageView getImageView() {
        return imageView;
    }

    private BorderRounImageView imageView;

    public ImageView getQualityView() {
        return qualityView;
    }

    private ImageView qualityView;



    public TestFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Until inflation finishes both getters return null, and findViewById also yields null
        // when the inflated layout lacks these ids.
        imageView = (BorderRounImageView) findViewById(R.id.best_album_image);
        qualityView = (ImageView) findViewById(R.id.best_album_quality);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
