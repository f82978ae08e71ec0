package com.zaltatro.android.app.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.zaltatro.android.app.player.helper.AvatarRotateHelper;

/**
 * The player's cover picture: full and square, where a new picture fades in over the old one
 * (300 ms), or round (the turning record of album mode). A colour layer can lie over the whole
 * picture.
 */
public class PlayerImageLayout extends FrameLayout {

    private static final long FADE_DURATION = 300L;

    /** The round cover, which AvatarRotateHelper turns. */
    public static class RoundImageView extends ImageView {
        public RoundImageView(Context context) {
            super(context);
        }

        public boolean isRotatePaused() {
            return AvatarRotateHelper.isPaused(this);
        }
    }

    private final ImageView backImage;
    private final ImageView frontImage;
    private final RoundImageView roundImageView;
    private final View coverLayer;
    private boolean roundImage;
    private Bitmap bitmap;

    public PlayerImageLayout(Context context) {
        this(context, null);
    }

    public PlayerImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        backImage = newImage(context);
        frontImage = newImage(context);
        roundImageView = new RoundImageView(context);
        roundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        roundImageView.setVisibility(GONE);
        addView(roundImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        coverLayer = new View(context);
        coverLayer.setVisibility(GONE);
        addView(coverLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    private ImageView newImage(Context context) {
        ImageView image = new ImageView(context);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return image;
    }

    /** Shows the picture; a square picture fades in over the one before. */
    public void setImageBitmap(Bitmap bitmap) {
        if (roundImage) {
            setImageBitmapWithNoAnim(bitmap);
            return;
        }
        backImage.setImageBitmap(this.bitmap);
        this.bitmap = bitmap;
        frontImage.animate().cancel();
        frontImage.setAlpha(0f);
        frontImage.setImageBitmap(bitmap);
        frontImage.animate().alpha(1f).setDuration(FADE_DURATION).start();
    }

    public void setImageBitmapWithNoAnim(Bitmap bitmap) {
        this.bitmap = bitmap;
        frontImage.animate().cancel();
        frontImage.setAlpha(1f);
        frontImage.setImageBitmap(bitmap);
        backImage.setImageBitmap(null);
        if (bitmap == null) {
            roundImageView.setImageDrawable(null);
        } else {
            RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            round.setCircular(true);
            roundImageView.setImageDrawable(round);
        }
    }

    /** Round shows the picture as the round record; otherwise it fills the layout. */
    public void setIsRoundImage(boolean round) {
        roundImage = round;
        roundImageView.setVisibility(round ? VISIBLE : GONE);
        frontImage.setVisibility(round ? GONE : VISIBLE);
        backImage.setVisibility(round ? GONE : VISIBLE);
        setImageBitmapWithNoAnim(bitmap);
    }

    public boolean isRoundImage() {
        return roundImage;
    }

    /** The cover-disc ad that the page handed this cover, until it is cleared. */
    private com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity.ADBean cdAd;

    public void setCDADEntity(com.zaltatro.android.app.player.domain.ad.entity.PlayerAdEntity.ADBean adBean) {
        this.cdAd = adBean;
    }

    public void clearCdAd() {
        this.cdAd = null;
    }

    public RoundImageView getRoundImageView() {
        return roundImageView;
    }

    public void setShowImageFullCover(boolean show) {
        coverLayer.setVisibility(show ? VISIBLE : GONE);
    }

    public void setImageCoverColor(int color) {
        coverLayer.setBackgroundColor(color);
    }
}
