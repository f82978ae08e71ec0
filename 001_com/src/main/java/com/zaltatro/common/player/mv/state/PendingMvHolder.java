package com.zaltatro.common.player.mv.state;

import com.zaltatro.android.common.entity.MV;

/**
 * The MV that was asked to play before any video surface existed. The MV page plays it once its
 * surface is back and then clears it.
 */
public class PendingMvHolder {

    public static Pending pending;

    public static class Pending {
        public final MV first;
        /** Where to start, in milliseconds. */
        public final int second;
        /** Whether the MV loops. */
        public final boolean third;

        public Pending(MV mv, int startMs, boolean loop) {
            this.first = mv;
            this.second = startMs;
            this.third = loop;
        }
    }
}
