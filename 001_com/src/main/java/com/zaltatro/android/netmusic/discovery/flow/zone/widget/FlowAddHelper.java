/*
 * Controls an add button inside a fragment. The button shows only when the caller has enabled it
 * and the logged-in user's status, held in a static per-user cache, is 1 or 3. When the cache has
 * no entry, checkAndLoadStatus fetches the status on an io thread, stores it, and re-evaluates
 * visibility on the main thread. Local login broadcasts run that check again, and logout
 * broadcasts hide the button. A click opens one reused AddContentDialog. The cache is shared by
 * every instance and locked on itself because the io thread writes it; release() drops the
 * receiver and any pending load.
 */
package com.zaltatro.android.netmusic.discovery.flow.zone.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.LongSparseArray;
import android.view.View;

import com.zaltatro.android.common.activity.AbsBaseFragment;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.android.netmusic.discovery.flow.zone.dialog.AddContentDialog;
import com.zaltatro.common.broadcast.BroadcastUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.protocol.StarStatusApi;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.viper.R;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlowAddHelper implements View.OnClickListener {
    public static boolean visibleFlag;

    /**
     * Keyed by user id; a missing entry reads as -1, which both readers treat as not yet loaded.
     */
    private static LongSparseArray<Integer> playlistCache;

    private View addButton;
    private boolean showAddButton = false;
    private AbsBaseFragment fragment;
    private boolean dialogFlag;

    private AddContentDialog addDialog;

    private Subscription loadSubscription;
    /**
     * Logout only hides the button and leaves the cached status in place, so a later login by the
     * same user shows it again without a fetch.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.zaltatro.viper.user_login_success".equals(action)) {
                checkAndLoadStatus();
            } else if ("com.zaltatro.viper.user_logout".equals(action)) {
                addButton.setVisibility(View.GONE);
            }
        }
    };

    /**
     * The cache must exist before initView, because initView reaches checkAndLoadStatus, which
     * synchronizes on it and would throw on null. The fragment's view must already contain
     * R.id.flow_add.
     */
    public FlowAddHelper(AbsBaseFragment fragment) {
        this.fragment = fragment;
        if (playlistCache == null) {
            playlistCache = new LongSparseArray<>();
        }
        initView();
        registerLoginReceiver();
    }

    private void initView() {
        addButton = fragment.findViewById(R.id.flow_add);
        addButton.setOnClickListener(this);
        // Starts hidden until a status is known, so the button never appears for a user who lacks
        // the required status.
        addButton.setVisibility(View.GONE);
        checkAndLoadStatus();
    }

    public void setShowAddButton(boolean show) {
        showAddButton = show;
        updateVisibility();
    }

    /**
     * Example: with showAddButton true, a cached value of 3 gives VISIBLE, while a cached value of
     * 2, or no entry (-1), gives GONE.
     */
    private void updateVisibility() {
        if (addButton != null) {
            long userId = UserVipHelper.getLoginUserId();
            int status;
            synchronized (playlistCache) {
                status = playlistCache.get(userId, -1);
            }
            if (showAddButton && isAllowedStatus(status)) {
                addButton.setVisibility(View.VISIBLE);
            } else {
                addButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * With no login user it returns and leaves visibility untouched. With a cached value it only
     * re-evaluates visibility. With no entry it fetches, and if the network check fails nothing
     * happens until the next call.
     */
    public void checkAndLoadStatus() {
        if (!UserVipHelper.hasLoginUser()) {
            return;
        }
        int statusCache;
        synchronized (playlistCache) {
            statusCache = playlistCache.get(UserVipHelper.getLoginUserId(), -1);
        }
        if (statusCache < 0) {
            if (DisplayUtils.checkNetworkAvailable(fragment.getContext(), true)) {
                // The dummy item only serves to move the fetch onto the io scheduler.
                loadSubscription = Observable.just("").subscribeOn(Schedulers.io()).map(new Func1() {
                    @Override
                    public Object call(Object o) {
                        return fetchAddStatus((String) o);
                    }

                    public Integer fetchAddStatus(String arg) {
                        long userId = UserVipHelper.getLoginUserId();
                        StarStatusApi.StarStatusResult result = new StarStatusApi().fetchStarStatus(String.valueOf(userId));
                        // Only a successful result is cached; a failure returns -1 and caches
                        // nothing, so a later call tries again.
                        if (result.isSuccess()) {
                            synchronized (playlistCache) {
                                playlistCache.put(userId, result.getStarStatus(userId));
                            }
                            return result.getStarStatus(userId);
                        }
                        return -1;
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        // The emitted value is not used; updateVisibility re-reads the cache for
                        // whoever is logged in at that moment.
                        refreshVisibility((Integer) o);
                    }

                    public void refreshVisibility(Integer arg) {
                        updateVisibility();
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        handleLoadError((Throwable) o);
                    }

                    // Errors are swallowed, which leaves the button as it was.
                    public void handleLoadError(Throwable arg) { }
                });
            }
        } else {
            updateVisibility();
        }
    }

    private boolean isAllowedStatus(long status) {
        return status == 3 || status == 1;
    }

    public void setDialogFlag(boolean flag) {
        dialogFlag = flag;
    }

    @Override
    public void onClick(View v) {
        if (addDialog == null) {
            addDialog = new AddContentDialog(fragment.getActivity());
        }
        // The flag is pushed on every click, so a later setDialogFlag call also reaches the dialog
        // that already exists.
        addDialog.setEndStartFlowZone(dialogFlag);
        addDialog.show();
    }

    void registerLoginReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zaltatro.viper.user_login_success");
        filter.addAction("com.zaltatro.viper.user_logout");
        BroadcastUtils.registerLocal(loginReceiver, filter);
    }

    /**
     * Unregisters the receiver and cancels an unfinished status load; the static cache stays
     * intact for other instances.
     */
    public void release() {
        if (loginReceiver != null) {
            BroadcastUtils.unregisterReceiver(loginReceiver);
        }
        if (loadSubscription != null) {
            SubscriptionUtils.unsubscribe(loadSubscription);
        }
    }
}
