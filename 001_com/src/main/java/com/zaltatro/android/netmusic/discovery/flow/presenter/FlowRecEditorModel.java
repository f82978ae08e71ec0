/*
 * Builds the topic list for the recommendation editor from two loads that clearRecords starts
 * together. One fetches recommended topics and filters out excluded ids; the other fetches the
 * login user's follow list. Each load sets a bit in loadedFlags when it completes, and
 * tryEmitFlows shows the topics once both bits are set. Before showing them, it drops topics whose
 * id is in the follow list, and it shows them only if at least five remain. Excluded ids come from
 * addRecordId and are stored in FlowCache as a '#'-joined string.
 */
package com.zaltatro.android.netmusic.discovery.flow.presenter;

import android.text.TextUtils;

import com.zaltatro.android.netmusic.discovery.flow.cache.FlowCache;
import com.zaltatro.android.netmusic.discovery.flow.editor.FlowRecEditorLoader;
import com.zaltatro.android.netmusic.discovery.flow.presenter.callback.ActionListener;
import com.zaltatro.android.netmusic.discovery.flow.presenter.item.bean.TopicExtra;
import com.zaltatro.android.rx.SubscriptionUtils;
import com.zaltatro.common.environment.UserVipHelper;
import com.zaltatro.common.userCenter.FollowListResult;
import com.zaltatro.common.userCenter.FollowUser;
import com.zaltatro.common.userCenter.protocol.UserListApi2;
import com.zaltatro.common.utils.DebugLog;

