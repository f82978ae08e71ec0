package com.zaltatro.android.mv.fav;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.care.MVCareListResult;

import java.util.ArrayList;

/**
 * The favourite-MV list page and its presenter (MvPresenter). The presenter answers on the main
 * thread.
 */
public interface MvListContract {

    interface Callback {

        /** The cloud list's version, read by MvPresenter.checkUpdate. */
        void onCloudVersionLoaded(int mvCount);

        /** The user's favourite MVs stored on this device. */
        void onLocalMvsLoaded(ArrayList<MV> movies);

        /** A new list to show (the search result). */
        void onMvsRefreshed(ArrayList<MV> moves);

        /** How many of the MVs given to MvPresenter.deleteMvs were removed. */
        void onBatchDeleteResult(int mvCount);

        /** The MV at position was removed from the favourites. */
        void onMvDeleted(int position);

        /** The cloud list after a sync; null when it could not be fetched. */
        void onSyncResult(MVCareListResult result);

        /**
         * -1: no MV or no hash, 0: downloaded, 1: already in the download list, 2: pick a quality
         * from select.
         */
        void onDownloadStateChecked(int state, MV mv, MvSelectDialog.MvSelectEntity select);
    }
}
