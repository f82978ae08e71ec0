/*
 * Shows an animated spinner row. bind loads the loading layer drawable, tints its animation layer
 * and starts it. recycle stops that animation when the row is recycled.
 */
package com.zaltatro.android.dlna1.adapter.holder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zaltatro.android.dlna1.adapter.item.Item;
import com.zaltatro.viper.R;

public class DlnaDeviceHolder_Loading extends DlnaDeviceHolder {
    public DlnaDeviceHolder_Loading(@NonNull View itemView) {
        super(itemView);
    }

    @Override
    public void bind(Item item) {
        Context context = itemView.getContext();
        ImageView loadingImageView = itemView.findViewById(R.id.iv_loading);
        // The drawable must be a LayerDrawable that holds an AnimationDrawable under the
        // common_loading_anim id, or the casts here and below throw.
        LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(R.drawable.common_loading);
        loadingImageView.setImageDrawable(layerDrawable);
        AnimationDrawable animationDrawable = (AnimationDrawable) layerDrawable.findDrawableByLayerId(R.id.common_loading_anim);
        // SRC_IN replaces the colors of the frames with the tint and keeps their alpha.
        animationDrawable.setColorFilter(Color.parseColor("#F2CD9C"), PorterDuff.Mode.SRC_IN);
        animationDrawable.start();
    }

    @Override
    public void recycle() {
        super.recycle();
        ImageView loadingImageView = itemView.findViewById(R.id.iv_loading);
        Drawable drawable = loadingImageView.getDrawable();
        // Returns early when the image holds no LayerDrawable, so a row that was never bound is
        // not touched.
        if (!(drawable instanceof LayerDrawable)) {
            return;
        }
        AnimationDrawable animationDrawable = (AnimationDrawable) ((LayerDrawable) drawable).findDrawableByLayerId(R.id.common_loading_anim);
        animationDrawable.stop();
    }
}
