package com.zaltatro.android.app.player.domain.similarsong;

import android.content.Context;

import com.zaltatro.common.widget.KGProgressDialog;
import com.zaltatro.viper.R;

/**
 * The loading dialog shown while the songs similar to the playing one are fetched.
 */
public class SimilarSongsDialog extends KGProgressDialog {

    public SimilarSongsDialog(Context context) {
        super(context);
        setLoadingTextRes(R.string.similar_song_loading);
    }
}
