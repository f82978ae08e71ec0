package com.zaltatro.android.netmusic.discovery.relativelist.presenter;

import android.util.LongSparseArray;

import com.zaltatro.android.netmusic.discovery.relativelist.entity.RelativeListItem;
import com.zaltatro.common.userCenter.FollowUser;

import java.util.ArrayList;

/**
 * What a relative list page and its {@link RelativeListPresenter} tell each other.
 */
public interface RelativeListContract {

    /**
     * The page's side: the presenter reports its loads here.
     */
    interface RelativeListConfig {
        /** Called on the loading thread before the list is fetched. */
        void onLoadStart();

        /**
         * The whole flat list (headers and their entries) and, apart, the tag headers alone, in
         * the same order.
         */
        void onDataLoaded(ArrayList<RelativeListItem> list, ArrayList<RelativeListItem> relativeArray);

        void onLoadFailed();

        /** The users that the logged-in user follows, keyed by user id. */
        void onFollowStateLoaded(LongSparseArray<FollowUser> followStateArray);
    }
}
