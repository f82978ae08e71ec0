package com.zaltatro.android.musiccircle.event;

import java.util.HashMap;

/** The follow state of users, by user id. */
public class FollowMapEvent {
    public HashMap<Long, Integer> followMap;
}
