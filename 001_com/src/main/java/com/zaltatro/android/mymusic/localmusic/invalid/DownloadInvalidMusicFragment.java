/*
 * Invalid-song screen for download management, with source type 15 and encrypt-bar type 3. Each
 * delete, single or batch, finds DownloadTask records by file path on an io thread. It then calls
 * KGSystemUtil.deleteAudio on the main thread: action 12 for one task and 9 for the selected set.
 * Tracks with no task record are skipped and errors are ignored.
 */
package com.zaltatro.android.mymusic.localmusic.invalid;

import android.content.Intent;
import android.view.View;

import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.LocalMusic;
import com.zaltatro.android.common.utils.KGSystemUtil;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class DownloadInvalidMusicFragment extends AbsInvalidMusicFragment {

    @Override
    protected void deleteMusic(LocalMusic localMusic) {
        // Looks up the track's download record by file path; with no record nothing is deleted.
        Subscription s = rx.Observable.just(localMusic).subscribeOn(Schedulers.io()).map(new Func1<LocalMusic, DownloadTask>() {
            @Override
            public DownloadTask call(LocalMusic local) {
                return DownloadTaskDao.queryTask(local.getFileInfo().getFilePath());
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadTask>() {
            @Override
            public void call(DownloadTask task) {
                if (task != null) {
                    Intent intent = new Intent();
                    // The title comes from the "title_key" argument, and playlist is passed as an
                    // int 0, while deleteTasks passes a long.
                    intent.putExtra("mTitle", getArguments().getString("title_key"));
                    intent.putExtra("playlist", 0);
                    KGSystemUtil.deleteAudio(getContext(), task, 12, intent);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
        subscriptions.add(s);
    }

    @Override
    protected void onViewClick(View view) {
        int id = view.getId();
        // Any view other than the remove button goes to the base handler.
        if (id != R.id.btn_remove) {
            super.onViewClick(view);
        } else {
            // An empty selection shows a toast and starts no background work.
            if (LoginManager.isSelectionEmpty()) {
                showToast(R.string.select_audio_to_remove);
                return;
            }
            Subscription s = rx.Observable.just("").subscribeOn(Schedulers.io()).map(new Func1<String, DownloadTask[]>() {
                @Override
                public DownloadTask[] call(String s) {
                    // Selected adapter positions are mapped to file paths and queried in one call;
                    // null comes back when no tasks match, and deleteTasks then does nothing.
                    int[] selects = LoginManager.getSelectedPositions();
                    ArrayList<String> pathList = new ArrayList<String>();
                    for (int i = 0; i < selects.length; i++) {
                        pathList.add(adapter.getMusic(selects[i]).getFileInfo().getFilePath());
                    }
                    List<DownloadTask> list = DownloadTaskDao.queryTasks(pathList);
                    if (list != null && list.size() > 0) {
                        DownloadTask[] tasks = new DownloadTask[list.size()];
                        list.toArray(tasks);
                        return tasks;
                    }
                    return null;
                }
            }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<DownloadTask[]>() {
                @Override
                public void call(DownloadTask[] tasks) {
                    deleteTasks(tasks);
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {

                }
            });
            subscriptions.add(s);
        }
    }

    /**
     * A null or empty array is a no-op; otherwise deleteAudio runs in edit mode with the
     * download-media title and action 9.
     */
    public void deleteTasks(DownloadTask[] mSelectedFiles) {
        if (mSelectedFiles != null && mSelectedFiles.length > 0) {
            Intent intent = new Intent();
            intent.putExtra("mTitle", getString(R.string.kg_title_download_media));
            intent.putExtra("playlist", 0L);
            intent.putExtra("isedit", true);
            KGSystemUtil.deleteAudio(getContext(), mSelectedFiles, 9, intent);
        }
    }

    @Override
    protected int getSourceType() {
        return 15;
    }

    @Override
    protected int getEncryptBarType() {
        return 3;
    }
}
