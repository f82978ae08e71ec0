package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.userfeedback.ReportIllContentActivity;
import com.zaltatro.framework.service.entity.KGMusicWrapper;

/**
 * The player menu's "report song": asks once, then opens the report page for the song with the
 * same extras as SongInfoDialog's report entry (song, singer, hash and duration).
 */
public class SongReportDialog {

    public static void show(final Activity activity, final KGMusicWrapper song) {
        if (activity == null || activity.isFinishing() || song == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(song.getDisplayName())
                .setMessage("举报不良内容")
                .setPositiveButton("举报", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle extras = new Bundle();
                        extras.putString(ReportIllContentActivity.ILL_CONTENT_SONG, song.getDisplayName());
                        extras.putString(ReportIllContentActivity.ILL_CONTENT_SINGER, song.getSingerName());
                        extras.putString(ReportIllContentActivity.ILL_CONTENT_HASH, song.getHash());
                        extras.putString(ReportIllContentActivity.ILL_CONTENT_SING_TIME, String.valueOf(song.getDuration()));
                        activity.startActivity(new Intent(activity, ReportIllContentActivity.class).putExtras(extras));
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
