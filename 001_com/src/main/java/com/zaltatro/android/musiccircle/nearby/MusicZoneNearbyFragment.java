package com.zaltatro.android.musiccircle.nearby;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.common.subscription.RequestManager;
import com.zaltatro.android.kuqun.kuqunchat.entity.LocationInfo;
import com.zaltatro.android.musiccircle.MusicZoneUtils;
import com.zaltatro.android.musiccircle.Utils.MusicZoneActions;
import com.zaltatro.android.musiccircle.bean.FollowResult;
import com.zaltatro.common.utils.NetworkUtils;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The music zone's nearby tab: the people near the user's last known location (from the main
 * page's LocationPresenter), nearest first, with a follow button each. Tapping a person opens
 * their user centre.
 */
public class MusicZoneNearbyFragment extends MusicZoneBaseFragment {

    private NearbyUserAdapter adapter;
    private RequestManager subscriptions;
    private boolean loaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_music_zone_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        subscriptions = RequestManager.create();
        // The adapter wires its avatar to the second listener and its follow button to the third.
        adapter = new NearbyUserAdapter(Glide.with(this), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearbyUser user = (NearbyUser) v.getTag();
                MusicZoneUtils.openUserCenter(MusicZoneNearbyFragment.this, user.getUserId(),
                        user.getNickname(), user.getPhotoUrl());
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow((NearbyUser) v.getTag());
            }
        });
        getKGPullListDelegate().setAdapter(adapter);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && adapter != null && !loaded) {
            refreshOnVisible();
        }
    }

    @Override
    protected int getPageType() {
        return 2;
    }

    @Override
    protected void refreshData() {
        if (baseListener == null || baseListener.getLocationPresenter() == null) {
            return;
        }
        final LocationInfo location = baseListener.getLocationPresenter().getLocationInfo();
        loaded = true;
        if (adapter.isEmpty()) {
            showState(0);
        }
        setRefreshing(true);
        subscriptions.add(Observable.just(location)
                .observeOn(Schedulers.io())
                .map(new Func1<LocationInfo, NearbyUserListProtocol.NearbyUserListResult>() {
                    @Override
                    public NearbyUserListProtocol.NearbyUserListResult call(LocationInfo info) {
                        return new NearbyUserListProtocol().fetchNearbyUsers(1, info, 0);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<NearbyUserListProtocol.NearbyUserListResult>() {
                    @Override
                    public void call(NearbyUserListProtocol.NearbyUserListResult result) {
                        setRefreshing(false);
                        if (result.status == 1) {
                            adapter.setData(result.users);
                            adapter.notifyDataSetChanged();
                            showState(adapter.isEmpty() ? 1 : 3);
                        } else if (adapter.isEmpty()) {
                            showState(2);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        setRefreshing(false);
                        if (adapter.isEmpty()) {
                            showState(2);
                        }
                    }
                }));
    }

    /** 0 loading, 1 nobody nearby, 2 failed (with a retry button), 3 the list. */
    private void showState(int state) {
        loadingView.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        getListView().setVisibility(state == 3 ? View.VISIBLE : View.GONE);
    }

    private void toggleFollow(final NearbyUser user) {
        if (!NetworkUtils.ensureNetworkAvailable(getContext())) {
            return;
        }
        subscriptions.add(Observable.just(user)
                .observeOn(Schedulers.io())
                .map(new Func1<NearbyUser, FollowResult>() {
                    @Override
                    public FollowResult call(NearbyUser u) {
                        return MusicZoneActions.toggleFollow(u.getUserId(), u.getFollowState());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult result) {
                        if (result.fResult != null && result.fResult.isSuccess()) {
                            // The same mapping as MusicZoneActions: a mutual follow is 3, else 1.
                            user.setFollowState(result.isFollow
                                    ? (result.fResult.getFollowStatus() == 1 ? 3 : 1)
                                    : (user.getFollowState() == 3 ? 2 : 0));
                            adapter.notifyDataSetChanged();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }));
    }

    @Override
    protected void onRefreshRequested() {
        refreshData();
    }

    @Override
    public void onPageShown() {
        if (!loaded) {
            refreshData();
        }
    }

    @Override
    protected String getHintText() {
        return "下拉刷新，看看附近的人";
    }

    @Override
    public DelegateFragment getParentDelegate() {
        return this;
    }

    /** The tab lists people, not songs, so there is nothing to play. */
    @Override
    public void onPlayAllClick(View view) {
    }

    /** With the location hidden, nobody is listed until it is shared again. */
    @Override
    public void onLocationCleared() {
        adapter.clearData();
        adapter.notifyDataSetChanged();
        loaded = false;
        showState(1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscriptions != null) {
            subscriptions.unsubscribeAll();
        }
    }
}
