/*
 * Event holding a map of FavCountResult values keyed by string. Each result stores a count,
 * declared as -1 or greater, with either a mixId or an extId. The one the constructor does not set
 * keeps its default, 0 or the empty string.
 */
package com.zaltatro.android.app.player.fav;

import androidx.annotation.IntRange;

import com.zaltatro.fanxing.base.entity.PtcBaseEntity;

import java.util.Map;

public class FavCountResultEvent {
    public Map<String, FavCountResult> results;

    public FavCountResultEvent(Map<String, FavCountResult> r) {
        results = r;
    }



    public static class FavCountResult implements PtcBaseEntity {
        public long mixId = 0;
        public String extId = "";
        public long favCount;

        public FavCountResult(@IntRange(from = Integer.MIN_VALUE) long mixId, @IntRange(from = -1) long count) {
            this.mixId = mixId;
            this.favCount = count;
        }

        public FavCountResult(String extId, @IntRange(from = -1) long count) {
            this.extId = extId;
            this.favCount = count;
        }
    }
}
