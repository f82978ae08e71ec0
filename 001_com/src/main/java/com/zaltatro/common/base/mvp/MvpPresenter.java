package com.zaltatro.common.base.mvp;

import android.view.View;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * The presenter of an MVP view: its view forwards each lifecycle step here. A presenter that
 * declares onEvent methods hears the event bus from onCreate, or its view's first attach to a
 * window, until onDestroy.
 */
public class MvpPresenter<V> {

    private final V view;
    private boolean registered;

    public MvpPresenter(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public void onCreate() {
        if (!registered && hasEventMethods()) {
            EventBus.getDefault().register(this);
            registered = true;
        }
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onRecycle() {
    }

    public void onDestroy() {
        if (registered) {
            EventBus.getDefault().unregister(this);
            registered = false;
        }
    }

    public void onAttach() {
        // Nothing hands a view's onCreate on; a view in the window hears the bus from then on.
        onCreate();
    }

    public void onDetach() {
    }

    public void onVisibilityChanged(View changedView, int visibility) {
    }

    private boolean hasEventMethods() {
        for (Method method : getClass().getMethods()) {
            if (method.getName().startsWith("onEvent")) {
                return true;
            }
        }
        return false;
    }
}
