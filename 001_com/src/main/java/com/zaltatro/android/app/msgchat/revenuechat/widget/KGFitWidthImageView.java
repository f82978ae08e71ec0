/*
 * An ImageView whose measured height is its measured width divided by an aspect ratio. The ratio
 * starts from two XML dimensions and is replaced by the width-to-height ratio of each non-null
 * bitmap or drawable set on the view, which onMeasure then applies.
 */
package com.zaltatro.android.app.msgchat.revenuechat.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.viper.R;

/**
 * 设置Drawable或者Bitmap时，自动更新比例
 *
 */
public class KGFitWidthImageView extends ImageView {
    /**
     * Both default to 1, so with no XML values the ratio is 1 and the view is measured square.
     */
    private float dimensionWidth = 1;
    private float dimensionHeight = 1;
    private float aspectRatio;

    public KGFitWidthImageView(Context context) {
        this(context, null);
    }

    public KGFitWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KGFitWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    /**
     * Read the width and the height from XML and derive the aspect ratio.
     *
     * @param context      The context.
     * @param attributeSet The XML attributes.
     */
    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.KGFitImageView);
        // Attribute index 4 is read as the width and index 1 as the height, each defaulting to 1.
        dimensionWidth = attributes.getDimension(4, 1);
        dimensionHeight = attributes.getDimension(1, 1);
        aspectRatio = dimensionWidth / dimensionHeight;
        attributes.recycle();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        if (bm == null) {
            return;
        }
        // A 400x200 bitmap gives a ratio of 2.
        float ar = (float) bm.getWidth() / (float) bm.getHeight();
        updateAspectRatio(ar);
        if (DebugLog.isDebug) {
            DebugLog.logDebug("KGFitWidthImageView", "setImageBitmap[" + bm.getWidth() + "," + bm.getHeight() + ", " + aspectRatio);
        }
    }

    private void updateAspectRatio(float ar) {
        // Ratios within 0.0001 of the current one are ignored, so setting an image of the same
        // shape again neither reassigns nor logs.
        if (Math.abs(aspectRatio - ar) < 0.0001f) {
            return;
        }

        if (DebugLog.isDebug) {
            DebugLog.logDebug("KGFitWidthImageView", "invalidate[" + aspectRatio + "/" + ar + "]");
        }
        aspectRatio = ar;
    }


    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable == null) {
            return;
        }
        // A null drawable keeps the current ratio. The float cast avoids integer division: 300/200 gives 1.5,
        // not 1.
        updateAspectRatio(drawable.getIntrinsicWidth() / (float) drawable.getIntrinsicHeight());
        if (DebugLog.isDebug) {
            DebugLog.logDebug("KGFitWidthImageView", "setImageDrawable[" + drawable.getIntrinsicWidth() + "," + drawable.getIntrinsicHeight() + ", " + aspectRatio);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {

        // Only the size of the parent's width spec is used, and its mode is dropped. With width
        // 600 and ratio 1.5 the height is 600 / 1.5 = 400, and both sizes are passed on as
        // EXACTLY.
        int widthSpec = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpec = (int) (widthSpec / aspectRatio);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSpec, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSpec, MeasureSpec.EXACTLY));
    }

}
