/*
 * Song-list fee task that passes the songs and argument bundle straight to BatchDownloadFeeTask,
 * adding nothing of its own.
 */
package com.zaltatro.framework.musicfees;

import android.os.Bundle;

import com.zaltatro.android.common.entity.KGSong;

import java.util.ArrayList;

public class SongListFeeTask extends BatchDownloadFeeTask {
    public SongListFeeTask(ArrayList<KGSong> wrappers, Bundle args) {
        super(wrappers, args);

    }
}
