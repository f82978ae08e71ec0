package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.userfeedback.ReportIllContentActivity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The player menu's song report: opens the ill-content report page for the playing song, with the
 * song's name, singer, hash and length, as the song info dialog's report does.
 */
public class SongReportDialog {

    private SongReportDialog() {
    }

    public static void show(Activity activity, KGMusicWrapper song) {
        if (activity == null || activity.isFinishing() || song == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(ReportIllContentActivity.ILL_CONTENT_SONG, song.getDisplayName());
        data.putString(ReportIllContentActivity.ILL_CONTENT_SINGER, song.getSingerName());
        data.putString(ReportIllContentActivity.ILL_CONTENT_HASH, song.getHash());
        data.putString(ReportIllContentActivity.ILL_CONTENT_SING_TIME, String.valueOf(song.getDuration()));
        Intent intent = new Intent(activity, ReportIllContentActivity.class);
        intent.putExtras(data);
        activity.startActivity(intent);
    }
}
