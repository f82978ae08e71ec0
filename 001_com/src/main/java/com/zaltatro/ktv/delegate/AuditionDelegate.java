package com.zaltatro.ktv.delegate;

/**
 * The audition (talent-show) pages of the KTV module, as KtvTargetManager hands them out. The home
 * page passes the activity ids from its entrance setting before it opens AuditionMainFragment
 * (parent and child id) or AuditionRadioFragment (child id only).
 */
public abstract class AuditionDelegate {

    /** The audition event the next audition page belongs to. */
    public abstract void setParentActivityId(int parentActivityId);

    /** The round within that event the next audition page shows. */
    public abstract void setChildActivityId(int childActivityId);
}
