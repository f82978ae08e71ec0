package com.zaltatro.android.app.boot.a;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Inflates the play bar's layouts with the inflater of the context it was made for, off the main
 * thread as well as on it. The views have no parent until their host adds them.
 */
public class PlayBarViewFactory {
    private final LayoutInflater inflater;

    private PlayBarViewFactory(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public static PlayBarViewFactory get(Context context) {
        return new PlayBarViewFactory(context);
    }

    public View inflate(int layoutId) {
        return inflater.inflate(layoutId, null);
    }
}
