package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.android.musiccircle.fragment.MusicZoneMediaView;
import com.zaltatro.android.musiccircle.protocol.MusicZoneFollowProtocol;

import rx.functions.Func0;

/**
 * The follow tab's feed: the newest posts of the people the user follows, from the follow feed
 * request (page 0, from the newest post). Each load replaces the list, then the posts' play and
 * collect counts are refreshed. Load times go to the follow page's APM record ("41047").
 */
public class FollowPresenter extends MusicZoneBasePresenter {

    private static final String PAGE_KEY = "41047";

    public FollowPresenter(MusicZoneMediaView fragment) {
        super(fragment);
    }

    @Override
    public void loadData() {
        loadFeed(new Func0<MusicZoneResult>() {
            @Override
            public MusicZoneResult call() {
                return new MusicZoneFollowProtocol().fetchFollowPage(0, 0);
            }
        }, PAGE_KEY, "", "", 0);
    }

    /** Without force, only when the feed was not loaded yet. */
    @Override
    public void loadData(boolean force) {
        if (force || !feedLoaded) {
            loadData();
        }
    }

    @Override
    public void refresh() {
        loadData();
    }
}
