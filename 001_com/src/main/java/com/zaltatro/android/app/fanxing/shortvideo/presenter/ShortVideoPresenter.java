package com.zaltatro.android.app.fanxing.shortvideo.presenter;

import android.text.TextUtils;

import com.zaltatro.android.app.fanxing.protocol.UserShortVideoApi;
import com.zaltatro.android.app.fanxing.shortvideo.entity.ShortVideoItem;
import com.zaltatro.android.app.fanxing.shortvideo.view.ShortVideoView;
import com.zaltatro.android.common.entity.MV;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Loads one user's short videos page by page into a ShortVideoView, with the user's avatar, name,
 * description and video count from the first page, and plays the list from a tapped video. Only
 * one page load runs at a time.
 */
public class ShortVideoPresenter {
    private static final int PAGE_SIZE = 20;

    private ShortVideoView view;
    private List<ShortVideoItem> items = new ArrayList<ShortVideoItem>();
    private int page = 0;
    private boolean hasMore = false;
    private boolean loading = false;
    /** The no-more tip is shown once, not on every scroll past the end. */
    private boolean noMoreShown = false;
    private Subscription subscription;

    public ShortVideoPresenter(ShortVideoView view) {
        this.view = view;
    }

    /** Loads the first page in place of what the list shows. */
    public void loadData(long userId) {
        if (loading) {
            return;
        }
        loading = true;
        subscription = Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, UserShortVideoApi.Result>() {
                    @Override
                    public UserShortVideoApi.Result call(Long id) {
                        UserShortVideoApi.Result result = new UserShortVideoApi().fetchUserVideos(id, 1, PAGE_SIZE);
                        // The page is shown once the fragment's opening has finished.
                        if (view != null) {
                            view.waitForStart();
                        }
                        return result;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserShortVideoApi.Result>() {
                    @Override
                    public void call(UserShortVideoApi.Result result) {
                        loading = false;
                        onFirstPage(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        loading = false;
                        onFirstPage(null);
                    }
                });
    }

    private void onFirstPage(UserShortVideoApi.Result result) {
        if (view == null) {
            return;
        }
        view.hideLoading();
        if (result == null || result.status != 1) {
            view.showRefresh();
            return;
        }
        page = 1;
        noMoreShown = false;
        hasMore = result.items.size() >= PAGE_SIZE;
        items = new ArrayList<ShortVideoItem>(result.items);
        view.showUserAvatar(result.avatarUrl);
        view.showUserName(result.userName);
        view.showUserDescription(result.description);
        view.showCount(result.total);
        if (items.isEmpty()) {
            view.showEmpty();
            return;
        }
        view.showContent();
        view.setItems(items);
    }

    /** Appends the next page; with showFooter the list shows its loading footer meanwhile. */
    public void loadNextPage(long userId, final boolean showFooter) {
        if (loading || view == null) {
            return;
        }
        if (!hasMore) {
            if (page > 0 && !noMoreShown) {
                noMoreShown = true;
                view.showNoMoreData();
            }
            return;
        }
        loading = true;
        view.setLoadingMore(true);
        if (showFooter) {
            view.showFooter();
        }
        subscription = Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, UserShortVideoApi.Result>() {
                    @Override
                    public UserShortVideoApi.Result call(Long id) {
                        return new UserShortVideoApi().fetchUserVideos(id, page + 1, PAGE_SIZE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserShortVideoApi.Result>() {
                    @Override
                    public void call(UserShortVideoApi.Result result) {
                        loading = false;
                        onNextPage(result, showFooter);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        loading = false;
                        onNextPage(null, showFooter);
                    }
                });
    }

    private void onNextPage(UserShortVideoApi.Result result, boolean showFooter) {
        if (view == null) {
            return;
        }
        if (showFooter) {
            view.hideFooter();
        }
        view.setLoadingMore(false);
        // A failed page can be asked for again on the next scroll to the end.
        if (result == null || result.status != 1) {
            return;
        }
        page++;
        hasMore = result.items.size() >= PAGE_SIZE;
        items.addAll(result.items);
        view.setItems(items);
    }

    /** Plays the whole list as an MV queue, from the tapped video on. */
    public void onItemClick(int position) {
        if (view == null || position < 0 || position >= items.size()) {
            return;
        }
        ArrayList<MV> mvs = new ArrayList<MV>();
        for (ShortVideoItem item : items) {
            mvs.add(convertToMv(item));
        }
        view.reportPlay(false);
        view.playMvs(mvs, position, String.valueOf(items.get(position).getVideoId()));
    }

    private MV convertToMv(ShortVideoItem item) {
        MV mv = new MV("短片");
        mv.setHash(item.getMvHash());
        mv.setName(TextUtils.isEmpty(item.getTitle()) ? item.getName() : item.getTitle());
        mv.setCoverUrl(item.getCoverUrl());
        mv.setSingerName(item.getSingerName());
        mv.setDuration(item.getDuration());
        mv.setDisplayName(mv.getName());
        return mv;
    }

    /** Drops the page load on its way; its answer no longer reaches the view. */
    public void release() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        loading = false;
    }
}
