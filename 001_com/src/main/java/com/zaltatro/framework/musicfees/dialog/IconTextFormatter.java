/*
 * Singleton, created through double-checked locking on a volatile field, that turns a message into
 * a SpannableString with the "[icon]" markers removed.
 */
package com.zaltatro.framework.musicfees.dialog;

import android.text.SpannableString;
import android.text.TextUtils;

import com.zaltatro.viper.R;

public class IconTextFormatter {


    public static volatile  String ICON_TAG = "[icon]";


    public static volatile IconTextFormatter instance = null;


    public static IconTextFormatter getInstance() {
        if (instance == null) {
            synchronized (IconTextFormatter.class) {
                if (instance == null) {
                    instance = new IconTextFormatter();
                }
            }
        }
        return instance;
    }



    private int defaultIconRes = R.drawable.kg_local_invalid_song_cache_icon;


    private IconTextFormatter() {


    }


    /**
     * Null or empty input yields null. Every occurrence of the marker is removed, not just the
     * first; for example, "A[icon]B[icon]C" becomes "ABC".
     */
    public SpannableString stripIcon(String message) {


        if (TextUtils.isEmpty(message)) {
            return null;
        }


        if (!message.contains(ICON_TAG)) {
            return new SpannableString(message);
        }

        message.indexOf(ICON_TAG);

        String content = message.replace("[icon]", "");

        return new SpannableString(content);
    }


}
