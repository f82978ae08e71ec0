package com.zaltatro.android.app;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The test host's widget manager, which also updates a provider's placed widgets by the provider's component, as a
 * device's does (Robolectric's updates them by id only).
 */
@Implements(AppWidgetManager.class)
public class ShadowProviderWidgets extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
