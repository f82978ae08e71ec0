package com.zaltatro.android.appwidget;

import android.content.Context;
import android.widget.RemoteViews;

import com.zaltatro.viper.R;

/** Home-screen widget 1, the small widget: cover, song name, progress and the previous, play and next buttons. */
public class KugouAppWidgetProvider1 extends KGAppWidgetProvider {
    private static KugouAppWidgetProvider1 instance;

    public static synchronized KugouAppWidgetProvider1 getInstance() {
        if (instance == null) {
            instance = new KugouAppWidgetProvider1();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appwidget_layout1;
    }

    @Override
    public void bindViews(Context context, RemoteViews views) {
        bindCommand(context, views, R.id.appwidget1_play_toggle, ACTION_TOGGLE);
        bindCommand(context, views, R.id.appwidget1_next, ACTION_NEXT);
        bindCommand(context, views, R.id.appwidget1_prev, ACTION_PREVIOUS);
        bindOpenApp(context, views, R.id.appwidget1_img_artist);
    }
}
