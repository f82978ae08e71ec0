package com.zaltatro.android.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.zaltatro.framework.service.KugouPlaybackService;

/**
 * Base of the app's home-screen widgets: when the launcher places or updates one, it shows the
 * widget's layout with its buttons bound; AppWidgetController fills in the playing song.
 */
abstract class KGAppWidgetProvider extends AppWidgetProvider {
    static final String ACTION_TOGGLE = "com.zaltatro.android.music.musicservicecommand.togglepause.from.widget";
    static final String ACTION_NEXT = "com.zaltatro.android.music.musicservicecommand.next.from.widget";
    static final String ACTION_PREVIOUS = "com.zaltatro.android.music.musicservicecommand.previous.from.widget";
    static final String ACTION_PLAY_MODE = "com.zaltatro.android.music.musicservicecommand.switch_playmode.from.widget";
    static final String ACTION_MINI_LYRIC = "com.zaltatro.android.music.musicservicecommand.switch_minilyric";

    protected abstract int getLayoutId();

    /** Binds the widget's buttons to the playback service and its cover to opening the app. */
    public abstract void bindViews(Context context, RemoteViews views);

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews views = new KGWidgetRemoteViews(context.getPackageName(), getLayoutId());
        bindViews(context, views);
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }

    /** A tap on the view sends the action to the playback service. */
    static void bindCommand(Context context, RemoteViews views, int viewId, String action) {
        Intent intent = new Intent(action);
        intent.setComponent(new ComponentName(context, KugouPlaybackService.class));
        PendingIntent pending = PendingIntent.getService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pending);
    }

    /** A tap on the view opens the app. */
    static void bindOpenApp(Context context, RemoteViews views, int viewId) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        views.setOnClickPendingIntent(viewId, pending);
    }
}
