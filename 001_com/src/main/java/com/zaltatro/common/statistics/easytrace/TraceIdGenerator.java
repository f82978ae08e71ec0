package com.zaltatro.common.statistics.easytrace;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.ByteUtil;

/**
 * Numbers the trace uploads: a sequence that goes on across restarts once {@link #persist()} has
 * saved it, the header prefix each upload carries, the id of a trace record and the header's time
 * field. Prefix (4 bytes) and time (4 bytes) make TraceUploader's header 23 bytes long.
 */
public final class TraceIdGenerator {

    private static final String PREFS_NAME = "easytrace_id";
    private static final String KEY_SEQUENCE = "sequence";

    /** The last number handed out; -1 until it is read from the preferences. */
    private static long sequence = -1;

    private TraceIdGenerator() {
    }

    private static SharedPreferences prefs() {
        return KGCommonApplication.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static synchronized long next() {
        if (sequence < 0) {
            sequence = prefs().getLong(KEY_SEQUENCE, 0);
        }
        return ++sequence;
    }

    /** Saves the sequence, so that the next start goes on from it; does nothing before first use. */
    public static synchronized void persist() {
        if (sequence >= 0) {
            prefs().edit().putLong(KEY_SEQUENCE, sequence).apply();
        }
    }

    /** The upload header's first field: the upload's sequence number as 4 bytes. */
    public static byte[] generatePrefix() {
        return ByteUtil.toBytes((int) next());
    }

    /** A time in milliseconds as the header carries it: whole seconds since the epoch. */
    public static int encodeTime(long millis) {
        return (int) (millis / 1000L);
    }

    /** A record's id: the device id, the time in milliseconds and the next sequence number, then suffix. */
    public static String generate(String mid, String suffix) {
        return (mid == null ? "" : mid) + "-" + System.currentTimeMillis() + "-" + next()
                + (suffix == null ? "" : suffix);
    }
}
