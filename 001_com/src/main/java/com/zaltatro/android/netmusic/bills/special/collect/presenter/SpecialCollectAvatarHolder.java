/*
 * Shows a row of up to three collector avatars on a list page and opens the full collector list
 * when tapped. bindViews must run before a load result arrives, or the result is dropped.
 * loadUsers fetches the first page once on an IO thread and caches it in userList. It then sorts
 * the list by user id, puts the fake user first, and on the main thread shows one slot per user,
 * up to three, or hides the row. onClick passes the fake user and the cached list to
 * SpecialCollectUserFragment, and reports the entry click only once per holder. Only slot
 * visibility is set here; no images are loaded into the avatar views.
 */
package com.zaltatro.android.netmusic.bills.special.collect.presenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zaltatro.android.netmusic.bills.special.collect.model.SpecialCollectUserModel;
import com.zaltatro.android.netmusic.bills.special.collect.network.SpecialCollectUserRequest;
import com.zaltatro.android.netmusic.bills.special.collect.view.FragmentHost;
import com.zaltatro.android.netmusic.bills.special.collect.view.SpecialCollectUserFragment;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.statistics.easytrace.task.ItemTask;
import com.zaltatro.framework.service.util.BackgroundServiceUtil;
import com.zaltatro.framework.statistics.easytrace.EasyTraceIds;
import com.zaltatro.viper.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SpecialCollectAvatarHolder {
    /**
     * Null until the first load finishes on the IO thread; after that it is reused by later loads
     * and by onClick.
     */
    private ArrayList<SpecialCollectUserModel> userList;// 收藏用户
    private SpecialCollectUserModel fakeUser;   //  假数据
    private View container;
    private ImageView avatarOne;
    private ImageView avatarTwo;
    private ImageView avatarThree;
    private FragmentHost view;
    /**
     * Set after the first click so CLICK_COLLECT_USER_ENTRY is tracked once per holder instance.
     */
    private boolean statSent;
    private Drawable defaultAvatar;

    public SpecialCollectAvatarHolder(FragmentHost v) {
        view = v;
        defaultAvatar = v.getContext().getResources().getDrawable(R.drawable.special_collect_user_fragment_item_avatar);
    }

    private ArrayList<SpecialCollectUserModel> getUserList() {
        if (userList != null) {
            return userList;
        }
        return null;
    }

    private ArrayList<SpecialCollectUserModel> fetchUsers(String mSource,
                                              String mListCreateUserId, String mListCreateListId, int mPage, int mPagesize) {
        // A blocking network call; loadUsers runs it inside a map scheduled on Schedulers.io(),
        // off the main thread.
        SpecialCollectUserRequest.UserListResult result = new SpecialCollectUserRequest().requestUsers(mSource, mListCreateUserId, mListCreateListId, mPage, mPagesize);
        // Any other outcome returns an empty list rather than null, so after even a failed first
        // load userList is non-null and is never fetched again.
        if (result.status == 1 && result.users.size() > 0) {
            return result.users;
        }
        return new ArrayList<>();
    }

    public SpecialCollectUserModel getFakeUser() {
        return fakeUser;
    }

    /** The user shown first, ahead of the loaded collectors (the owner of a list being edited); null for none. */
    public void setFakeUser(SpecialCollectUserModel user) {
        fakeUser = user;
    }

    /**
     * Without this call container stays null and the load result does nothing at all, not even
     * hide the row.
     */
    public void bindViews(View view) {
        container = view;
        avatarOne = (ImageView) view.findViewById(R.id.kg_discovery_special_fragment_collect_user_avatar_one);
        avatarTwo = (ImageView) view.findViewById(R.id.kg_discovery_special_fragment_collect_user_avatar_two);
        avatarThree = (ImageView) view.findViewById(R.id.kg_discovery_special_fragment_collect_user_avatar_three);
    }

    public void loadUsers(final String mSource, final String mListCreateUserId, final String mListCreateListId,
                          int mPage, int mPagesize) {
        // The single dummy item only triggers the map once on the IO scheduler; its value is
        // ignored.
        Observable.just(Observable.empty())
                .observeOn(Schedulers.io())
                .map(new Func1<Observable<Object>, ArrayList<SpecialCollectUserModel>>() {
                    @Override
                    public ArrayList<SpecialCollectUserModel> call(Observable<Object> objectObservable) {
                        boolean firstLoad = false;
                        // Only the first call fetches; later calls reuse the cached list and
                        // ignore their page arguments.
                        if (getUserList() == null) {
                            firstLoad = true;
                            userList = fetchUsers(mSource, mListCreateUserId, mListCreateListId, mPage, mPagesize);
                        }
                        // Sorts the cached list in place by user id, largest first: ids 3, 9, 5
                        // become 9, 5, 3.
                        Collections.sort(userList, new Comparator() {
                            @Override
                            public int compare(Object o, Object o2) {
                                return compareModels((SpecialCollectUserModel) o, (SpecialCollectUserModel) o2);
                            }

                            public int compareModels(SpecialCollectUserModel a, SpecialCollectUserModel b) {
                                if (a.getUserId() < b.getUserId()) {
                                    return 1;
                                }
                                if (a.getUserId() > b.getUserId()) {
                                    return -1;
                                }
                                return 0;
                            }
                        });
                        ArrayList<SpecialCollectUserModel> tmp = new ArrayList<>();
                        if (userList != null &&
                                userList.size() > 0) {
                            // On later loads, entries whose collect time equals
                            // UserVipHelper.getUserId() are removed from the cached list itself,
                            // so onClick then passes the shortened list.
                            if (!firstLoad) {
                                for (int i = 0; i < userList.size(); i++) {
                                    if (userList.get(i).getCollectTime() == UserVipHelper.getUserId()) {
                                        userList.remove(i);
                                    }
                                }
                            }
                            // Copies into tmp so that adding the fake user below leaves the cached
                            // list unchanged.
                            for (int i = 0; i < userList.size(); i++) {
                                tmp.add(userList.get(i));
                            }
                        }
                        if (getFakeUser() != null) {
                            // The fake user takes the first avatar slot, and it alone keeps the
                            // row visible when no collectors were loaded.
                            tmp.add(0, getFakeUser());
                        }
                        return tmp;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<SpecialCollectUserModel>>() {
                    @Override
                    public void call(ArrayList<SpecialCollectUserModel> userModels) {
                        // A null or empty result hides the row, but only if views were bound.
                        if (container == null || userModels == null || userModels.size() == 0) {
                            if (container != null) {
                                container.setVisibility(View.GONE);
                            }
                            return;
                        }
                        int size = userModels.size();
                        // At most three slots: five users show all three avatars, two users show
                        // the first two and hide the third.
                        if (size > 3) {
                            size = 3;
                        }
                        switch (size) {
                            default:
                            case 0:
                                setAvatarVisibility(View.GONE, View.GONE, View.GONE);
                                break;
                            case 1:
                                setAvatarVisibility(View.VISIBLE, View.GONE, View.GONE);
                                break;
                            case 2:
                                setAvatarVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
                                break;
                            case 3:
                                setAvatarVisibility(View.VISIBLE, View.VISIBLE, View.VISIBLE);
                                break;
                        }
                        container.setVisibility(size != 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Arguments apply to slots one, two and three in order; the null checks let this run with
     * unbound views.
     */
    private void setAvatarVisibility(int k, int j, int m) {
        if (avatarOne != null) {
            avatarOne.setVisibility(k);
        }
        if (avatarTwo != null) {
            avatarTwo.setVisibility(j);
        }
        if (avatarThree != null) {
            avatarThree.setVisibility(m);
        }
    }

    /**
     * Before the first load finishes userList is null, so "net_data" is left out of the bundle.
     */
    public void onClick(View v) {
        Bundle data = new Bundle();
        if (getFakeUser() != null) {
            data.putParcelable("fake_model", getFakeUser());
        }
        if (getUserList() != null) {
            data.putParcelableArrayList("net_data", getUserList());
        }
        view.getFragment().startFragment(SpecialCollectUserFragment.class, data);
        if (!statSent) {
            BackgroundServiceUtil.trackTask(new ItemTask(view.getContext(), EasyTraceIds.CLICK_COLLECT_USER_ENTRY));
            statSent = true;
        }
    }
}
