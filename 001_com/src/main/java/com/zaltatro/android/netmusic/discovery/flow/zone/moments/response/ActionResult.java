package com.zaltatro.android.netmusic.discovery.flow.zone.moments.response;

/** The answer to an action on a dynamic (delete, like, report). */
public class ActionResult extends MomentsResult {
}
