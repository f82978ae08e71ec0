package com.zaltatro.common.msgcenter;

import com.zaltatro.common.msgcenter.entity.MsgEntity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The highest message id seen for each tag outside the message store: marked (mark == 1) pushes,
 * which MsgManager does not store, and the ids MsgManager hands out itself. generateMsgId keeps a
 * group chat's new ids above them. Kept in memory for the process.
 */
class OfflineMsgCache {

    private final Map<String, Long> maxIds = new ConcurrentHashMap<String, Long>();

    /** One cache a MsgManager, made in its constructor. */
    OfflineMsgCache(MsgManager manager) {
    }

    /** Raises each tag's cached id to the highest id of its marked messages. */
    void cacheOfflineMsgs(Map<String, List<MsgEntity>> msgsByTag) {
        for (Map.Entry<String, List<MsgEntity>> entry : msgsByTag.entrySet()) {
            long maxId = getCachedMaxId(entry.getKey());
            for (MsgEntity msg : entry.getValue()) {
                maxId = Math.max(maxId, msg.msgid);
            }
            setCachedMaxId(entry.getKey(), maxId);
        }
    }

    /** The highest id cached for the tag, 0 when none. */
    long getCachedMaxId(String tag) {
        Long maxId = maxIds.get(tag);
        return maxId == null ? 0L : maxId;
    }

    void setCachedMaxId(String tag, long maxId) {
        maxIds.put(tag, maxId);
    }
}
