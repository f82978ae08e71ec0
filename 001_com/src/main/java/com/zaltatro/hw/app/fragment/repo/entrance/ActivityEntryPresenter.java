/*
 * Loads the activity entry from the repository on an IO thread and turns it into a sequence of
 * EntryState values that it pushes to the public state for the view to observe. load() is the
 * single entry point: it checks the network, then either defers a refresh by setting pending or
 * cancels any running request and subscribes to a new one. reload() picks a deferred refresh back
 * up, and onPause()/onStop() drop it. The result or error handlers run on the main thread, clear
 * the subscription and push idle before the outcome when the call was a refresh, so observers see
 * refreshing, idle, then the result.
 */
package com.zaltatro.hw.app.fragment.repo.entrance;

import android.text.TextUtils;

import com.zaltatro.common.app.KGCommonApplication;
import com.zaltatro.common.utils.DisplayUtils;
import com.zaltatro.hw.app.support.observable.ObservableValue;
import com.zaltatro.hw.app.util.SimpleSubscriber;
import com.zaltatro.hw.biz.repo.ViperActivityEntranceSource;
import com.zaltatro.hw.biz.repo.entity.ViperActivityEntranceEntity;
import com.zaltatro.hw.biz.repo.impl.ViperActivityEntranceRepository;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityEntryPresenter {

    /**
     * Read by the view and written only here, always through forceSetValue. One load can push
     * several states in a row, for example refreshing, idle, then withLink.
     */
    public final ObservableValue<EntryState> state = new ObservableValue<>();
    private final ViperActivityEntranceSource repository;
    /**
     * Set only by a refresh with loadNow false. The next reload() reads it and clears it, so the
     * deferred refresh runs at most once.
     */
    private boolean pending;
    /**
     * The request in flight, or null. It is cleared when a result or error arrives and is
     * unsubscribed before a new request starts, so at most one request runs at a time.
     */
    private Subscription subscription;

    /**
     * Package-private so a caller in the same package can supply the entrance source. The public
     * constructor delegates here with the repository implementation.
     */
    ActivityEntryPresenter(ViperActivityEntranceSource repo) {
        repository = repo;
    }

    public ActivityEntryPresenter() {
        this(new ViperActivityEntranceRepository());
    }

    public void load(final boolean loadNow, final boolean refresh) {
        // Stops before any state change when the check fails. A refresh passes false as the second
        // argument and a plain load passes true.
        if (!DisplayUtils.checkNetworkAvailable(KGCommonApplication.getContext(), !refresh)) {
            return;
        }
        // A refresh that is not to run now is kept until reload() is called
        if (refresh && !loadNow) {
            pending = true;
            state.forceSetValue(EntryState.loading());
            return;
        }
        // Unsubscribes an earlier request without pushing idle, so its late result cannot
        // overwrite this one.
        cancelSubscription(false);
        if (refresh) {
            state.forceSetValue(EntryState.refreshing());
        }

        // Raw OnSubscribe, so call() casts the subscriber back to the EntryData type.
        // repository.getActivityEntrance() runs on Schedulers.io(), and the handlers run on the
        // Android main thread.
        subscription = Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                subscribeEntry((Subscriber<? super ActivityEntryPresenter.EntryData>) o);
            }

            public void subscribeEntry(Subscriber<? super ActivityEntryPresenter.EntryData> suber) {
                ViperActivityEntranceEntity entity = repository.getActivityEntrance();
                // A null entity or null data becomes an error, which leads through onError to
                // publishLoading instead of a result.
                if (entity != null && entity.data != null) {
                    ActivityEntryPresenter.EntryData data = new ActivityEntryPresenter.EntryData();
                    data.type = entity.data.isShowEntry;
                    data.label = entity.data.iconUrl;
                    data.link = entity.data.jumpUrl;
                    suber.onNext(data);
                    suber.onCompleted();
                } else {
                    suber.onError(new Exception("activity entry is empty"));
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SimpleSubscriber() {
            @Override
            public void onNext(Object o) {
                handleNext((ActivityEntryPresenter.EntryData) o);
            }

            public void handleNext(ActivityEntryPresenter.EntryData data) {
                // The SimpleSubscriber base handles the item first. Then the subscription is
                // cleared and, for a refresh, idle is pushed before the result.
                super.onNext(data);
                onSubscriptionDone(refresh);
                publishResult(data, refresh);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                onSubscriptionDone(refresh);
                publishLoading(refresh);
            }
        });
    }

    /**
     * Runs immediately, as a refresh only if one was deferred. After onPause() or onStop() it runs
     * as a plain load.
     */
    public void reload() {
        boolean refresh = pending;
        pending = false;
        load(true, refresh);
    }

    public void onPause() {
        pending = false;
    }

    public void onStop() {
        pending = false;
    }

    /**
     * Cancels any request in flight and pushes idle. It does not start a new load, so the caller
     * must call load() or reload() to fetch again.
     */
    public void retry() {
        cancelSubscription(true);
    }

    public void forceRefresh() {
        cancelSubscription(true);
    }

    private void publishResult(ActivityEntryPresenter.EntryData entry, boolean refresh) {
        // Example with refresh true and type 1, label "a", link "b": the pushed states are
        // withLink("b"). With refresh false the state is withLabel("a", "b"). Type 0, any other
        // type, or an empty label or link pushes empty, followed by hidden on a refresh.
        if (entry.type == 0) {
            publishEmpty();

            if (refresh) {
                state.forceSetValue(EntryState.hidden());
            }

        } else if (entry.type == 1 && !TextUtils.isEmpty(entry.label) && !TextUtils.isEmpty(entry.link)) {
            if (refresh) {
                state.forceSetValue(
                        EntryState.withLink(entry.link)
                );
            } else {
                state.forceSetValue(
                        EntryState.withLabel(entry.label, entry.link)
                );
            }
        } else {
            publishEmpty();

            if (refresh) {
                state.forceSetValue(EntryState.hidden());
            }
        }

    }

    private void publishLoading(boolean updateViewOnError) {
        // Only a refresh that failed makes the entry visible. A failed plain load pushes nothing
        // beyond what onSubscriptionDone did.
        if (updateViewOnError) {
            state.forceSetValue(EntryState.visible());
        }
    }

    private void publishEmpty() {
        state.forceSetValue(EntryState.empty());
    }

    private void onSubscriptionDone(boolean userRequested) {
        subscription = null;
        if (userRequested) {
            state.forceSetValue(EntryState.idle());
        }
    }

    private void cancelSubscription(boolean clearSignal) {
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
        if (clearSignal) {
            state.forceSetValue(EntryState.idle());
        }
    }

    /**
     * Carries isShowEntry, iconUrl and jumpUrl from the entity into type, label and link between
     * the IO thread and the main thread.
     */
    private static class EntryData {

        int type;
        String label;
        String link;
    }
}
