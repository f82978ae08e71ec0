package com.zaltatro.android.netmusic.bills.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The cover at the head of a playlist page: the cover image (first child), a detail icon in the
 * bottom corner and an ad tag in the top corner, hidden until an ad is shown.
 */
public class HeadImgView extends FrameLayout {
    private static final int FADE_DURATION = 300;

    private ImageView mImgView;
    private ImageView detailIcon;
    private TextView adTag;

    public HeadImgView(Context context) {
        this(context, null);
    }

    public HeadImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeadImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mImgView = new ImageView(context);
        mImgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(mImgView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        detailIcon = new ImageView(context);
        addView(detailIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        adTag = new TextView(context);
        adTag.setTextColor(Color.WHITE);
        adTag.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        adTag.setVisibility(View.GONE);
        addView(adTag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public ImageView getmImgView() {
        return mImgView;
    }

    public ImageView getDetailIcon() {
        return detailIcon;
    }

    public void setImg(Drawable drawable) {
        mImgView.setImageDrawable(drawable);
    }

    /** Shows the bitmap; with animate, it fades in over the current image. */
    public void setImage(Bitmap bitmap, boolean animate) {
        Drawable next = new BitmapDrawable(getResources(), bitmap);
        if (!animate) {
            mImgView.setImageDrawable(next);
            return;
        }
        Drawable current = mImgView.getDrawable();
        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                current != null ? current : new ColorDrawable(Color.TRANSPARENT), next});
        transition.setCrossFadeEnabled(true);
        mImgView.setImageDrawable(transition);
        transition.startTransition(FADE_DURATION);
    }

    public void showAdTag(String text, Drawable background) {
        adTag.setText(text);
        adTag.setBackgroundDrawable(background);
        adTag.setVisibility(View.VISIBLE);
    }

    /**
     * Shows or hides the ad tag. Hiding when the ad's countdown ran out (isDelay) fades the tag
     * out; otherwise it goes at once.
     */
    public void setAdMode(boolean visible, boolean isDelay) {
        adTag.animate().cancel();
        adTag.setAlpha(1f);
        if (visible) {
            adTag.setVisibility(View.VISIBLE);
        } else if (isDelay && adTag.getVisibility() == View.VISIBLE) {
            adTag.animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    adTag.setVisibility(View.GONE);
                    adTag.setAlpha(1f);
                }
            });
        } else {
            adTag.setVisibility(View.GONE);
        }
    }

    public void setAdTagText(String text) {
        adTag.setText(text);
        adTag.setVisibility(View.VISIBLE);
    }
}
