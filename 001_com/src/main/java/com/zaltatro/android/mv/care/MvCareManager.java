package com.zaltatro.android.mv.care;

import android.app.Activity;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.common.entity.MV;
import com.zaltatro.common.environment.UserVipHelper;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Reads and toggles whether the logged-in user follows an MV. Changes go to the local follow list
 * (MVCareDao) as pending rows, which the follow-list sync sends to the server later. The database
 * work runs on an IO thread; every answer reaches the callback on the main thread. A user who is
 * not logged in is sent to the login page instead, and nothing is changed.
 */
public class MvCareManager {

    private final MvCareCallbacks.Callback callback;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public MvCareManager(MvCareCallbacks.Callback callback) {
        this.callback = callback;
    }

    /** Answers with onLikeResult(1) when the user follows mv, else onLikeResult(0). */
    public void refreshCareState(final MV mv) {
        final long userId = UserVipHelper.getUserId();
        if (mv == null || userId <= 0) {
            return;
        }
        subscriptions.add(Observable.just(mv)
                .subscribeOn(Schedulers.io())
                .map(new Func1<MV, Integer>() {
                    @Override
                    public Integer call(MV m) {
                        return MVCareDao.isMvCared(userId, m.getVideoId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        callback.onLikeResult(status);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    /**
     * Unfollows mv when the user follows it (onUnfavoriteResult: 2 on success, -2 on failure),
     * else follows it (onFavoriteResult(false, 1) on success, (false, -1) on failure).
     */
    public void toggleCare(final MV mv) {
        if (mv == null) {
            return;
        }
        final long userId = UserVipHelper.getUserId();
        if (userId <= 0) {
            Activity activity = callback.getHostActivity();
            if (activity != null) {
                NavigationUtils.startLogin(activity);
            }
            return;
        }
        subscriptions.add(Observable.just(mv)
                .subscribeOn(Schedulers.io())
                .map(new Func1<MV, int[]>() {
                    @Override
                    public int[] call(MV m) {
                        if (MVCareDao.isMvCared(userId, m.getVideoId()) == 1) {
                            int result;
                            try {
                                result = MVCareDao.deleteMvFromCare(userId, m.getVideoId());
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                result = -2;
                            }
                            return new int[]{0, result == 2 ? 2 : -2};
                        }
                        int result = MVCareDao.addMvToCare(userId, m);
                        return new int[]{1, result > 0 ? 1 : -1};
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<int[]>() {
                    @Override
                    public void call(int[] result) {
                        if (result[0] == 1) {
                            callback.onFavoriteResult(false, result[1]);
                        } else {
                            callback.onUnfavoriteResult(result[1]);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        callback.onFavoriteResult(false, -1);
                    }
                }));
    }

    /** Drops the work still running; the callback hears nothing more. */
    public void release() {
        subscriptions.clear();
    }
}
