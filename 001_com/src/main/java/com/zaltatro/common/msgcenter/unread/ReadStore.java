package com.zaltatro.common.msgcenter.unread;

import java.util.HashSet;
import java.util.Set;

/**
 * The message ids already handled as read in this process (the comment centre reports each
 * unread-but-broken comment once). Kept in memory only: it starts empty after a restart.
 */
public class ReadStore {

    private static final ReadStore INSTANCE = new ReadStore();

    private final Set<Long> ids = new HashSet<Long>();

    public static ReadStore getInstance() {
        return INSTANCE;
    }

    public synchronized boolean contains(long msgid) {
        return ids.contains(msgid);
    }

    public synchronized void add(long msgid) {
        ids.add(msgid);
    }
}
