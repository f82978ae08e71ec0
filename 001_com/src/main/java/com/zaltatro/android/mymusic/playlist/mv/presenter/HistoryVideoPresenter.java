package com.zaltatro.android.mymusic.playlist.mv.presenter;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;

import com.tencent.qmethod.pandoraex.monitor.ContactsMonitor;
import com.zaltatro.android.app.login.LoginManager;
import com.zaltatro.android.common.entity.DownloadTask;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.utils.MvCacheUtils;
import com.zaltatro.android.download.DownloadManager;
import com.zaltatro.android.mv.MvPlaybackHelper;
import com.zaltatro.android.mymusic.playlist.mv.entity.HistoryItem;
import com.zaltatro.android.mymusic.playlist.mv.entity.HistoryVideoItem;
import com.zaltatro.android.mymusic.playlist.mv.view.HistoryVideoAdapter;
import com.zaltatro.android.mymusic.playlist.mv.view.HistoryVideoView;
import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.filemanager.entity.KGFile;
import com.zaltatro.common.filemanager.entity.mv.MvFileHolders;
import com.zaltatro.common.filemanager.service.util.DownloadFacade;
import com.zaltatro.common.utils.DebugLog;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.MvDao;
import com.zaltatro.framework.database.MvRecentContract;
import com.zaltatro.framework.share.helper.ShareHelper;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The video history's data: the recently played videos (table mv_recent, newest first) with the
 * details the MV table keeps for them, and the row actions (play, download, share, delete).
 */
public class HistoryVideoPresenter {

    private final HistoryVideoView view;
    private Subscription loadSubscription;

    public HistoryVideoPresenter(HistoryVideoView view) {
        this.view = view;
    }

