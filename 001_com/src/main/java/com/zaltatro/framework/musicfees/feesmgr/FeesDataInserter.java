package com.zaltatro.framework.musicfees.feesmgr;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * Receives from the play service each song whose fee status it learnt, and saves that status.
 */
class FeesDataInserter extends IFeesDataInsertCallback.Stub {

    @Override
    public void insertData(KGMusicWrapper kGMusicWrapper) {
        if (kGMusicWrapper != null) {
            FeesDataUpdater.newTaskFactory().insertTask(kGMusicWrapper).execute();
        }
    }
}
