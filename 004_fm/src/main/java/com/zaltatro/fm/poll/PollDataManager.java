package com.zaltatro.fm.poll;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.zaltatro.android.common.entity.KGSong;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.module.fm.model.RadioEntry;
import com.zaltatro.fm.play.manager.PlayDataManager;
import com.zaltatro.fm.protocol.ProgramListLoader;
import com.zaltatro.fm.protocol.SongInfoCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Polls what the radio on air is doing: the program its schedule names for now and the song the
 * FM server says it plays. Each answer goes out as "android.kugou.fm.poll.newdatas" with the
 * radio, so updated, in "pollData". pollNow asks at once; setPollingTime asks again and again.
 */
public class PollDataManager {

    public static final String ACTION_NEW_DATA = "android.kugou.fm.poll.newdatas";

    private static final PollDataManager INSTANCE = new PollDataManager();

    private final Handler handler;
    private final Runnable pollTask = new Runnable() {
        @Override
        public void run() {
            poll();
            synchronized (PollDataManager.this) {
                if (interval > 0) {
                    handler.postDelayed(this, interval);
                }
            }
        }
    };

    /** The time between two polls in ms; 0 while polling is stopped. */
    private long interval;
    private volatile String lastInfo = "";

    private PollDataManager() {
        HandlerThread thread = new HandlerThread("fm-poll");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static PollDataManager getInstance() {
        return INSTANCE;
    }

    /** Polls now and then every time ms; 0 or less stops polling. */
    public synchronized void setPollingTime(long time) {
        handler.removeCallbacks(pollTask);
        interval = Math.max(0, time);
        if (interval > 0) {
            handler.post(pollTask);
        }
    }

    public synchronized void stopPolling() {
        interval = 0;
        handler.removeCallbacks(pollTask);
    }

    /** Whether polling runs, and how often. */
    public synchronized String getPollState() {
        return interval > 0 ? "polling every " + interval + " ms" : "stopped";
    }

    /** What the last poll found: the radio, its program and its song; "" before the first poll. */
    public String getPollInfo() {
        return lastInfo;
    }

    /** Polls once, at once, whether or not polling runs. */
    public void pollNow() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                poll();
            }
        });
    }

    private void poll() {
        RadioEntry radio = PlayDataManager.getInstance().getCurrentRadio();
        if (radio == null) {
            return;
        }
        HashMap<Long, KGSong> songs = SongInfoCache.getInstance().getSongs(String.valueOf(radio.getKey()));
        KGSong song = songs.get(radio.getKey());
        if (song != null) {
            radio.setCurrentSong(song);
        }
        String program = programOnAir(new ProgramListLoader().load(radio.getChannelKey()));
        if (!TextUtils.isEmpty(program)) {
            radio.setProgramName(program);
        }
        lastInfo = radio.getName() + " | " + radio.getProgram() + " | "
                + (song != null ? song.getSingerName() + " - " + song.getSongName() : "");
        Intent intent = new Intent(ACTION_NEW_DATA);
        intent.putExtra("pollData", (android.os.Parcelable) radio);
        BroadcastUtils.send(intent);
    }

    /**
     * The name of the program the schedule ({"program_list":[{"program_time":"07:30",
     * "program_name":..}]}) has on air now: the last one that started by now; null without one.
     */
    private static String programOnAir(String schedule) {
        if (TextUtils.isEmpty(schedule)) {
            return null;
        }
        try {
            JSONArray list = new JSONObject(schedule).optJSONArray("program_list");
            String now = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
            String name = null;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i);
                String start = item.optString("program_time");
                if (!TextUtils.isEmpty(start) && start.compareTo(now) <= 0) {
                    name = item.optString("program_name", null);
                }
            }
            return name;
        } catch (Exception e) {
            return null;
        }
    }
}
