package com.zaltatro.dto.sing.main;

/**
 * The number of new posts by the user's friends (followed players), shown on the ktv home page.
 */
public class FriendRedPointNum {
    private int count;

    public int getCount() {
        return count;
    }
}
