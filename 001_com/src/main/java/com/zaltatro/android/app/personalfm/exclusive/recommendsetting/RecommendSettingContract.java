package com.zaltatro.android.app.personalfm.exclusive.recommendsetting;

import com.zaltatro.android.app.personalfm.exclusive.recommendsetting.adapter.RecommendSettingSongAdapter;
import com.zaltatro.android.common.delegate.DelegateFragment;

/**
 * What the pages of the recommendation settings offer to the objects that load and edit their
 * lists.
 */
public interface RecommendSettingContract {

    /** The page listing the songs the recommendations are based on. */
    interface SongView {
        RecommendSettingSongAdapter getSongAdapter();

        /** The page itself, for dialogs, toasts and navigation. */
        DelegateFragment getFragment();

        /** Shows the empty layout in place of the list. */
        void showEmptyState();

        /** Leaves the multi-select edit mode. */
        void quitEditMode();

        /** Shows the edit-mode title's selected count again after songs were removed. */
        void refreshHeader();
    }

    /** The page listing the songs the user asked not to be recommended. */
    interface AbandonView {
    }
}
