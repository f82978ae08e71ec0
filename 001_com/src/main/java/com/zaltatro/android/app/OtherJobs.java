/*
 * Runs one-off startup work on a background executor. First it may remove duplicate local songs,
 * then it checks storage, then it extracts the FM resource package, and last it sets the
 * auto-login preference flag. When storage is full, both the extraction and the flag are skipped.
 * A dialog is then posted to the activity's UI thread, and its only button exits the application.
 * doJobs touches the database and files, so it should only ever run through runJobs.
 */
package com.zaltatro.android.app;

import android.app.Activity;
import android.view.View;

import com.zaltatro.android.app.dialog.custom.CommonDialog;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.module.fm.resource.FmResourceExtractor;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.common.utils.TaskExecutor;
import com.zaltatro.framework.database.LocalSongDao;
import com.zaltatro.viper.R;

class OtherJobs {

    /**
     * The activity is captured so that a full-storage dialog can later be posted back to its UI
     * thread.
     */
    public void runJobs(final Activity activity) {
        TaskExecutor.getInstance().execute(new Runnable() {
            public void run() {
                doJobs(activity);
            }
        });
    }

    private void doJobs(final Activity activity) {
        // The duplicate cleanup runs before the storage check, so it happens even when storage
        // turns out to be full.
        mergeDatabaseIfNeeded();
        if (DisplayUtils.isStorageFull()) {
            showDataFullDialog(activity);
            return;
        }

        boolean result = new FmResourceExtractor(KGApplication.getContext()).extract();
        if (DebugLog.isDebug) {
            DebugLog.e("OtherJobs", "解压FM资源包 result = " + result);
        }

        ListenSlideFragment.setCanAutuLoginSharedPreferences(true);
    }

    private void mergeDatabaseIfNeeded() {
        boolean unloginMerge = UserVipHelper.isDatabaseMergeNeeded();
        int count = UserVipHelper.getLocalRecordCount();
        // Cleanup needs both a pending merge and more than 5000 local records. With exactly 5000
        // records it is skipped.
        if (unloginMerge && count > 5000) {
            long start = System.currentTimeMillis();
            LocalSongDao.removeDuplicateSongs();
            if (DebugLog.isDebug) {
                DebugLog.d("database merge path time : " + (System.currentTimeMillis() - start));
            }
        }
    }

    private void showDataFullDialog(final Activity activity) {
        // doJobs runs on a worker thread, so the dialog is built and shown inside runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                CommonDialog dialog = new CommonDialog(activity);
                dialog.showTitle(activity.getString(R.string.data_full_tips));
                dialog.setCancelButtonVisibility(android.view.View.GONE);
                dialog.setOkButtonVisibility(android.view.View.VISIBLE);
                dialog.setOkText(activity.getString(R.string.data_full_OK));
                dialog.setContentText(activity.getString(R.string.data_full_message));
                // Cancel is hidden, so OK is the only button shown, and pressing it calls
                // KGApplication.exit().
                dialog.setOkListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        KGApplication.exit();
                    }
                });
                dialog.show();
            }
        });
    }

}
