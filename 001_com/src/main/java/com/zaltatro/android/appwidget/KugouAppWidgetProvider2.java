package com.zaltatro.android.appwidget;

import android.content.Context;
import android.widget.RemoteViews;

import com.zaltatro.viper.R;

/** Home-screen widget 2, the wide widget: cover, song, progress and times, play mode, previous, play, next and the desktop-lyric switch. */
public class KugouAppWidgetProvider2 extends KGAppWidgetProvider {
    private static KugouAppWidgetProvider2 instance;

    public static synchronized KugouAppWidgetProvider2 getInstance() {
        if (instance == null) {
            instance = new KugouAppWidgetProvider2();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appwidget_layout2;
    }

    @Override
    public void bindViews(Context context, RemoteViews views) {
        bindCommand(context, views, R.id.appwidget2_play_toggle, ACTION_TOGGLE);
        bindCommand(context, views, R.id.appwidget2_next, ACTION_NEXT);
        bindCommand(context, views, R.id.appwidget2_prev, ACTION_PREVIOUS);
        bindCommand(context, views, R.id.appwidget2_play_mode, ACTION_PLAY_MODE);
        bindCommand(context, views, R.id.appwidget2_minilyric, ACTION_MINI_LYRIC);
        bindOpenApp(context, views, R.id.appwidget2_img_artist);
    }
}
