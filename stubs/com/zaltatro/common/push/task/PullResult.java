// Stand-in for the pull channel's reply: holds the user it was pulled for, its items and whether
// the server holds more. The stand-in PullTask never produces one.
package com.zaltatro.common.push.task;

import java.util.ArrayList;
import java.util.List;

public class PullResult {

    public static class PullItem {
        public String type;
        public String messageId;
        public String content;
    }

    public static class Data {
        public long userId;
        public List<PullItem> items = new ArrayList<PullItem>();
    }

    private Data data;
    private boolean more;

    public Data getData() {
        return data;
    }

    public boolean hasMore() {
        return more;
    }

    public boolean hasMessages() {
        return data != null && !data.items.isEmpty();
    }
}
