package com.zaltatro.framework.lifecycle.event;

import com.zaltatro.framework.lifecycle.LifecycleBinder;
import com.zaltatro.framework.lifecycle.LifecycleTransformer;
import com.zaltatro.framework.lifecycle.events.LifecycleEvent2;

import rx.Observable;
import rx.functions.Func1;

/**
 * Binds an observable to the stage of an activity's or fragment's lifecycle that it starts in:
 * one made after CREATE ends at DESTROY, after START at STOP, after RESUME at PAUSE, and so on.
 */
public final class LifecycleUtils {

    private static final Func1<LifecycleEvent2, LifecycleEvent2> CLOSING_EVENT =
            new Func1<LifecycleEvent2, LifecycleEvent2>() {
                @Override
                public LifecycleEvent2 call(LifecycleEvent2 event) {
                    return closingEvent(event);
                }
            };

    private LifecycleUtils() {
    }

    public static <T> LifecycleTransformer<T> bindLifecycle(Observable<LifecycleEvent2> lifecycle) {
        return LifecycleBinder.bind(lifecycle, CLOSING_EVENT);
    }

    /** The event that closes the stage that the event opens; DETACH closes nothing after it. */
    public static LifecycleEvent2 closingEvent(LifecycleEvent2 event) {
        switch (event) {
            case ATTACH:
                return LifecycleEvent2.DETACH;
            case CREATE:
                return LifecycleEvent2.DESTROY;
            case CREATE_VIEW:
                return LifecycleEvent2.DESTROY_VIEW;
            case START:
                return LifecycleEvent2.STOP;
            case RESUME:
                return LifecycleEvent2.PAUSE;
            case PAUSE:
                return LifecycleEvent2.STOP;
            case STOP:
                return LifecycleEvent2.DESTROY_VIEW;
            case DESTROY_VIEW:
                return LifecycleEvent2.DESTROY;
            case DESTROY:
                return LifecycleEvent2.DETACH;
            default:
                return LifecycleEvent2.DETACH;
        }
    }
}
