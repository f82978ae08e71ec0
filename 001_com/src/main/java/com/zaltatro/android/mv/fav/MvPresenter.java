package com.zaltatro.android.mv.fav;

import android.text.TextUtils;

import com.zaltatro.android.common.entity.MV;
import com.zaltatro.android.common.widget.MvSelectDialog;
import com.zaltatro.android.mv.care.MVCareDao;
import com.zaltatro.android.mv.care.MVCareFetcher;
import com.zaltatro.android.mv.care.MVCareListResult;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.settings.CommonSettingPrefs;
import com.zaltatro.framework.database.DownloadTaskDao;
import com.zaltatro.framework.database.MvDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Work behind the favourite-MV list page: the device's follow list (MVCareDao, through MvUtils),
 * the cloud follow list (MVCareFetcher) and the download state of one MV. Database and network
 * work runs on an IO thread; every answer reaches the callback on the main thread.
 */
public class MvPresenter {

    /** One page of the cloud follow list holds the whole list. */
    private static final int CLOUD_PAGE_SIZE = 500;

    private final MvListContract.Callback callback;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public MvPresenter(MvListContract.Callback callback) {
        this.callback = callback;
    }

    /** The user's favourite MVs stored on this device (onLocalMvsLoaded). */
    public void loadMvList() {
        final long userId = UserVipHelper.getUserId();
        run(new Func1<Object, ArrayList<MV>>() {
            @Override
            public ArrayList<MV> call(Object o) {
                return MvUtils.getFavMvs(userId);
            }
        }, new Action1<ArrayList<MV>>() {
            @Override
            public void call(ArrayList<MV> mvs) {
                callback.onLocalMvsLoaded(mvs);
            }
        });
    }

    /** The MVs of list whose name or singer holds the keyword, ignoring case (onMvsRefreshed). */
    public void search(final ArrayList<MV> list, final String keyword) {
        run(new Func1<Object, ArrayList<MV>>() {
            @Override
            public ArrayList<MV> call(Object o) {
                ArrayList<MV> found = new ArrayList<>();
                String key = keyword == null ? "" : keyword.toLowerCase(Locale.getDefault());
                for (MV mv : list) {
                    if (contains(mv.getMvName(), key) || contains(mv.getSinger(), key)) {
                        found.add(mv);
                    }
                }
                return found;
            }
        }, new Action1<ArrayList<MV>>() {
            @Override
            public void call(ArrayList<MV> mvs) {
                callback.onMvsRefreshed(mvs);
            }
        });
    }

    /**
     * With force the cloud follow list is fetched; on status 1 it replaces the device's list and
     * its version is stored (onSyncResult, null when the fetch failed). Without force the device's
     * list is current and nothing is fetched.
     */
    public void sync(boolean force) {
        if (!force) {
            return;
        }
        final long userId = UserVipHelper.getUserId();
        run(new Func1<Object, MVCareListResult>() {
            @Override
            public MVCareListResult call(Object o) {
                MVCareListResult result = new MVCareFetcher().fetchCareList(1, CLOUD_PAGE_SIZE);
                if (result != null && result.getStatus() == 1) {
                    MVCareDao.clearCareMvs(userId);
                    if (result.getInfos() != null && result.getInfos().size() > 0) {
                        MVCareDao.addMvsToCare(userId, result.getInfos());
                    }
                    CommonSettingPrefs.getInstance().setFocusMvListVer(result.getVer());
                }
                return result;
            }
        }, new Action1<MVCareListResult>() {
            @Override
            public void call(MVCareListResult result) {
                callback.onSyncResult(result);
            }
        });
    }

    /** Reads the cloud follow list's version (onCloudVersionLoaded). */
    public void checkUpdate() {
        run(new Func1<Object, MVCareListResult>() {
            @Override
            public MVCareListResult call(Object o) {
                return new MVCareFetcher().fetchCareList(1, 1);
            }
        }, new Action1<MVCareListResult>() {
            @Override
            public void call(MVCareListResult result) {
                if (result != null && result.getStatus() == 1) {
                    callback.onCloudVersionLoaded(result.getVer());
                }
            }
        });
    }

    /**
     * Follows each MV of the list that the user doesn't follow yet: pending rows of the device's
     * follow list, which the follow-list sync sends on.
     */
    public void uploadMvList(final ArrayList<MV> list) {
        final long userId = UserVipHelper.getUserId();
        if (list == null || userId <= 0) {
            return;
        }
        run(new Func1<Object, Object>() {
            @Override
            public Object call(Object o) {
                for (MV mv : list) {
                    if (mv != null && MVCareDao.isMvCared(userId, mv.getVideoId()) != 1) {
                        MVCareDao.addMvToCare(userId, mv);
                    }
                }
                return null;
            }
        }, null);
    }

    /** Unfollows one MV; onMvDeleted(position) once it is gone. */
    public void deleteMv(final int position, final MV mv) {
        final long userId = UserVipHelper.getUserId();
        if (mv == null) {
            return;
        }
        run(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                return MVCareDao.deleteMvFromCare(userId, mv.getVideoId());
            }
        }, new Action1<Integer>() {
            @Override
            public void call(Integer result) {
                if (result != null && result == 2) {
                    callback.onMvDeleted(position);
                }
            }
        });
    }

    /** Unfollows the MVs; onBatchDeleteResult with how many were removed. */
    public void deleteMvs(final List<MV> mvs) {
        final long userId = UserVipHelper.getUserId();
        run(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                List<Integer> videoIds = new ArrayList<>();
                if (mvs != null) {
                    for (MV mv : mvs) {
                        videoIds.add(mv.getVideoId());
                    }
                }
                return MVCareDao.deleteMvsFromCare(userId, videoIds);
            }
        }, new Action1<Integer>() {
            @Override
            public void call(Integer count) {
                callback.onBatchDeleteResult(count == null ? 0 : count);
            }
        });
    }

    /**
     * The download state of one MV (onDownloadStateChecked): -1 without an MV or hash, 0 when it
     * is downloaded, 1 when it is in the download list, else 2 with its sizes for the picker.
     */
    public void checkDownload(final MV mv) {
        run(new Func1<Object, Integer>() {
            @Override
            public Integer call(Object o) {
                if (mv == null || TextUtils.isEmpty(mv.getMvHash())) {
                    return -1;
                }
                if (MvDao.isDownloaded(mv)) {
                    return 0;
                }
                if (DownloadTaskDao.queryTaskByHash(mv.getMvHash()) != null) {
                    return 1;
                }
                return 2;
            }
        }, new Action1<Integer>() {
            @Override
            public void call(Integer state) {
                MvSelectDialog.MvSelectEntity select = null;
                if (state == 2) {
                    select = new MvSelectDialog.MvSelectEntity();
                    select.title = mv.getMvName();
                    select.leSize = mv.getLeSize();
                    select.sdSize = mv.getSdSize();
                    select.hdSize = mv.getHdSize();
                    select.sqSize = mv.getSqSize();
                    select.rqSize = mv.getRqSize();
                }
                callback.onDownloadStateChecked(state, mv, select);
            }
        });
    }

    /** Drops the work still running; the callback hears nothing more. */
    public void release() {
        subscriptions.clear();
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase(Locale.getDefault()).contains(key);
    }

    private <T> void run(Func1<Object, T> work, final Action1<T> answer) {
        subscriptions.add(Observable.just(null)
                .subscribeOn(Schedulers.io())
                .map(work)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T value) {
                        if (answer != null) {
                            answer.call(value);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }
}
