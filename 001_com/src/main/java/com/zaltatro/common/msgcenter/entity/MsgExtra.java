package com.zaltatro.common.msgcenter.entity;

import android.util.Pair;

/**
 * The read state of one tag's messages (a msg_extra row): the newest id and read id the server
 * knows, its unread count, and the id read here that the server has not heard of yet.
 */
public class MsgExtra {
    public long myUid;
    public String tag;
    public long serMaxMsgId;
    public long serRdMsgId;
    public int serUnreadCount;
    public long locRdMsgId;

    /** A stored run of messages without gaps (a msg_con row): from oldId to newId. */
    public static class Range {
        /** the row id */
        public int id;
        public long oldId;
        public long newId;

        public Range(long oldId, long newId) {
            this.oldId = oldId;
            this.newId = newId;
        }
    }

    /** The run of messages without gaps that is held in memory for a tag, from minMsgId to maxMsgId. */
    public static class ContinuousInfo {
        public long minMsgId;
        public long maxMsgId;

        public ContinuousInfo(long minMsgId, long maxMsgId) {
            this.minMsgId = minMsgId;
            this.maxMsgId = maxMsgId;
        }

        /**
         * Joins a new run with the held one: overlapping or touching runs become one; of two apart runs
         * the newer one is kept. The flag tells whether the result differs from the held run.
         */
        public static Pair<Boolean, ContinuousInfo> merge(ContinuousInfo held, ContinuousInfo info) {
            if (info == null) {
                return new Pair<Boolean, ContinuousInfo>(false, held);
            }
            if (held == null) {
                return new Pair<Boolean, ContinuousInfo>(true, info);
            }
            ContinuousInfo result;
            if (info.maxMsgId + 1 >= held.minMsgId && held.maxMsgId + 1 >= info.minMsgId) {
                result = new ContinuousInfo(Math.min(held.minMsgId, info.minMsgId), Math.max(held.maxMsgId, info.maxMsgId));
            } else {
                result = info.maxMsgId > held.maxMsgId ? info : held;
            }
            boolean changed = result.minMsgId != held.minMsgId || result.maxMsgId != held.maxMsgId;
            return new Pair<Boolean, ContinuousInfo>(changed, result);
        }
    }
}