    /** Reads the history off the main thread and shows it; an empty history shows the empty view. */
    public void load() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
        loadSubscription = Observable.just((Object) null).observeOn(Schedulers.io())
                .map(new Func1<Object, List<HistoryItem>>() {
                    @Override
                    public List<HistoryItem> call(Object o) {
                        List<HistoryItem> items = queryHistory();
                        view.waitForFragmentFirstStart();
                        return items;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<HistoryItem>>() {
                    @Override
                    public void call(List<HistoryItem> items) {
                        HistoryVideoAdapter adapter = view.getAdapter();
                        adapter.setData(items);
                        adapter.notifyDataSetChanged();
                        view.scrollToPosition(items.isEmpty() ? View.VISIBLE : View.GONE);
                        view.hideLoadingState();
                        view.onDataChanged();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.logException(throwable);
                        view.hideLoadingState();
                    }
                });
        view.getPresenter().add(loadSubscription);
    }

    public void refresh() {
        load();
    }

    public void reload() {
        load();
    }

    /** A login changes which videos count as followed, so the list is read again. */
    public void onUserLogin() {
        load();
    }

    /** Marks the rows of the video with this hash as downloaded. */
    public void onDownloadComplete(String hash) {
        if (TextUtils.isEmpty(hash)) {
            return;
        }
        HistoryVideoAdapter adapter = view.getAdapter();
        List<HistoryItem> items = adapter.getDatas();
        for (int i = 0; items != null && i < items.size(); i++) {
            HistoryVideoItem item = (HistoryVideoItem) items.get(i);
            if (hash.equalsIgnoreCase(item.getSong().getHash())) {
                item.setDownloaded(true);
                adapter.refreshItem(i, false);
            }
        }
    }

    /** The page goes to the background: an open row menu closes. */
    public void pause() {
        view.getAdapter().setMenuAnimationListener(null);
    }

    public void release() {
        if (loadSubscription != null && !loadSubscription.isUnsubscribed()) {
            loadSubscription.unsubscribe();
        }
    }

    public void onItemClick(com.zaltatro.common.widget.recyclerview.KGRecyclerView recyclerView, View v, int position, long id) {
        HistoryVideoItem item = getItem(position);
        if (item == null || item.isUnavailable()) {
            return;
        }
        MV mv = item.getSong();
        if (TextUtils.isEmpty(mv.getCoverUrl())) {
            mv.setCoverUrl(MvPlaybackHelper.buildCoverUrl(mv.getHash()));
        }
        new MvPlaybackHelper(view.getFragment()).playMv(mv, -1);
    }

    /**
     * Downloads the video at the best quality whose file the app knows (from playing it); a video
     * with no known file can't be downloaded here.
     */
    public void downloadItem(int position, View anchor) {
        HistoryVideoItem item = getItem(position);
        if (item == null) {
            return;
        }
        if (item.isDownloaded()) {
            view.getFragment().showToast("MV已下载");
            return;
        }
        KGFile best = null;
        List<KGFile> files = MvCacheUtils.getMvFiles(item.getSong());
        for (int i = 0; files != null && i < files.size(); i++) {
            KGFile f = files.get(i);
            if (f != null && (best == null || f.getQuality() > best.getQuality())) {
                best = f;
            }
        }
        if (best == null) {
            view.getFragment().showToast("MV资源失效");
            return;
        }
        // The download manager's video tab lists the task; it is recorded once per file.
        if (DownloadTaskDao.queryTaskByKey(best.getFileKey()) == null) {
            DownloadTask task = DownloadManager.createDownloadTask(best, item.getSong().getId(), false);
            task.setMvId(item.getSong().getId());
            task.setHash(item.getSong().getHash());
            DownloadTaskDao.insertTask(task);
        }
        DownloadFacade.startDownload(best, MvFileHolders.mvDownloadHolder(""), true);
        BroadcastUtils.send(new Intent("com.zaltatro.viper.add_mv_to_download_manager"));
    }

    public void shareItem(int position) {
        HistoryVideoItem item = getItem(position);
        if (item != null && !item.isUnavailable()) {
            ShareHelper.shareMv(view.getFragment(), item.getSong());
        }
    }

    public void deleteItem(int position) {
        HistoryVideoItem item = getItem(position);
        if (item == null) {
            return;
        }
        List<HistoryVideoItem> removed = new ArrayList<>();
        removed.add(item);
        delete(removed);
    }

    /** The edit window's remove button deletes the selected videos from the history. */
    public void onEditButtonClick(View v) {
        if (v.getId() != R.id.btn_remove) {
            return;
        }
        long[] ids = LoginManager.getSelectedIds();
        if (ids == null || ids.length == 0) {
            view.getFragment().showToast(R.string.select_audio_to_remove);
            return;
        }
        List<HistoryVideoItem> removed = new ArrayList<>();
        List<HistoryItem> items = view.getAdapter().getDatas();
        for (int i = 0; items != null && i < items.size(); i++) {
            HistoryVideoItem item = (HistoryVideoItem) items.get(i);
            for (long id : ids) {
                if (item.getSong().getId() == id) {
                    removed.add(item);
                    break;
                }
            }
        }
        view.getFragment().exitEditMode();
        delete(removed);
    }

    /** Sets the followed state of the row and redraws it on the main thread. */
    public Subscription updateFavorite(final int position, final boolean liked) {
        return Observable.just(position).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer p) {
                        HistoryVideoItem item = getItem(p);
                        if (item != null) {
                            item.setLiked(liked);
                            view.getAdapter().refreshItem(p, false);
                        }
                    }
                });
    }

    private HistoryVideoItem getItem(int position) {
        List<HistoryItem> items = view.getAdapter().getDatas();
        if (items == null || position < 0 || position >= items.size()) {
            return null;
        }
        return (HistoryVideoItem) items.get(position);
    }

    /** Removes the rows from the list at once and their history entries off the main thread. */
    private void delete(final List<HistoryVideoItem> removed) {
        if (removed.isEmpty()) {
            return;
        }
        HistoryVideoAdapter adapter = view.getAdapter();
        adapter.getDatas().removeAll(removed);
        adapter.notifyDataSetChanged();
        if (adapter.getDataCount() == 0) {
            view.scrollToPosition(View.VISIBLE);
        }
        view.onDataChanged();
        Subscription subscription = Observable.just(removed).observeOn(Schedulers.io())
                .subscribe(new Action1<List<HistoryVideoItem>>() {
                    @Override
                    public void call(List<HistoryVideoItem> items) {
                        ContentResolver resolver = KGCommonApplication.getContext().getContentResolver();
                        for (HistoryVideoItem item : items) {
                            try {
                                resolver.delete(MvRecentContract.contentUri, "hash = ?",
                                        new String[]{item.getSong().getHash()});
                            } catch (Exception e) {
                                DebugLog.logException(e);
                            }
                        }
                    }
                });
        view.getPresenter().add(subscription);
    }

    /** The history rows, newest first, each with the MV table's details when it keeps them. */
    private static List<HistoryItem> queryHistory() {
        List<HistoryItem> items = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = ContactsMonitor.query(KGCommonApplication.getContext().getContentResolver(),
                    MvRecentContract.contentUri, new String[]{"hash"}, null, null, "recent_time DESC");
            while (cursor != null && cursor.moveToNext()) {
                String hash = cursor.getString(0);
                if (TextUtils.isEmpty(hash)) {
                    continue;
                }
                MV mv = MvDao.queryByHash(hash);
                boolean unavailable = mv == null;
                if (unavailable) {
                    mv = new MV("");
                    mv.setHash(hash);
                }
                items.add(new HistoryVideoItem(mv, unavailable, !unavailable && MvDao.isDownloaded(mv)));
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }
}
