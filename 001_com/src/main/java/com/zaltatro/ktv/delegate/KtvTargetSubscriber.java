/*
 * Base Rx subscriber for KtvModuleLoader. onNext casts the item to KtvTargetManager and hands it
 * to handleTarget; every callback does nothing unless a subclass overrides it.
 */
package com.zaltatro.ktv.delegate;

import rx.Subscriber;

public class KtvTargetSubscriber extends Subscriber {
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onNext(Object target) {
        KtvTargetManager ktvTargetManager = (KtvTargetManager) target;
        handleTarget(ktvTargetManager);
    }

    public void handleTarget(KtvTargetManager ktvTargetManager) {

    }
}
