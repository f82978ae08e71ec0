package com.zaltatro.common.widget.loading;

import android.view.View;

import com.zaltatro.common.widget.CommonLoadingView;

/**
 * Starts and stops the loading views that lists and pages show while they load, found by id in
 * their container, and holds the loading types and the wait before a bar shows a long load.
 */
public class LoadingManager {

    /** A list or its footer: the indicator alone. */
    public static final int LOADING_TYPE_LIST = 0;
    /** The lyric search. */
    public static final int TYPE_LYRIC = 1;
    /** The ringtone search. */
    public static final int TYPE_RINGTONE = 2;

    private static final LoadingManager INSTANCE = new LoadingManager();

    private final int timeSpec = TimeSpec.NORMAL;

    public static LoadingManager getInstance() {
        return INSTANCE;
    }

    public int getTimeSpec() {
        return timeSpec;
    }

    /** Starts the loading view with the id inside the container, if it holds one. */
    public void startLoading(View container, int loadingViewId) {
        ILoadingPresenter presenter = findPresenter(container, loadingViewId);
        if (presenter != null) {
            presenter.startLoading();
        }
    }

    public void stopLoading(View container, int loadingViewId) {
        ILoadingPresenter presenter = findPresenter(container, loadingViewId);
        if (presenter != null) {
            presenter.stopLoading();
        }
    }

    private static ILoadingPresenter findPresenter(View container, int loadingViewId) {
        if (container == null) {
            return null;
        }
        View view = container.findViewById(loadingViewId);
        return view instanceof CommonLoadingView ? ((CommonLoadingView) view).getLoadingPresenter() : null;
    }
}
