package com.zaltatro.android.userCenter.newest;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zaltatro.android.common.delegate.DelegateFragment;
import com.zaltatro.android.userCenter.guesthead.GuestHeadDelegate;
import com.zaltatro.android.userCenter.guesthead.GuestHeadHelper;
import com.zaltatro.android.userCenter.guesthead.GuestHeaderController;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.GuestUserInfoEntity;
import com.zaltatro.common.userCenter.protocol.GuestInfoFetcher;
import com.zaltatro.common.utils.CacheManager;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The user centre of one user, the logged-in user's own or a guest's: the head with the user's
 * info, one tab for each kind of the user's content (home, song lists, status, articles, videos)
 * and, on a guest's page, the bar to message or follow the user. The user is read from
 * "guest_user_id"; "extra_ucenter_jump_tab" picks the first tab. The tabs read the user through
 * UserCenterHost. The user's info is cached as JSON under the user id, in the cache that the
 * user info screens read too.
 */
public class NewestUserCenterMainFragment extends DelegateFragment implements UserCenterBaseFragment.UserCenterHost {
    private static final String CACHE_NAME = "NewestUserCenterMainFragment";

    private long userId;
    private int hostType;
    private String userName;
    private GuestUserInfoEntity guestInfo;
    private GuestHeadDelegate headDelegate;
    private GuestHeaderController headerController;
    private GuestHeadHelper guestHeadHelper;
    private LinearLayout tabLayout;
    private int currentTab = -1;
    private Subscription loadSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kg_newest_usercenter_main_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        userId = args.getLong("guest_user_id", UserVipHelper.getLoginUserId());
        hostType = args.getInt("source_type", 0);
        userName = args.getString("guest_nick_name", "");

        headDelegate = new GuestHeadDelegate(this, userId);
        headDelegate.setFragment(this);
        headDelegate.setSource(args.getInt("source", 0));
        ((FrameLayout) view.findViewById(R.id.kg_newest_usercenter_header)).addView(headDelegate.getView());

        headerController = new GuestHeaderController();
        headerController.init(view, userId, args.getInt("source", 0), this, getWorkLooper());
        headerController.setGuestMode(isGuestMode());
        headerController.setBottomVisible(isGuestMode());

        guestHeadHelper = new GuestHeadHelper(getContext(), getWorkLooper(), new GuestHeadHelper.GuestHeadCallback() {
            @Override
            public boolean isProgressShowing() {
                return isProgressDialogShowing();
            }

            @Override
            public void showMessage(String str) {
                showToast(str);
            }

            @Override
            public void showProgress() {
                showProgressDialog();
            }

            @Override
            public void hideProgress() {
                dismissProgressDialog();
            }

            @Override
            public void openFragment(Class clz, Bundle bundle) {
                startFragment(clz, bundle);
            }
        });

        tabLayout = (LinearLayout) view.findViewById(R.id.kg_newest_usercenter_tabs);
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            final int tab = i;
            tabLayout.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(tab);
                }
            });
        }
        int jumpTab = args.getInt("extra_ucenter_jump_tab", 0);
        showTab(jumpTab > 0 && jumpTab < tabLayout.getChildCount() ? jumpTab : 0);

        if (!isGuestMode()) {
            showCachedInfo();
        }
        loadGuestInfo(args.getBoolean("need_follow", false));
    }

    /** Shows the tab at index, creating its fragment the first time. */
    private void showTab(int index) {
        if (index == currentTab) {
            return;
        }
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            tabLayout.getChildAt(i).setSelected(i == index);
        }
        Bundle args = new Bundle();
        args.putInt("extra_userid", (int) userId);
        args.putString("extra_name", getUserName());
        Fragment tab;
        switch (index) {
            case 1:
                tab = new UserCenterSongListFragment();
                break;
            case 2:
                tab = new UserCenterStatusListFragment();
                break;
            case 3:
                tab = new UserCenterArticleListFragment();
                break;
            case 4:
                tab = new UserCenterVideoListFragment();
                break;
            default:
                tab = new UserCenterInfoFragment();
                break;
        }
        tab.setArguments(args);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.kg_newest_usercenter_content, tab)
                .commitAllowingStateLoss();
        currentTab = index;
    }

    private void showCachedInfo() {
        String json = CacheManager.open(getContext(), CACHE_NAME).getString(String.valueOf(userId));
        if (!TextUtils.isEmpty(json)) {
            try {
                GuestUserInfoEntity cached = new Gson().fromJson(json, GuestUserInfoEntity.class);
                if (cached != null) {
                    onGuestInfo(cached);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void loadGuestInfo(final boolean followAfterLoad) {
        loadSubscription = Observable.just(userId)
                .observeOn(Schedulers.io())
                .map(new Func1<Long, GuestUserInfoEntity>() {
                    @Override
                    public GuestUserInfoEntity call(Long id) {
                        return GuestInfoFetcher.fetch(id);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<GuestUserInfoEntity>() {
                    @Override
                    public void call(GuestUserInfoEntity entity) {
                        // A failed request keeps what is shown (the cached info on one's own page).
                        if (entity == null || !isAlive()) {
                            return;
                        }
                        onGuestInfo(entity);
                        if (!isGuestMode()) {
                            CacheManager.open(getContext(), CACHE_NAME).putString(String.valueOf(userId), new Gson().toJson(entity));
                        } else if (followAfterLoad) {
                            headerController.tryFollow();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });
    }

    private void onGuestInfo(GuestUserInfoEntity entity) {
        guestInfo = entity;
        userName = entity.getName();
        headDelegate.bindUserInfo(entity);
        headerController.setChatTag(entity.getName());
        headerController.setChatSource(entity.getHeadImage());
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof UserCenterBaseFragment) {
                ((UserCenterBaseFragment) child).onGuestInfoLoaded(entity);
            }
        }
    }

    /** Whether this page shows the logged-in user's own centre. */
    public boolean isCurrentUserPage() {
        return UserVipHelper.hasLoginUser() && userId == UserVipHelper.getLoginUserId();
    }

    /**
     * A follow or unfollow from the bar went through: the user's fan count follows the change from
     * oldState to newState (1 and 3 follow, the others don't).
     */
    public void updateFollowState(int oldState, int newState) {
        if (guestInfo == null) {
            return;
        }
        boolean wasFollowing = oldState == 1 || oldState == 3;
        boolean following = newState == 1 || newState == 3;
        if (following != wasFollowing) {
            guestInfo.setFansCount(Math.max(0, guestInfo.getFansCount() + (following ? 1 : -1)));
            headDelegate.bindUserInfo(guestInfo);
        }
    }

    @Override
    public int getHostType() {
        return hostType;
    }

    @Override
    public boolean isGuestMode() {
        return !isCurrentUserPage();
    }

    @Override
    public GuestUserInfoEntity getGuestInfo() {
        return guestInfo;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public long getUserId() {
        return userId;
    }

    @Override
    public boolean isLoggedIn() {
        return UserVipHelper.hasLoginUser();
    }

    @Override
    public GuestHeadHelper getGuestHead() {
        return guestHeadHelper;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        if (headDelegate != null) {
            headDelegate.release();
        }
    }
}
