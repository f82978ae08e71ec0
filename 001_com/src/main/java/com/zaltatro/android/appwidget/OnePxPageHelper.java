package com.zaltatro.android.appwidget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.utils.DebugLog;

import java.lang.ref.WeakReference;

/**
 * The one-pixel page: while the app is in the background (its last page stopped) a one-pixel
 * activity stays in front, so the system keeps treating the process as visible; it closes as soon
 * as a page of the app starts again.
 */
public class OnePxPageHelper {

    private static volatile OnePxPageHelper instance;

    private final Context context;
    private WeakReference<Activity> page;

    public static OnePxPageHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (OnePxPageHelper.class) {
                if (instance == null) {
                    instance = new OnePxPageHelper(context);
                }
            }
        }
        return instance;
    }

    private OnePxPageHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Opens the page unless it is already open. */
    public void show() {
        Activity current = page == null ? null : page.get();
        if (current != null && !current.isFinishing()) {
            return;
        }
        Intent intent = new Intent(context, OnePxActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // The system may refuse a start from the background; the page is then simply not shown.
            if (DebugLog.isDebug) {
                DebugLog.log("OnePxPageHelper", "one pixel page not started: " + e);
            }
        }
    }

    /** Closes the page if it is open. */
    public void hide() {
        Activity current = page == null ? null : page.get();
        page = null;
        if (current != null && !current.isFinishing()) {
            current.finish();
        }
    }

    /** The page tells the helper it is up, so that hide can close it. */
    void attach(Activity activity) {
        page = new WeakReference<Activity>(activity);
    }
}
