package com.zaltatro.android.app.player.runmode.runresult.contract;

import android.app.Dialog;

import com.zaltatro.framework.service.entity.KGMusicWrapper;

/** What the run result screen asks of its controller. */
public interface RunResultController {
    /** Plays the run's song at this row of the list. */
    void playSong(KGMusicWrapper song, int position);

    /** Shows the picture at imagePath in place of the route, or the route map for the default picture. */
    void showImage(String imagePath, boolean defaultImage);

    /** Stops what the screen started before it is closed. */
    void prepareClose();

    /** The dialog that asks before the result screen closes. */
    Dialog createCloseDialog();

    void release();
}
