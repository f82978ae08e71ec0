package com.zaltatro.android.netmusic.bills.userinfo;

import com.zaltatro.framework.netmusic.bills.singer.SingerKgIdLoader;

/**
 * Callbacks of the singer page's user look-up (SingerBillPresenter).
 */
public class SingerBillHelper {

    public interface Listener {
        /** The users linked to the asked singer ids; null when the request failed. */
        void onUserInfoLoaded(SingerKgIdLoader.SingerKgIdResult result);
    }
}
