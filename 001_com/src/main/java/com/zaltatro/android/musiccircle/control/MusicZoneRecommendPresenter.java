package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.musiccircle.bean.MusicZoneBean;
import com.zaltatro.android.musiccircle.fragment.MusicZoneCallbacks;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the recommend tab's loaded posts in step with what changes elsewhere: a user followed or
 * unfollowed (the follow state of all that user's posts) or a post changed, and redraws the list.
 */
public class MusicZoneRecommendPresenter implements MusicZoneCallbacks.ZoneCallback {

    private final MusicZoneCallbacks.ListCallback listCallback;
    private final List<MusicZoneBean> beans = new ArrayList<MusicZoneBean>();

    public MusicZoneRecommendPresenter(MusicZoneCallbacks.ListCallback listCallback) {
        this.listCallback = listCallback;
    }

    /** A new load starts; the posts it brings replace the held ones. */
    @Override
    public void onRefresh() {
        beans.clear();
    }

    @Override
    public void onListLoaded(List<MusicZoneBean> loaded) {
        beans.clear();
        if (loaded != null) {
            beans.addAll(loaded);
        }
    }

    /** The same post (user and file) loaded again with new values. */
    @Override
    public void onBeanChanged(MusicZoneBean bean) {
        for (int i = 0; i < beans.size(); i++) {
            MusicZoneBean held = beans.get(i);
            if (held.userid == bean.userid && held.fileid == bean.fileid) {
                beans.set(i, bean);
            }
        }
        listCallback.notifyDataChanged();
    }

    /** The user's follow state changed to state; all their posts show it. */
    @Override
    public void onLoadProgress(long userId, int state) {
        for (MusicZoneBean bean : beans) {
            if (bean.userid == userId) {
                bean.followType = state;
            }
        }
        listCallback.notifyDataChanged();
    }

    @Override
    public void onDestroy() {
        beans.clear();
    }
}
