/*
 * Callback contracts for the music-zone list: ZoneCallback is driven by the list screen, and
 * ListCallback is what the screen exposes back to the object it drives.
 */
package com.zaltatro.android.musiccircle.fragment;

import com.zaltatro.android.musiccircle.adapter.MusicZoneMediaAdapter;
import com.zaltatro.android.musiccircle.bean.MusicZoneBean;

import java.util.List;

public class MusicZoneCallbacks {
    /**
     * Driven by the recommend page, which forwards refreshes, loaded lists, song and follow
     * events, and teardown to its implementation.
     */
    public interface ZoneCallback {
        void onRefresh();

        void onListLoaded(List<MusicZoneBean> beans);

        void onBeanChanged(MusicZoneBean bean);

        /**
         * The recommend page calls this with an event's id followed by its state.
         */
        void onLoadProgress(long progress, int beanId);

        void onDestroy();

    }

    /**
     * Implemented by MusicZoneRecommendFragment so that a ZoneCallback can reach its adapter,
     * toasts and refresh notifications.
     */
    public interface ListCallback {
        MusicZoneMediaAdapter getAdapter();

        void showToast(String msg, int length);

        void setZoneList(List<MusicZoneBean> beans);

        void notifyDataChanged();

        void dismissProgressDialog();
    }
}
