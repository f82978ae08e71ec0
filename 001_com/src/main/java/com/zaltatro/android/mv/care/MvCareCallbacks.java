package com.zaltatro.android.mv.care;

import android.app.Activity;

/** What a screen that lets the user follow ("care about") MVs hears back from MvCareManager. */
public class MvCareCallbacks {

    private MvCareCallbacks() {
    }

    /**
     * All methods are called on the main thread. onLikeResult answers refreshCareState;
     * onFavoriteResult and onUnfavoriteResult answer toggleCare.
     */
    public interface Callback {

        /** 1 when the MV is followed, 0 when it is not. */
        void onLikeResult(int likeStatus);

        /**
         * @param mod    true when the follow came about without the user asking (no toast wanted)
         * @param infoTag 1 on success, any other value on failure
         */
        void onFavoriteResult(boolean mod, int infoTag);

        /** @param infoTag 2 on success, any other value on failure */
        void onUnfavoriteResult(int infoTag);

        /** The activity that a login prompt opens from; may be null. */
        Activity getHostActivity();
    }
}
