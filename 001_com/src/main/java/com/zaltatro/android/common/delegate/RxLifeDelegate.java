package com.zaltatro.android.common.delegate;

import com.zaltatro.framework.lifecycle.LifecycleBinder;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;
import com.zaltatro.framework.lifecycle.event.LifecycleUtils;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;

import rx.Observable;
import rx.subjects.BehaviorSubject;

/**
 * Turns a DelegateFragment's lifecycle into events, so that observables bound to the fragment end
 * with it. The fragment forwards each lifecycle step here once the delegate is enabled; init
 * catches up with the steps that passed before.
 */
public class RxLifeDelegate {

    private final DelegateFragment fragment;
    private final BehaviorSubject<LifecycleEvent2> lifecycleSubject = BehaviorSubject.create();

    public RxLifeDelegate(DelegateFragment fragment) {
        this.fragment = fragment;
    }

    /** Emits the creation steps that the fragment passed before the delegate was enabled. */
    public void init() {
        if (!lifecycleSubject.hasValue()) {
            lifecycleSubject.onNext(LifecycleEvent2.CREATE);
            if (fragment.getView() != null) {
                lifecycleSubject.onNext(LifecycleEvent2.CREATE_VIEW);
            }
        }
    }

    public Observable<LifecycleEvent2> lifecycle() {
        return lifecycleSubject.asObservable();
    }

    public <T> LifecycleTransformer<T> bindUntilEvent(LifecycleEvent2 event) {
        return LifecycleBinder.bindUntilEvent(lifecycleSubject, event);
    }

    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return LifecycleUtils.bindLifecycle(lifecycleSubject);
    }

    public void onAttach() {
        lifecycleSubject.onNext(LifecycleEvent2.ATTACH);
    }

    public void onCreate() {
        lifecycleSubject.onNext(LifecycleEvent2.CREATE);
    }

    public void onViewCreated() {
        lifecycleSubject.onNext(LifecycleEvent2.CREATE_VIEW);
    }

    public void onStart() {
        lifecycleSubject.onNext(LifecycleEvent2.START);
    }

    public void onResume() {
        lifecycleSubject.onNext(LifecycleEvent2.RESUME);
    }

    public void onPause() {
        lifecycleSubject.onNext(LifecycleEvent2.PAUSE);
    }

    public void onStop() {
        lifecycleSubject.onNext(LifecycleEvent2.STOP);
    }

    public void onDestroyView() {
        lifecycleSubject.onNext(LifecycleEvent2.DESTROY_VIEW);
    }

    public void onDestroy() {
        lifecycleSubject.onNext(LifecycleEvent2.DESTROY);
    }

    public void onDetach() {
        lifecycleSubject.onNext(LifecycleEvent2.DETACH);
    }
}
