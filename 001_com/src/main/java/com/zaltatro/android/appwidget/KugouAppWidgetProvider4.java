package com.zaltatro.android.appwidget;

import android.content.Context;
import android.widget.RemoteViews;

import com.zaltatro.viper.R;

/** Home-screen widget 4, the large widget: like the wide one, with the mini lyric. */
public class KugouAppWidgetProvider4 extends KGAppWidgetProvider {
    private static KugouAppWidgetProvider4 instance;

    public static synchronized KugouAppWidgetProvider4 getInstance() {
        if (instance == null) {
            instance = new KugouAppWidgetProvider4();
        }
        return instance;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.appwidget_layout4;
    }

    @Override
    public void bindViews(Context context, RemoteViews views) {
        bindCommand(context, views, R.id.appwidget4_play_toggle, ACTION_TOGGLE);
        bindCommand(context, views, R.id.appwidget4_next, ACTION_NEXT);
        bindCommand(context, views, R.id.appwidget4_prev, ACTION_PREVIOUS);
        bindCommand(context, views, R.id.appwidget4_play_mode, ACTION_PLAY_MODE);
        bindCommand(context, views, R.id.appwidget4_minilyric, ACTION_MINI_LYRIC);
        bindOpenApp(context, views, R.id.appwidget4_img_artist);
    }
}
