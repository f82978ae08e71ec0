package com.zaltatro.android.appwidget;

import android.widget.RemoteViews;

/** The views of one of the app's home-screen widgets, built from the widget's layout. */
public class KGWidgetRemoteViews extends RemoteViews {

    public KGWidgetRemoteViews(String packageName, int layoutId) {
        super(packageName, layoutId);
    }
}
