package com.zaltatro.android.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zaltatro.common.base.AbsFrameworkFragment;
import com.zaltatro.common.utils.FileUtils;
import com.zaltatro.ktv.android.common.constant.KtvIntent;

import net.jaltador.small.AppBundle;
import net.jaltador.small.Small;

/**
 * The downloaded accompaniment page's actions on a local K-song file: open it or sing with it in
 * the K-song plug-in (the Small bundle AppBundle.ANDROIDKTV, whose entry activity gets the file
 * path in its intent; without the plug-in installed nothing opens), or delete it.
 */
public class DownloadListener2 {

    private static volatile DownloadListener2 instance;

    private final Context context;

    private DownloadListener2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static DownloadListener2 getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadListener2.class) {
                if (instance == null) {
                    instance = new DownloadListener2(context);
                }
            }
        }
        return instance;
    }

    /** Opens the downloaded accompaniment at path in the K-song plug-in. */
    public boolean openSong(String path, AbsFrameworkFragment fragment) {
        return launch(fragment, KtvIntent.localSongInfoFlag, path, false);
    }

    /** Opens the downloaded chorus work at path in the K-song plug-in. */
    public boolean openChorus(String path, AbsFrameworkFragment fragment) {
        return launch(fragment, KtvIntent.localSongInfoFlag, path, true);
    }

    /** Starts recording over the downloaded accompaniment at path. */
    public boolean singSong(String path, AbsFrameworkFragment fragment) {
        return launch(fragment, KtvIntent.recordAccompanyFlag, path, false);
    }

    /** Starts recording the partner's part of the downloaded chorus work at path. */
    public boolean singChorus(String path, AbsFrameworkFragment fragment) {
        return launch(fragment, KtvIntent.recordAccompanyFlag, path, true);
    }

    /** Deletes the downloaded accompaniment file. */
    public boolean deleteSong(String path) {
        return FileUtils.deleteFile(path);
    }

    /** Deletes the downloaded chorus work's file. */
    public boolean deleteChorus(String path) {
        return FileUtils.deleteFile(path);
    }

    private boolean launch(AbsFrameworkFragment fragment, String key, String path, boolean chorus) {
        if (path == null || !Small.isInstalled(AppBundle.ANDROIDKTV)) {
            return false;
        }
        String entry = Small.getEntryActivity(AppBundle.ANDROIDKTV);
        if (entry == null) {
            return false;
        }
        Activity activity = fragment != null ? fragment.getActivity() : null;
        Intent intent = new Intent().setClassName(activity != null ? activity : context, entry);
        intent.putExtra(key, path);
        if (chorus) {
            intent.putExtra(KtvIntent.recordChorusSongInfoKey, path);
        }
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }
}
