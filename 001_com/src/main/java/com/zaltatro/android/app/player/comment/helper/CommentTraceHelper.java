package com.zaltatro.android.app.player.comment.helper;

import android.os.SystemClock;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.framework.statistics.easytrace.task.EasyTraceTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Traces the stay on the comment pages: a page starts its trace under its key when it shows and
 * stops it when it leaves, which sends the trace with the time spent and whether the user acted
 * (deleted a comment) meanwhile.
 */
public class CommentTraceHelper {

    private static final CommentTraceHelper INSTANCE = new CommentTraceHelper();

    private final Map<String, Stay> stays = new HashMap<String, Stay>();

    private static class Stay {
        EasyTraceIds event;
        String type;
        String name;
        String hash;
        String entry;
        long startTime;
        boolean acted;
    }

    public static CommentTraceHelper getInstance() {
        return INSTANCE;
    }

    public synchronized void startTrace(String key, EasyTraceIds event, String type, String name, String hash, String entry) {
        Stay stay = new Stay();
        stay.event = event;
        stay.type = type;
        stay.name = name;
        stay.hash = hash;
        stay.entry = entry;
        stay.startTime = SystemClock.elapsedRealtime();
        stays.put(key, stay);
    }

    /** The user acted on the page of this key. */
    public synchronized void traceClick(String key) {
        Stay stay = stays.get(key);
        if (stay != null) {
            stay.acted = true;
        }
    }

    public synchronized void stopTrace(String key) {
        Stay stay = stays.remove(key);
        if (stay == null) {
            return;
        }
        long stayTime = SystemClock.elapsedRealtime() - stay.startTime;
        EasyTraceTask task = new EasyTraceTask(KGCommonApplication.getContext(), stay.event);
        task.setSvar1(stay.type);
        task.setSvar2(stay.name);
        task.setAbsSvar3(stay.hash);
        task.setSvar4(stay.entry);
        task.setIvar1(String.valueOf(stayTime));
        task.setIvar3(stay.acted ? "1" : "0");
        BackgroundServiceUtil.trackTask(task);
    }
}
