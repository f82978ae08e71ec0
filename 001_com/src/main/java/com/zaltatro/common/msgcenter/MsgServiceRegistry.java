package com.zaltatro.common.msgcenter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The service holders that the app registers at start for the message centre, one per type; a
 * later holder of the same type replaces the earlier one.
 */
public class MsgServiceRegistry {

    private static final MsgServiceRegistry INSTANCE = new MsgServiceRegistry();

    private final Map<Integer, MsgServiceHolder> holders = new ConcurrentHashMap<Integer, MsgServiceHolder>();

    public static MsgServiceRegistry getInstance() {
        return INSTANCE;
    }

    public void register(MsgServiceHolder holder) {
        holders.put(holder.getType(), holder);
    }

    /** The holder registered for the type, or null before one was. */
    public MsgServiceHolder getHolder(int type) {
        return holders.get(type);
    }
}
