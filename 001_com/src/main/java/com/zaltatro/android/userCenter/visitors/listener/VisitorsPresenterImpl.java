package com.zaltatro.android.userCenter.visitors.listener;

import com.zaltatro.android.app.NavigationUtils;
import com.zaltatro.android.userCenter.visitors.VisitorsAdapter;
import com.zaltatro.android.userCenter.visitors.view.VisitorsView;
import com.zaltatro.common.userCenter.UserListEntry;
import com.zaltatro.common.userCenter.UserListResult;
import com.zaltatro.common.userCenter.protocol.FollowToggleApi;
import com.zaltatro.common.userCenter.protocol.UserListApi;
import com.zaltatro.common.utils.ToastUtils;
import com.zaltatro.android.common.delegate.DelegateFragment;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Loads the visitors of guestId one page at a time (UserListApi, pages from 1) into the
 * VisitorsAdapter, and removes a visit when its row's delete control is tapped (FollowToggleApi).
 */
public class VisitorsPresenterImpl implements VisitorsPresenter {

    /** The row's delete control: own true removes a visitor from one's own page, false one's own
     *  visit from another user's page. */
    public interface FollowListener {
        void onDeleteClick(long userId, boolean own);
    }

    private final DelegateFragment fragment;
    private final VisitorsView view;
    private final VisitorsAdapter adapter;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private long guestId = -1;
    private int page = 0;
    private boolean hasMore = true;
    private boolean loading;

    public VisitorsPresenterImpl(DelegateFragment fragment, VisitorsView view) {
        this.fragment = fragment;
        this.view = view;
        adapter = new VisitorsAdapter(fragment.getActivity());
        adapter.setListener(new FollowListener() {
            @Override
            public void onDeleteClick(long userId, boolean own) {
                deleteVisit(userId, own);
            }
        });
        view.setAdapter(adapter);
    }

    @Override
    public void setGuestId(long guestId) {
        this.guestId = guestId;
        adapter.setGuestId(guestId);
    }

    @Override
    public void loadData() {
        if (loading || !hasMore) {
            return;
        }
        loading = true;
        final int nextPage = page + 1;
        if (nextPage == 1) {
            view.showLoading();
        }
        Subscription subscription = Observable.just(nextPage)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Integer, UserListResult>() {
                    @Override
                    public UserListResult call(Integer p) {
                        return UserListApi.fetchUserList(p, guestId);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserListResult>() {
                    @Override
                    public void call(UserListResult result) {
                        loading = false;
                        if (!result.isSuccess() || result.getUsers() == null) {
                            if (nextPage == 1) {
                                view.showError();
                            }
                            return;
                        }
                        page = nextPage;
                        hasMore = result.hasMore();
                        if (nextPage == 1) {
                            adapter.replaceData(result);
                        } else {
                            adapter.appendData(result);
                        }
                        if (adapter.getCount() == 0) {
                            view.showEmpty();
                        } else {
                            view.showList();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        loading = false;
                        if (nextPage == 1) {
                            view.showError();
                        }
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void onItemClick(int position) {
        UserListEntry user = adapter.getUserAt(position);
        if (user != null) {
            NavigationUtils.startUserCenter(fragment, user.getUserId(), 0);
        }
    }

    private void deleteVisit(final long userId, final boolean own) {
        Subscription subscription = Observable.just(userId)
                .subscribeOn(Schedulers.io())
                .map(new Func1<Long, Boolean>() {
                    @Override
                    public Boolean call(Long id) {
                        return FollowToggleApi.toggleFollow(id, own);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean success) {
                        if (success) {
                            adapter.removeUser(userId);
                            if (adapter.getCount() == 0) {
                                view.showEmpty();
                            }
                        } else {
                            ToastUtils.showToast(fragment.getActivity(), "删除失败，请稍后重试");
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToast(fragment.getActivity(), "删除失败，请稍后重试");
                    }
                });
        subscriptions.add(subscription);
    }

    @Override
    public void release() {
        subscriptions.clear();
    }
}
