package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.musiccircle.bean.MusicZoneResult;
import com.zaltatro.android.musiccircle.fragment.MusicZoneMediaView;
import com.zaltatro.android.musiccircle.protocol.MusicZoneFeedProtocol;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.framework.database.MusicZoneRecommendDao;

import rx.functions.Func0;

/**
 * The recommend tab's feed: the recommended posts from the feed request (from the start), kept in
 * the recommend table for the logged-in user so the page can tell how many it holds. Each load
 * replaces the list, then the posts' counts are refreshed. Load times go to the recommend page's
 * APM record ("41039").
 */
public class MusicZoneFollowPresenter extends MusicZoneBasePresenter {

    private static final String PAGE_KEY = "41039";

    public MusicZoneFollowPresenter(MusicZoneMediaView fragment) {
        super(fragment);
    }

    @Override
    public void loadData() {
        loadFeed(new Func0<MusicZoneResult>() {
            @Override
            public MusicZoneResult call() {
                MusicZoneResult result = new MusicZoneFeedProtocol().fetchFeed(0);
                if (result.status == 1 && result.beanList != null && UserVipHelper.hasLoginUser()) {
                    long userId = UserVipHelper.getLoginUserId();
                    MusicZoneRecommendDao.deleteByUser(userId);
                    MusicZoneRecommendDao.insertRecommendations(result.beanList, userId);
                }
                return result;
            }
        }, PAGE_KEY, "0", "1", 1);
    }

    @Override
    protected void onFeedAnswered() {
        fragment.resetLoadState();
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
