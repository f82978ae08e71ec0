package com.zaltatro.common.utils;

import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.common.statistics.easytrace.TraceEvent;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Times how long pages stay shown. A page counts from startPage to endPage, and only while the
 * app is in the foreground (between onResume and onPause); endPage, or a flush of all open pages,
 * sends its time in seconds as the "duration" of the page's trace event.
 */
public class StatisticsManager {

    private static final StatisticsManager INSTANCE = new StatisticsManager();

    /** Whether download statistics are recorded (CacheDirManager); off unless set. */
    public static boolean enabled;

    private static final class PageTimer {
        final TraceEvent event;
        long shownMillis;
        long since;

        PageTimer(TraceEvent event, long now) {
            this.event = event;
            this.since = now;
        }
    }

    private final Map<String, PageTimer> openPages = new HashMap<>();
    private boolean foreground = true;

    public static StatisticsManager getInstance() {
        return INSTANCE;
    }

    public synchronized void startPage(String page, TraceEvent event) {
        long now = SystemClock.elapsedRealtime();
        PageTimer timer = new PageTimer(event, now);
        if (!foreground) {
            timer.since = -1;
        }
        openPages.put(page, timer);
    }

    public synchronized void endPage(String page) {
        PageTimer timer = openPages.remove(page);
        if (timer != null) {
            send(timer, SystemClock.elapsedRealtime());
        }
    }

    /** The app came to the foreground: open pages count again. */
    public synchronized void onResume() {
        foreground = true;
        long now = SystemClock.elapsedRealtime();
        for (PageTimer timer : openPages.values()) {
            timer.since = now;
        }
    }

    /** The app went to the background: open pages stop counting. */
    public synchronized void onPause() {
        foreground = false;
        long now = SystemClock.elapsedRealtime();
        for (PageTimer timer : openPages.values()) {
            if (timer.since >= 0) {
                timer.shownMillis += now - timer.since;
                timer.since = -1;
            }
        }
    }

    public void flush() {
        flush(null);
    }

    /** Sends the time of every open page and closes them (the tag names the caller in the log). */
    public synchronized void flush(String tag) {
        long now = SystemClock.elapsedRealtime();
        Iterator<PageTimer> it = openPages.values().iterator();
        while (it.hasNext()) {
            send(it.next(), now);
            it.remove();
        }
        if (DebugLog.isDebug) {
            DebugLog.d("StatisticsManager", "flush " + tag);
        }
    }

    /** A statistics record of "name:value;" pairs as a JSON object; null when it holds none. */
    public JSONObject toJson(String record) throws JSONException {
        if (record == null) {
            return null;
        }
        JSONObject json = null;
        for (String pair : record.split(";")) {
            int colon = pair.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            if (json == null) {
                json = new JSONObject();
            }
            json.put(pair.substring(0, colon).trim(), pair.substring(colon + 1));
        }
        return json;
    }

    private void send(PageTimer timer, long now) {
        long millis = timer.shownMillis + (timer.since >= 0 ? now - timer.since : 0);
        if (timer.event != null) {
            BackgroundServiceUtil.trackTask(new EasyTraceTask(KGCommonApplication.getContext(), timer.event)
                    .put("duration", String.valueOf(millis / 1000)));
        }
    }
}
