package com.zaltatro.android.app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltatro.android.app.userfeedback.ReportIllContentActivity;
import com.zaltatro.common.filemanager.entity.KGFile;

/**
 * The song info dialog's options outside its report mode. Option 0, the dialog's only option
 * ("举报不良内容"), opens the ill-content report page for the file with the same extras as the
 * dialog's own report entry: the file's name, singer, hash and duration.
 */
public class SongInfoOptionHelper {

    public static void handleOption(Context context, KGFile file) {
        if (context == null || file == null) {
            return;
        }
        Bundle data = new Bundle();
        data.putString(ReportIllContentActivity.ILL_CONTENT_SONG, file.getDisplayName());
        data.putString(ReportIllContentActivity.ILL_CONTENT_SINGER, file.getSingerName());
        data.putString(ReportIllContentActivity.ILL_CONTENT_HASH, file.getFileHash());
        data.putString(ReportIllContentActivity.ILL_CONTENT_SING_TIME, String.valueOf(file.getDuration()));
        Intent intent = new Intent(context, ReportIllContentActivity.class);
        intent.putExtras(data);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