import java.util.ArrayList;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlowRecEditorModel implements ActionListener, FlowContract2.RecEditorPresenter {

    private FlowContract2.RecEditorView view;
    private Subscription recSubscription;
    private Subscription loadSubscription;
    /**
     * Ids to leave out of recommendations, filled by addRecordId and from the file cache.
     */
    private ArrayList<Long> pendingRemoveIds;
    /**
     * User ids from the login user's follow list; topics with these ids are removed in
     * tryEmitFlows.
     */
    private ArrayList<Long> removedIds;

    private ArrayList<TopicExtra> pendingFlows;

    /**
     * Minimum topic count needed after filtering; the constructor also uses it for initial list
     * capacities, which are not limits.
     */
    private final int maxFlowCount = 5;
    private final int flagRecLoaded = 0x01;
    private final int flagFlowLoaded = 0x02;
    private int loadedFlags = 0x0000;
    private RecEditCallback callback;

    public FlowRecEditorModel(FlowContract2.RecEditorView anchorView) {
        this.view = anchorView;
        pendingRemoveIds = new ArrayList<>(maxFlowCount);
        removedIds = new ArrayList<>(maxFlowCount * 2);
        pendingFlows = new ArrayList<>(maxFlowCount * 3);
    }

    @Override
    public void clearRecords() {
        SubscriptionUtils.unsubscribe(recSubscription);

        // Both bits are cleared before the loads start, so the flows wait for this run's loads.
        clearFlag(flagRecLoaded);
        clearFlag(flagFlowLoaded);

        loadUserRecords();
        // Must run before the snapshot below, so ids from the file cache are part of the filter.
        loadRemovedIds();
        // The filter runs on an io thread and reads this copy, so addRecordId calls made during
        // the request do not change it.
        final ArrayList<Long> removeIdsSnapshot = new ArrayList<>(pendingRemoveIds);

        recSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, ArrayList<TopicExtra>>() {
                    @Override
                    public ArrayList<TopicExtra> call(String s) {
                        return new FlowRecEditorLoader().fetchRecUsers();
                    }
                })
                .filter(new Func1<ArrayList<TopicExtra>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<TopicExtra> topicExtras) {
                        // An empty or null result is dropped, but the stream still completes, so
                        // flagRecLoaded is set and nothing is shown.
                        return topicExtras != null && topicExtras.size() > 0;
                    }
                })
                .flatMap(new Func1<ArrayList<TopicExtra>, Observable<? extends TopicExtra>>() {
                    @Override
                    public Observable<? extends TopicExtra> call(ArrayList<TopicExtra> items) {
                        return Observable.from(items);
                    }
                })
                .filter(new Func1<TopicExtra, Boolean>() {
                    @Override
                    public Boolean call(TopicExtra topicExtra) {
                        return !removeIdsSnapshot.contains(topicExtra.getId());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicExtra>() {
                    @Override
                    public void onStart() {
                        pendingFlows.clear();
                    }

                    @Override
                    public void onNext(TopicExtra item) {
                        collect(item);
                    }

                    @Override
                    public void onCompleted() {
                        setFlag(flagRecLoaded);
                        tryEmitFlows();
                    }

                    // An error leaves flagRecLoaded unset, so no flows are shown for this run.
                    @Override
                    public void onError(Throwable throwable) {
                        if (DebugLog.isDebug()) {
                            throwable.printStackTrace();
                        }
                    }

                    public void collect(TopicExtra item) {
                        pendingFlows.add(item);
                    }
                });
    }

    private void loadUserRecords() {
        // With no login user, the bit is set at once and removedIds keeps its current contents.
        if (!UserVipHelper.hasLoginUser()) {
            setFlag(flagFlowLoaded);
            return;
        }
        SubscriptionUtils.unsubscribe(loadSubscription);
        removedIds.clear();
        loadSubscription = Observable.just("")
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, FollowListResult>() {
                    @Override
                    public FollowListResult call(String s) {
                        return new UserListApi2().fetchList(0);
                    }
                })
                .filter(new Func1<FollowListResult, Boolean>() {
                    @Override
                    public Boolean call(FollowListResult result) {
                        // An empty follow list still completes the stream, setting the bit with
                        // removedIds empty.
                        return result != null && result.getUsers() != null && result.getUsers().size() > 0;
                    }
                })
                .flatMap(new Func1<FollowListResult, Observable<? extends FollowUser>>() {
                    @Override
                    public Observable<? extends FollowUser> call(FollowListResult followListResult) {
                        return Observable.from(followListResult.getUsers());
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<FollowUser>() {
                    @Override
                    public void onNext(FollowUser item) {
                        collectUser(item);
                    }

                    @Override
                    public void onCompleted() {
                        setFlag(flagFlowLoaded);
                        tryEmitFlows();

                        if (callback != null) {
                            callback.onRemovedIds(removedIds);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (DebugLog.isDebug()) {
                            throwable.printStackTrace();
                        }
                    }

                    public void collectUser(FollowUser item) {
                        removedIds.add(item.getUserId());
                    }
                });

    }

    @Override
    public void addRecordId(long id) {
        pendingRemoveIds.add(id);

        saveRemovedIds(new ArrayList<>(pendingRemoveIds));
    }

    /**
     * Writes each id followed by '#', so 12 and 34 become "12#34#". An empty list writes nothing
     * and leaves the previous file in place.
     */
    private void saveRemovedIds(ArrayList<Long> pendingRemoveIds) {
        Observable.just(pendingRemoveIds)
                .subscribeOn(Schedulers.io())
                .map(new Func1<ArrayList<Long>, Boolean>() {
                    @Override
                    public Boolean call(ArrayList<Long> longs) {
                        StringBuffer buffer = new StringBuffer();
                        for (int i = 0, size = longs.size(); i < size; i++) {
                            buffer.append(String.valueOf(longs.get(i)) + "#");
                        }

                        if (buffer.length() > 0) {
                            FlowCache.save("cacheRemoveRec", buffer.toString());
                            return true;
                        }
                        return false;
                    }
                })
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {

                    }
                });
    }

    private void loadRemovedIds() {
        // The file is read only while the in-memory list is empty; start and stop clear that list,
        // so the next clearRecords rereads the file.
        if (pendingRemoveIds.size() > 0) {
            return;
        }
        String cacheRemoveRec = FlowCache.load("cacheRemoveRec");
        if (TextUtils.isEmpty(cacheRemoveRec)) {
            return;
        }
        // The login user id goes in first, so a topic with that id is also filtered out in
        // clearRecords.
        pendingRemoveIds.add(UserVipHelper.getLoginUserId());
        // The trailing '#' gives no extra entry because split drops trailing empty strings. Ids
        // that are not numbers parse as 0 and, like negative ids, are dropped.
        String[] split = cacheRemoveRec.split("#");
        for (String id : split) {
            long integer;
            try {
                integer = Long.parseLong(id);
            } catch (NumberFormatException e) {
                integer = 0;
                e.printStackTrace();
            }
            if (integer > 0) {
                pendingRemoveIds.add((long) integer);
            }
        }
    }

    @Override
    public void start() {
        removedIds.clear();
        pendingRemoveIds.clear();
    }

    @Override
    public void stop() {
        // Both lists are cleared before the callback runs, so the callback receives an empty list.
        removedIds.clear();
        pendingRemoveIds.clear();

        if (callback != null) {
            callback.onRemovedIds(removedIds);
        }
    }

    @Override
    public void complete() {
        SubscriptionUtils.unsubscribe(loadSubscription, recSubscription);
    }

    /**
     * Each helper takes a bit mask, and hasFlag is true only when every bit of the mask is set.
     * Example: with loadedFlags 0x01, hasFlag(0x02) is false; after setFlag(0x02), loadedFlags is
     * 0x03.
     */
    private void clearFlag(int flagRecLoaded) {
        loadedFlags &= ~flagRecLoaded;
    }

    private void setFlag(int flagRecLoaded) {
        loadedFlags |= flagRecLoaded;
    }

    private boolean hasFlag(int flagRecLoaded) {
        return (loadedFlags & flagRecLoaded) == flagRecLoaded;
    }

    /**
     * Called by both loads on completion; only the one finishing second passes both checks.
     * Example: 7 recommended topics with 3 in the follow list leave 4, fewer than maxFlowCount, so
     * nothing is shown.
     */
    private void tryEmitFlows() {
        if (!hasFlag(flagFlowLoaded)) {
            return;
        }

        if (!hasFlag(flagRecLoaded)) {
            return;
        }

        if (pendingFlows.size() > 0) {
            ArrayList<TopicExtra> removeFlows = new ArrayList<>(maxFlowCount * 2);
            for (TopicExtra flow : pendingFlows) {
                if (removedIds.contains(flow.getId())) {
                    removeFlows.add(flow);
                }
            }
            pendingFlows.removeAll(removeFlows);

            if (pendingFlows.size() >= maxFlowCount) {
                // The view receives pendingFlows itself, not a copy.
                view.showFlows(pendingFlows);
                return;
            } else {
                if (DebugLog.isDebug()) {
                    DebugLog.e("FlowRecEditorModel", "Data less after filter.");
                }
            }
        }
    }

    public void setCallback(RecEditCallback callback) {
        this.callback = callback;
    }

    public interface RecEditCallback {
        void onRemovedIds(ArrayList<Long> removedIds);
    }
}
