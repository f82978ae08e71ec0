package com.zaltatro.framework.lifecycle.events;

/**
 * The lifecycle events of a DelegateFragment, in the order its lifecycle() emits them; an
 * observable bound until one of them completes when the fragment reaches it.
 */
public enum LifecycleEvent2 {
    ATTACH,
    CREATE,
    CREATE_VIEW,
    START,
    RESUME,
    PAUSE,
    STOP,
    DESTROY_VIEW,
    DESTROY,
    DETACH
}
