package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;

/**
 * Loads, page by page, the users of one song's zone entry (its listeners or its collectors) into
 * a MusicZoneUserView.
 */
public interface ZonePresenter {

    /** Whether a next page may be asked for: no page is on its way and the last one was full. */
    boolean canLoad();

    /** Asks for the next page of the song's users; ownerId is the entry's owner. */
    void load(long ownerId, String hash, int type);

    /** Puts a user first in the list; a page that holds the same user does not show it twice. */
    void addUser(MusicZoneUserBean user);

    void destroy();
}
