package com.zaltatro.android.musiccircle.control;

import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.musiccircle.bean.MusicZoneDetailResult;
import com.zaltatro.android.musiccircle.bean.MusicZoneUserBean;
import com.zaltatro.android.musiccircle.fragment.MusicZoneUserView;
import com.zaltatro.android.musiccircle.protocol.MusicZoneDetailProtocol;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The user list of a zone entry's tab through MusicZoneDetailProtocol: mode 0 lists who played the
 * song (tab 0), mode 1 who collected it (tab 1). Pages hold 20 users; a shorter page is the last.
 */
public class ZoneFeedPresenter implements ZonePresenter {

    private static final int PAGE_SIZE = 20;

    private final MusicZoneUserView view;
    private final int mode;
    private final RequestManager subscriptions = RequestManager.create();
    private final List<MusicZoneUserBean> addedUsers = new ArrayList<>();
    private boolean loading = false;
    private boolean hasMore = true;
    /** Users received so far; sent as the paging value of the next request. */
    private long received = 0;

    public ZoneFeedPresenter(MusicZoneUserView view, int mode) {
        this.view = view;
        this.mode = mode;
    }

    @Override
    public boolean canLoad() {
        return !loading && hasMore;
    }

    @Override
    public void load(final long ownerId, final String hash, final int type) {
        if (!canLoad()) {
            return;
        }
        loading = true;
        if (view.getAdapter().isEmpty()) {
            view.setEmptyState(0);
        } else {
            view.setRefreshing(true);
        }
        final long num = received;
        subscriptions.add(Observable.just(num)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, MusicZoneDetailResult>() {
                    @Override
                    public MusicZoneDetailResult call(Long page) {
                        return new MusicZoneDetailProtocol(mode, ownerId, hash, type).fetchDetail(page);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<MusicZoneDetailResult>() {
                    @Override
                    public void call(MusicZoneDetailResult result) {
                        onLoaded(result);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        onLoaded(null);
                    }
                }));
    }

    private void onLoaded(MusicZoneDetailResult result) {
        loading = false;
        view.setRefreshing(false);
        if (result == null || result.status != 1) {
            // Users already shown stay; with none, the refresh button offers a retry.
            view.setEmptyState(view.getAdapter().isEmpty() ? 2 : 3);
            return;
        }
        List<MusicZoneUserBean> page = result.data == null || result.data.list == null
                ? new ArrayList<MusicZoneUserBean>() : result.data.list;
        received += page.size();
        hasMore = page.size() >= PAGE_SIZE;
        List<MusicZoneUserBean> shown = new ArrayList<>();
        for (MusicZoneUserBean user : page) {
            if (user != null && !isAdded(user.getUserid())) {
                shown.add(user);
            }
        }
        view.getAdapter().addData(shown);
        view.getAdapter().notifyDataSetChanged();
        view.setEmptyState(view.getAdapter().isEmpty() ? 1 : 3);
        int total = Math.max(result.data == null ? 0 : result.data.total, view.getAdapter().getCount());
        // The tab of this list shows the count.
        view.onRangeChanged(mode, total);
        if (mode == 0) {
            view.onUsersLoaded(view.getAdapter().getDatas(), total);
        }
    }

    private boolean isAdded(long userId) {
        for (MusicZoneUserBean user : addedUsers) {
            if (user.getUserid() == userId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addUser(MusicZoneUserBean user) {
        if (user == null || isAdded(user.getUserid())) {
            return;
        }
        addedUsers.add(user);
        view.getAdapter().addData(0, user);
        view.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void destroy() {
        subscriptions.release();
    }
}
