// Stand-in for the event bus's subscriber (see EventBus): told whether the kuqun player plug-in
// was delivered.
package com.zaltatro.framework.event;

public interface Subscriber {

    /** The delivered plug-in's player. */
    void onSuccess(Object result);

    /** The plug-in could not be delivered. */
    void onFailure(Object error);
}
