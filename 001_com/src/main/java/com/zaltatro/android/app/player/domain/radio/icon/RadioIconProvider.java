package com.zaltatro.android.app.player.domain.radio.icon;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.viper.R;

/**
 * The channel icon shown while a channel has no image of its own: a radio (type 2) shows the fm
 * image, any other channel the default album image. Each is decoded once.
 */
public class RadioIconProvider {

    private static Bitmap radioIcon;
    private static Bitmap albumIcon;

    public static synchronized Bitmap getDefaultIcon(int channelType) {
        if (channelType == 2) {
            if (radioIcon == null) {
                radioIcon = decode(R.drawable.fm_distinguish_default_image_normal);
            }
            return radioIcon;
        }
        if (albumIcon == null) {
            albumIcon = decode(R.drawable.default_album);
        }
        return albumIcon;
    }

    private static Bitmap decode(int resId) {
        return BitmapFactory.decodeResource(KGCommonApplication.getContext().getResources(), resId);
    }
}
