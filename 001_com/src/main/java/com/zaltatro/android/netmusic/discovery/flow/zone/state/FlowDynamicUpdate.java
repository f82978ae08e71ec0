package com.zaltatro.android.netmusic.discovery.flow.zone.state;

/**
 * A dynamic's count changed somewhere: type 1 comments, 2 likes, 3 views, 5 plays. The like state
 * and the user it belongs to come with a like change.
 */
public class FlowDynamicUpdate {

    public final int type;
    public final int category;
    public final long id;
    public final long count;
    public final boolean liked;
    public final long userId;

    public FlowDynamicUpdate(int type, int category, long id, long count) {
        this(type, category, id, count, false, 0L);
    }

    public FlowDynamicUpdate(int type, int category, long id, long count, boolean liked, long userId) {
        this.type = type;
        this.category = category;
        this.id = id;
        this.count = count;
        this.liked = liked;
        this.userId = userId;
    }
}
