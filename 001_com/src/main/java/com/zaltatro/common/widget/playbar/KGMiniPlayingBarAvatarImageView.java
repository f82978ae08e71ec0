/*
 * Draws a circular avatar image rotated about its centre by a stored angle, with a block flag that
 * forces it upright. Callers set the angle and the flag, onDraw applies them on the next draw, and
 * getmBitmap exposes the current bitmap when the drawable is a BitmapDrawable.
 */
package com.zaltatro.common.widget.playbar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.zaltatro.common.base.ktvplayingbar.KGCommonCircularImageView;
import com.zaltatro.common.skinpro.widget.SkinAware;

public class KGMiniPlayingBarAvatarImageView extends KGCommonCircularImageView implements SkinAware {

    private boolean visible = true;
    private float rotateAngle = 0.0f;
    private boolean block ;

    public KGMiniPlayingBarAvatarImageView(Context context) {
        super(context);
        initState(context);
    }

    public KGMiniPlayingBarAvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initState(context);
    }

    public KGMiniPlayingBarAvatarImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initState(context);
    }

    private void initState(Context context) {
        rotateAngle = 0.0f;
        block = false;
    }

    public void setBlock(boolean block){
        this.block = block;
    }

    public void setRotateAngle(float rotateAngle){
       // Only stores the angle; this setter requests no redraw, so the new angle appears at the
       // next onDraw.
       this.rotateAngle = rotateAngle;
    }

    public float getRotateAngle(){
        return rotateAngle;
    }

    /** The bitmap of the cover shown, or null when it is no bitmap. */
    public Bitmap getmBitmap() {
        Drawable drawable = getDrawable();
        // A null drawable also gives null, since instanceof is false for null.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 被阻止时不旋转
        float rotate = rotateAngle;
        if(block){
            rotate = 0;
        }
        // The canvas is rotated before super.onDraw so the image is drawn turned; for a 100 by 80
        // view the pivot is (50, 40). The 1.0f factor keeps odd sizes from integer halving, so a
        // width of 101 gives 50.5.
        canvas.rotate(rotate, getWidth() * 1.0f / 2, getHeight() * 1.0f / 2);
        super.onDraw(canvas);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public void applySkin() {
    }
}
