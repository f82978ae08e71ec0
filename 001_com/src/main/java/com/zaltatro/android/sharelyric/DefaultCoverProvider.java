package com.zaltatro.android.sharelyric;

import android.graphics.Bitmap;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.BitmapUtils2;
import com.zaltatro.viper.R;

/**
 * The picture the share cards and their background fall back on when the song has no usable
 * singer or album picture: the app's default album cover.
 */
class DefaultCoverProvider {

    static Bitmap getDefaultCover() {
        return BitmapUtils2.decodeResource(KGCommonApplication.getContext().getResources(), R.drawable.default_album);
    }
}
